// Stands in for the host platform.
package com.zalmevel.common.component.browser.entity;

import lombok.Data;

/**
 * Stand-in for the host platform: one picked value of a browser: its id and its shown text.
 */
@Data
public class BrowserEntity {

    private String dataId;

    private String content;
}
