/*
 * Handles one step of a workflow request: it reads the request's fto_94 form row and decides
 * whether to create a QC task, mark the row as needing none, or stop with a failure message.
 * execute first handles a single fixed node and the auto-update case, then splits on the update
 * type. Types "0" and "2" check the customer's filed version and patch against the form and count
 * existing work through taskQueryBiz. Other types look for "025" or "089" in the request text.
 * createModeDetail builds and inserts the task, then writes its number and owners back to fto_94,
 * so a later call at the fixed node sees qcnum filled.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.base.PatchVersionCominfo;
import com.zalmevel.seconddev.cm.base.SysVersionCominfo;
import com.zalmevel.seconddev.cm.biz.TaskQueryBiz;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.TodoTaskProcess;
import com.zalmevel.seconddev.cm.util.StringUtils;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * Spring registers this bean under this explicit name instead of one derived from the class name.
 */
@Service("esbRpcRemoteImpl_updateCLLX")
public class UpdateCLLX implements EsbRpcRemoteInterface {
    /**
     * The two Cominfo beans turn version ids into names, cmDataQueryUtil runs SQL against the
     * workflow store (workflowQueryOne/workflowExecute) and the other store (ebQueryOne), and
     * taskQueryBiz supplies the counts that decide cllx.
     */
    @Autowired
    private PatchVersionCominfo patchVersionCominfo;
    @Autowired
    private SysVersionCominfo sysVersionCominfo;
    @Autowired
    private TodoTaskProcess todoTaskProcess;
    @Autowired
    private AutoUpdateAction autoUpdateAction;
    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private TaskQueryBiz taskQueryBiz;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;

