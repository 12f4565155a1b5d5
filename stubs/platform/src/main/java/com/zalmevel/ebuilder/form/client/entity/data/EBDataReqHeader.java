package com.zalmevel.ebuilder.form.client.entity.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the host platform: the form (object id), operator and tenant of a form data request.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EBDataReqHeader {

    private String objId;

    private String operator;

    private String tenantKey;
}
