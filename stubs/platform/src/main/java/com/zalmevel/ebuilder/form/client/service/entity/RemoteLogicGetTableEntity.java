package com.zalmevel.ebuilder.form.client.service.entity;

import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import lombok.Data;

import java.util.List;

/**
 * Stand-in for the host platform: a form's table as the logic SQL service describes it: its fields
 * ({@link ModuleField}s; the list is raw, as its callers take it).
 */
@Data
@SuppressWarnings("rawtypes")
public class RemoteLogicGetTableEntity {

    private List fields;
}
