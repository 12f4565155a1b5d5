package com.zalmevel.seconddev.cm.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.cm.base.CmBaseCominfo;
import com.zalmevel.seconddev.cm.component.AutoUpdateCustom;
import com.zalmevel.seconddev.cm.constants.task.TaskSttsEnum;
import com.zalmevel.seconddev.cm.rpcutil.TodoTaskProcess;
import com.zalmevel.seconddev.cm.util.TodoTaskPackAuthUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.seconddev.cm.vo.PackParamVO;
import com.zalmevel.teams.domain.comment.Comment;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @title: 升级操作控制器
 */
@RestController
@RequestMapping(value="/api/secondev/cm/update")
@WeaPermission(publicPermission = true)
public class UpdateOperationController {
    /**
     * Decides whether an employee, passed as the id in text form, may submit an automatic pack.
     */
    @Autowired
    TodoTaskPackAuthUtil taskPackAuthUtil;
    /**
     * Receives the assembled PackParamVO and performs the packing; its returned message becomes
     * the response payload.
     */
    @Autowired
    AutoUpdateCustom autoUpdateCustom;

    private final Logger logger = LoggerFactory.getLogger(UpdateOperationController.class);
    /**
     * Used only to look up a system version id from a patch version id when the request omits one.
     */
    @Autowired
    CmBaseCominfo cmBaseCominfo;
    /**
     * Shared by the comment and task-update endpoints; both delegate their real work to it.
     */
    @Autowired
    TodoTaskProcess todoTaskProcess;

