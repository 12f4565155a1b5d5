/*
 * Generates licenses for one license-application workflow request and writes a download link or
 * error text back onto each application detail row. execute resolves the form data id from the
 * request id, loads the main row to find the customer, applicant and license type, prefers the CRM
 * username as customer name, and maps the customer to an E9 id. It then walks each detail row,
 * normalises its end date through calEndDate, and branches on the product option name. Most
 * branches either save a LicenseParamEntity through licenseParamService and link to its returned
 * id, or call an external generator or HTTP endpoint. The returned map's "message" starts as "1"
 * and is switched to "0" by the failure paths, while a failure in one row is caught so later rows
 * still run. saveLicenseParam inserts or updates the E10 parameter record keyed by the option
 * uuid.
 */
package com.zalmevel.seconddev.cm.action;

import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.base.CustomerInfoComInfo;
import com.zalmevel.seconddev.cm.component.E9ValTransBiz;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.license.CreateEmLicense;
import com.zalmevel.seconddev.cm.license.CreateRPALicense;
import com.zalmevel.seconddev.cm.license.E10LicenseUtil;
import com.zalmevel.seconddev.cm.license.OutLicenseAuto;
import com.zalmevel.seconddev.cm.license.PluginLicenseAuto;
import com.zalmevel.seconddev.cm.ln.ln.LicenseParamEntity;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.service.LicenseParamService;
import com.zalmevel.seconddev.cm.util.DateUtil;
import com.zalmevel.seconddev.cm.util.StringUtils;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered under an explicit bean name so the ESB layer can find this implementation. Apart from
 * the logger, the only fields are injected collaborators, so no per-call state is kept on the
 * instance between calls.
 */
@Service("esbRpcRemoteImpl_makeMultiLicense")
public class MakeMultiLicense implements EsbRpcRemoteInterface {

    /**
     * Turns the workflow request id passed in the params into the id of the main form data row.
     */
    @Autowired
    private RequestIdUtil requestIdUtil;

    /**
     * Supplies the customer name when the CRM username lookup below finds nothing usable.
     */
    @Autowired
    private CustomerInfoComInfo crms;


    /**
     * Looks up employees both by the caller's user id and by the applicant id read from the main
     * form row.
     */
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;

    /**
     * Runs every query and update here against the workflow tables, the logical CRM source or the
     * eb tables, depending on which method is called.
     */
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    /**
     * Persists a license parameter entity and returns the id that the generated download links
     * point to.
     */
    @Autowired
    private LicenseParamService licenseParamService;

    /**
     * Converts the CRM customer id into the E9 customer id that is passed to generators and stored
     * as cid.
     */
    @Autowired
    private E9ValTransBiz e9ValTransBiz;

    /**
     * Used only by saveLicenseParam to insert a new E10 parameter record under the caller's
     * tenant.
     */
    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;

    /**
     * Builds the E10 parameter string that saveLicenseParam stores.
     */
    @Autowired
    private E10LicenseUtil e10LicenseUtil;

    private static final Logger log = LoggerFactory.getLogger(MakeMultiLicense.class);