    private static final Logger log = LoggerFactory.getLogger(UpdateCLLX.class);
    /**
     * 判断是否存在QC
     */
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        // status starts true; only the registration and version-mismatch branches set it to false.
        // message "0" means QC creation failed, and "1" covers every other outcome.
        Map<String, Object> res = new HashMap<>();
        res.put("status", true);
        try {
            // The cast requires a String requestid; any other type throws, and the catch below
            // absorbs it.
            String requestid = ((String) params.get("requestid"));
            String userid = params.get("userid")+"";
            SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);
            // dataId is the fto_94 row id for this request; every later read and write on fto_94
            // is keyed by it.
            String dataId = requestIdUtil.getDataId(requestid);
            // Defaults of "" keep the equals calls below from throwing when no form row is found.
            String customerid ="";
            String sjlx = "";
            String xmsx = "";
            String cllx ="";
            String qcnum ="";
            String sqnr ="";
            String sysversion1 = "";
            String sysversion2 = "";
            String patchversion1 = "";
            Object[] queryParams = new Object[]{dataId};
            String sql = "select customer,updatetype,shouqianhou,cllx,qcnum,textvalue1,sysversion,patchversion,sysversion2 from fto_94 where id = ?";
            Map<String, Object> rowMap = cmDataQueryUtil.workflowQueryOne(sql, queryParams);
            // With no row, all fields stay "". An empty sjlx then skips the "0"/"2" branch and
            // goes to the text-based branch.
            if (rowMap != null) {
                log.info("rowMap:{}",JSON.toJSONString(rowMap));
                 customerid = Util.null2String(rowMap.get("customer"));
                 sjlx = Util.null2String(rowMap.get("updatetype"));
                 xmsx = Util.null2String(rowMap.get("shouqianhou"));
                 cllx = Util.null2String(rowMap.get("cllx"));
                 qcnum = Util.null2String(rowMap.get("qcnum"));
                 sqnr = Util.null2String(rowMap.get("textvalue1"));
                sysversion1 = Util.null2String(rowMap.get("sysversion"));
                patchversion1 = Util.null2String(rowMap.get("patchversion"));
                sysversion2 = Util.null2String(rowMap.get("sysversion2"));
            }
            //节点判断：该节点仅在尚未生成QC时创建
            Long currentnodeid = Util.getLongValue(params.get("currentnodeid") + "");
            // At this node the method only creates a QC when one is needed and always answers "1".
            // None of the auto-update or version checks below run here.
            if (currentnodeid  == 100004140000000984L) {
                // An empty qcnum means no task exists yet. createModeDetail fills qcnum, so a
                // second pass at this node does not create a duplicate.
                if (cllx.equals("1") && qcnum.equals("")) {
                    createModeDetail(requestid, dataId, user);
                }
                res.put("message", "1");
                return res;
            }
            //判断是否走E-B补丁升级流程
            sql = "SELECT status FROM uf_ce_autoupdatelist WHERE requestid = ? ";
            Object[] queryParams2 = new Object[]{requestid};
            // Only the presence of a row for this request matters; the status column that is read
            // is not inspected.
            Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql, queryParams2);
            log.info("map:{}", JSON.toJSONString(map));
            // ObjectUtils.isEmpty is true for both a null and an empty map, so either one
            // continues to the normal checks.
            if (!ObjectUtils.isEmpty(map)) {
                // The row is marked cllx=1, cllx2=2 before the same params are handed to
                // autoUpdateAction, which takes over the rest of the step.
                sql = "update fto_94 set cllx=1,cllx2=2 where id= ? ";
                Object[] updateParams = new Object[]{dataId};
                cmDataQueryUtil.workflowExecute(sql, updateParams);
                autoUpdateAction.execute(params);
                res.put("message", "1");
                return res;
            }
            boolean isCreat = false;
            //数据类型为0或2时执行qc创建逻辑
            log.info("sjlx:{}", sjlx);
            // "0" and "2" are the version-upgrade and patch-upgrade types, matching the titles
            // createModeDetail builds for them.
            if ("0".equals(sjlx) || "2".equals(sjlx)) {
                String upgradePath = "";
                String sysVersionId ="";
                String patchVersionId ="";
                //获取升级路径，及判断版本与线上版本是否一致
                sql = "select upgradePath1,sysVersionId1,patchVersionI1 from uf_ce_customersystemrecord where (deleted1=0 or deleted1 is null) and is_delete= 0 AND customerId1 = ? ";
                log.info("wanglei:{}", sql);
                Object[] queryParams3 = new Object[]{customerid};
                Map<String, Object> rowMap1 = cmDataQueryUtil.ebQueryOne(sql, queryParams3);
                if (rowMap1==null){
                    res.put("status", false);
                    res.put("message", "当前客户没有备案,请根据实际安装版本提交产品安装盘交付申请流程进行备案!");
                    return res;
                }
                 upgradePath = (String) rowMap1.get("upgradePath1");
                String sysVerName1 = "";
                String sysVerName2 ="";
                String patchName1 = "";
                String patchName2 = "";
                // The two test customers skip the filed-version comparison and go straight to the
                // upgrade-path checks.
                if (!customerid.equals(CmConstants.e8test_customerId + "") && !customerid.equals(CmConstants.e9test_customerId + "")) {
                    //判断备案信息

                    sysVersionId = rowMap1.get("sysVersionId1")  + "";
                    patchVersionId = rowMap1.get("patchVersionI1")  + "";
                    log.info("sysVersionId:{},patchVersionId:{}",sysVersionId,patchVersionId);
                    if ("".equals(sysVersionId) || "".equals(patchVersionId)) {
                        res.put("status", false);
                        res.put("message", "当前客户没有备案,请根据实际安装版本提交产品安装盘交付申请流程进行备案!");
                        return res;
                    }
                     String sysVerNameQuerySQL = "SELECT name1  FROM uf_ce_SysVersion where id = ? ";
                    Object[] queryParams4 = new Object[]{sysVersionId};
                    // The filed system version's name is compared with the form's version name
                    // below, not its id. Any lookup that finds no row leaves its name as "".
                    Map<String, Object> rowMap2 = cmDataQueryUtil.ebQueryOne(sysVerNameQuerySQL, queryParams4);
                    if (rowMap2 != null) {
                        sysVerName1 = (String) rowMap2.get("name1");
                    }
                    Object[] queryParams5 = new Object[]{sysversion1};
                    sql = "SELECT name1  FROM uf_CE_SysVersion where id = ? ";
                    rowMap2 = cmDataQueryUtil.ebQueryOne(sysVerNameQuerySQL, queryParams5);
                    if (rowMap2 != null) {
                         sysVerName2 = (String) rowMap2.get("name1");
                    }
                    // A mismatch, such as filed "9.0" against form "8.0", returns status false and
                    // stops.
                    if (!sysVerName1.equals(sysVerName2)) {
                        res.put("status", false);
                        res.put("message", "当前Ecology版本和备案不一致，请联系赵强处理！");
                        return res;
                    }
                    Object[] queryParams6 = new Object[]{patchVersionId};
                    String patchQuerySQL = "SELECT name1 FROM uf_CE_PatchVersion where id = ? ";
                    // Patch versions are compared the same way: the filed patch name against the
                    // form's patch name.
                    Map<String, Object> rowMap4 = cmDataQueryUtil.ebQueryOne(patchQuerySQL, queryParams6);
                    if (rowMap4 != null) {
                         patchName1 = (String) rowMap4.get("name1");
                    }
                    Object[] queryParams7 = new Object[]{patchversion1};
                    rowMap4 = cmDataQueryUtil.ebQueryOne(patchQuerySQL, queryParams7);
                    if (rowMap4 != null) {
                        patchName2 = (String)rowMap4.get("name1");
                    }
                    log.info("wanglei");
                    if (!patchName1.equals(patchName2)) {
                        res.put("status", false);
                        res.put("message", "当前Ecology版本和备案不一致，请联系赵强处理！");
                        return res;
                    }
                }
                //客户是否升级到E9数据kb版本，固定为否
                String isAutoUpdateE9="0";
                log.info("requestid:{},isAutoUpdateE9:{}", requestid,isAutoUpdateE9);
                if (isAutoUpdateE9.equals("0")) {
                    String sysversion2name = sysVersionCominfo.getName(sysversion2);
                    // A version upgrade whose target system version name starts with "9" (e.g.
                    // "9.0") is marked cllx=3 and ends with no task created.
                    if ("0".equals(sjlx) && sysversion2name.startsWith("9")) {
                        sql = "update fto_94 set cllx=3 where id= ?";
                        cmDataQueryUtil.workflowExecute(sql, new Object[]{dataId});
                        res.put("message", "1");
                        return res;
                    }
                }
                //判断是否需要创建qc
                if (!"".equals(upgradePath)) {
                    // With isCheckE9kb fixed at "0", the flag stays true, so the count query below
                    // runs for every case.
                    boolean isCheckE9kb_bool = true;
                    if ("2".equals(sjlx) && sysVerName1.startsWith("9")) {
                        String isCheckE9kb = "0";
                        if (isCheckE9kb.equals("1")) {
                            isCheckE9kb_bool = false;
                        }
                    }
                    // The count sets cllx. Above 0 gives cllx=3, exactly 0 creates a QC
                    // (createModeDetail writes cllx=1), and below 0 gives cllx=0.
                    int qccount = -1;
                    log.info("customerid:{},isCheckE9kb_bool:{}", customerid, isCheckE9kb_bool);
                    if (isCheckE9kb_bool) {
                        // Long.valueOf throws on a non-numeric customerid, e.g. "" when no form
                        // row was found. The outer catch then absorbs it.
                        JSONObject customerData = taskQueryBiz.getCustomDevTimes(user.getTenantKey4Im(), Long.valueOf(customerid), upgradePath);
                        log.info("JSONObject:{}", JSON.toJSONString(customerData));
                        JSONObject jsonObject = customerData.getJSONObject("mainTable");
                        // A missing or non-numeric num becomes 0 through the default, which leads
                        // to QC creation.
                        qccount = Util.getIntValue((String) jsonObject.get("num"), 0);
                        log.info("customerid：{},qccount:{}", customerid, qccount);
                    } else {
                        qccount = 0;
                    }
                    if (qccount > 0) {
                        Object[] updateParams = new Object[]{dataId};
                        sql = "update fto_94 set cllx=3 where id= ? ";
                        cmDataQueryUtil.workflowExecute(sql, updateParams);
                    } else if (qccount == 0) {
                        // A failed creation answers message "0" while status stays true.
                        if(!isCreate(requestid, dataId, user)){
                            res.put("message", "0");
                            return res;
                        }
                    } else {
                        Object[] updateParams = new Object[]{dataId};
                        sql = "update fto_94 set cllx=0 where id= ? ";
                        cmDataQueryUtil.workflowExecute(sql, updateParams);
                    }
                }
            }else{
                // This covers update types other than "0" and "2", including "1", "3" and the
                // empty type from a missing form row.
                String upgradePath="";
                log.info("customerid:{}",customerid);
                Object[] queryParams7 = new Object[]{customerid};
                sql = "select upgradePath1 upgradePath from uf_CE_CustomerSystemRecord where (deleted1=0 or deleted1 is null) and is_delete= 0 AND customerid1 = ? ";
                Map<String, Object> rowMap2 = cmDataQueryUtil.ebQueryOne(sql, queryParams7);
                // With no registered record, nothing is changed and the call ends with the final
                // "1".
                if (rowMap2 != null) {
                     upgradePath = (String ) rowMap2.get("upgradePath");
                    // Here the test customers are turned away with status false.
                    if (customerid.equals(CmConstants.e9test_customerId) ||customerid.equals(CmConstants.e8test_customerId)){
                        res.put("status", false);
                        res.put("message", "当前客户没有备案,请根据实际安装版本提交产品安装盘交付申请流程进行备案!");
                        return res;
                    }
                    log.info("sqnr:{},upgradePath:{}",sqnr,upgradePath);
                    // The match is a plain substring test, so "025" or "089" anywhere in the text counts.
                    if (sqnr.indexOf("025") != -1 || sqnr.indexOf("089") != -1) {
                        // "025" wins when upgradePath is not blank, even if "089" also appears.
                        // With a blank path, text with "089" goes to the next branch. Text with
                        // only "025" reaches the last else and creates a QC without a count.
                        if (sqnr.indexOf("025") != -1 && StringUtils.isNotBlank(upgradePath)){
                            // checkFB025 returns the count directly as an int, and the count is
                            // mapped to cllx the same way as above.
                            int qccount = taskQueryBiz.checkFB025(user.getTenantKey4Im(), Long.valueOf(customerid), upgradePath);
                            log.info("qccount:{}",qccount);
                            if (qccount > 0) {
                                Object[] updateParams = new Object[]{dataId};
                                sql = "update fto_94 set cllx=3 where id= ?";
                                cmDataQueryUtil.workflowExecute(sql, updateParams);
                            } else if (qccount == 0) {
                                if(!isCreate(requestid, dataId, user)){
                                    res.put("message", "0");
                                    return res;
                                }
                            } else {
                                sql = "update fto_94 set cllx=0 where id= ? ";
                                Object[] updateParams = new Object[]{dataId};
                                cmDataQueryUtil.workflowExecute(sql, updateParams);
                            }
                            log.info("sqnr:{}",sqnr);
                        }else if (sqnr.indexOf("089") != -1) {
                            int qccount = -1;
                            String sqlwhere= " and (1=2";
                            String ydmhfbwj1 = "/page/maint/element/ElementOperation.jsp,/page/maint/element/ElementSetting.jsp,/page/element/settingCommon.jsp,/page/element/operationCommon.jsp,/ecology/page/element/compatible/newsSetting.jsp,/page/element/ReportForm/chartadd.jsp";
                            String[] ydmhfbwj = ydmhfbwj1.split(",");
                            for(String s: ydmhfbwj) {
                                sqlwhere+=" or info LIKE '%"+s+"%'";
                            }
                            sqlwhere+=")";
                            // This mobile-portal count is queried by customer alone; upgradePath
                            // is not passed.
                            JSONObject customerData = taskQueryBiz.checkFBMobilePortal(user.getTenantKey4Im(),Long.valueOf(customerid));
                            JSONObject jsonObject = customerData.getJSONObject("mainTable");
                            // The count is read from mainTable.num the same way as the
                            // upgrade-path count, with 0 as the default.
                            qccount = Util.getIntValue((String) jsonObject.get("num"), 0);
                            log.info("qccount:{}", qccount);
                            if (qccount > 0) {
                                Object[] updateParams = new Object[]{dataId};
                                sql = "update fto_94 set cllx=3 where id= ? ";
                                cmDataQueryUtil.workflowExecute(sql, updateParams);
                            } else if (qccount == 0) {
                                if(!isCreate(requestid, dataId, user)){
                                    res.put("message", "0");
                                    return res;
                                }
                            } else {
                                Object[] updateParams = new Object[]{dataId};
                                sql = "update fto_94 set cllx=0 where id= ? ";
                                cmDataQueryUtil.workflowExecute(sql, updateParams);
                            }
                        }else {
                            // Reached only for "025" text with a blank upgrade path and no "089".
                            if(!isCreate(requestid, dataId, user)){
                                res.put("message", "0");
                                return res;
                            }
                        }
                    }else {
                        // Text without "025" or "089" always creates a QC without any count check.
                        if(!isCreate(requestid, dataId, user)){
                            res.put("message", "0");
                            return res;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is logged here, and the method continues to the status true, message
            // "1" answer below.
            log.error("===e:{}", e);
        }
        // Branches that did not return early end here, including those that only updated cllx.
        res.put("status", true);
        res.put("message", "1");
        return res;
    }

    /**
     * Returns createModeDetail's result unchanged; callers use false to answer message "0".
     */
    private boolean isCreate(String requestid,String dataId,SimpleEmployee user){
        boolean isCreat = false;
        isCreat = createModeDetail(requestid, dataId, user);
        if (!isCreat){
            return isCreat;
        }
        return isCreat;
    }

    /**
     * 创建功能及版本流程qc
     */
    public boolean createModeDetail(String requestid, String dataId, SimpleEmployee user) {
        // These fixed values are written back to fto_94 as cllx and sxmk after the task is
        // created.
        String cllx = "1"; //处理类型
        String modids = "52";
        String dbry = "";
        String sql = "SELECT packhrmid FROM uf_CE_BaseSetting";
        // dbry comes from the first base-setting row; without a row it stays "" and creation is
        // refused below.
        Map<String, Object> rowMap1 = cmDataQueryUtil.ebQueryOne(sql);
        if (rowMap1 != null) {
             dbry = rowMap1.get("packhrmid") + "";
        }
        try {
            // A missing requestid or dbry logs an error and returns false, which produces message
            // "0".
            if (!requestid.equals("") && !dbry.equals("")) {
                // The same fixed id serves as developer and tester in the task, and is stored in
                // kffzr and mutiresource6 below.
                String fzr = "6490975734347019845";
                String csfzr = "6490975734347019845";
                String zqcfzr = "";
                String zwqwrq ="";
                // The join reaches the request base so the request name can serve as the default
                // task title.
                sql = " SELECT " +
                        "   t2.requestname, " +
                        "   t.resource_n, " +
                        "   t.Customer, " +
                        "   t.data1, " +
                        "   t.textvalue1, " +
                        "   t.updatetype, " +
                        "   t.sysversion, " +
                        "   t.patchversion, " +
                        "   t.sysversion2, " +
                        "   t.patchversion2 " +
                        " FROM " +
                        "   fto_94 t " +
                        "   JOIN wfc_form_data t1 on t.id = t1.dataid " +
                        "   join wfc_requestbase t2 on t1.requestid = t2.requestid " +
                        " WHERE " +
                        "   t.id = ? ";
                log.info("wanglei:{}", sql);
                Object[] queryParams = new Object[]{dataId};
                Map<String, Object> rowMap = cmDataQueryUtil.workflowQueryOne(sql, queryParams);
                // If the join finds no row, no task is created, yet the method still returns true.
                if (rowMap != null) {
                    String customerId = rowMap.get("Customer") + "";
                    String BG_SUMMARY = rowMap.get("requestname") + "";
                    String BG_DESCRIPTION = Util.toExcelData(rowMap.get("textvalue1") + "");
                    zwqwrq = Util.convertInput2DB(rowMap.get("data1") + "");
                    // The current date is used for both planned finish dates and is also stored as
                    // date1.
                    String BG_USER_20 = TimeUtil.getCurrentDateString();
                    String BG_USER_06 = "0";
                    String BG_DETECTED_BY = "";
                    String BG_PRIORITY = "3";
                    String dev_property = "90";
                    String discover_type = "10";
                    String BG_RESPONSIBLE = "";

                    /**-----------start-------------将版本id转换为版本名称-------------------------------------*/
                    String sysversion = (String)rowMap.get("sysversion");
                    String currentSVName = sysVersionCominfo.getName(sysversion);
                    String patchversion = Util.null2String(rowMap.get("patchversion"));
                    String currentPVName = patchVersionCominfo.getName(patchversion);
                    String rel_version = "";
                    // The major version becomes rel_version only from 7 upward. For example,
                    // "9.0.2" gives "9" and then "9.0", "6.5" leaves it "", and a name with no dot
                    // also leaves it "".
                    if(currentSVName != null && currentSVName.indexOf(".") > -1){
                        int sysversionNum = Util.getIntValue(currentSVName.substring(0,currentSVName.indexOf(".")));
                        if(sysversionNum >= 7){
                            rel_version = sysversionNum +".0";
                        }
                    }
                    String currentSVName2 = sysVersionCominfo.getName((String)rowMap.get("sysversion2"));
                    String currentPVName2 = patchVersionCominfo.getName((String)rowMap.get("patchversion2"));
                    // A null updatetype throws here, and the catch returns false.
                    String BG_USER_03 = (String) rowMap.get("updatetype");
                    // Types "1" and "3" keep the request name as the title. Type "2" builds it
                    // from the first character of the system version name and the two patch names,
                    // e.g. "9.0" with patches A and B gives E9补丁：A升至B. Type "0" names the old and
                    // new system versions plus the new patch.
                    if (BG_USER_03.equals("1") || BG_USER_03.equals("3")) {
                        BG_USER_03 = "客户需求开发";
                    } else if (BG_USER_03.equals("2")) {
                        BG_USER_03 = "客户补丁包升级";
                        BG_SUMMARY = "E" + currentSVName.substring(0, 1) + "补丁：" + currentPVName + "升至" + currentPVName2;
                    } else if (BG_USER_03.equals("0")) {
                        BG_USER_03 = "客户版本升级";
                        BG_SUMMARY = "版本升级：" + currentSVName + "升至" + currentSVName2+"+"+currentPVName2;
                    }
                    /**-----------end-------------将版本id转换为版本名称-------------------------------------*/
                    String BG_DETECTION_DATE = TimeUtil.getCurrentTimeString();
                    String BG_USER_02 = "76";//系统模块
                    String BG_BUG_ID = "";
                    //创建
                    String userid = String.valueOf(user.getUserId());
                    // Both are still "" at this point, so each takes the fixed display name.
                    if ("".equals(BG_RESPONSIBLE)) {
                        BG_RESPONSIBLE = "李明";
                    }
                    if ("".equals(BG_DETECTED_BY)) {
                        BG_DETECTED_BY = "李明";
                    }
                    // These keys make up the payload that insertTask2 receives. stts "10" is the
                    // initial state, and the form's patch id is passed as kb_version.
                    Map<String, Object> json = new HashMap<>();
                    json.put("stts", "10");
                    json.put("title", BG_SUMMARY);
                    json.put("description", BG_DESCRIPTION);
                    json.put("create_time", BG_DETECTION_DATE);
                    json.put("dev_userids", fzr);
                    json.put("dev_usernames", BG_RESPONSIBLE);
                    json.put("test_userids", csfzr);
                    json.put("test_usernames", BG_DETECTED_BY);
                    json.put("priority", BG_PRIORITY);
                    json.put("sys_module", BG_USER_02);
                    json.put("dev_property", dev_property);
                    json.put("rel_customer", customerId);
                    json.put("dev_difficult", BG_USER_06);
                    json.put("discover_type", discover_type);
                    json.put("dev_plan_finish_date", BG_USER_20);
                    json.put("test_plan_finish_date", BG_USER_20);
                    json.put("create_userid", userid + "");
                    json.put("dev_latest_finish_date", zwqwrq);//最迟告知日期
                    json.put("rel_process", requestid); //关联流程id
                    json.put("rel_version", rel_version);//依赖版本号
                    json.put("kb_version", rowMap.get("patchversion"));//修复版本号
                    // The tasknumid from the insert result becomes qcnum in the write-back below.
                    BG_BUG_ID = Util.null2String(todoTaskProcess.insertTask2(json, user).get("tasknumid"));
                    // This step soft-deletes the form's detail rows before the task details are
                    // written to the main row.
                    sql = "update  mxtb_94_dt_0 set is_delete = 1 where form_data_id= ? ";
                    Object[] updateParams = new Object[]{dataId};
                    cmDataQueryUtil.workflowExecute(sql, updateParams);
                    // qcnum is written from BG_BUG_ID, the new task's number, so the qcnum test in
                    // execute sees the QC afterwards. The parameter order must match the
                    // placeholders in this statement.
                    sql = "update fto_94 set cllx = ?, sxmk= ? ,kffzr= ?, helpresouce= ?, mutiresource6= ?, qcnum=?, dbry= ?, date1= ? where id = ? ";
                    Object[] updateParams2 = new Object[]{cllx, modids, fzr, zqcfzr, csfzr, BG_BUG_ID, dbry, BG_USER_20, dataId};
                    cmDataQueryUtil.workflowExecute(sql, updateParams2);
                }
                return true;
            }else {
                log.error("功能及版本升级流程创建QC失败；没有requestid");
                return false;
            }
        } catch (Exception e) {
            // Any failure in the lookup, insert or updates returns false, so callers answer
            // message "0".
            e.printStackTrace();
            log.error("功能及版本升级流程创建QC失败；requestiid:"+requestid+",error=:{}"+e);
            return false;

        }
    }
}