    @PostMapping("/submitPack")
    public WeaResult submitPack(@RequestBody Map<String, Object> params) throws Exception {
        // 日志中不输出秘钥值
        Map<String, Object> logParams = new HashMap<>(params);
        // Removing the key from a copy keeps it in the original params, which are still read
        // further down.
        logParams.remove("encryptKey");
        logger.info("submitPack:{}",logParams);
        SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
        Long employeeId = currentUser.getEmployeeId();
        // The check runs before any field is parsed, so a refused caller gets only the failure
        // message and nothing reaches the pack service.
        boolean hasRight = taskPackAuthUtil.checkAuthOfAutoPack(employeeId+"");
        if (!hasRight){
            return WeaResult.fail("对不起，您无打包权限！");
        }
        boolean isTest = false;
        String requestFrom = Util.null2String(params.get("requestFrom"));
        String guid = Util.null2String(params.get("uuid"));
        String customerId = Util.null2String(params.get("customerId"));
        String customerNumber = URLDecoder.decode(Util.null2String(params.get("customerNumber")), "utf-8");
        String pmId = URLDecoder.decode(Util.null2String(params.get("pmId")), "utf-8");
        String service = Util.null2String(params.get("service"));
        // Version ids are parsed as longs with default 0 and then written back as text. A missing
        // value therefore becomes "0", the value the later checks treat as not set.
        String asVersionId = Util.getLongValue(Util.null2String(params.get("asVersionId")),0)+"";
        String currentSV = Util.getLongValue(Util.null2String(params.get("currentSV")),0)+"";
        String currentPV = Util.getLongValue(Util.null2String(params.get("currentPV")),0)+"";
        String packageNumber = URLDecoder.decode(Util.null2String(params.get("packageNumber")), "utf-8");
        String recordId = Util.null2String(params.get("recordId"));// 部署记录ID
        String rownumber1 = Util.null2String(params.get("rownum1"));
        String functionIds = Util.null2String(params.get("functionIds"));
        String isupdatesv = Util.null2String(params.get("isupdatesv"));
        String updateSV =  Util.getLongValue(Util.null2String(params.get("updateSV")),0)+"";
        String updatePV =  Util.getLongValue(Util.null2String(params.get("updatePV")),0)+"";
        String jdkVersionId = Util.getLongValue(Util.null2String(params.get("jdkVersionId")),0)+"";
        // 根据PV获取SV值
        if(StringUtils.equals(isupdatesv, "1") && !StringUtils.equals(updatePV, "0") && StringUtils.equals(updateSV, "0")) {
            updateSV = cmBaseCominfo.getSysVersionId(updatePV);
        }
        String personId = Util.null2String(params.get("personId"));
        String phone = Util.null2String(params.get("phone"));
        String productType = Util.getIntValue(Util.null2String(params.get("productType")))+"";
        String packageType = Util.null2String(params.get("packageType"));
        String remark = URLDecoder.decode(Util.null2String(params.get("remark")), "utf-8");
        String remark2 = URLDecoder.decode(Util.null2String(params.get("remark2")), "utf-8");
        String configcontent =  URLDecoder.decode(Util.null2String(params.get("configcontent")), "utf-8");

        String qc =  URLDecoder.decode(Util.null2String(params.get("qc")), "utf-8");
        String testerId = Util.null2String(params.get("testerId"));
        String kfrId = Util.null2String(params.get("kfrId"));
        String isStandard = Util.null2String(params.get("isStandard"));
        String isMobile = Util.null2String(params.get("isMobile"));
        String osVersionName = URLDecoder.decode(Util.null2String(params.get("osVersionName")), "utf-8");
        String dbVersionName = URLDecoder.decode(Util.null2String(params.get("dbVersionName")), "utf-8");
        String upgradePath =  URLDecoder.decode(Util.null2String(params.get("upgradePath")), "utf-8");
        // Unlike most fields above, these concatenate the raw value with an empty string, so an
        // absent key becomes the text "null" rather than an empty string before further handling.
        String createWF = Util.null2String(params.get("createWF") + ""); // 是否创建工作流
        int ispatch = Util.getIntValue(params.get("ispatch") + "", 0); // 是否上传补丁包
        int isauth = Util.getIntValue(params.get("isauth") + "",  0); // 是否上传认证包
        String isCover = Util.null2String(params.get("isCover")+"");
        String signAdvice = URLDecoder.decode(Util.null2String(params.get("signAdvice")), "utf-8");
        String isAutoUpdate =  Util.null2String(params.get("isAutoUpdate")); // 是否自动升级

        String filenames =   URLDecoder.decode(Util.null2String(params.get("filenames")), "utf-8");//补丁包文件名称
        String encryptKeyStr =  Util.null2String(params.get("encryptKey"));//秘钥值
        String fileIds = Util.null2String(params.get("relatedacc"));// 相关资料

        String commonProblemIds = Util.null2String(params.get("commonProblemIds"));// 常见问题处理
        String updateContent = URLDecoder.decode(Util.null2String(params.get("updateContent")), "utf-8");
        // rownum1 stays 0 when rownum1 is absent or empty, so the loop below then adds nothing to
        // updateContent.
        int rownum1 = 0;
        String content = "";
        if(rownumber1 != null && !"".equals(rownumber1)) {
            rownum1 = Util.getIntValue(rownumber1, 0);
        }
        // index numbers only the non-empty rows. It finishes one above the count of rows appended
        // and is later passed to execute.
        int index = 1;
        // Reads content_0 up to content_(rownum1-1) and appends each non-empty one as a numbered
        // line after any decoded updateContent. For example, rownum1 = 3 with content_0 = "a",
        // content_1 = "" and content_2 = "b" appends "1、a\n2、b\n" and leaves index at 3.
        for(int i = 0; i < rownum1; i++) {
            content = URLDecoder.decode(Util.null2String(params.get("content_" + i)), "utf-8");
            if(!"".equals(content)) {
                updateContent += index + "、" + content + "\n";
                index++;
            }
        }
        PackParamVO packParamVO = new PackParamVO();
        packParamVO.setRequestFrom(requestFrom);
        packParamVO.setUuid(guid);
        packParamVO.setCustomerId(customerId);
        packParamVO.setCustomerNumber(customerNumber);
        packParamVO.setPmId(pmId);
        packParamVO.setAsVersionId(asVersionId);
        packParamVO.setJdkVersionId(jdkVersionId);
        packParamVO.setCurrentSV(currentSV);
        packParamVO.setCurrentPV(currentPV);
        packParamVO.setPackageNumber(packageNumber);
        packParamVO.setRecordId(recordId);
        packParamVO.setRownumber1(rownumber1);
        packParamVO.setFunctionIds(functionIds);
        packParamVO.setUpdateSV(updateSV);
        packParamVO.setUpdatePV(updatePV);
        packParamVO.setPersonId(personId);
        packParamVO.setPhone(phone);
        packParamVO.setProductType(productType);
        packParamVO.setPackageType(packageType);
        packParamVO.setIsupdatesv(isupdatesv);
        packParamVO.setRemark(remark);
        packParamVO.setRemark2(remark2);
        packParamVO.setConfigcontent(configcontent);
        packParamVO.setQc(qc);
        packParamVO.setTesterId(testerId);
        packParamVO.setKfrId(kfrId);
        packParamVO.setIsStandard(isStandard);
        packParamVO.setIsMobile(isMobile);
        packParamVO.setOsVersionName(osVersionName);
        packParamVO.setDbVersionName(dbVersionName);
        packParamVO.setUpgradePath(upgradePath);
        packParamVO.setCreateWF(createWF);
        // The flags were parsed as ints above, so the VO receives their normalized text form.
        packParamVO.setIspatch(ispatch+"");
        packParamVO.setIsauth(isauth+"");
        packParamVO.setIsCover(isCover);
        packParamVO.setSignAdvice(signAdvice);
        packParamVO.setIsAutoUpdate(isAutoUpdate);
        packParamVO.setFilenames(filenames);
        // The key travels to the pack service inside the VO; only the logged copies leave it out.
        packParamVO.setEncryptKey(encryptKeyStr);
        packParamVO.setRelatedacc(fileIds);
        packParamVO.setUpdateContent(updateContent);
        packParamVO.setCommonProblemIds(commonProblemIds);
        logger.error("customerId:{},packageNumber:{}",customerId,packageNumber);
        // The filter excludes the key property from the JSON written to the log while the VO
        // itself stays unchanged.
        SimplePropertyPreFilter logFilter = new SimplePropertyPreFilter();
        logFilter.getExcludes().add("encryptKey");
        logger.info("packParamVO:{}", JSON.toJSONString(packParamVO, logFilter));
        // isTest is always false on this path.
        String returnMsg = autoUpdateCustom.execute(packParamVO, currentUser, index,isTest);
        return WeaResult.success(returnMsg);
    }

