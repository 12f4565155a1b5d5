// Stands in for the host platform.
package com.zalmevel.common.component.search.item;

import com.zalmevel.common.component.browser.entity.WeaBrowserBean;
import com.zalmevel.common.component.browser.entity.WeaTypesBrowserBean;
import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform: one field of a search form.
 */
@Data
public class WeaSearchConditionItem {

    private WeaSearchConditionItemType itemType;

    private List<WeaSearchConditionOption> options;

    private WeaBrowserBean browserBean;

    private WeaTypesBrowserBean typesBrowserBean;

    private Map<String, Object> otherParams;

    public WeaSearchConditionItem(WeaSearchConditionItemType itemType) {
        this.itemType = itemType;
    }
}
