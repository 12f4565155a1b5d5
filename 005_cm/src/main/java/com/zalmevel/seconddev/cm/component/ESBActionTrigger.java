/*
 * Passes custom ESB flow trigger requests for a tenant straight through to EsbActionFlow and
 * returns its response as is.
 */
package com.zalmevel.seconddev.cm.component;

import com.zalmevel.esb.api.entity.EsbResponseEntity;
import com.zalmevel.esb.api.entity.EventParams;
import com.zalmevel.esb.api.service.EsbActionFlow;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ESBActionTrigger {

    @Autowired
    private EsbActionFlow esbActionFlow;

    public EsbResponseEntity customTriggerEsbFlow(EventParams params, String tenantKey) {
        return esbActionFlow.customTriggerEsbFlow(params,tenantKey);
    }
}
