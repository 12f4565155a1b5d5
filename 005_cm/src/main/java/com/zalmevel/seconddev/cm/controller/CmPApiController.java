/*
 * Exposes public REST endpoints under /papi/secondev/cm; the WeaPermission annotation marks them
 * public. Most handlers pass the request parameters straight to an injected component and return
 * or wrap its result. The rest do their own work. They check extraction codes for upgrade-package
 * documents in uf_uppackage_pass, create documents and register remotely uploaded files through
 * CmDocRpcUtil, insert VSS-to-SVN file records, and update rows in uf_labelIdGenerator.
 * HrmCommonRpcUtil lookups supply the employee and tenant key that document creation and record
 * inserts need. The controller keeps no state beyond its injected collaborators, so the handlers
 * do not depend on each other or on call order.
 */
package com.zalmevel.seconddev.cm.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.seconddev.cm.component.UserQueryComponent;
import com.zalmevel.seconddev.cm.component.papi.CreateE10SQLComponent;
import com.zalmevel.seconddev.cm.component.papi.CustomerInfoOperationComponent;
import com.zalmevel.seconddev.cm.component.papi.E10PubPapiComponent;
import com.zalmevel.seconddev.cm.component.papi.EmPapiComponent;
import com.zalmevel.seconddev.cm.component.papi.GetTaskInfoComponent;
import com.zalmevel.seconddev.cm.component.papi.PrdPackagePapiComponent;
import com.zalmevel.seconddev.cm.component.papi.PrjPackagePapiComponent;
import com.zalmevel.seconddev.cm.component.papi.ProjectInfoPapiComponent;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.cm.rpcutil.CmCustomerInfoRpcUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmDocRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.CMCheckUtil;
import com.zalmevel.seconddev.cm.util.HisPathUtil;
import com.zalmevel.seconddev.cm.util.StringUtils;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.seconddev.cm.vo.ImParamVO;
import com.zalmevel.teams.client.doc.domain.Document;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/papi/secondev/cm")
@WeaPermission(publicPermission = true)
public class CmPApiController {
    @Autowired
    private CmCustomerInfoRpcUtil cmCustomerInfoRpcUtil;
    @Autowired
    private CmDocRpcUtil cmDocRpcUtil;
    @Autowired
    HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    CmDataQueryUtil cmDataQueryUtil;
    private final Logger logger = LoggerFactory.getLogger(CmPApiController.class);
    @Autowired
    private PrjPackagePapiComponent prjPackagePapiComponent;
    @Autowired
    private E10PubPapiComponent e10PubPapiComponent;
    @Autowired
    private ProjectInfoPapiComponent projectInfoPapiComponent;
    @Autowired
    private PrdPackagePapiComponent prdPackagePapiComponent;
    @Autowired
    private CustomerInfoOperationComponent customerInfoOperationComponent;
    @Autowired
    private CreateE10SQLComponent createE10SQLComponent;
    @Autowired
    private EmPapiComponent emPapiComponent;
    @Autowired
    private GetTaskInfoComponent getTaskInfoComponent;
    @Autowired
    private HisPathUtil hisPathUtil;
    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;
    @Autowired
    private UserQueryComponent userQueryComponent;
    @Autowired
    private TodoToolService todoToolService;

    /**
     * Runs a history-path maintenance operation only when CMCheckUtil.checkCode accepts the
     * supplied code; otherwise the reply carries a mismatch message. Failures inside the operation
     * are reported in msg. A failure outside it is only logged.
     */
    @PostMapping("/cusHisPathOperation")
    public WeaResult cusHisPathOperation(@RequestParam Map<String, Object> params) {
        Map<String, String> resultJson = new HashMap<>();
        try {
            String operation = Util.null2String(params.get("operation"));
            String code = Util.null2String(params.get("code"));
            String upgradePath = Util.null2String(params.get("upgradePath"));
            if (CMCheckUtil.checkCode(code)) {
                try {
                    if ("getHisEnvPathByUpgradePath".equals(operation)) {
                        // The reply becomes whatever map HisPathUtil builds for the given
                        // upgradePath.
                        resultJson = hisPathUtil.getHisEnvPathByUpgradePath(upgradePath);
                    } else if ("initCache".equals(operation)) {
                        // initCache returns nothing, so a successful run replies with an empty
                        // map.
                        hisPathUtil.initCache();
                    } else {
                        resultJson.put("msg", "operation: " + operation + " not support!");
                    }
                } catch (Exception e) {
                    resultJson.put("msg", e.getMessage());
                }

            } else {
                resultJson.put("msg", "code didn't match!");
            }
        } catch (Exception e) {
            // Only logged; execution still falls through to the success reply.
            logger.error("Exception:{}", e);
        }


        // Always a success result, even after an error, so callers must read msg to tell what
        // happened.
        return WeaResult.success(resultJson);
    }

