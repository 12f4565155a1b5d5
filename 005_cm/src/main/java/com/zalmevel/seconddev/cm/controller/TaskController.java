/*
 * Bridges a workflow submission to an external data system that creates QC records. createTask
 * reads the submitted form fields, builds one createqc JSON request for each qualifying detail
 * row, posts it through execute, writes the returned QC ids back into the workflow tables and
 * finally updates the main QC with the list of sub QC ids. getCustomerInfo supplies the customer's
 * upgrade path and version label for every request, and execute performs the HTTP form post. The
 * loop carries state from row to row (main QC id, module label, sub QC list), so row order
 * matters.
 */
package com.zalmevel.seconddev.cm.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.emonitor.bean.WeaResult;
import com.zalmevel.seconddev.cm.base.PatchVersionCominfo;
import com.zalmevel.seconddev.cm.base.SysVersionCominfo;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.cm.rpcutil.CMRemotePassportService;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.TodoTaskProcess;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.seconddev.cm.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/secondev/cm/task")
@WeaPermission(publicPermission = true)
public class TaskController {

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    private CMRemotePassportService cmRemotePassportService;
    @Autowired
    private TodoTaskProcess todoTaskProcess;
    /**
     * Turns system-version ids into display names for getCustomerInfo; PatchVersionCominfo below
     * does the same for patch versions.
     */
    @Autowired
    private SysVersionCominfo SysVersionCominfo;
    @Autowired
    private PatchVersionCominfo PatchVersionCominfo;
    private final Logger logger = LoggerFactory.getLogger(TaskController.class);



