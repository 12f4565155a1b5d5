// Stands in for the host platform.
package com.zalmevel.em.msg.api.rest;

import com.zalmevel.host.HostContext;
import org.springframework.stereotype.Service;

import java.util.List;

/**
 * Stand-in for the host platform: the IM company id of a tenant, read from the host table
 * {@code im_company}; null for a tenant that has none.
 */
@Service
public class ImCidRest {

    public Long getCid(String tenantKey) {
        List<Long> cids = HostContext.jdbc().queryForList("select cid from im_company where tenant_key = ?", Long.class, tenantKey);
        return cids.isEmpty() ? null : cids.get(0);
    }
}
