package com.zalmevel.ebuilder.form.client.entity.data;

import lombok.Data;

/**
 * Stand-in for the host platform: whether an update adds the rows that it does not find
 * ({@code needAdd}) and whether detail rows replace the existing ones ({@code cover}).
 */
@Data
public class EBDataReqOperationInfo {

    private boolean needAdd;

    private boolean cover;
}
