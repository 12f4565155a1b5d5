// Stands in for the host platform.
package com.zalmevel.common.component.table.column;

import lombok.Data;

/**
 * Stand-in for the host platform: one column of a table: its title, the row key that it shows, its
 * width, its sort key and whether it is hidden.
 */
@Data
public class WeaTableColumn {

    private String text;

    private String column;

    private String width;

    private String orderkey;

    private boolean hide;

    public WeaTableColumn(String text, String column) {
        this.text = text;
        this.column = column;
    }

    public WeaTableColumn(String text, String column, String width) {
        this(text, column);
        this.width = width;
    }

    public WeaTableColumn(String text, String column, String width, String orderkey, Boolean hide) {
        this(text, column, width);
        this.orderkey = orderkey;
        this.hide = Boolean.TRUE.equals(hide);
    }
}
