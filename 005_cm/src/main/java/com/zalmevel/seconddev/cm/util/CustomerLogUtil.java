/*
 * Writes audit data for customer changes. It copies a stored customer system record or demo record
 * into its log table, adds generic operation-log rows, and adds or removes customer-to-function
 * links in uf_CE_NonstandardCustomer. Log rows and new links go through
 * CmRemoteSimpleDataService.insertRecord with the operator's employee id and tenant key. Link
 * deletions and the link log row use direct parameterised SQL through CmDataQueryUtil. Every
 * public method ends by returning true, so callers cannot tell from the return value whether
 * anything was written.
 */
package com.zalmevel.seconddev.cm.util;

import com.zalmevel.seconddev.cm.component.CusDemoRecordComponent;
import com.zalmevel.seconddev.cm.component.CusSysRecordComponent;
import com.zalmevel.seconddev.cm.entity.cus.CusDemoRecordEntity;
import com.zalmevel.seconddev.cm.entity.cus.CusSysRecordEntity;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CustomerLogUtil {

    /**
     * Used for direct SQL only: the existence check in writeFb, and the deletes and log insert in
     * removeFb.
     */
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private CusSysRecordComponent cusSysRecordComponent;
    @Autowired
    private CusDemoRecordComponent cusDemoRecordComponent;
    /**
     * Performs every insert in this class except the link log row in removeFb, always passing the
     * operator's employee id and tenant key.
     */
    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;



    public static final char separator = Util.getSeparator();

    private static final Logger log = LoggerFactory.getLogger(CustomerLogUtil.class);

    /**
     * 写客户系统信息更新记录日志
     * @param recordId
     * @param ipAddr
     * @param simpleEmployee
     * @return
     */
    public boolean writeSystemRecordLog(String recordId , String ipAddr ,SimpleEmployee simpleEmployee) throws Exception {
        // A blank id or a record that no longer exists writes nothing, yet the method still
        // returns true.
        if(StringUtils.isNotBlank(recordId)){
            CusSysRecordEntity cusSysRecordEntity = cusSysRecordComponent.getById(recordId);
            if(cusSysRecordEntity!=null){
                Map<String, String> fieldNameValueMap = new HashMap<>();
                String tableName = "uf_CE_CustomerSystemRecordLog";
                // 租户
                String tenantKey4Im = simpleEmployee.getTenantKey4Im();

                // The map keys are column names of the log table and must stay spelled exactly as
                // they are, such as "upgradepackag" and "patchversioni". Each value is read from
                // the stored entity, not from request data.
                fieldNameValueMap.put("customerId", Util.null2String(cusSysRecordEntity.getCustomerId()));
                fieldNameValueMap.put("sysVersionId", Util.null2String(cusSysRecordEntity.getSysVersionId()));
                fieldNameValueMap.put("principalId", Util.null2String(cusSysRecordEntity.getPrincipalId()));
                fieldNameValueMap.put("upgradepackag", Util.null2String(cusSysRecordEntity.getUpgradePackage()));
                fieldNameValueMap.put("isStandard", Util.null2String(cusSysRecordEntity.getIsStandard()));
                fieldNameValueMap.put("patchversioni", Util.null2String(cusSysRecordEntity.getPatchVersionId()));
                fieldNameValueMap.put("osVersionId", Util.null2String(cusSysRecordEntity.getOsVersionId()));
                fieldNameValueMap.put("dbVersionId", Util.null2String(cusSysRecordEntity.getDbVersionId()));
                fieldNameValueMap.put("upgradePath", Util.null2String(cusSysRecordEntity.getUpgradePath()));
                fieldNameValueMap.put("baseRemark", Util.null2String(cusSysRecordEntity.getBaseRemark()));
                fieldNameValueMap.put("isMonitor", Util.null2String(cusSysRecordEntity.getIsMonitor()));
                fieldNameValueMap.put("isMobile", Util.null2String(cusSysRecordEntity.getIsMobile()));
                fieldNameValueMap.put("asVersionId", Util.null2String(cusSysRecordEntity.getAsVersionId()));
                fieldNameValueMap.put("jdkVersionId", Util.null2String(cusSysRecordEntity.getJdkVersionId()));
                fieldNameValueMap.put("updaterId", Util.null2String(cusSysRecordEntity.getUpdaterId()));
                fieldNameValueMap.put("contacter", Util.null2String(cusSysRecordEntity.getContacter()));
                fieldNameValueMap.put("contactPhone", Util.null2String(cusSysRecordEntity.getContactPhone()));
                fieldNameValueMap.put("linkMode", Util.null2String(cusSysRecordEntity.getLinkMode()));

                // The tenant key sends the row to the operator's tenant, and the employee id
                // records who made the change.
                cmRemoteSimpleDataService.insertRecord(simpleEmployee.getEmployeeId(),tenantKey4Im,fieldNameValueMap,tableName);
            }
        }
        return true;
    }
    /**
     * 写客户Demo信息更新记录日志
     * @param recordId
     * @param simpleEmployee
     * @param ipAddr
     * @return
     */
    public boolean writeCustomerDemoRecordLog(String recordId, SimpleEmployee simpleEmployee ,String ipAddr) throws Exception {
        // Only the empty string is checked here, unlike the blank check used for system records.
        if(!recordId.isEmpty()){
            Long userid = simpleEmployee.getEmployeeId();
            // The current state of the record is read and written as a snapshot. A missing record
            // writes no log row.
            CusDemoRecordEntity cusDemoRecordEntity = cusDemoRecordComponent.getById(recordId);
            if(cusDemoRecordEntity!=null){

                String baseId = Util.null2String(cusDemoRecordEntity.getBaseId());
                String customerId = Util.null2String(cusDemoRecordEntity.getCustomerId());
                String systemPathId = Util.null2String(cusDemoRecordEntity.getSystemPathId());
                String systempath = Util.null2String(cusDemoRecordEntity.getSystempath());
                String serverIpId = Util.null2String(cusDemoRecordEntity.getServerIpId());
                String dbname = Util.null2String(cusDemoRecordEntity.getDbname());
                String username = Util.null2String(cusDemoRecordEntity.getUsername());
                String password = Util.null2String(cusDemoRecordEntity.getPassword());
                String installUpgrade = Util.null2String(cusDemoRecordEntity.getInstallUpgrade());
                String lastusepersonid = Util.null2String(cusDemoRecordEntity.getLastusepersonid());
                String lastUseDate = Util.null2String(cusDemoRecordEntity.getLastUseDate());
                String otherRemark = Util.null2String(cusDemoRecordEntity.getOtherRemark());
                String usestatus = Util.null2String(cusDemoRecordEntity.getUsestatus());
                String ptype = Util.null2String(cusDemoRecordEntity.getPtype());
                Map<String, String> fieldNameValueMap = new HashMap<>();
                String tableName = "uf_CE_CustomerDemoRecordLog";
                // 租户
                String tenantKey4Im = simpleEmployee.getTenantKey4Im();
                fieldNameValueMap.put("baseid", baseId);
                fieldNameValueMap.put("customerid", customerId);
                fieldNameValueMap.put("systempathid", systemPathId);
                fieldNameValueMap.put("systempath", systempath);
                fieldNameValueMap.put("serveripid", serverIpId);
                fieldNameValueMap.put("dbname", dbname);
                fieldNameValueMap.put("username", username);
                // The password value goes into the column named password1.
                fieldNameValueMap.put("password1", password);
                fieldNameValueMap.put("installupgrad", installUpgrade);
                fieldNameValueMap.put("lastusedate", lastUseDate);
                fieldNameValueMap.put("otherremark", otherRemark);
                fieldNameValueMap.put("ptype", ptype);
                // The operator id, operator IP and current date are added on top of the snapshot.
                // This makes the demo log richer than the system log, which records no operator
                // details.
                fieldNameValueMap.put("operatorid", userid+"");
                fieldNameValueMap.put("operatorip", ipAddr);
                fieldNameValueMap.put("operatedate", TimeUtil.getCurrentDateString());
                // The operation type is always "2" for this log, and recordid links the row back
                // to the source record.
                fieldNameValueMap.put("operatetype", "2");
                fieldNameValueMap.put("recordid", recordId);
                cmRemoteSimpleDataService.insertRecord(simpleEmployee.getEmployeeId(),tenantKey4Im,fieldNameValueMap,tableName);
            }
        }

        return true;
    }

    /**
     * Writes one row with no checks on its arguments. The type and status strings are stored as
     * given, and the date and time are taken in two separate TimeUtil calls.
     */
    public boolean writeOperateLog(SimpleEmployee simpleEmployee ,String ip,String baseId,String type,String status){
        Map<String, String> fieldNameValueMap = new HashMap<>();
        String tableName = "uf_CE_CustomerUpdateOperateLog";
        fieldNameValueMap.put("operatorId", simpleEmployee.getEmployeeId()+"");
        fieldNameValueMap.put("operatorIp", ip);
        fieldNameValueMap.put("operateDate", TimeUtil.getCurrentDateString());
        fieldNameValueMap.put("operateTime", TimeUtil.getOnlyCurrentTimeString());
        fieldNameValueMap.put("operateType", type);
        fieldNameValueMap.put("baseId", baseId);
        fieldNameValueMap.put("status", status);
        cmRemoteSimpleDataService.insertRecord(simpleEmployee.getEmployeeId(),simpleEmployee.getTenantKey4Im(),fieldNameValueMap,tableName);
        return true;
    }

    public boolean removeFb(String userid,String customerId,String ip,String fbids){
        // A blank id list returns at once, so neither deletes nor a log row happen.
        if (StringUtils.isBlank(fbids)) return true;
        // The comma-separated list is split into single function ids. For example, "7,9" gives two
        // ids.
        List<String> fidList=Util.TokenizerString(fbids,",");
        if(fidList.size()>0){
            for(String fbid:fidList){
                // Each id deletes all links between this customer and that function; both values
                // are bound as parameters.
                String sql="delete FROM uf_CE_NonstandardCustomer WHERE customerId = ? AND functionId = ? ";
                cmDataQueryUtil.ebExecute(sql,new Object[]{customerId, fbid});
            }
            // One log row is written per call, not per id, and only when at least one id was
            // given. The operation type is fixed at 4 and the record id at 0.
            String sql="insert into uf_CE_NonstandardCustomerLog (customerId,operatorId,operatorIp,operateDate,operateTime,operateType,recordId) values(?,?,?,?,?,?,?)";
            Object[] inserParams={customerId,userid,ip, TimeUtil.getCurrentDateString(), TimeUtil.getOnlyCurrentTimeString(),4,0};
            cmDataQueryUtil.ebExecute(sql,inserParams);
        }
        return true;
    }

    public boolean writeFb(String customerId,String ip,String fbids, SimpleEmployee user){

        // Unlike removeFb, there is no early blank check; an empty list skips the loop because its
        // size is zero.
        List<String> fidList=Util.TokenizerString(fbids,",");
        if(fidList.size()>0){
            String sql="";
            for(String fbid:fidList){
                //检查此版本关联关系是否已存在，已存在则不添加
                sql="SELECT 1 FROM uf_CE_NonstandardCustomer WHERE customerId = '"+String.valueOf(customerId).replace("'", "''")+"' AND functionId = '"+String.valueOf(fbid).replace("'", "''")+"'";
                Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(sql);
                //不存在，插入记录
                if(dataMap==null ||dataMap.isEmpty()){
                    Map<String, String> fieldNameValueMap = new HashMap<>();
                    String tableName = "uf_CE_NonstandardCustomer";
                    // 租户
                    String tenantKey4Im = user.getTenantKey4Im();
                    fieldNameValueMap.put("customerId", customerId);
                    fieldNameValueMap.put("functionId", fbid);
                    // Inserts go through the remote service under the user's tenant, whereas
                    // removeFb deletes through direct SQL. No link log row is written here.
                    cmRemoteSimpleDataService.insertRecord(user.getEmployeeId(),tenantKey4Im,fieldNameValueMap,tableName);
                }
            }
        }
        return true;
    }



}
