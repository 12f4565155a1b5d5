// Stands in for the host platform.
package com.zalmevel.common.form.metadata.field;

import lombok.Data;

/**
 * Stand-in for the host platform: a field of a form: its id, its column (dataKey) and the sub form
 * that holds it (null for a main field).
 */
@Data
public class FormField {

    private Long id;

    private Long formId;

    private Long subForm;

    private String dataKey;

    private String title;

    private Long dataTemplateId;

    public FormField() {
    }

    public FormField(Long id) {
        this.id = id;
    }
}
