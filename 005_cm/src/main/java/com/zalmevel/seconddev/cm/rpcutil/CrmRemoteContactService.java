/*
 * Looks up CRM contacts over RPC, either one contact by its id or the first contact linked to one
 * customer in a tenant.
 */
package com.zalmevel.seconddev.cm.rpcutil;

import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.domain.crm.contact.RemoteContactService;
import com.zalmevel.teams.domain.crm.contact.SimpleContact;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class CrmRemoteContactService {
    @RpcReference
    private RemoteContactService remoteContactService;

    /*
    获取联系人信息
     */
    public SimpleContact getById(Long id) {
        return remoteContactService.get(id);
    }

    /*
    根据客户信息获取联系人信息
     */
    public SimpleContact getContactByCustomerIds(String tenantKey,Long customerId){
        // The remote API takes a list of customers, so the single customer id is wrapped in a
        // one-element list.
        List<Long> customerIds = new ArrayList<>();
        customerIds.add(customerId);
        List<SimpleContact> contactByCustomerIds = remoteContactService.getContactByCustomerIds(tenantKey, customerIds);
        // Returns only the first contact; an empty result returns null.
        if (contactByCustomerIds.isEmpty()) {
            return null;
        }
        return contactByCustomerIds.get(0);
    }
}
