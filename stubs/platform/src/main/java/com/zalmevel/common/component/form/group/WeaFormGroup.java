// Stands in for the host platform.
package com.zalmevel.common.component.form.group;

import lombok.Data;

/**
 * Stand-in for the host platform: a titled group of form rows.
 */
@Data
public class WeaFormGroup {

    private String id;

    private String title;

    public WeaFormGroup(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
