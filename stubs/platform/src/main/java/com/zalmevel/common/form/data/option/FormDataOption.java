// Stands in for the host platform.
package com.zalmevel.common.form.data.option;

import com.zalmevel.common.form.metadata.ModuleSource;
import lombok.Data;

/**
 * Stand-in for the host platform: one chosen option (or picked record) of a field value.
 */
@Data
public class FormDataOption {

    private String optionId;

    private String content;

    private ModuleSource type;
}
