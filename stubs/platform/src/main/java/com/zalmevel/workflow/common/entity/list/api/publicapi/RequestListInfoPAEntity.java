// Stands in for the host platform: a row of a request list.
package com.zalmevel.workflow.common.entity.list.api.publicapi;

import java.util.Date;
import lombok.Data;

@Data
public class RequestListInfoPAEntity {

    private String requestname;

    private String requestMark;

    private String requestCode;

    private Date createTime;

    private String creatorName;

    private String appUrl;

    private String pcUrl;
}
