package com.zalmevel.ebuilder.form.client.entity.data;

import lombok.Data;

import java.util.Map;

/**
 * Stand-in for the host platform: how a form data request is applied: to the main rows, to each
 * detail table (keyed by detail form id), and how rows to update are found.
 */
@Data
public class EBDataReqOperation {

    private EBDataReqOperationInfo mainData;

    private Map<Long, EBDataReqOperationInfo> detailDatas;

    private EBDataUpdateType updateType;

    private boolean asyncPostProcess;

    private boolean checkRight;

    private boolean doActoin;

    private boolean needPostProcess;

    private boolean optionNoFindIgnore;
}