    /**
     * Passes the raw request, the body map and the current employee to addComment and returns
     * whatever Comment it produces.
     */
    @PostMapping("/submitModifyNote")
    public WeaResult submitModifyNote(@RequestBody Map<String, Object> params, HttpServletRequest request) {
        SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
        Comment comment =  todoTaskProcess.addComment(request, params, currentUser);
        return WeaResult.success(comment);
    }

    /**
     * 任务流单中修改子任务数据
     */
    @PostMapping("/flexUpdateTask")
    public WeaResult flexUpdateTask(@RequestParam Map<String, Object> params) {
        // api_status true is the only payload returned when there is nothing to update.
        Map<String, Object> apidatas = new HashMap<>();
        apidatas.put("api_status", true);
        // The id arrives as request parameters (form or query), not a JSON body, and is read as a
        // long.
        long snowflakeId = Util.getLongValue(Util.null2String(params.get("snowflakeId")));
        String nameValuesJson = (String) params.get("nameValues");
        // A literal "{}" ends the call early, so no user lookup, parsing or task update happens
        // for an empty change set.
        if (StringUtils.equals(nameValuesJson, "{}")) {
            return WeaResult.success(apidatas);
        }
        SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
        JSONObject jsonObject = JSON.parseObject(nameValuesJson);
        if (jsonObject == null) {
            logger.error("nameValues:{}",nameValuesJson);
        }

        Map<String, Object> taskParaMap = new HashMap<>();
        // The downstream map uses the key snowflakeID, spelled differently from the incoming
        // parameter snowflakeId.
        taskParaMap.put("snowflakeID", snowflakeId);
        taskParaMap.put("title", jsonObject.getString("title"));
        String stts = jsonObject.getString("stts");
        long sttsLong = Util.getLongValue(stts);
        // Only a positive status is translated. Its value in the newer numbering is looked up in
        // TaskSttsEnum and stored as the matching older value in text form. When no enum entry
        // matches, stts is left out of the map, and only the title is sent alongside the id.
        if (sttsLong > 0) {
            TaskSttsEnum taskSttsEnum = TaskSttsEnum.getByE10Val(sttsLong);
            if (taskSttsEnum != null) {
                taskParaMap.put("stts", taskSttsEnum.getE9Val()+"");
            }
        }
        // The result of updateTask is returned as-is instead of the apidatas map used by the early
        // exit.
        return todoTaskProcess.updateTask(taskParaMap, currentUser);
    }

}