    /**
     * 获取待办任务的接口
     */
    @PostMapping("/getTodoTaskInfo")
    public WeaResult getTodoTaskInfo(@RequestParam Map<String, Object> params) {
        // The component builds the whole WeaResult, including any failure reply.
        return getTaskInfoComponent.execute(params);
    }

    /**
     * Handles two uuid-keyed operations on upgrade-package rows. getByUUid returns uuid, docid and
     * sjbmc. checkCode reports whether uuid and docPwd match a row. Any other operation name is
     * echoed back as a success payload. The operation parameter is read with equals on the value
     * itself, so it must be sent.
     */
    @GetMapping("/upgradePackDoc")
    public WeaResult upgradePackDoc(@RequestParam Map<String, Object> params) {
        String operation = (String) params.get("operation");
        if (operation.equals("getByUUid")) {
            String uuid = Util.null2String(params.get("uuid"));
            String querySql = "select uuid,docid,sjbmc from uf_uppackage_pass where uuid = ?";
            Object[] params3 = new Object[]{uuid};
            Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(querySql, params3);
            //提取码不对时不返回文档id
            if (MapUtils.isNotEmpty(dataMap) && MapUtils.isEmpty(cmDataQueryUtil.ebQueryOne("select docid from uf_uppackage_pass where uuid = ? and doc_pass =?", new Object[]{uuid, params.get("docPwd")}))) {
                dataMap.remove("docid");
            }
            return WeaResult.success(dataMap);
        } else if (operation.equals("checkCode")) {
            String uuid = (String) params.get("uuid");
            String docPwd = (String) params.get("docPwd");
            String querySql = "select doc_pass,uuid,docid,sjbmc from uf_uppackage_pass where uuid = ? and doc_pass =?";
            Object[] params1 = new Object[]{uuid, docPwd};
            Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(querySql, params1);
            // Any row matching both uuid and doc_pass counts as a correct code; the returned
            // columns are not inspected.
            if (MapUtils.isNotEmpty(dataMap)) {
                return WeaResult.success(true);
            }
            return WeaResult.fail("提取码错误!");
        }
        return WeaResult.success(operation);
    }

    @PostMapping("/e10PrdPackageOperation")
    public WeaResult e10PrdPackageOperation(@RequestParam Map<String, Object> params) {
        return prdPackagePapiComponent.execute(params);
    }


    /**
     * 客户信息的操作
     *
     * @param params
     * @return
     */
    @PostMapping("/customerInfoOperation")
    public WeaResult customerInfoOperation(@RequestParam Map<String, Object> params) {
        // The component returns a bare list, which is wrapped as success here. Exceptions from it
        // are not caught in this handler.
        List<Map<String, Object>> mapList = customerInfoOperationComponent.execute(params);
        return WeaResult.success(mapList);
    }


    /**
     * 创建E10sql
     *
     * @param params
     * @return
     */
    @PostMapping("/createE10SQL")
    public WeaResult createE10SQL(@RequestParam Map<String, Object> params) {
        return createE10SQLComponent.execute(params);
    }


    /**
     * E10项目包操作
     *
     * @param params
     * @return
     */
    @PostMapping("/e10PrjPackageOperation")
    public WeaResult e10PrjPackageOperation(@RequestParam Map<String, Object> params) {
        return prjPackagePapiComponent.execute(params);
    }

    @PostMapping("/e10PubOperation")
    public WeaResult e10PubOperation(@RequestParam Map<String, Object> params) {
        return e10PubPapiComponent.execute(params);
    }

    @PostMapping("/e10ProjectInfo")
    public WeaResult e10ProjectInfo(@RequestParam Map<String, Object> params) {
        return projectInfoPapiComponent.execute(params);
    }


