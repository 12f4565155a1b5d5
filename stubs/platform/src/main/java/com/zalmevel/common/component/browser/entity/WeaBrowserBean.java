// Stands in for the host platform.
package com.zalmevel.common.component.browser.entity;

import lombok.Data;

import java.util.Map;

/**
 * Stand-in for the host platform: the settings of a browse (pick) button: which module's browser of
 * which type it opens, and the parameters handed to it.
 */
@Data
public class WeaBrowserBean {

    private String module;

    private String type;

    private boolean multiple;

    private boolean hasAdvanceSearch;

    private boolean disabledTabCache;

    private Map<?, ?> commonParams;

    private Map<?, ?> completeParams;

    private Map<?, ?> dataParams;

    private Map<?, ?> requestHeaderParams;

    public WeaBrowserBean(String module, String type) {
        this.module = module;
        this.type = type;
    }

    public WeaBrowserBean(String module, String type, boolean multiple) {
        this(module, type);
        this.multiple = multiple;
    }
}
