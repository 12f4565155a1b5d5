// Stands in for the host platform.
package com.zalmevel.common.component.search;

import com.zalmevel.common.component.search.item.WeaSearchConditionItem;
import com.zalmevel.common.component.search.layout.WeaSearchConditionLayout;
import lombok.Data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform: the search form of a list page: its items by key and its layout rows.
 */
@Data
public class WeaSearchCondition {

    private String id;

    private String module;

    private String quickSearchKey;

    private Map<String, WeaSearchConditionItem> items = new LinkedHashMap<>();

    private List<List<WeaSearchConditionLayout>> layout = new ArrayList<>();

    public WeaSearchCondition() {
    }

    public WeaSearchCondition(String id) {
        this.id = id;
    }
}
