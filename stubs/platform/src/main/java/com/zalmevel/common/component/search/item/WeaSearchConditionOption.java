// Stands in for the host platform.
package com.zalmevel.common.component.search.item;

import lombok.Data;

/**
 * Stand-in for the host platform: one choice of a search field.
 */
@Data
public class WeaSearchConditionOption {

    private String id;

    private String content;

    public WeaSearchConditionOption(String id, String content) {
        this.id = id;
        this.content = content;
    }
}
