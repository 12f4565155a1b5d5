// Stands in for the host platform.
package com.zalmevel.common.component.table.operate;

import lombok.Data;

/**
 * Stand-in for the host platform: an operate button of a table row.
 */
@Data
public class WeaTableOperate {

    private String text;

    private int index;

    private boolean outer;

    private boolean visible = true;

    public WeaTableOperate(String text, int index) {
        this.text = text;
        this.index = index;
    }
}
