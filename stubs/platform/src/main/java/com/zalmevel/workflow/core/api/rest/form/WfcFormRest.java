// Stands in for the host platform: the forms of a workflow, read from wfp_relateform.
package com.zalmevel.workflow.core.api.rest.form;

import com.zalmevel.workflow.common.entity.formdef.WfFormEntity;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.List;

@Service
public class WfcFormRest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public List<WfFormEntity> getFormListByWorkflowId(Long workflowId, Long employeeId) {
        List<WfFormEntity> forms = new ArrayList<>();
        for (Long formId : jdbcTemplate.queryForList("select relatekey from wfp_relateform where workflowid = ? and delete_type = 0"
                + " order by id", Long.class, workflowId)) {
            WfFormEntity form = new WfFormEntity();
            form.setId(formId);
            forms.add(form);
        }
        return forms;
    }
}
