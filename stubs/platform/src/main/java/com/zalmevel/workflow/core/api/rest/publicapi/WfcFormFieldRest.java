// Stands in for the host platform: the fields and the filled forms of workflows. The fields are
// read from form_field (of the workflow's form, wfp_relateform); a request's filled form is the
// one that wfc_form_data names, read and written through the host's form data service.
package com.zalmevel.workflow.core.api.rest.publicapi;

import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.searchentity.FormDataSearchEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Service
public class WfcFormFieldRest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private FormDataService formDataService;

    /** Every field (main and sub-form) of the workflow's form, whatever the state asked for. */
    public List<FormField> getFormFieldByStates(Long workflowId, int state, SimpleEmployee employee) {
        return jdbcTemplate.query("select f.id, f.form_id, f.sub_form_id, f.data_key, f.title from form_field f"
                + " join wfp_relateform r on r.relatekey = f.form_id and r.delete_type = 0"
                + " where r.workflowid = ? and f.delete_type = 0 order by f.id", (rs, i) -> {
            FormField field = new FormField(rs.getLong("id"));
            field.setFormId(rs.getLong("form_id"));
            long subForm = rs.getLong("sub_form_id");
            field.setSubForm(subForm == 0 ? null : subForm);
            field.setDataKey(rs.getString("data_key"));
            field.setTitle(rs.getString("title"));
            return field;
        }, workflowId);
    }

    /** Writes the filled form's field values into its form's tables. */
    public FormData saveFieldData(FormData formData, SimpleEmployee employee) {
        return formDataService.saveFieldData(formData, employee);
    }

    /** The request's filled form with all its values, or null when the request has none. */
    public FormData getFormDataByRequestId(Long requestId, SimpleEmployee employee) {
        List<Long> dataIds = dataIds(requestId);
        return dataIds.isEmpty() ? null : formDataService.getFullFormData(dataIds.get(0), employee);
    }

    /**
     * The request's filled forms; their values only when asked for, and then only those of the
     * fields named (all when it names none).
     */
    public List<FormData> getFormDataListBySearchEntity(Long requestId, FormDataSearchEntity search, SimpleEmployee employee) {
        List<FormData> list = new ArrayList<>();
        for (Long dataId : dataIds(requestId)) {
            FormData formData = formDataService.getFullFormData(dataId, employee);
            List<FormDataDetail> details = new ArrayList<>();
            if (search.isContainsDataDetails()) {
                for (FormDataDetail detail : formData.getDataDetails()) {
                    if (search.getFieldIds() == null || search.getFieldIds().isEmpty()
                            || search.getFieldIds().contains(detail.getFormField().getId())) {
                        details.add(detail);
                    }
                }
            }
            formData.setDataDetails(details);
            list.add(formData);
        }
        return list;
    }

    private List<Long> dataIds(Long requestId) {
        return requestId == null ? Collections.<Long>emptyList() : jdbcTemplate.queryForList(
                "select dataid from wfc_form_data where requestid = ? and delete_type = 0 order by dataid", Long.class, requestId);
    }
}
