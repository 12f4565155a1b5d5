package com.zalmevel.ebuilder.form.client.entity.field;

import lombok.Data;

/**
 * Stand-in for the host platform: a field of a form (a row of the host's {@code form_field}): its
 * id, its data key, which is also its column, and its type.
 */
@Data
public class ModuleField {

    private String fieldId;

    private String dataKey;

    private String columnName;

    private String fieldType;
}