    /**
     * Expects String values under "requestid" and "userid"; a non-String value throws a
     * ClassCastException, which the outer catch turns into a "0" result. Every row is processed
     * before returning, and only the overall flag is reported back.
     */
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        // Overall outcome returned to the caller: "1" for success, set to "0" by the failure paths
        // in any row or by the outer catch.
        String resullt = "1";
        try {
            String sql = null;
            String requestid = (String) params.get("requestid");
            String lcgroupId = (String) params.get("lcgroupId");
            String userid = (String) params.get("userid");

            // The calling user becomes the owner of each license parameter entity saved below and
            // of any E10 parameter record inserted.
            SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(userid);

            String customer = "";
            String customerid = "";
            String dataId = requestIdUtil.getDataId(requestid);
            Long sqrId = null;
            String sqrName = "";
            // Main row of the application form, read with the data id resolved from the request.
            sql = "select * from formtable_main_675 where id= ?";
            Object[] params2 = {dataId};

            Map<String, Object> rowMap1 = cmDataQueryUtil.workflowQueryOne(sql, params2);
            String llx = "";//类型  0临时、1正式

            // When no main row exists, customerid, llx and customer stay empty, so the CRM lookup
            // runs with an empty id and temporary-license handling is never chosen.
            if (rowMap1 != null) {
                // Concatenating with "" turns a missing column into the text "null" rather than an
                // empty string.
                customerid = rowMap1.get("khmc") + "";
                llx = rowMap1.get("llx") + "";
                sqrId = Util.getLongValue(rowMap1.get("sqr") + "");
                SimpleEmployee user  = hrmCommonRpcUtil.getSimpleEmployee(sqrId);
                log.info("simpleEmployee:{}",JSON.toJSONString(user));
                sqrName =  user.getName();
                log.info("customerid:{}", customerid);
                customer = crms.getCustomerInfoname(customerid);
                log.info("customer:{}", customer);
            }
            //CRM中的username优先作为客户名称
            sql = "SELECT username FROM CRM_CustomerInfo WHERE id = ?";
            Object[] cusQueryParams = {customerid};
            // Queried through the logical data source and the named CRM service rather than the
            // workflow database used for the form tables.
            Map<String, Object> map = cmDataQueryUtil.queryOne(sql, SourceType.LOGIC, "weaver-crm-service", cusQueryParams);
            log.info("map:{}", JSON.toJSONString(map));
            // A blank username keeps the name obtained from the customer info lookup.
            if (null != map) {
                String khmc = Util.null2String(map.get("username"));
                if (StringUtils.isNotBlank(khmc)) {
                    customer = khmc;
                }
            }
            // Resolved once per call and reused for every detail row.
            String e9CustomerId = e9ValTransBiz.getE9CustomerId(customerid);


            customer.replace("'", "\\'");

            String e10LicenseParam = "";
            // Every detail row belonging to this form becomes one license; an empty result leaves
            // the overall flag at "1" and updates nothing.
            sql = "select t.id,t.cplx,t.wjbzm,t.ksrq,t.jsrq,t.yjfbs,t.wjyhs,t.sfkzfb,t.rpakhdlx,t.qt FROM formtable_main_675_dt1 t WHERE t.form_data_id= ? ";
            Object[] queryParams = {dataId};
            log.info("sql1:{}", sql);
            List<Map<String, Object>> mapList = cmDataQueryUtil.workflowQueryList(sql, queryParams);

            if (CollectionUtils.isNotEmpty(mapList)) {
                for (Map<String, Object> rowMap : mapList) {
                    log.info("rowMap:{}", JSON.toJSONString(rowMap));
                    // Each row starts from fresh defaults so that values set by one product branch
                    // never leak into the next row.
                    String id = null;           //申请明细表主键
                    String producttypeNew = ""; //产品类型
                    String desc2 = "";          //文件编号
                    String date2 = "";          //开始日期
                    String date3 = "";          //结束日期
                    String integer1 = "";       //用户数
                    String integer2 = "";
                    String concurrentFlag = ""; //是否支持并发
                    // Starts as "0" so a branch that never assigns it ends in the shared failure
                    // handling below, with the generic error text and an overall "0".
                    String message = "0";
                    String licensepath = "";
                    // Only passed into the E10 parameter builder; every saved entity uses its own
                    // "0".
                    String scType = "1";
                    String scCount = "0";
                    String serverIp = "";
                    String serverPort = "";
                    String serverKey = "";
                    String clients = "";//手机客户端
                    String modules = "";//模块
                    String servername = "";
                    String isuseplate = "";
                    String plugintype = ""; //0 ,1,2
                    String qt = "";
                    id = Util.null2String(rowMap.get("id"));
                    String cplxIndex = (String) rowMap.get("cplx");
                    // Translates the stored option key into its display name, which selects the
                    // branch below; if no option matches, the name stays empty and the row falls
                    // through to the generic legacy generator.
                    sql = "SELECT name FROM  field_option WHERE FIELD_ID = 100003720000018005 AND value_key = ? ";
                    Object[] queryParams2 = {cplxIndex};
                    log.info("sql:{}", sql);
                    Map<String, Object> map1 = cmDataQueryUtil.workflowQueryOne(sql, queryParams2);

                    if (null != map1) {
                        producttypeNew = map1.get("name") + "";
                    }
                    desc2 = Util.null2String(rowMap.get("wjbzm"));
                    date2 = Util.null2String(rowMap.get("ksrq"));
                    date3 = Util.null2String(rowMap.get("jsrq"));
                    scCount = Util.null2String(rowMap.get("yjfbs"));
                    integer1 = Util.null2String(rowMap.get("wjyhs"));
                    concurrentFlag = Util.null2String(rowMap.get("sfkzfb"));
                    String rpakhdlx = Util.null2String(rowMap.get("rpakhdlx"));
                    qt = Util.null2String(rowMap.get("qt"));
                    //license 结束时间处理
                    try {
                        // Replaces the row's end date for temporary licenses and fills an empty
                        // formal end date with the "9999-99-99" sentinel.
                        date3 = calEndDate(llx, date2, date3);
                        log.info("producttypeNew:{}", producttypeNew);

                        // Plugin licenses for the two older products are produced by
                        // PluginLicenseAuto and renamed to the software identifiers it expects.
                        if (producttypeNew.equals("Mobile1.0") || producttypeNew.equals("Message1.0")) {
                            PluginLicenseAuto Licenses = new PluginLicenseAuto();
                            // A user count of "0" is treated as unlimited and becomes "9999" for
                            // this generator.
                            if (integer1.equals("0")) {
                                integer1 = "9999";
                            }
                            if (producttypeNew.equals("Mobile1.0")) {
                                producttypeNew = "mobile";
                            }
                            if (producttypeNew.equals("Message1.0")) {
                                producttypeNew = "messager";
                            }
                            // Without both a customer name and a license code nothing is generated
                            // and message stays "0", which the shared block reports as a failure.
                            if (!customer.equals("") && !desc2.equals("")) {

                                Licenses.setCompanyname(customer);
                                Licenses.setLicensepass("CHANGE_ME");
                                Licenses.setLicensecode(desc2);
                                Licenses.setSoftware(producttypeNew);
                                Licenses.setHrmnum(integer1);
                                Licenses.setExpiredate(date3);
                                // A returned "1" makes the shared block below save an entity and
                                // link to the generic download endpoint.
                                message = Licenses.MakeMobileLicenseCode(e9CustomerId);
                            }
                        } else if (producttypeNew.equals("e-cology7")) {
                            // This type is stored without cid or concurrency-count fields, unlike
                            // the later e-cology branches.
                            LicenseParamEntity licenseParamEntity = new LicenseParamEntity();
                            licenseParamEntity.setCompanyname(customer);
                            licenseParamEntity.setLicensecode(desc2);
                            licenseParamEntity.setLicensetype("ecology7");
                            licenseParamEntity.setUsercounttype("0");
                            licenseParamEntity.setUsercount(integer1);
                            licenseParamEntity.setUsercountconcurrent(concurrentFlag);
                            licenseParamEntity.setExpirationtype("0");
                            licenseParamEntity.setExpiration(date3);
                            licenseParamEntity.setFrom("code");
                            Long downloadId = licenseParamService.save(licenseParamEntity, simpleEmployee);
                            // The link points to the download endpoint keyed by the saved entity
                            // id; the license code is HTML-escaped because it is shown as link
                            // text.
                            licensepath = "<a href=javascript:void(0) onclick=window.location.href=\"/api/secondev/cm/license/down/" + downloadId + "\">点此下载" + escapeHtml(desc2) + ".license</a>";
                            message = "ecology7";
                        } else if (producttypeNew.equals("e-cology8")) {
                            message = "ecology8";
                            // A user count of "0" means unlimited and is stored as "999999".
                            if ("0".equals(integer1)) {
                                integer1 = "999999";
                            }
                            LicenseParamEntity licenseParamEntity = new LicenseParamEntity();
                            licenseParamEntity.setCompanyname(customer);
                            licenseParamEntity.setLicensecode(desc2);
                            licenseParamEntity.setLicensetype("ecology8");
                            licenseParamEntity.setUsercounttype("0");
                            licenseParamEntity.setUsercount(integer1);
                            licenseParamEntity.setUsercountconcurrent(concurrentFlag);
                            licenseParamEntity.setExpirationtype("0");
                            licenseParamEntity.setExpiration(date3);
                            licenseParamEntity.setCid(e9CustomerId);
                            licenseParamEntity.setScType("0");
                            licenseParamEntity.setScCount(scCount);
                            licenseParamEntity.setFrom("code");
                            Long downloadId = licenseParamService.save(licenseParamEntity, simpleEmployee);
                            licensepath = "<a href=javascript:void(0) onclick=window.location.href=\"/api/secondev/cm/license/down/" + downloadId + "\">点此下载" + escapeHtml(desc2) + ".license</a>";
                        } else if (producttypeNew.equals("e-cology9")) {
                            if ("0".equals(integer1)) {
                                integer1 = "999999";
                            }
                            LicenseParamEntity licenseParamEntity = new LicenseParamEntity();
                            licenseParamEntity.setCompanyname(customer);
                            licenseParamEntity.setLicensecode(desc2);
                            licenseParamEntity.setLicensetype("ecology9");
                            licenseParamEntity.setUsercounttype("0");
                            licenseParamEntity.setUsercount(integer1);
                            licenseParamEntity.setUsercountconcurrent(concurrentFlag);
                            licenseParamEntity.setExpirationtype("0");
                            licenseParamEntity.setExpiration(date3);
                            licenseParamEntity.setCid(e9CustomerId);
                            licenseParamEntity.setScType("0");
                            licenseParamEntity.setScCount(scCount);
                            licenseParamEntity.setFrom("code");
                            Long downloadId = licenseParamService.save(licenseParamEntity, simpleEmployee);
                            licensepath = "<a href=javascript:void(0) onclick=window.location.href=\"/api/secondev/cm/license/down/" + downloadId + "\">点此下载" + escapeHtml(desc2) + ".license</a>";
                            log.info("licensepath:{}", licensepath);
                            message = "ecology9";
                        } else if (producttypeNew.equals("e-cology10")) {
                            //参数写入表单
                            e10LicenseParam = e10LicenseUtil.buildE10LicenseParam(customer, customerid, desc2, date2, date3, integer1, concurrentFlag, scType, scCount, qt);
                            // The row's qt value doubles as the option uuid that keys the E10
                            // parameter record.
                            saveLicenseParam(e10LicenseParam, qt, simpleEmployee);
                            if ("0".equals(integer1)) {
                                integer1 = "999999";
                            }
                            LicenseParamEntity licenseParamEntity = new LicenseParamEntity();
                            licenseParamEntity.setLicensetype("ecology10");
                            licenseParamEntity.setUsercounttype("0");
                            licenseParamEntity.setCompanyname(customer);
                            licenseParamEntity.setUsercountconcurrent(concurrentFlag);
                            licenseParamEntity.setLicensecode(desc2);
                            licenseParamEntity.setUsercount(integer1);
                            licenseParamEntity.setUsercountconcurrent(concurrentFlag);
                            licenseParamEntity.setExpirationtype("0");
                            licenseParamEntity.setExpiration(date3);
                            licenseParamEntity.setCid(e9CustomerId);
                            licenseParamEntity.setScType("0");
                            licenseParamEntity.setScCount(scCount);
                            // Links the saved entity to the same uuid used for the E10 parameter
                            // record.
                            licenseParamEntity.setUuid(qt);
                            licenseParamEntity.setFrom("code");
                            Long downloadId = licenseParamService.save(licenseParamEntity, simpleEmployee);
                            licensepath = "<button onclick=\"createE10License('" + qt + "');return false;\">点此下载" + desc2
                                    + ".license</button>";
                            // The stored link points to the generic download endpoint for the
                            // saved entity.
                            licensepath = "<a href=javascript:void(0) onclick=window.location.href=\"/api/secondev/cm/license/down/" + downloadId + "\">点此下载" + escapeHtml(desc2) + ".license</a>";
                            message = "ecology10";
                        } else if (producttypeNew.equals("Message2.X-4.X")) {
                            licensepath = "<button onclick=\"createEmessage2License({''companyname'':''" + customer + "'',''licensecode'':''" + desc2 + "'',''usercount'':''" + integer1
                                    + "'',''usercountconcurrent'':''" + concurrentFlag + "'',''expiration'':''" + date3 + "''});return false;\">点此下载" + desc2
                                    + ".license</button>";
                            // Besides the entity saved below, this branch sets the emessage2
                            // marker that the shared outcome block leaves untouched.
                            message = "emessage2";
                            if ("0".equals(integer1)) {
                                integer1 = "999999";
                            }
                            LicenseParamEntity licenseParamEntity = new LicenseParamEntity();
                            licenseParamEntity.setCompanyname(customer);
                            licenseParamEntity.setLicensecode(desc2);
                            licenseParamEntity.setLicensetype("emessage2");
                            licenseParamEntity.setUsercounttype("0");
                            licenseParamEntity.setUsercount(integer1);
                            licenseParamEntity.setUsercountconcurrent(concurrentFlag);
                            licenseParamEntity.setExpirationtype("0");
                            licenseParamEntity.setExpiration(date3);
                            licenseParamEntity.setCid(e9CustomerId);
                            licenseParamEntity.setScType("0");
                            licenseParamEntity.setScCount(scCount);
                            licenseParamEntity.setFrom("code");
                            Long downloadId = licenseParamService.save(licenseParamEntity, simpleEmployee);
                            log.info("downloadId:{}",downloadId);
                            // The final link for this branch is the download endpoint for the
                            // saved entity id.
                            licensepath = "<a href=javascript:void(0) onclick=window.location.href=\"/api/secondev/cm/license/down/" + downloadId + "\">点此下载" + escapeHtml(desc2) + ".license</a>";
                        } else if (producttypeNew.equals("EReport2")) {
                            message = "ereport";
                            // Parameters are URL-encoded because they go into a query string; the
                            // user count is sent as usercountconcurrent and is not replaced when
                            // it is "0".
                            String uurrll = "/license2/CreateEreportAction2.jsp?companyname=" + URLEncoder.encode(customer, "UTF-8") + "&licensecode=" + URLEncoder.encode(desc2, "UTF-8") + "&expirationdate=" + URLEncoder.encode(date3, "UTF-8")
                                    + "&usercountconcurrent=" + URLEncoder.encode(integer1, "UTF-8");
                            licensepath = "<a href=javascript:void(0) onclick=window.location.href=\"" + uurrll + "\">点此下载" + escapeHtml(desc2) + ".license</a>";
                        } else if (producttypeNew.equals("EReport1")) {
                            message = "ereport";
                            String uurrll = "/license2/CreateEreportAction.jsp?companyname=" + URLEncoder.encode(customer, "UTF-8") + "&licensecode=" + URLEncoder.encode(desc2, "UTF-8") + "&expirationdate=" + URLEncoder.encode(date3, "UTF-8")
                                    + "&usercountconcurrent=" + URLEncoder.encode(integer1, "UTF-8");
                            licensepath = "<a href=javascript:void(0) onclick=window.location.href=\"" + uurrll + "\">点此下载" + escapeHtml(desc2) + ".license</a>";
                        } else if (producttypeNew.equals("RPA")) {
                            message = "RPA";
                            // Request body for the external RPA generator; temp is the inverse of
                            // llx, so a temporary application (llx "0") sends "1".
                            JSONObject param = new JSONObject();
                            param.put("companyUuid",e9CustomerId);
                            param.put("companyName",customer);
                            param.put("identityCode",desc2);
                            param.put("expireDate",date3);
                            param.put("scCount",integer1);
                            param.put("allowType",rpakhdlx);
                            param.put("operator",sqrName);
                            param.put("temp",llx.equals("0") ? "1" : "0");
                            String results = "";
                            try {
                                results = CreateRPALicense.create(param);
                                // 返回内容包含初始密码，不写入日志
                                log.info("results length:{}", results == null ? 0 : results.length());
                               // The response must be JSON with a data object holding id and pwd;
                               // any other shape throws and lands in the catch below.
                               JSONObject json = new JSONObject(results);
                               JSONObject datas = json.getJSONObject("data");
                                String downLoadId = (String) datas.get("id");
                                String initPassword = (String) datas.get("pwd");
                                // The initial password goes only into the row's qtsm column, where
                                // the applicant can read it, and never into the log.
                                String qtsm = "sysadmin账号首次登录密码:" +initPassword+",登录修改密码后，此密码无效,以新密码为准。";
                                String sal4 = "update formtable_main_675_dt1 set qtsm= ? where id = ? ";
                                cmDataQueryUtil.workflowExecute(sal4, new Object[]{qtsm, id});
                                String uurrll = "/api/secondev/cm/license/rpaDown/" + downLoadId;
                                licensepath = "<a href=javascript:void(0) onclick=window.location.href=\"" + uurrll + "\">点此下载" + escapeHtml(desc2) + ".license</a>";
                            } catch (Exception e) {
                                log.info("e:{}",e);
                                licensepath ="RPA license error:"+results;
                                log.error("RPA license error");
                            }

                        } else if (producttypeNew.equals("Mobile2.X-6.X")) {
                            // The customer name serves as both server key and server name for the
                            // mobile license server.
                            serverKey = customer;
                            servername = customer;
                            serverIp = "192.168.7.17";
                            serverPort = "89";
                            // An empty module selection falls back to this default list of option
                            // indexes.
                            if (qt == null || "".equals(qt)) {
                                qt = "2,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,22";
                            }
                            String[] qtArray = qt.split(",");
                            String[] mobileProType = {"iphone", "ipad", "android", "webclient"};
                            // Each selected token is matched against the numbers 1 to 26; a token
                            // outside that range ends with index 27 and is ignored. For example,
                            // "1" sets isuseplate, "3" appends plugin type 1, "7" adds client
                            // "ipad", "12" adds module 3, and "4" or "5" add nothing.
                            for (String s : qtArray) {
                                int qtIndex = 1;
                                while (!s.equals(Integer.toString(qtIndex))) {//注意修改pc端的模块，修改此处
                                    qtIndex++;
                                    if (qtIndex > 26) {
                                        break;//注意修改pc端的模块，修改此处
                                    }
                                }
                                if (qtIndex == 1) {
                                    isuseplate = "1";
                                } else if (qtIndex >= 2 && qtIndex <= 3) {
                                    plugintype = plugintype + "" + (qtIndex - 2);
                                } else if (qtIndex >= 6 && qtIndex <= 9) {
                                    clients = clients + "," + mobileProType[qtIndex - 6];
                                } else if (qtIndex >= 10 && qtIndex <= 26) {//注意修改pc端的模块，修改此处
                                    modules = modules + "," + (qtIndex - 9);
                                }
                            }
                            // Each string is sent as its UTF-8 bytes written as signed decimal
                            // numbers separated by commas, so "AB" becomes "65,66" and non-ASCII
                            // characters yield negative numbers. An empty source string makes the
                            // trailing-comma trim throw, which the row catch reports as a failure.
                            String param1 = "";
                            byte[] tempbyte1 = serverKey.getBytes("utf-8");
                            for (int i = 0; i < tempbyte1.length; i++) {
                                param1 = param1 + tempbyte1[i] + ",";
                            }
                            param1 = param1.substring(0, param1.length() - 1);
                            log.info("param1:{}", param1);
                            String param2 = "";
                            tempbyte1 = servername.getBytes("utf-8");
                            for (int i = 0; i < tempbyte1.length; i++) {
                                param2 = param2 + tempbyte1[i] + ",";
                            }
                            param2 = param2.substring(0, param2.length() - 1);
                            String param3 = "";
                            tempbyte1 = customer.getBytes("utf-8");
                            for (int i = 0; i < tempbyte1.length; i++) {
                                param3 = param3 + tempbyte1[i] + ",";
                            }
                            param3 = param3.substring(0, param3.length() - 1);
                            String param4 = "";
                            tempbyte1 = serverIp.getBytes("utf-8");
                            for (int i = 0; i < tempbyte1.length; i++) {
                                param4 = param4 + tempbyte1[i] + ",";
                            }
                            param4 = param4.substring(0, param4.length() - 1);
                            String param5 = "";
                            tempbyte1 = serverPort.getBytes("utf-8");
                            for (int i = 0; i < tempbyte1.length; i++) {
                                param5 = param5 + tempbyte1[i] + ",";
                            }
                            param5 = param5.substring(0, param5.length() - 1);
                            // Lists were built with a leading comma per item, so only the first
                            // comma needs stripping.
                            clients = clients.startsWith(",") ? clients.substring(1) : clients;
                            modules = modules.startsWith(",") ? modules.substring(1) : modules;
                            String url = "http://mserver.example/server/remoteCreateLicense.do?";
                            // The server base comes from configuration with a local default;
                            // temporary applications use the provisional endpoint instead.
                            url = CmConstants.setting("cm.mobileLicenseUrl", "http://127.0.0.1:8093") + "/server/remoteCreateLicense.do?";
                            if (llx.equals("0")) {
                                url = CmConstants.setting("cm.mobileLicenseUrl", "http://127.0.0.1:8093") + "/server/createProvisionalLicense.do?";
                            }
                            // Values that were not byte-encoded, such as the code, dates, counts
                            // and id lists, are appended without URL encoding.
                            url += "serverCode=" + desc2;
                            url += "&serverName=" + param2;
                            url += "&customerName=" + param3;
                            url += "&expireDate=" + date3;
                            url += "&serverIp=" + param4;
                            url += "&serverPort=" + param5;
                            url += "&serverKey=" + param1;
                            url += "&maxUserOnlineCount=" + integer2;
                            url += "&maxUserCount=" + integer1;
                            //是否开窗
                            url += "&isuseplate=" + isuseplate;
                            //自助移动平台
                            url += "&pluginType=" + plugintype;
                            //是否可支持并发
                            url += "&concurrentFlag=" + concurrentFlag;
                            //客户端
                            url += "&clients=" + clients;
                            //模块
                            url += "&modules=" + modules;
                            url += "&customerid=" + e9CustomerId;
                            log.info("url:{}", url);
                            // All data travels in the query string; the POST carries no body
                            // despite the JSON content type.
                            URL postUrl = new URL(url);
                            HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();
                            connection.setRequestMethod("POST");
                            connection.setRequestProperty("Content-Type", "application/json");
                            InputStream is = null;
                            try {
                                is = connection.getInputStream();
                                log.info("is:{}",JSON.toJSONString(is));
                                // 读取完整的响应内容
                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                byte[] data = new byte[4096];
                                int len;
                                while ((len = is.read(data)) != -1) {
                                    out.write(data, 0, len);
                                }
                                // Decoded with the platform default charset.
                                String json = new String(out.toByteArray());
                                log.info("json:{}", json);
                                String serverid = "";
                                // An empty response leaves message at "0", so the shared block
                                // reports the row as failed.
                                if (!json.equals("")) {
                                    if (llx.equals("0")) {
                                        // Temporary licenses return JSON with serverId; org.json's
                                        // get throws if the key is missing, and the row catch
                                        // handles that.
                                        JSONObject msgjson = new JSONObject(json);
                                        serverid = msgjson.get("serverId") + "";
                                        if (StringUtils.isNotBlank(serverid)) {
                                            message = "true";
                                            licensepath = "<a href=https://mlicense.example:91/server/getLicense.do?id=" + serverid + " target=_blank >点此下载" + escapeHtml(desc2) + ".license</a>";
                                        } else {
                                            message = "0";
                                            licensepath = "license生成有误，请检查数据重新申请";
                                            resullt = "0";
                                        }
                                    } else {
                                        // Formal licenses return "message;serverId". For example,
                                        // "1;42" sets message to "1", and the shared block below
                                        // then saves an entity and replaces this link with the
                                        // generic download link.
                                        ArrayList s = Util.TokenizerString(json, ";");
                                        if (s.size() > 1) {
                                            message = "" + s.get(0);
                                            serverid = "" + s.get(1);
                                            licensepath = "<a href=https://mlicense.example:91/server/getLicense.do?id=" + serverid + " target=_blank >点此下载" + escapeHtml(desc2) + ".license</a>";
                                        } else {
                                            message = "0";
                                            licensepath = "license生成有误，请检查数据重新申请";
                                            resullt = "0";
                                        }

                                    }
                                }
                            } finally {
                                // Closed even when reading or parsing fails; the exception still
                                // reaches the row catch.
                                if (is != null) {
                                    is.close();
                                }
                            }
                        } else if (producttypeNew.equals("Archive")) {
                            // Failures are handled locally so the row gets the generic error text
                            // through message "0" instead of reaching the row catch.
                            try {
                                LicenseParamEntity licenseParamEntity = new LicenseParamEntity();
                                licenseParamEntity.setCompanyname(customer);
                                licenseParamEntity.setLicensecode(desc2);
                                licenseParamEntity.setLicensetype("Archive");
                                licenseParamEntity.setUsercounttype("0");
                                licenseParamEntity.setUsercount(integer1);
                                licenseParamEntity.setUsercountconcurrent(concurrentFlag);
                                licenseParamEntity.setExpirationtype("0");
                                licenseParamEntity.setExpiration(date3);
                                licenseParamEntity.setCid(e9CustomerId);
                                licenseParamEntity.setScType("0");
                                licenseParamEntity.setScCount(scCount);
                                licenseParamEntity.setFrom("code");
                                Long downloadId = licenseParamService.save(licenseParamEntity, simpleEmployee);
                                message = "Archive";
                                licensepath = "<a href=javascript:void(0) onclick=window.location.href=\"/api/secondev/cm/license/archiveDown/" + downloadId + "\">点此下载" + escapeHtml(desc2) + ".license</a>";
                            } catch (Exception e) {
                                e.printStackTrace();
                                log.error("Archive license error:" + e.getMessage());
                                message = "0";
                                resullt = "0";
                            }
                        } else if (producttypeNew.equals("Mobile7")) {
                            log.info("qt:{}",qt);
                            // qt holds the uuid of the chosen mobile license option; without it
                            // nothing is generated.
                            if (qt != null && !"".equals(qt)) {
                                JSONObject param = new JSONObject();
                                String mkbs = "";//名称标识(模块ID);
                                String mobileOptionId = "";
                                int isConcurrent = 1;
                                String userCount = "";
                                String expireDate = "";
                                String count = "0";
                                try {
                                    // The "9999-99-99" sentinel from calEndDate marks a license
                                    // that never expires, and then no expireDate is sent.
                                    int eternal = "9999-99-99".equals(date3) ? 1 : 0;
                                    param.put("customId", e9CustomerId);
                                    param.put("companyName", customer);
                                    param.put("companyNameZhCn", customer);
                                    param.put("identificationNumber", desc2);
                                    param.put("eternal", eternal);
                                    if (eternal == 0) {
                                        param.put("expireDate", date3);
                                    }
                                    param.put("userCount", Util.getIntValue(integer1));

                                    // Joins each module's identifier with the option rows saved
                                    // under this uuid; rows without an option id are excluded.
                                    sql = "select  t1.name,  t1.mkbs,  t2.id,  t2.isConcurrent,  t2.userCount,  t2.expireDate,  t2.override"
                                            + " from   uf_mobileAuthority t1,uf_cm_mobileLicenseOption t2"
                                            + " where t1.mkbs=t2.mkbs"
                                            + "   and t2.uuid = ?"
                                            + "   and t2.id is not null";
                                    log.info("janedoe:{}", sql);
                                    Object[] queryParams3 = {qt};
                                    List<Map<String, Object>> mapList1 = cmDataQueryUtil.ebQueryList(sql, queryParams3);
                                    boolean hasEm = false;
                                    boolean hasEmPC = false;
                                    String override = "";
                                    if (CollectionUtils.isNotEmpty(mapList1)) {
                                        for (Map<String, Object> rowMap4 : mapList1) {
                                            log.info("rowMap4:{}", JSON.toJSONString(rowMap4));
                                            // Each row adds keys named after its module
                                            // identifier; if two rows share an identifier, the
                                            // later one overwrites the earlier.
                                            mobileOptionId = rowMap4.get("id") + "";
                                            mkbs = rowMap4.get("mkbs") + "";
                                            isConcurrent = Util.getIntValue(rowMap4.get("isConcurrent") + "", 1);
                                            userCount = rowMap4.get("userCount") + "";
                                            expireDate = Util.null2String2(rowMap4.get("expireDate"));
                                            if ("".equals(expireDate) || expireDate.equalsIgnoreCase("null")) {
                                                expireDate = "";
                                            }
                                            // Count is "1" whenever the option id text is
                                            // non-empty.
                                            count = mobileOptionId.equals("") ? "0" : "1";
                                            // The override flag is taken from the first row.
                                            if (override.length() == 0) {
                                                override = rowMap4.get("override") + "";
                                            }
                                            // Temporary applications force every module's expiry
                                            // to the row's computed end date.
                                            if (llx.equals("0")) {
                                                expireDate = date3;
                                            }
                                            // A module without its own user count inherits the
                                            // row's user count.
                                            userCount = userCount.equals("") ? integer1 : userCount;

                                            // The two em variants do not get their own Count key;
                                            // their presence is combined into the single emCount
                                            // code after the loop.
                                            if (mkbs.equals("em") && count.equals("1")) {
                                                hasEm = true;
                                            } else if (mkbs.equals("emPC") && count.equals("1")) {
                                                hasEmPC = true;
                                            } else {
                                                param.put(mkbs + "Count", Util.getIntValue(count));
                                            }
                                            // For a module identifier such as "crm", this writes
                                            // crmUserCount, crmUserCountType and crmExpireDate.
                                            param.put(mkbs + "UserCount", Util.getIntValue(userCount));
                                            param.put(mkbs + "UserCountType", isConcurrent);
                                            param.put(mkbs + "ExpireDate", expireDate);
                                        }
                                    }
                                    // emCount encodes the pair: both variants give 1, em alone
                                    // gives 2, emPC alone gives 3, and neither gives 0.
                                    if (hasEm) {
                                        count = hasEmPC ? "1" : "2";
                                    } else {
                                        count = hasEmPC ? "3" : "0";
                                    }
                                    param.put("emCount", Util.getIntValue(count));
                                    param.put("override", Util.getIntValue(override, 0));
                                    log.info("param:{}", JSON.toJSONString(param));
                                    // The generator returns a file URL on success; an empty result
                                    // is treated as a failure.
                                    String fileUrl = CreateEmLicense.doCreate(param);
                                    log.info("fileUrl:{}",fileUrl);
                                    if (StringUtils.isEmpty(fileUrl)) {
                                        message = "0";
                                    } else {
                                        message = "Mobile7";
                                        licensepath = "<a href=javascript:void(0) onclick=window.location.href=\"" + fileUrl + "\">点此下载"  + escapeHtml(desc2) + ".license</a>";
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    message = "0";
                                    resullt = "0";
                                }
                            } else {
                                // message stays "0" here, so the shared block replaces this text
                                // with the generic error and marks the call failed.
                                licensepath = "Mobile7 未选择任何模块！";
                            }
                        } else {
                            // Every other product name, including an empty one, goes to the legacy
                            // generator, which licenses "ALL" software.
                            OutLicenseAuto Licenses = new OutLicenseAuto();
                            if (integer1.equals("0")) {
                                // A user count of "0" becomes "99999" for this generator.
                                integer1 = "99999";
                            }
                            if (!customer.equals("") && !desc2.equals("")) {
                                // A concurrency flag of "0" is sent as empty, and that emptied
                                // value is also what the shared block saves.
                                if (concurrentFlag.equals("0")) {
                                    concurrentFlag = "";
                                }
                                Licenses.setCompanyname(customer);
                                Licenses.setLicensepass("CHANGE_ME");
                                Licenses.setLicensecode(desc2);
                                Licenses.setSoftware("ALL");
                                Licenses.setHrmnum(integer1);
                                Licenses.setExpiredate(date3);
                                Licenses.setConcurrentFlag(concurrentFlag);
                                log.info("e-cology4.0-6.0:{}", JSON.toJSONString(Licenses));
                                message = Licenses.OutLicense(e9CustomerId);
                            }
                            //0 生成错误 1成功
                        }
                        // Shared outcome handling: "0" replaces the link with the generic error
                        // and fails the call, "1" saves a legacy entity and links to its download
                        // endpoint, and any other value keeps the link the branch built.
                        if (message.equals("0")) {
                            licensepath = "license生成有误，请检查数据重新申请";
                            resullt = "0";
                        } else if (message.equals("1")) {
                            LicenseParamEntity licenseParamEntity = new LicenseParamEntity();
                            licenseParamEntity.setCompanyname(customer);
                            licenseParamEntity.setLicensecode(desc2);
                            licenseParamEntity.setLicensetype("e-cology4.0-6.0");
                            licenseParamEntity.setUsercounttype("0");
                            licenseParamEntity.setUsercount(integer1);
                            licenseParamEntity.setUsercountconcurrent(concurrentFlag);
                            licenseParamEntity.setExpirationtype("0");
                            licenseParamEntity.setExpiration(date3);
                            licenseParamEntity.setCid(e9CustomerId);
                            licenseParamEntity.setScType("0");
                            licenseParamEntity.setScCount(scCount);
                            licenseParamEntity.setFrom("code");
                            Long downloadId = licenseParamService.save(licenseParamEntity, simpleEmployee);
                            licensepath = "<a href=javascript:void(0) onclick=window.location.href=\"/api/secondev/cm/license/Ldownload/" + downloadId + "\">点此下载" + escapeHtml(desc2) + ".license</a>";
                        }
                        // Any button markup becomes an anchor, and doubled single quotes are
                        // collapsed, so only anchors with single quotes are stored.
                        licensepath = licensepath.replaceAll("<button", "<a href=\"javascript:void(0)\"");
                        licensepath = licensepath.replaceAll("</button>", "</a>");
                        licensepath = licensepath.replaceAll("''", "'");
                        //下载链接写回明细表
                        sql = "update formtable_main_675_dt1 set xzplxz= ?,fwbxz = ? where id= ?";
                        log.info("sql:{}", sql);
                        Object[] updateParams = {licensepath, licensepath, id};
                        cmDataQueryUtil.workflowExecute(sql, updateParams);

                    } catch (Exception ee) {
                        log.info("接口执行异常", ee);
                        System.out.print("license error" + ee);
                        resullt = "0";

                    }
                }
            }
        } catch (Exception e) {
            // Failures outside the row loop, such as the main-row or CRM lookups, end processing
            // and return "0".
            log.error("接口执行异常", e);
            e.printStackTrace();
            resullt = "0";
        }

        log.error("license result:{}", resullt);

        // Callers receive only the overall flag under "message"; per-row details live in the
        // detail table.
        Map<String, Object> res = new HashMap<>();
        res.put("message", resullt);


        return res;
    }