    /**
     * 创建消息通知
     *
     * @param imParamVO
     * @return
     */
    @PostMapping("/createEmMsg")
    public WeaResult createEmMsg(ImParamVO imParamVO) throws Exception {
        // ImParamVO is bound from request parameters rather than a JSON body. Exceptions propagate
        // to Spring instead of becoming a fail result.
        logger.info("imParamVO:{}", JSON.toJSONString(imParamVO));
        return emPapiComponent.execute(imParamVO);
    }


    /**
     * Same message creation as createEmMsg, but the VO is read from a JSON body and exceptions
     * become a fail result carrying their message.
     */
    @PostMapping("/createEmMsgByBody")
    public WeaResult createEmMsgByBody(@RequestBody ImParamVO imParamVO) {
        logger.info("imParamVO:{}", JSON.toJSONString(imParamVO));
        try {
            return emPapiComponent.execute(imParamVO);
        } catch (Exception e) {
            logger.error("{}", e);
            return WeaResult.fail(e.getMessage());
        }
    }

    /**
     * Routes to the component's user-name variant, with the same error handling as the JSON-body
     * endpoint.
     */
    @PostMapping("/createEmMsgByUserName")
    public WeaResult createEmMsgByUserName(ImParamVO imParamVO) {
        logger.info("imParamVO:{}", JSON.toJSONString(imParamVO));
        try {
            return emPapiComponent.executeByUserName(imParamVO);
        } catch (Exception e) {
            logger.error("{}", e);
            return WeaResult.fail(e.getMessage());
        }
    }

    /**
     * Replies with the raw pageSize and pageNum strings exactly as received.
     */
    @PostMapping("/getFrontEndPubLogListDataKey")
    public WeaResult getFrontEndPubLogListDataKey(@RequestParam Map<String, Object> params) {
        String num = Util.null2String(params.get("pageNum"));
        String size = Util.null2String(params.get("pageSize"));
        Long current = Long.valueOf(Util.getLongValue(num, 1L));
        return WeaResult.success(size, num);
    }


    /**
     * Returns a plain JSON string instead of a WeaResult. Only when token matches the expected
     * value does it create a document in the upgrade-package folder for userid and report its id;
     * otherwise the reply is an empty JSON object.
     */
    @PostMapping("/getDocPwd")
    public String getDocPwd(HttpServletRequest request) {
        JSONObject json = new JSONObject();
        String token = Util.null2String(request.getParameter("token"));
        String userid = Util.null2String(request.getParameter("userid"));
        String docName = Util.null2String(request.getParameter("docName"));
        if (token.length() > 0 && token.equals("<DOC_PWD_TOKEN>")) {
            //获取该用户信息
            SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(userid);
            // The employee's IM tenant key is passed to createDoc.
            String tenantKey4Im = simpleEmployee.getTenantKey4Im();
            // The creating employee and the saving employee are the same person.
            SimpleEmployee save_employee = simpleEmployee;
            // docName serves as both the title and the summary of the new document.
            String title = docName;
            String summary = docName;
            // No files are attached, so the document is created empty.
            List<Long> fileIdList = new ArrayList<>();
            Long folderId = CmConstants.upPackageFolderID;
            Document doc = cmDocRpcUtil.createDoc(simpleEmployee, tenantKey4Im, save_employee, folderId, title, summary, fileIdList);
            Long docId = doc.getId();
            String password = "";
            // The id is put as a string; a null id would become the text null.
            json.put("docid", docId + "");
            json.put("password", password);
        }
        return json.toJSONString();
    }

    /**
     * Registers a file already stored under obsKey against a document, acting as an employee
     * looked up by employId.
     */
    @PostMapping("/remoteUploadSaveData")
    public WeaResult remoteUploadSaveData(@RequestParam Map<String, Object> params) {
        logger.info("remoteUploadSaveData------params:{}", params);
        String employId = Util.null2String(params.get("employId"));
        String module = Util.null2String(params.get("module"));
        // Building fileName, obsKey and docId with string concatenation turns an absent value into
        // the text null rather than an empty string.
        String fileName = params.get("fileName") + "";
        String url = params.get("obsKey") + "";
        String size = Util.null2String(params.get("size"));
        String docId = params.get("docId") + "";

        // A blank employId falls back to a fixed employee id, and a blank module falls back to
        // document.
        employId = StringUtils.isBlank(employId) ? "6491435405281069364" : employId;
        module = StringUtils.isBlank(module) ? "document" : module;
        SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(employId);
//        远程上传
        FileObj fileObj = cmDocRpcUtil.remoteUploadSaveData(simpleEmployee, module, url, fileName, Util.getLongValue(size), Util.getLongValue(docId));
        Long fileid = fileObj.getFileid();
        Long docIdValue = fileObj.getDocId();
        // The FileObj from the RPC helper is returned whole to the caller.
        return WeaResult.success(fileObj);
    }

