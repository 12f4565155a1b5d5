// Stands in for the host platform.
package com.zalmevel.common.form.layout;

import lombok.Data;

/**
 * Stand-in for the host platform: a version of a form's layout.
 */
@Data
public class FormLayoutVersion {

    private Long id;

    private Long formId;

    private String name;

    private LayoutType type;
}
