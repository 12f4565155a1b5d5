// Stands in for the host platform.
package com.zalmevel.common.component.browser.entity;

import lombok.Data;

import java.util.List;

/**
 * Stand-in for the host platform: a request for the shown texts of picked ids of one browser type.
 */
@Data
public class BrowserParam {

    private String browserType;

    private List<String> dataIds;

    private Object user;
}
