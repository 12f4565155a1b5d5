// Stands in for the host platform: the files that a request was turned into.
package com.zalmevel.workflow.common.dto.todoc;

import lombok.Data;

@Data
public class WfToDocFileResultDto {

    private Long pdfFileId;
}