    @PostMapping("/createTask")
    public WeaResult createTask(@RequestParam Map<String,Object> params) throws Exception{
        logger.info("params:{}",params);
        Map<String,Object> map =new HashMap<>();
        try {
            String workflowId = Util.null2String(params.get("workflowId"));
            String requestid = Util.null2String(params.get("requestid"));
            // dataId is the main-table record id for this request; it is looked up before any
            // filtering and used only in the final fto_94 update.
            String dataId = requestIdUtil.getDataId(requestid);
            // Only this workflow id is processed; any other id, or an empty requestid, returns an
            // empty success map without writing anything.
            if(workflowId.equals("832152610896396443")) {
                if("".equals(requestid)){
                    return WeaResult.success(map);
                }
                String qcnumber = Util.null2String(params.get("field325")); //QC
                // requestid is already known to be non-empty here, so QCs are created only when
                // the form's QC field (field325) is blank or "0".
                if(("".equals(requestid) || ("".equals(qcnumber) || "0".equals(qcnumber)))){
                    String BG_STATUS = Util.null2String(params.get("field286")); //变更类型
                    // Change type "0" means no QC is created at all.
                    if (BG_STATUS.equals("0")) {
                        return WeaResult.success(map);
                    } else {
                        if (BG_STATUS.equals("1")) {
                            BG_STATUS = "待打包";
                        } else if (BG_STATUS.equals("3")) {
                            BG_STATUS = "等待中";
                        }
                        BG_STATUS = "等待中";
                        String BG_USER_32_id = Util.null2String(params.get("field4"));//开发工程师
                        // The developer id is resolved to a display name through the HRM RPC and
                        // formatted with Util.formatMultiLang using "7"; the loop converts the
                        // tester and developer-lead names the same way.
                        String BG_USER_32 = hrmCommonRpcUtil.getSimpleEmployee(BG_USER_32_id).getName();
                        BG_USER_32 = Util.formatMultiLang(BG_USER_32, "7");
                        String customerId = Util.null2String(params.get("field2"));
                        // getCustomerInfo always returns two elements, so the indexes below exist
                        // even for an empty customer id, where both values are empty strings.
                        String[] customerinfos = new String[0];
                        try {
                            customerinfos = getCustomerInfo(customerId);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        String BG_USER_05 = customerinfos[0]; //当前路径
                        String BG_USER_73 = customerinfos[1];

                        String BG_SUMMARY = null; //标题
                        // Title and description arrive URL-encoded and are decoded as UTF-8; the
                        // description also goes through Util.convertInput2DB and, for the QC body,
                        // is wrapped in an html/body element.
                        try {
                            BG_SUMMARY = URLDecoder.decode(Util.null2String(params.get("requestname")), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }
                        String  maindesc = null;//客户描述
                        try {
                            maindesc = Util.convertInput2DB(URLDecoder.decode(Util.null2String(params.get("field47")), "utf-8"));
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }
                        // This second decode is outside any try block, so an encoding failure here
                        // propagates as the checked exception that createTask declares.
                        String BG_DESCRIPTION = "<html><body>" + Util.convertInput2DB(URLDecoder.decode(Util.null2String(params.get("field47")), "utf-8")) + "</body></html>";
                        String BG_USER_20 = Util.null2String(params.get("field70"));  //联系方式
                        String BG_USER_18 = "";
                        String BG_PLANNED_CLOSING_VER = "1.00";
                        String BG_PRIORITY = "3-High";
                        String BG_USER_06 = "0";
                        String BG_DETECTED_BY = "admin"; //缺陷提交人
                        String csfzr = ""; //测试负责人
                        String kffzr = ""; //开发负责人
                        String BG_RESPONSIBLE = "";
                        // 变更类型
                        String cllx = Util.null2String(params.get("field286"));
                        String sjlx = Util.null2String(params.get("field291"));
                        String BG_USER_03 = Util.null2String(params.get("field291"));  //QC类型
                        // Maps the upgrade-type code to the QC type label: 1 and 3 give customer
                        // requirement development, 2 gives patch upgrade and 0 gives version
                        // upgrade; any other value is sent as the raw code.
                        if (BG_USER_03.equals("1") || BG_USER_03.equals("3")) {
                            BG_USER_03 = "客户需求开发";
                        } else if (BG_USER_03.equals("2")) {
                            BG_USER_03 = "客户补丁包升级";
                        } else if (BG_USER_03.equals("0")) {
                            BG_USER_03 = "客户版本升级";
                        }
                        String BG_USER_15 = "客户发现";
                        String BG_DETECTION_DATE = TimeUtil.getCurrentTimeString();  //发现日期
                        String BG_USER_02 = "升级"; //模块
                        String BG_USER_04 = "升级"; //升级类型
                        String sql = "";
                        String BG_BUG_ID = "";//主QC
                        String qcnums = "";// 所有的qcnums
                        String subnums = "";// 所有的次QC
                        String modid = "";// 模块编号
                        csfzr = "";// 测试负责人
                        kffzr = "";// 开发负责人
                        boolean result = false;
                        // indexnum0 holds the number of detail rows; the default argument 0
                        // applies when it is missing, and then the loop does not run.
                        int numindex = Util.getIntValue(params.get("indexnum0" ) + "", 0);
                        for (int i = 0; i < numindex; i++) {
                            // Row i reads dtl_id_0_i for its detail id and field377_i for an
                            // existing sub QC; rows without a saved id, or with a sub QC already
                            // set, create nothing.
                            String detailId = Util.null2String(params.get("dtl_id_0_" + i));
                                String  subqc = Util.null2String(params.get("field377_" + i));
                                if (!detailId.equals("") && !detailId.equals("0")) {
                                    if (("".equals(subqc) || "0".equals(subqc))) {
                                        // 子表信息
                                        modid = Util.null2String(params.get("field435_" + i)).trim();
                                        csfzr = Util.null2String(params.get("field434_" + i));  //测试负责人
                                        kffzr = Util.null2String(params.get("field433_" + i)); //开发负责人
                                        kffzr ="180";
                                        csfzr ="1180";
                                        BG_DETECTED_BY = hrmCommonRpcUtil.getSimpleEmployee(Util.null2String(params.get("csfzr"))).getName();
                                        BG_DETECTED_BY = Util.formatMultiLang(BG_DETECTED_BY, "7");
                                        BG_RESPONSIBLE = hrmCommonRpcUtil.getSimpleEmployee(Util.null2String(params.get("kffzr"))).getName();
                                        BG_RESPONSIBLE = Util.formatMultiLang(BG_RESPONSIBLE, "7");
                                        // A row with no module is the main upgrade row: its module
                                        // label resets to 升级, and the QC it creates becomes
                                        // BG_BUG_ID.
                                        if (modid.equals("0") || modid.equals("")) {
                                            BG_USER_02 = "升级";
                                        } else {
                                            // When change type and upgrade type are both "3", a
                                            // module row only receives the current main QC id in
                                            // its kfqc column and is then skipped by the check
                                            // below. That id is still empty unless a main row came
                                            // earlier in the loop.
                                            if ("3".equals(cllx) && "3".equals(sjlx)) {
                                                sql = "update mxtb_94_dt_0 set kfqc= ? where id = ?";
                                                cmDataQueryUtil.workflowExecute(sql, BG_BUG_ID, detailId);
                                            }
                                            // 有模块的明细只在计划升级标准版本且非同类升级时建QC
                                            if (!"3".equals(cllx) || "3".equals(sjlx)) {
                                                // In practice a module row goes on only when cllx is
                                                // "3" and sjlx is anything other than "3"; every
                                                // other combination skips it.
                                                continue;
                                            }
                                            // modid is parsed with Long.parseLong before it is
                                            // concatenated into the SQL, so a non-numeric module
                                            // id throws NumberFormatException, which ends the
                                            // whole request through the outer catch.
                                            sql = "select mudu,csfzr from formtable_main_178 where id=" + Long.parseLong(modid);
                                            Map<String, Object> map1 = cmDataQueryUtil.workflowQueryOne(sql);
                                            // If the module record is missing, BG_USER_02 keeps
                                            // the label set by an earlier row or the initial 升级.
                                            if (map1 != null) {
                                                BG_USER_02 = Util.null2String(map1.get("mudu"));
                                            }
                                        }
                                        JSONObject json = new JSONObject();
                                        json.put("operation", "createqc"); //操作
                                        json.put("BG_STATUS", BG_STATUS); //缺陷状况
                                        json.put("BG_SUMMARY", BG_SUMMARY + "-" + BG_USER_02);  //标题
                                        json.put("BG_DESCRIPTION", BG_DESCRIPTION); //详细描述
                                        json.put("BG_DETECTION_DATE", BG_DETECTION_DATE); //发现日期
                                        json.put("BG_PLANNED_CLOSING_VER", BG_PLANNED_CLOSING_VER); //计划关闭版本
                                        json.put("BG_RESPONSIBLE", BG_RESPONSIBLE); //开发负责人
                                        json.put("BG_DETECTED_BY", BG_DETECTED_BY); //缺陷提交人
                                        json.put("BG_PRIORITY", BG_PRIORITY); //优先级
                                        json.put("BG_USER_02", BG_USER_02); //模块
                                        json.put("BG_USER_03", BG_USER_03); //QC类型
                                        json.put("BG_USER_04", BG_USER_04); //升级类型
                                        json.put("BG_USER_05", BG_USER_05); //当前路径
                                        json.put("BG_USER_06", BG_USER_06);
                                        json.put("BG_USER_15", BG_USER_15); //QC来源
                                        json.put("BG_USER_18", BG_USER_18); //SVN提交路径
                                        json.put("BG_USER_20", BG_USER_20); //联系方式
                                        json.put("BG_USER_32", BG_USER_32); //开发工程师
                                        json.put("BG_USER_55", "admin");
                                        // Rows handled before the main row send an empty main-QC
                                        // reference here.
                                        json.put("BG_USER_59", BG_BUG_ID);//主QC
                                        json.put("BG_USER_73", BG_USER_73);//版本号
                                        json.put("BG_USER_75", requestid); //流程
                                        // execute returns the trimmed response body, or an empty
                                        // string on failure; only a positive parsed id counts as a
                                        // created QC.
                                        int sub_BG_BUG_ID = Util.getIntValue(execute(json));
                                        // Example: the main row creates 101 and a module row
                                        // creates 102; BG_BUG_ID becomes "101", subnums "102 " and
                                        // qcnums ",101,102".
                                        if (sub_BG_BUG_ID > 0) {
                                            //拼接所有的QC
                                            if (modid.equals("0") || modid.equals("")) {
                                                BG_BUG_ID = sub_BG_BUG_ID + "";
                                            }else {
                                                subnums += sub_BG_BUG_ID + " ";
                                            }
                                            qcnums += "," + sub_BG_BUG_ID;
                                            // Each created id is stored on its own detail row in
                                            // mxtb_94_dt_0.
                                            sql = "update mxtb_94_dt_0 set kfqc= ? where id = ?";
                                            cmDataQueryUtil.workflowExecute(sql,sub_BG_BUG_ID,detailId);
                                        }
                                    }
                                }
                            }
                        // The main-table update and the description rewrite run only when a main
                        // row produced a QC; submissions that create only module QCs leave fto_94
                        // unchanged.
                        if (!BG_BUG_ID.equals("")) { //主表信息
                            List<Object> updateParamList = new ArrayList<>();
                            String sqlstr = "update fto_94 set qcnum= ? ";
                            updateParamList.add(BG_BUG_ID);
                            // cllx is added to the SET clause only when present, and parameters
                            // are collected in the same order as their placeholders.
                            if (!cllx.equals("")) {
                                sqlstr += ",cllx= ?";
                                updateParamList.add(cllx);

                            }
                            sqlstr += " where id= ?";
                            updateParamList.add(dataId);
                            cmDataQueryUtil.workflowExecute(sqlstr, updateParamList.toArray());
                            // The main QC's description is rebuilt from the decoded customer
                            // description plus the space-separated sub QC list, e.g. 次QC号：102 103.
                            maindesc = "<html><body>" + maindesc + "<br>次QC号：" + subnums + "</body></html>";
                            JSONObject json = new JSONObject();
                            json.put("operation", "updateqc");
                            json.put("BG_DESCRIPTION", maindesc);
                            // The update finds the main QC by id through a condition string, and
                            // the call's result is not checked.
                            json.put("condition", " BG_BUG_ID='" + BG_BUG_ID + "'");
                            execute(json);
                        }
                    }
                }
            }
        }catch (Exception e){
           // Failures are logged with the stack trace and rethrown, and this method does nothing
           // to roll back the writes or QCs already made earlier in the loop.
           logger.error("===e:{}", e.getMessage(), e);
           throw e;
         }
        return WeaResult.success(map);
    }

    /**
     * Looks up the customer's active system record (deleted1 is 0 or null) and returns {upgrade
     * path, version label}; an empty id or no record gives two empty strings.
     */
    public String[] getCustomerInfo(String customerid) throws Exception {
        String BG_USER_05 = "";
        String BG_USER_73 = "";
        if (!"".equals(customerid)) {
            String sql = "select upgradePath1,sysVersionId1,patchVersionI1 from CE_CustomerSystemRecord t where (t.deleted1=0 or t.deleted1 is null ) and customerId1 = ? ";
            Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql, customerid);
            if (map != null) {
                BG_USER_05 = Util.null2String(map.get("upgradePath1")); //当前路径
                String sysVersion = SysVersionCominfo.getName(Util.null2String(map.get("sysVersionId1"))); //系统版本
                String patchVersion = PatchVersionCominfo.getName(Util.null2String(map.get("patchVersionI1")));//补丁版本
                // The label joins the system and patch version names with '+', e.g. 9.0 and P1
                // give 9.0+P1; either name alone is used as it is, and if both are empty the label
                // stays empty.
                if(!"".equals(sysVersion)){
                    BG_USER_73 =sysVersion;
                }
                if(!"".equals(patchVersion)){
                    if("".equals(BG_USER_73)){
                        BG_USER_73 =patchVersion;
                    }else{
                        BG_USER_73 = BG_USER_73+"+"+patchVersion;
                    }
                }
            }
        }
        return new String[]{BG_USER_05, BG_USER_73};
    }


    /**
     * Posts the JSON as a form field named content, together with a token field, to the
     * data-system URL read from CmConstants settings, sets the request content charset to GBK and
     * returns the trimmed response body.
     */
    public String execute(JSONObject json) {

        String result = "";
        try {
            PostMethod postMethod = new PostMethod(CmConstants.setting("cm.datasystemUrl", "http://127.0.0.1:8091/apply/datasystem/deal.jsp"));
            NameValuePair[] param = new NameValuePair[2];
            param[0] = new NameValuePair("token", "YOUR_TOKEN");
            param[1] = new NameValuePair("content", json.toString());
            postMethod.setRequestBody(param);
            postMethod.getParams().setParameter("http.protocol.content-charset", "GBK");
            HttpClient http = new HttpClient();
            // Connection and socket timeouts are set on the client's connection manager before the
            // request is sent.
            http.getHttpConnectionManager().getParams().setConnectionTimeout(Util.getIntValue("5000", 3000));
            http.getHttpConnectionManager().getParams().setSoTimeout(Util.getIntValue("20000", 8000));
            http.executeMethod(postMethod);
            result = postMethod.getResponseBodyAsString();
        } catch (Exception e) {
            // Any failure, including a timeout, is logged with the request JSON and reported as an
            // empty string instead of being thrown.
            logger.error("==e:{}","调用交互系统接口异常---参数："+json.toString()+" 异常信息："+e);
            return "";
        }
        return result.trim();
    }

}
