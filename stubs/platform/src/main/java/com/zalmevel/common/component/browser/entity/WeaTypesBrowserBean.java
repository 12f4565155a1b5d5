// Stands in for the host platform.
package com.zalmevel.common.component.browser.entity;

import com.zalmevel.common.component.browser.combination.TypesBrowserOption;
import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform: a browse button that offers several browsers, one per option.
 */
@Data
public class WeaTypesBrowserBean {

    private String module;

    private String type;

    private boolean multiple;

    private List<TypesBrowserOption> options;

    private Map<String, WeaBrowserBean> browsers;

    public WeaTypesBrowserBean(String module, String type) {
        this.module = module;
        this.type = type;
    }
}
