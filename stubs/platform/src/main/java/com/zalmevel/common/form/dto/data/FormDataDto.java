// Stands in for the host platform.
package com.zalmevel.common.form.dto.data;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform: form data as handed between services: the form, the data id, the
 * module and the field values.
 */
@Data
public class FormDataDto {

    private Long dataId;

    private Long formId;

    private String module;

    private List<FormDataDetailDto> dataDetails = new ArrayList<>();
}
