// Stands in for the host platform.
package com.zalmevel.common.form.api.rest.data;

import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.dto.data.FormDataDetailDto;
import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the host platform: the form data service of other modules (see {@link FormDataService}).
 */
@Service
public class FormDataRest {

    private final FormDataService formDataService;

    public FormDataRest(FormDataService formDataService) {
        this.formDataService = formDataService;
    }

    /** A new, empty filled form of the layout's form (registered when save is true). */
    public FormData createFormData(FormLayoutVersion layout, boolean save, SimpleEmployee employee) {
        FormData formData = new FormData();
        formData.setFormId(layout.getFormId());
        formData.setFormLayout(layout);
        formData.setTenantKey(employee == null ? null : employee.getTenantKey());
        if (save) {
            formData.setId(formDataService.register(layout.getFormId(), layout.getId(), employee));
        }
        return formData;
    }

    /**
     * Writes the values (fields by id or by column) into the filled form with the dto's data id,
     * or into a new one of the dto's form; answers the dto with its data id.
     */
    public FormDataDto saveFieldData(FormDataDto dto, SimpleEmployee employee) {
        FormData formData = new FormData();
        formData.setFormId(dto.getFormId());
        formData.setId(dto.getDataId() != null ? dto.getDataId() : formDataService.register(dto.getFormId(), null, employee));
        for (FormDataDetailDto value : dto.getDataDetails()) {
            FormField field = value.getFieldId() != null ? new FormField(value.getFieldId()) : formDataService.field(dto.getFormId(), value.getDataKey());
            if (field == null) {
                throw new IllegalArgumentException("no field " + value.getDataKey() + " in form " + dto.getFormId());
            }
            FormDataDetail detail = new FormDataDetail();
            detail.setFormField(field);
            detail.setDataIndex(value.getDataIndex());
            detail.setContent(value.getContent());
            formData.getDataDetails().add(detail);
        }
        formDataService.saveFieldData(formData, employee);
        dto.setDataId(formData.getId());
        return dto;
    }
}
