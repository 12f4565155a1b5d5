/*
 * Serves two GET endpoints that gather form data from several RPC helpers: a document's name and
 * summary, a customer's name, a CRM contact's username, and an employee's name, telephone and
 * email. Each handler converts string ids with Util.getLongValue, fills a map key by key and wraps
 * it in WeaResult.success. The lookups run in a fixed order inside one try block, so an exception
 * stops the remaining lookups while the keys already collected are still returned.
 */
package com.zalmevel.seconddev.cm.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.cm.rpcutil.CmCustomerInfoRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmDocRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.CrmRemoteContactService;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.StringUtils;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.client.doc.domain.Document;
import com.zalmevel.teams.domain.crm.contact.SimpleContact;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/secondev/cm/cmSendmail")
@WeaPermission(publicPermission = true)
public class CmSendmailController {
    @Autowired
    private CmCustomerInfoRpcUtil cmCustomerInfoRpcUtil;
    @Autowired
    private CmDocRpcUtil cmDocRpcUtil;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    private CrmRemoteContactService crmRemoteContactService;
    private final Logger logger = LoggerFactory.getLogger(CmSendmailController.class);


    //获取头部联系人信息与客户和文档信息
    @GetMapping("/getContent")
    public WeaResult getContent(String docId, String customerId, String crmcontacterId, String mutiresource) {
        logger.info("docId:{},customerId:{},crmcontacterId:{},mutiresource:{}", docId, customerId, crmcontacterId, mutiresource);

        Map<String, Object> map = new HashMap<>();
        // Runs before the try block, so an exception here, such as a ClassCastException when the
        // current user is not a SimpleEmployee, leaves the method instead of being logged below.
        SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
        // The tenant key is used only for the document lookup; the other RPC calls take just an
        // id.
        String tenantKey4Im = user.getTenantKey4Im();
        SimpleEmployee simpleEmployee = null;
        String name = null;
        String phone = null;
        String email = null;
        String customer = null;
        String docName = null;
        String summary = null;
        String content = null;
        try {

            Document doc = cmDocRpcUtil.getDoc(Util.getLongValue(docId), tenantKey4Im);
            // A missing document leaves out both summary and docName; the other lookups still run.
            if (doc != null) {
                docName = doc.getName();
                summary = doc.getSummary();
                //2 get 文档信息
                map.put("summary", summary);
                map.put("docName", docName);
            }

            //3 get 客户信息 getName
            customer = cmCustomerInfoRpcUtil.getName(Util.getLongValue(customerId));
            // Put unconditionally, so the key is present even when getName returns null, since
            // HashMap accepts null values.
            map.put("customer", customer);


            SimpleContact simpleContact = crmRemoteContactService.getById(Util.getLongValue(crmcontacterId));
            if (simpleContact != null) {
                String crmcontacter = simpleContact.getUsername();
                //1 get crm联系人信息 ;
                map.put("crmcontacter", crmcontacter);
            }
            //2 get 制证信息
            simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(mutiresource);
            if (simpleEmployee != null) {
                name = simpleEmployee.getName();
                phone = simpleEmployee.getTelephone();
                email = simpleEmployee.getEmail();
                map.put("name", name);
                map.put("phone", phone);
                map.put("email", email);
            }

        } catch (Exception e) {
            logger.error("==e:{}", e);
        }

        // Returned as success whether or not a lookup failed, so callers can tell a failure only
        // by missing keys.
        return WeaResult.success(map);
    }


    //获取软件授权中客户信息

    @GetMapping("/getLicenseCoent")
    public WeaResult getLicenseCoent(String khmcwb, String khlxr, String sqr) {
        Map<String, Object> map = new HashMap<>();
        try {
            // An empty khlxr skips the contact lookup and leaves the khlxr key out; khmcwb and sqr
            // get no such check.
            if (!StringUtils.isEmpty(khlxr)) {
                SimpleContact simpleContact = crmRemoteContactService.getById(Util.getLongValue(khlxr));
                if (simpleContact != null) {
                    String crmcontacter = simpleContact.getUsername();
                    //1 get crm联系人信息 ;
                    map.put("khlxr", crmcontacter);
                }
            }
            //客户信息 getName
            String customer = cmCustomerInfoRpcUtil.getName(Util.getLongValue(khmcwb));
            // As in getContent, the key is set even when the customer name is null.
            map.put("khmcwb", customer);
            //2 get 制证信息
            SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(sqr);
            if (simpleEmployee != null) {
                String name = simpleEmployee.getName();
                String phone = simpleEmployee.getTelephone();
                String email = simpleEmployee.getEmail();
                map.put("name", name);
                map.put("phone", phone);
                map.put("email", email);
            }

        } catch (Exception e) {
            logger.error("==e:{}", e);
        }
        return WeaResult.success(map);
    }

}