    /**
     * 记录VSS到SVN的操作的数据
     *
     * @param params
     * @return
     */
    @PostMapping("/vSS2SVNFileSaveData")
    public WeaResult vSS2SVNFileSaveData(@RequestParam Map<String, Object> params) {
        logger.info("vSS2SVNFileSaveData------params:{}", params);
        String tableName = "uf_vss_svn_filelist";
        SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(6491435405281069364L);
        Map<String, String> fieldNameValueMap = new HashMap<>();
        String tenantKey4Im = simpleEmployee.getTenantKey4Im();

        // Each field is read through Util.null2String, so a missing parameter is stored as
        // whatever that helper yields for null.
        String VSS_file_fullname = Util.null2String(params.get("VSS_file_fullname"));
        String SVN_file_fullname = Util.null2String(params.get("SVN_file_fullname"));
        String customer = Util.null2String(params.get("customer"));
        String developer = Util.null2String(params.get("developer"));
        String vss_version = Util.null2String(params.get("vss_version"));

        fieldNameValueMap.put("VSS_file_fullname", VSS_file_fullname);
        fieldNameValueMap.put("SVN_file_fullname", SVN_file_fullname);
        fieldNameValueMap.put("customer", customer);
        fieldNameValueMap.put("developer", developer);
        fieldNameValueMap.put("vss_version", vss_version);

        // The map keys double as the column names, so they must match the table's fields exactly.
        cmRemoteSimpleDataService.insertRecord(simpleEmployee.getEmployeeId(), tenantKey4Im, fieldNameValueMap, tableName);
        // Success is reported whenever insertRecord returns without throwing.
        return WeaResult.success("成功");
    }


    /**
     * 根据用户名查询用户信息
     *
     * @param userNames
     * @return
     */
    @GetMapping("/queryByUserName")
    public WeaResult queryByUserName(String userNames) {
        List<Map<String, Object>> arrayList = new ArrayList<>();
        try {
            String[] userNameArray = userNames.split(",");
            for (String userName : userNameArray) {
                Map<String, Object> map = userQueryComponent.queryByUserName(userName);
                arrayList.add(map);
            }
        } catch (Exception e) {
            logger.error("{}", e);
            return WeaResult.fail(e.getMessage());
        }
        return WeaResult.success(arrayList);
    }

    /**
     * 根据项目名称导出E10数据
     *
     * @param projectName
     * @return
     */
    @GetMapping("/exportE10Data")
    public WeaResult exportE10Data(String projectName) {
        try {
            List<Map<String, Object>> mapList = todoToolService.exportE10Data(projectName);
            return WeaResult.success(mapList);
        } catch (Exception e) {
            logger.error("{}", e);
            return WeaResult.fail(e.getMessage());
        }
    }

    /**
     * 回写标签对应的E9 ID
     */
    @PostMapping("/abelIdGeneratorSaveData")
    public WeaResult abelIdGeneratorSaveData(@RequestParam Map<String, Object> params) {
        logger.info("abelIdGeneratorSaveData------params:{}", params);
        String e9_id = Util.null2String(params.get("e9_id"));
        String cn = Util.null2String(params.get("cn"));
        String sql = "update uf_labelIdGenerator set e9_id = ?  where CN = ? ";
        // Logs the statement with its placeholders; the bound values appear only in the earlier
        // params log.
        logger.info("abelIdGeneratorSaveData:{}", sql);
        Object[] updateParams = new Object[]{e9_id, cn};
        Map<String, Object> resultMap = cmDataQueryUtil.ebExecute(sql, updateParams);
        return WeaResult.success(resultMap);
    }


}
