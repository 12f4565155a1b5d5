package com.zalmevel.ebuilder.form.client.entity.obj;

import lombok.Data;

/**
 * Stand-in for the host platform: a form object (one row of the host's {@code ebdf_obj}): its id,
 * its app, its table and its tenant.
 */
@Data
public class Obj {

    private Long id;

    private Long appId;

    private String tableName;

    private String tenantKey;
}
