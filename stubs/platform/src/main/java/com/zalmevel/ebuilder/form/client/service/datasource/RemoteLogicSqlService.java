package com.zalmevel.ebuilder.form.client.service.datasource;

import com.zalmevel.ebuilder.form.client.service.data.FormRows;
import com.zalmevel.ebuilder.form.client.service.entity.RemoteLogicGetTableEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the host platform: the logic SQL service's description of a form's table: the
 * fields of the form that the id names (see {@link FormRows}). Every user sees every field here.
 */
@Service
public class RemoteLogicSqlService {

    @Autowired
    private FormRows formRows;

    public RemoteLogicGetTableEntity getTableById(String tableId, SimpleEmployee user) {
        RemoteLogicGetTableEntity table = new RemoteLogicGetTableEntity();
        table.setFields(formRows.fields(tableId));
        return table;
    }
}
