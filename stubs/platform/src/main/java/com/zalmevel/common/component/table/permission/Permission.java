// Stands in for the host platform.
package com.zalmevel.common.component.table.permission;

import lombok.Data;

/**
 * Stand-in for the host platform: whether one row's operate or check box is shown and whether it is
 * disabled.
 */
@Data
public class Permission {

    private boolean visible;

    private boolean disabled;

    public Permission(boolean visible, boolean disabled) {
        this.visible = visible;
        this.disabled = disabled;
    }
}
