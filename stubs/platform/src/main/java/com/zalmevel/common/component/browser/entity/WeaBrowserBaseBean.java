// Stands in for the host platform.
package com.zalmevel.common.component.browser.entity;

import lombok.Data;

import java.util.Map;

/**
 * Stand-in for the host platform: how a browser dialog is set up.
 */
@Data
public class WeaBrowserBaseBean {

    private Map<String, Object> browserDialogProps;

    private boolean hasAdvanceSearch;

    private String quickSearchName;
}
