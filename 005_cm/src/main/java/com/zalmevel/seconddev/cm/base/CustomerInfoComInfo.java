/*
 * Resolves a customer's display name from its id. It reads the CRM tables through CmDataQueryUtil
 * first and, when that yields a blank name, asks the remote customer service.
 */
package com.zalmevel.seconddev.cm.base;

import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.StringUtils;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.crm.RemoteCustomerService;
import com.zalmevel.teams.domain.crm.SimpleCustomer;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CustomerInfoComInfo {
    @Autowired
    private DataSetService dataSetService;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @RpcReference
    private RemoteCustomerService remoteCustomerService;

    private static final Logger log = LoggerFactory.getLogger(CustomerInfoComInfo.class);
    public String getCustomerInfoname(String customerId){
        // The left join on form_data_id keeps the customer row even without a matching
        // crm_customerinfo row. In that case the name column is null and passes through
        // Util.null2String.
        String sql = "select cc.username name from customer c left join crm_customerinfo cc on c.form_data_id =cc.form_data_id where c.id= ? ";
        Object[] params = new Object[]{customerId};
        Map<String, Object> rs = cmDataQueryUtil.crmQueryOne(sql,params);
        String name ="";
        if(rs!=null) {
            name = Util.null2String(rs.get("name"));
        }

        log.error("cid:{}获取到的最终客户名称为：{}",customerId,name);
        if (StringUtils.isBlank(name)) {
            // The fallback runs for any blank name, including when no row was found. If the remote
            // get returns null, the getName call on the next line throws.
            SimpleCustomer simpleCustomer = remoteCustomerService.get(Util.getLongValue(customerId));
            name = Util.null2String(simpleCustomer.getName());
        }
        return name;
    }
}
