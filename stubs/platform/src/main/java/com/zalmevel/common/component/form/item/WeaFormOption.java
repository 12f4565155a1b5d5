// Stands in for the host platform.
package com.zalmevel.common.component.form.item;

import lombok.Data;

/**
 * Stand-in for the host platform: one choice of a select, check box or radio field.
 */
@Data
public class WeaFormOption {

    private String id;

    private String content;

    public WeaFormOption(String id, String content) {
        this.id = id;
        this.content = content;
    }
}
