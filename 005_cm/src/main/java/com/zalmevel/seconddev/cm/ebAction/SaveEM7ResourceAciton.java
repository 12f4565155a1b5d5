/*
 * Creates or updates a uf_EM7Resource row from request params for the current user. It builds an
 * EM7Resource from the params plus two lookups: the customer name by relCustomer, and the xnjmc
 * column of formtable_main_2465 by hjid. When id is empty it inserts through
 * CmRemoteSimpleDataService. Otherwise it loads the stored row and updates it by id, unless that
 * row's lastUser is already set. Failures are thrown rather than reported in the result map.
 */
package com.zalmevel.seconddev.cm.ebAction;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.entity.tool.EM7Resource;
import com.zalmevel.seconddev.cm.rpcutil.CmCustomerInfoRpcUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.service.TodoOrmService;
import com.zalmevel.seconddev.cm.util.DateUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("esbRpcRemoteImpl_saveEM7ResourceAciton")
public class SaveEM7ResourceAciton implements EsbRpcRemoteInterface {

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private CmCustomerInfoRpcUtil cmCustomerInfoRpcUtil;

    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;

    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;

    @Autowired
    private TodoOrmService todoOrmService;

    private final Logger logger = LoggerFactory.getLogger(SaveEM7ResourceAciton.class);

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {

        Map<String, Object> apidatas = new HashMap<>();
        SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
        Long employeeId = currentUser.getEmployeeId();
        String tenantKey = currentUser.getTenantKey4Im();

        // Adding "" turns a missing id into the text "null", which is not empty, so only an
        // explicit empty string takes the insert branch.
        String id = params.get("id")+"";
        // The remaining fields are cast to String, so a param of any other type throws
        // ClassCastException.
        String ip = (String) params.get("ip");
        String serverName = (String)params.get("serverName");
        String server_userName = (String)params.get("server_userName");
        String server_password = (String)params.get("server_password");
        String em7_userName = (String)params.get("em7_userName");
        String em7_password = (String)params.get("em7_password");
        String relCustomer = (String)params.get("relCustomer");
        String lastUser = (String)params.get("lastUser");

        String hjlx = (String)params.get("hjlx");
        String hjid = (String)params.get("hjid");

        int useStatus = Util.getIntValue((String) params.get("useStatus"),0);
        String applyDateStr = (String)params.get("applyDate");
        String planEndDateStr = (String)params.get("planEndDate");

        // Blank date text gives null, which is later written as the text "null" because each value
        // is joined with "".
        Date applyDate = StringUtils.isNotBlank(applyDateStr)?DateUtil.parseToDateTime(applyDateStr) :null;
        Date planEndDate = StringUtils.isNotBlank(planEndDateStr)?DateUtil.parseToDateTime(planEndDateStr) : null;

        // relCustomer is parsed as a long for the customer-name lookup.
        String customerName = cmCustomerInfoRpcUtil.getName(Util.getLongValue(relCustomer));
        String tablename = "formtable_main_2465";
        String sql = "select xnjmc from "+tablename +" where id = ? ";
        // hjid is bound as a parameter; the result is used with no null check, so a null map ends
        // the call with NullPointerException before anything is written.
        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql, new Object[]{hjid});
        logger.info("map:{}",JSON.toJSONString(map));
        // A null xnjmc becomes the text "null" and is stored as hjmc.
        String kbEnvName = map.get("xnjmc")+"";
        EM7Resource eM7Resource = new EM7Resource();
        eM7Resource.setId(id);
        eM7Resource.setIp(ip);
        eM7Resource.setHjlx(hjlx);
        eM7Resource.setHjid(hjid);
        eM7Resource.setHjmc(kbEnvName);
        eM7Resource.setServerName(serverName);
        eM7Resource.setServer_userName(server_userName);
        eM7Resource.setServer_password(server_password);
        eM7Resource.setEm7_userName(em7_userName);
        eM7Resource.setEm7_password(em7_password);
        eM7Resource.setRelCustomer(relCustomer);
        eM7Resource.setCustomerName(customerName);
        eM7Resource.setLastUser(lastUser);
        eM7Resource.setUseStatus(useStatus);
        eM7Resource.setApplyDate(applyDate);
        eM7Resource.setPlanEndDate(planEndDate);
        // Insert path: every value is stored as text by adding "", so null getters become "null"
        // and dates take their Date.toString form; id is not put in the map.
        if(id.isEmpty()) {
            Map<String, String> fieldNameValueMap = new HashMap<>();
            fieldNameValueMap.put("ip", eM7Resource.getIp() + "");
            fieldNameValueMap.put("hjlx", eM7Resource.getHjlx() + "");
            fieldNameValueMap.put("hjid", eM7Resource.getHjid() + "");
            fieldNameValueMap.put("hjmc", eM7Resource.getHjmc() + "");
            fieldNameValueMap.put("serverName", eM7Resource.getServerName() + "");
            fieldNameValueMap.put("server_userName", eM7Resource.getServer_userName() + "");
            fieldNameValueMap.put("server_password", eM7Resource.getServer_password() + "");
            fieldNameValueMap.put("em7_userName", eM7Resource.getEm7_userName() + "");
            fieldNameValueMap.put("em7_password", eM7Resource.getEm7_password() + "");
            fieldNameValueMap.put("relCustomer", eM7Resource.getRelCustomer() + "");
            fieldNameValueMap.put("customerName", eM7Resource.getCustomerName() + "");
            fieldNameValueMap.put("lastUser", eM7Resource.getLastUser() + "");
            fieldNameValueMap.put("useStatus", eM7Resource.getUseStatus() + "");
            fieldNameValueMap.put("applyDate", eM7Resource.getApplyDate() + "");
            fieldNameValueMap.put("planEndDate", eM7Resource.getPlanEndDate() + "");


            String tableName = "uf_EM7Resource";

            cmRemoteSimpleDataService.insertRecord(employeeId, tenantKey, fieldNameValueMap, tableName);
            // The insert path returns an empty map with no api_status.
            return apidatas;
        }

