/*
 * Reverts a customer's upgrade operation by asking a remote restore page to rebuild the history
 * environment, then rolls the local records back. doRestore reads the operation row and the
 * customer's system record and derives the starting system and patch version names. It posts them
 * to Restore.jsp with the package number, upgrade path, a generated key and check text, and the
 * history-path parameters, retrying while the reply is not "0". Records change only after a "0"
 * reply: nonstandard features are unlocked, the linked task is marked, the operation gets the new
 * status, the system record points back at the latest remaining package and versions, and either
 * the demo record is moved or the test VM is recycled. sendPost and httpPost carry the form post;
 * the static helpers build Base64-encoded SQL entities.
 */
package com.zalmevel.seconddev.cm.util;

import cn.hutool.core.codec.Base64;

import com.alibaba.fastjson.JSON;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.seconddev.cm.base.PatchVersionCominfo;
import com.zalmevel.seconddev.cm.base.SysVersionCominfo;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.cm.constants.task.TaskIsUpgradeStandardEnum;
import com.zalmevel.seconddev.cm.general.GCONST;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.TodoTaskProcess;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RestoreUtil {
    /**
     * Turns the starting system version id into a name that doRestore cuts at the first dot.
     */
    @Autowired
    private SysVersionCominfo sv;
    /**
     * Turns the starting patch version id into the name sent as kbV.
     */
    @Autowired
    private PatchVersionCominfo pv;
    @Autowired
    private DataSetService dataSetService;
    /**
     * Produces the numeric key and its check text that travel with each restore request.
     */
    @Autowired
    private Encrypt encrypt;
    /**
     * Converts the history path rule and upgrade path into extra form parameters for the restore
     * request.
     */
    @Autowired
    private HisPathUtil hisPathUtil;
    @Autowired
    private TodoTaskProcess todoTaskProcess;
    /**
     * Maps a customer and upgrade path to a VM name and recycles that VM.
     */
    @Autowired
    private CustomerEnvUtil customerEnvUtil;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    /**
     * Performs the delete and insert calls in removeFb under the operator's employee id and tenant
     * key.
     */
    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;
    private static final Logger log = LoggerFactory.getLogger(RestoreUtil.class);

    /**
     * Hutool encoding of the SQL text; getExecuteSqlEntity stores only this encoded form.
     */
    public static String base64(String sql) {
        return Base64.encode(sql);
    }

    /**
     * Packs Base64-encoded SQL with its group id and source type, producing the same entity as
     * SqlEntityBuilder.build.
     */
    public static ExecuteSqlEntity getExecuteSqlEntity(String sql, String groupId, SourceType sourceType) {
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(base64(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(sourceType);
        return executeSqlEntity;
    }

    /**
     * Each value becomes text through StringBuffer.append(Object), so a null value is sent as
     * "null" and any other object by its toString; a null map throws NullPointerException before
     * any request is made.
     */
    public String sendPost(String url, Map<String, Object> params) throws Exception {
        List nameValuePairs = new ArrayList();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(entry.getValue());
            BasicNameValuePair nameValue = new BasicNameValuePair(entry.getKey(), buffer.toString());
            nameValuePairs.add(nameValue);
        }
        return httpPost(url, nameValuePairs);
    }

    /**
     * Returns the response body only for HTTP 200, "408" when the socket read times out, and an
     * empty string for other statuses or I/O failures.
     */
    public String httpPost(String url, List nameValuePairs) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        String result = "";
        HttpPost method = new HttpPost(url);
        try {
            // A null list sends the POST with no body.
            if (null != nameValuePairs){
                method.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            }
            // SO_TIMEOUT is in milliseconds, so the read may wait 7,200,000 ms, two hours, before
            // timing out.
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.SO_TIMEOUT, 7200000);
            HttpResponse response = httpClient.execute(method);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // Errors while reading the body are swallowed, leaving the text read up to that
                // point.
                try {
                    HttpEntity entity = response.getEntity();
                    entity.getContentLength();
                    BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"));
                    String temp = "";
                    // Lines are joined without separators, so a body "0\n" comes back as "0" and
                    // "a\nb" as "ab".
                    while ((temp = br.readLine()) != null) {
                        result = result + temp;
                    }
                }catch (Exception e){

                }
            }
        }catch (IOException e){
            // SocketTimeoutException is a subclass of IOException, so it lands in this catch;
            // other I/O errors fall through and return the current result.
            if(e instanceof SocketTimeoutException){
                return "408";
            }
        }
        return result;
    }

    /**
     * Same as the full overload with an empty uuid.
     */
    public String doRestore(String updateid, String status, String userid, String ipAddr){
        return this.doRestore(updateid,status,userid,ipAddr,"");
    }

    /**
     * Returns a message string without changing anything when a record or starting version is
     * missing, "0" after the restore page answered "0" and the local updates ran, and otherwise
     * the last reply from the page.
     */
    public String doRestore(String updateid, String status, String userid, String ipAddr, String uuid){
        SimpleEmployee user = this.hrmCommonRpcUtil.getSimpleEmployee(userid);//设置创建人信息
        //获取登录人ip
        ipAddr =Util.null2String(ipAddr);
        // An empty address falls back to the host part of GCONST.getHost(): "host:8080" gives
        // "host".
        ipAddr = ipAddr.equals("") ? GCONST.getHost().split(":")[0] :ipAddr;
        //补丁包
        String packnum="";
        String upgradePath="";
        String ecologyV = "";
        String kbV = "";
        String customerId="";
        String currentSV="";
        String currentPV="";
        String updateSV="";
        String updatePV="";
        String upgradePackage="";
        String recordId = "";
        String nonstandard = "";
        String relativeTaskId = null;
        String lastOperator = null;
        String sql = " SELECT "
                + "   t.qc, "
                + "   t.packageNumber, "
                + "   t.customerId1, "
                + "   t.currentSV, "
                + "   t.currentPV, "
                + "   t.updateSV, "
                + "   t.updatePV, "
                + "   t.nonstandard, "
                + "   t.lastOperator "
                + " FROM "
                + "   uf_CE_CustomerUpdateOperate t "
                + "WHERE "
                + "  t.id = ? ";
        log.error("cmsql:{}", sql);
        int hisPathRule = 0;
        Object[] queryParams = new Object[]{updateid};

        // The operation is looked up by id; without a row the method stops before any request or
        // update.
        Map<String, Object> rowMap = this.cmDataQueryUtil.ebQueryOne(sql, queryParams);
        if (rowMap!=null) {
            customerId = Util.null2String(rowMap.get("customerId1"));
            currentSV = Util.null2String(rowMap.get("currentSV"));
            currentPV = Util.null2String(rowMap.get("currentPV"));
            updateSV = Util.null2String(rowMap.get("updateSV"));
            updatePV = Util.null2String(rowMap.get("updatePV"));
            packnum = Util.null2String(rowMap.get("packageNumber"));
            nonstandard = Util.null2String(rowMap.get("nonstandard"));
            // The qc column holds the id of the task updated after a successful restore.
            relativeTaskId = rowMap.get("qc")+"";
            lastOperator = rowMap.get("lastOperator")+"";
        } else {
            return "需要作废的记录不存在！";
        }

        //获取客户系统基本记录
        sql = " SELECT "
                + "   startsysVersion1 startsysVersion, "
                + "   startpatchVersion1 startpatchVersion, "
                + "   upgradePath1 upgradePath, "
                + "   id recordId, "
                + "   upgradePackag1 upgradePackage, "
                + "   hisPathRule1 hisPathRule "
                + " FROM "
                + "   uf_CE_CustomerSystemRecord "
                + " WHERE "
                + "   (deleted1 = 0 or deleted1 is null) and is_delete = 0 and customerId1 = ?";
        log.error("cmsql:{}", sql);
        Object[] queryParams2 = new Object[]{customerId};
        // Only system records not flagged deleted by deleted1 or is_delete are considered.
        Map<String, Object> rowMap1 = this.cmDataQueryUtil.ebQueryOne(sql, queryParams2);
        if (rowMap1!=null) {
            //获取初始版本
            String sysVersionId = Util.null2String(rowMap1.get("startsysVersion"));//初始系统版本
            String patchVersionId = Util.null2String(rowMap1.get("startpatchVersion"));//初始补丁包版本
            upgradePath = Util.null2String(rowMap1.get("upgradePath"));
            recordId = Util.null2String(rowMap1.get("recordId"));
            upgradePackage = Util.null2String(rowMap1.get("upgradePackage"));
            hisPathRule = Util.getIntValue(rowMap1.get("hisPathRule")+"");

            if (!sysVersionId.equals("")) {
                ecologyV = sv.getName(sysVersionId);
                // Only the part before the first dot is sent: a name "10.2" becomes "10", and a
                // name without a dot is kept whole.
                int index = ecologyV.indexOf(".");
                if (index != -1) {
                    ecologyV = ecologyV.substring(0, index);
                }
            }
            if (!patchVersionId.equals("")) {
                kbV = pv.getName(patchVersionId);
            }

        }else{
            return "客户环境基本信息不存在！";
        }

        log.info("ecologyV:{},kbV:{}",ecologyV,kbV);

        // Both checks run before the request, so a customer without resolvable starting versions
        // never reaches the restore page.
        if(null == ecologyV || ecologyV.equals("")){
            return "初始客户系统版本为空！";
        }
        if(null == kbV || kbV.equals("")){
            return "初始补丁包版本为空！";
        }

        log.info("hisPathRule:{},upgradePath:{}",hisPathRule,upgradePath);

        //==================通过升级规则和升级路径算出被操作作废升级补丁包的历史环境====================//
        Map<String,String> hisPathMap = hisPathUtil.getHisEnvPath(hisPathRule, upgradePath);
        //生成加密校验参数
        SimpleEmployee simpleEmployee = this.hrmCommonRpcUtil.getSimpleEmployee(6491435405281069364L);
        long encryptKey  = this.encrypt.getUniqueKey(simpleEmployee);
        String encryptText = Encrypt.getEncryptText(encryptKey);
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("packnum",packnum);
        map.put("upgradePath",upgradePath);
        map.put("ecologyV",ecologyV);
        map.put("kbV",kbV);
        map.put("encryptKey",encryptKey);
        map.put("encryptText",encryptText);
        map.put("status",status);
        map.put("uuid",uuid);
        // putAll runs last, so any key in hisPathMap with the same name replaces the value set
        // above.
        map.putAll(hisPathMap);
        /* 发起请求，修复历史环境 */
        String localurl = CmConstants.localpublicurl;
        String url = localurl+"/apply/cs/restore/Restore.jsp";
        String msg ="";
        try{
            log.error("hisPathMap:{}", JSON.toJSONString(hisPathMap));
            // A thrown exception leaves msg empty, which counts as a failure and starts the
            // retries.
            msg = Util.null2String(sendPost(url,map));
            log.error("cmmsg:{}",msg);
        }catch (Exception e){
            log.error("hisPathMap:{}",e);
        }
        // Retries every 10 seconds, at most 3 times, until the service replies "0"; a reply that is
        // still not "0" then is returned to the caller as the failure.
        if(!msg.equals("0")){
            int sleepTime = 10000;//每隔10秒重新请求
            int retries = 0;
            // retries++ compares before incrementing, so values 0, 1 and 2 pass: at most three
            // more posts after the first, four in total, with up to 30 seconds of sleep; a "408"
            // or empty reply counts as failure.
            while (!msg.equals("0") && retries++ < 3) {
                //休眠
                try {
                    Thread.sleep(sleepTime);
                    log.error("hisPathMap:{}", JSON.toJSONString(hisPathMap));
                    msg = Util.null2String(sendPost(url, map));
                    log.error("cmmsg:{}",msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Every record update below depends on this reply; with any other msg none of them happen
        // and msg is returned as is.
        if(msg.equals("0")){
            // 是否为补丁包升级，是则发起销毁虚拟环境请求
            boolean isUpgradePackage = !StringUtils.equals(updatePV, "0")  && !StringUtils.equals(currentPV, updatePV);

            this.removeFb(userid, customerId, ipAddr, nonstandard);

            // 关联升级包的任务是否完成合规验证
            if (StringUtils.isNotBlank(relativeTaskId)) {
                HashMap<String, Object> map1 = new HashMap<>();
                map1.put("taskId", relativeTaskId);
                map1.put("is_upgrade_standard", TaskIsUpgradeStandardEnum.YES.getE10Val());
                this.todoTaskProcess.updateTask(map1, user);
            }

            //修改操作记录为作废状态
            sql = "update uf_CE_CustomerUpdateOperate set status= ? where id = ? ";
            Object[] updateParams = new Object[]{status, updateid};
            this.cmDataQueryUtil.ebExecute(sql, updateParams);

            // The row just updated stays in this result only if its new status is 1 or 0; ordering
            // by id desc puts the latest such operation first.
            sql = " SELECT "
                    +"   packageNumber "
                    +" FROM "
                    +"   uf_CE_CustomerUpdateOperate  where "
                    +"   customerId1 = ? "
                    +"   AND (  "
                    +"     status = 1  "
                    +"     or status = 0 "
                    +"   ) "
                    +" order by "
                    +"   id desc ";
            log.error("cmsql:{}", sql);
            String lastPack = "";
            Object[] queryParams21 = new Object[]{customerId};
            Map<String, Object> rowMap11 = this.cmDataQueryUtil.ebQueryOne(sql, queryParams21);
            if (rowMap11!=null) {
                lastPack = Util.null2String(rowMap11.get("packageNumber"));

                // The operation's currentSV and currentPV become the customer's system and patch
                // version, with lastPack as the installed package.
                sql = "UPDATE uf_CE_CustomerSystemRecord SET upgradePackag1 = ? ,sysVersionId1=?,patchVersionI1=? WHERE customerId1 = ?";
                Object[] updateParams2 = new Object[]{
                        lastPack, currentSV, currentPV, customerId
                };
                log.error("cmsql:{}", sql);
                this.cmDataQueryUtil.ebExecute(sql, updateParams2);


                // 更新演示环境的版本
                if (!isUpgradePackage) {
                    this.updateDemoRecord(userid, ipAddr, upgradePackage, recordId, lastPack);
                }
            }

            // This runs even when no remaining operation was found, and exceptions from
            // removeTestEnv are ignored; the VM is recycled on a separate thread.
            if(isUpgradePackage){
                try {
                    //发送销毁虚拟环境请求
                    String removeReason = "作废升级包：" + packnum + "(id=" + updateid + ")";
                    this.removeTestEnv(userid, ipAddr, upgradePath, customerId, recordId, removeReason, true, user);
                } catch (Exception e){
                }
            }

            //作废常见问题处理中升级的记录
            try {
                this.deleteCommonProlemLog(packnum);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return msg;
    }

    /**
     * Moves the demo record that belongs to system record recordId and sits on upgradePackage over
     * to lastPack, stamping the date and operator; with no match nothing changes.
     */
    private void updateDemoRecord(String userid, String ipAddr, String upgradePackage, String recordId, String lastPack) {
        // 更新演示环境的版本
            String sql = "SELECT id FROM uf_CE_CustomerDemoRecord WHERE baseId = ? AND installUpgrade = ?";
            Object[] queryParams = new Object[]{recordId, upgradePackage};
            Map<String, Object> rowMap = this.cmDataQueryUtil.ebQueryOne(sql, queryParams);
            if(rowMap != null) {
                String huanjing = Util.null2String(rowMap.get("id"));////原补丁包对应环境
                String currentDate = TimeUtil.getCurrentDateString();
                String updateSQL  = "UPDATE uf_CE_CustomerDemoRecord SET installUpgrade = ?,lastUseDate = ?,lastUsePersonId = ? WHERE id = ? ";
                Object[] updateParams = new Object[]{
                        lastPack,
                        currentDate,
                        userid,
                        huanjing
                };
                this.cmDataQueryUtil.ebExecute(updateSQL, updateParams);
            }
    }

    /**
     * 根据补丁包名称删除常见问题中的记录
     * @param packageNumber
     */
    public void deleteCommonProlemLog(String packageNumber){
        // A blank package name is a no-op; otherwise matching rows are flagged isDeleted = 1, not
        // removed.
        if(org.apache.commons.lang3.StringUtils.isNotBlank(packageNumber)){
            String updateSql = "update uf_commonProblemOfferLog set isDeleted = 1 where packageName = ?";
            Object[] updateParams = new Object[]{packageNumber};
            this.cmDataQueryUtil.ebExecute(updateSql, updateParams);
        }
    }

    /**
     * Flags one non-deleted demo record of the system record as deleted with a remark built from
     * reason, then recycles the VM named for customerId and upgradePath, on a new thread when
     * isAsync is true.
     */
    public void removeTestEnv(String userid, String ipAddr, String upgradePath, String customerId, String recordId, String reason, boolean isAsync, final SimpleEmployee user){
        Object[] queryParams = new Object[]{recordId};
        String sql = "SELECT id FROM uf_CE_CustomerDemoRecord WHERE baseId = ? AND  deleted <> 1 ";
        Map<String, Object> rowMap = this.cmDataQueryUtil.ebQueryOne(sql, queryParams);
        if(rowMap != null) {
            String huanjing = Util.null2String(rowMap.get("id"));////原补丁包对应环境
            sql  = "UPDATE uf_CE_CustomerDemoRecord SET deleted = 1,otherRemark =? WHERE id = ? ";
            String otherRemark = "（因 "+reason+",删除此环境）";
            Object[] updateParams = new Object[]{
                    otherRemark,
                    huanjing
            };
            this.cmDataQueryUtil.ebExecute(sql, updateParams);
        }

        // The VM name is resolved and recycled even when no demo record matched.
        final String vmName = this.customerEnvUtil.getEnvironmentNumber(customerId, upgradePath);
        if(isAsync){
            // The thread is started and not joined, so this method returns before recycling ends
            // and any exception from recycleVM stays in that thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RestoreUtil.this.customerEnvUtil.recycleVM(vmName, user);
                }
            }).start();

        }else{
            this.customerEnvUtil.recycleVM(vmName, user);
        }
    }

    /**
     * 使相应的非标功能的相关记录无效，并记录解除锁定日志
     *
     * @param customerId 客户id
     * @param ip         ip
     * @param fbids      升级包中含有的fbids(非标功能标识)
     * @return returnValue 操作结果
     */
    public boolean removeFb(String userid, String customerId, String ip,String fbids) {

        // Always returns true; a blank fbids list returns right after the employee lookup, before
        // any row is touched.
        String tableName = "";
        SimpleEmployee simpleEmployee = this.hrmCommonRpcUtil.getSimpleEmployee(userid);
        //1.解除该客户功能id下锁定功能
        if (StringUtils.isBlank(fbids)) {
            return true;
        }
        List<String> fidList = Util.TokenizerString(fbids, ",");
        if (fidList.size() > 0) {
            for (String fbid : fidList) {
                Object[] queryParams = new Object[]{customerId, fbid};
                String unlockSql = "select id from  uf_CE_NonstandardCustomer  WHERE customerId = ? AND functionId = ?";
                // Each comma-separated id is looked up for this customer; a match is deleted
                // through the remote service by its numeric id.
                Map<String, Object> map = this.cmDataQueryUtil.ebQueryOne(unlockSql, queryParams);
                if (map != null) {
                    String id = Util.null2String(map.get("id"));
                    tableName = "uf_CE_NonstandardCustomer";
                    this.cmRemoteSimpleDataService.deleteRecord(simpleEmployee.getEmployeeId(), simpleEmployee.getTenantKey4Im(), com.zalmevel.datasource.utils.Util.getLongValue(id), tableName);
                }

                // A log row is written for every id in the list, whether or not a matching row was
                // found and deleted.
                tableName = "uf_CE_NonstandardCustomerLog";

                //2.记录解除锁定日志
                Map<String, String> insertTodoLockMap = new HashMap<>();
                insertTodoLockMap.put("customerId", customerId);
                insertTodoLockMap.put("operatorId", userid);
                insertTodoLockMap.put("operatorIp", ip);
                insertTodoLockMap.put("operateDate", TimeUtil.getCurrentDateString());
                insertTodoLockMap.put("operateTime",TimeUtil.getOnlyCurrentTimeString());
                insertTodoLockMap.put("recordId", "4.0");

                this.cmRemoteSimpleDataService.insertRecord(simpleEmployee.getEmployeeId(), simpleEmployee.getTenantKey4Im(), insertTodoLockMap, tableName);
            }
        }
        return true;
    }
}
