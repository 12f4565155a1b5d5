// Stands in for the host platform.
package com.zalmevel.common.form.datasource;

import lombok.Data;

/**
 * Stand-in for the host platform: one entry of a field's data template: its shown name and its value.
 */
@Data
public class FormdataTemplateDetails {

    private String name;

    private String valueKey;
}
