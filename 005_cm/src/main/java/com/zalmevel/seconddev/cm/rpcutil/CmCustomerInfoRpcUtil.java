/*
 * Gives customer data in two ways: by id, through the remote CRM service injected by RpcReference,
 * and by name, through a direct query on the customer table via CmDataQueryUtil.
 */
package com.zalmevel.seconddev.cm.rpcutil;

import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.teams.domain.crm.RemoteCustomerService;
import com.zalmevel.teams.domain.crm.SimpleCustomer;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 客户信息（CRM）
 */
@Component
public class CmCustomerInfoRpcUtil {

    @RpcReference
    private RemoteCustomerService remoteCustomerService;

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    /** 无此客户时为 null */
    public SimpleCustomer get(long customerId) {
        return remoteCustomerService.get(customerId);
    }

    /** 客户名称，无此客户时为空串 */
    public String getName(long customerId) {
        // Built on get, so each call makes one remote lookup.
        SimpleCustomer customer = get(customerId);
        return customer == null ? "" : Util.null2String(customer.getName());
    }

    /** 按客户名称取 id，无此客户时为 null */
    public String getCustomerId(String customerName) {
        // Only rows with delete_type 0 can match, and the name must be equal exactly.
        Map<String, Object> row = cmDataQueryUtil.crmQueryOne("select id from customer where name = ? and delete_type = 0", customerName);
        // The id comes back as text, whereas get and getName take it as a long.
        return row == null ? null : Util.null2String(row.get("id"));
    }
}
