// Stands in for the host platform.
package com.zalmevel.common.form.dto.data;

import lombok.Data;

/**
 * Stand-in for the host platform: one field value of a {@link FormDataDto}: by field id or column
 * (dataKey), and for a sub-form field the row's place (dataIndex).
 */
@Data
public class FormDataDetailDto {

    private Long fieldId;

    private String dataKey;

    private Long dataIndex;

    private String content;
}
