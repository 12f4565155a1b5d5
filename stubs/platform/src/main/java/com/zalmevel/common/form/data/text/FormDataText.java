// Stands in for the host platform.
package com.zalmevel.common.form.data.text;

import lombok.Data;

/**
 * Stand-in for the host platform: the long text of a field value.
 */
@Data
public class FormDataText {

    private String content;
}