    /**
     * Escapes the five HTML-significant characters so a license code can be used as link text;
     * "A&B<1>" becomes "A&amp;B&lt;1&gt;". A null input returns null.
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * For temporary applications (llx "0"), the given end date is ignored and a new one is
     * computed from the start date, or from now if the start date does not parse, using the offset
     * passed to DateUtil.addDate and formatted as yyyy-MM-dd. For formal applications, a given end
     * date is kept and an empty one becomes "9999-99-99", the sentinel the Mobile7 branch reads as
     * never expiring.
     */
    public String calEndDate(String llx, String date2, String date3) {
        if (llx.equals("0")) {
            Date startDate = DateUtil.strToDate(date2);
            startDate = startDate == null ? new Date() : startDate;
            Date endDate = DateUtil.addDate(startDate, 0, 0, 7, 0, 0, 0, 0);
            date3 = DateUtil.parseDateToStr(endDate, "yyyy-MM-dd");
        } else {
            if (date3.equals("")) {
                date3 = "9999-99-99";
            }
        }
        return date3;
    }


    /**
     * Upserts by uuid: an existing record only has its params replaced, while a new one is
     * inserted through the remote data service under the user's id and tenant key. It runs before
     * the E10 entity is saved, so a failure here stops that row before anything else is stored.
     */
    public void saveLicenseParam(String e10LicenseParam, String optionUuid, SimpleEmployee user) {
        // 查询是否已存在e10授权参数记录
        Object[] queryParams = {optionUuid};
        String querySql = "select id,uuid,params from uf_e10_license_param where uuid = ?";
        log.info("querySql:{}", querySql);
        Map<String, Object> rs5 = cmDataQueryUtil.ebQueryOne(querySql, queryParams);
        if (null != rs5) {

            Object[] updateParams = {e10LicenseParam, optionUuid};
            String updateSql = "update uf_e10_license_param set params = ? where uuid = ?";
            cmDataQueryUtil.ebExecute(updateSql, updateParams);
        } else {
            Map<String, String> fieldNameValueMap = new HashMap<>();
            String tableName = "uf_e10_license_param";
            String tenantKey4Im = user.getTenantKey4Im();
            fieldNameValueMap.put("uuid", optionUuid);
            fieldNameValueMap.put("params", e10LicenseParam);
            cmRemoteSimpleDataService.insertRecord(user.getId(), tenantKey4Im, fieldNameValueMap, tableName);
        }
    }
}
