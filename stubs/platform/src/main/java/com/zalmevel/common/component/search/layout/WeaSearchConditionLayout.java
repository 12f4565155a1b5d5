// Stands in for the host platform.
package com.zalmevel.common.component.search.layout;

import lombok.Data;

/**
 * Stand-in for the host platform: one labelled cell of a search form row.
 */
@Data
public class WeaSearchConditionLayout {

    private String id;

    private String label;

    private String groupId;

    private String[] items;

    private int labelSpan;

    private boolean needQuickSearch;

    public WeaSearchConditionLayout(String id, String label, String groupId, String[] items) {
        this.id = id;
        this.label = label;
        this.groupId = groupId;
        this.items = items;
    }
}