         // The id is inlined only after Util.getLongValue has turned it into a long, so only a
         // number reaches this SQL text.
         sql = "select * from uf_EM7Resource where id = "+Util.getLongValue(id);
        EM7Resource eM7Resource_old = null;
        try {
            // Reflection errors from the row mapping are rethrown unchecked; if selectOne gives
            // null, reading lastUser below throws NullPointerException.
            eM7Resource_old = (EM7Resource) todoOrmService.selectOne(sql, EM7Resource.class);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        }
        String lastUser_old = eM7Resource_old.getLastUser();
        // Any non-empty stored lastUser blocks the update, even when it matches the incoming
        // lastUser, and the message names the holder's employee name; a non-numeric stored value
        // throws NumberFormatException from Long.valueOf instead.
        if(!lastUser_old.isEmpty()){
            String hrmEmployeeName = hrmCommonRpcUtil.getHrmEmployeeName(Long.valueOf(lastUser_old));
            throw new RuntimeException(ip+" 已被【"+hrmEmployeeName+"】占用!请申请其它可用资源。");
        }

        // The SET list covers every field built above except id and hjid, so hjmc is written from
        // the lookup on the request's hjid.
        sql = "update uf_EM7Resource set ip = ?, " +
                "hjlx = ?, " +
                "hjmc = ?"
                +", serverName = ?"
                +", server_userName = ?"
                +", server_password = ?"
                +", em7_userName = ?"
                +", em7_password = ?"
                +", relCustomer = ?"
                +", customerName = ?"
                +", lastUser = ?"
                +", useStatus = ?"
                +", applyDate = ?"
                +", planEndDate = ?"
                +" where id = ? ";
        // Values are bound as text in placeholder order, with the raw id text last, so nulls and
        // dates go in as their text form.
        Map<String, Object> execute = cmDataQueryUtil.ebExecute(sql,new Object[]{
                eM7Resource.getIp() + "",
                eM7Resource.getHjlx() + "",
                eM7Resource.getHjmc() + "",
                eM7Resource.getServerName() + "",
                eM7Resource.getServer_userName() + "",
                eM7Resource.getServer_password() + "",
                eM7Resource.getEm7_userName() + "",
                eM7Resource.getEm7_password() + "",
                eM7Resource.getRelCustomer() + "",
                eM7Resource.getCustomerName() + "",
                eM7Resource.getLastUser() + "",
                eM7Resource.getUseStatus() + "",
                eM7Resource.getApplyDate() + "",
                eM7Resource.getPlanEndDate() + "",
                id});
        // api_status holds the whole map returned by ebExecute rather than a flag.
        apidatas.put("api_status",execute);

        return apidatas;
    }

}
