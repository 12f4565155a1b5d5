// Stands in for the host platform.
package com.zalmevel.common.component.form.item;

import com.zalmevel.common.component.browser.entity.WeaBrowserBean;
import com.zalmevel.common.component.browser.entity.WeaTypesBrowserBean;
import lombok.Data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform: one field of a form.
 */
@Data
public class WeaFormItem {

    private WeaFormItemType itemType;

    private Object value;

    private Boolean readOnly;

    private Boolean required;

    private Boolean disable;

    private boolean multiple;

    private boolean common;

    private String maxLength;

    private List<WeaFormOption> options;

    private WeaBrowserBean browserBean;

    private WeaTypesBrowserBean typesBrowserBean;

    private WeaBrowserBean shareBrowserBean;

    private Map<String, Object> otherParams = new HashMap<>();

    public WeaFormItem(WeaFormItemType itemType) {
        this.itemType = itemType;
    }

    public WeaFormItem(WeaFormItemType itemType, WeaBrowserBean browserBean) {
        this.itemType = itemType;
        this.browserBean = browserBean;
    }
}
