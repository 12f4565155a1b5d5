// Stands in for the host platform.
package com.zalmevel.inc.biz.api.rest;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.host.HostContext;
import com.zalmevel.inc.proxy.api.rest.ThridInvokeRest;
import org.springframework.stereotype.Service;

import java.util.List;

/**
 * Stand-in for the host platform: the invoice cloud's services for other modules. Archiving marks
 * the token's tenant's invoices of the given ids as archived in the host table
 * {@code inc_invoice} and answers how many it marked.
 */
@Service
public class BizServiceForOthersRest {

    public WeaResult<Integer> doArchiveByFids(String token, List<Long> fids) {
        String tenantKey = ThridInvokeRest.tenantOf(token);
        if (tenantKey == null) {
            return WeaResult.fail(401, "invalid token");
        }
        int archived = 0;
        for (Long fid : fids) {
            archived += HostContext.jdbc().update("update inc_invoice set archived = 1 where id = ? and tenant_key = ? and archived = 0",
                    fid, tenantKey);
        }
        return WeaResult.success(archived);
    }
}
