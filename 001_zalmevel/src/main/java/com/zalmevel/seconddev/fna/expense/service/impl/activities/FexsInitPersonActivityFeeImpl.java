/*
 * Exposes FexsActivitiesFeeService.initPersonActivityFee as the ESB service
 * EsbRpc_initPersonActivityFee. execute passes the params unchanged and returns the service's
 * result map as is.
 */
package com.zalmevel.seconddev.fna.expense.service.impl.activities;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.fna.expense.service.FexsActivitiesFeeService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("EsbRpc_initPersonActivityFee")
public class FexsInitPersonActivityFeeImpl implements EsbRpcRemoteInterface {

    @Autowired
    private FexsActivitiesFeeService service;

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        return service.initPersonActivityFee(params);
    }

}
