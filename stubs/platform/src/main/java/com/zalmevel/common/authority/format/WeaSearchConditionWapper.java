// Stands in for the host platform.
package com.zalmevel.common.authority.format;

import com.zalmevel.common.component.search.WeaSearchCondition;

/**
 * Stand-in for the host platform: a search condition under its condition id.
 */
public class WeaSearchConditionWapper extends WeaSearchCondition {

    public WeaSearchConditionWapper(String id) {
        super(id);
    }
}
