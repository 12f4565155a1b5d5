// Stands in for the host platform.
package com.zalmevel.common.form.searchentity;

import lombok.Data;

import java.util.List;

/**
 * Stand-in for the host platform: what a form data query returns: which fields, and whether with the
 * field values and the options' texts.
 */
@Data
public class FormDataSearchEntity {

    private List<Long> fieldIds;

    private boolean containsDataDetails;

    private boolean containsOptionContent;
}
