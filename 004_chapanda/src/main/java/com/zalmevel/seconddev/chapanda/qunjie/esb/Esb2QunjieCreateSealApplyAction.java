/*
 * Creates a seal-use application through an ESB serverless RPC call. execute reads string
 * parameters and stops with a 500 failure when the seal id is blank or neither count is positive.
 * It turns fileid into a Long and hands everything to the injected util's applySealRequest. The
 * returned map's fields are copied under lower-case keys into a success result, but only when the
 * map holds a non-blank safeCode.
 */
package com.zalmevel.seconddev.chapanda.qunjie.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.qunjie.util.Esb2QunjieCreateApplySealUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description 创建用印申请接口
 */
@Service("Esb2QunjieCreateSealApplyAction")
public class Esb2QunjieCreateSealApplyAction implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(Esb2QunjieCreateSealApplyAction.class);

    @Autowired
    Esb2QunjieCreateApplySealUtil esb2QunjieCreateApplySealUtil;

    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        String requestName = (String) params.get("requestName");
        String sealId = (String) params.get("sealId");
        String applyCount = (String) params.get("applyCount");
        String applyCrossPageSealCount = (String) params.get("applyCrossPageSealCount");
        log.error("requestName:{}", requestName);
        log.error("sealId:{}", sealId);
        log.error("applyCount:{}", applyCount);
        log.error("applyCrossPageSealCount:{}", applyCrossPageSealCount);
        // String.valueOf turns a missing fileid into the text "null", which is not blank, so
        // Long.valueOf throws, the catch logs it, and longFileId stays 0.
        String fileid = String.valueOf(params.get("fileid"));
        String jobNum=(String) params.get("jobNum");
        log.error("fileid:{}", fileid);
        if(StringUtils.isBlank(sealId)){
            return WeaResult.fail(500, "获取印章信息为空");
        }
        Long longFileId=0L;
        try {
            if(StringUtils.isNotBlank(fileid)){
                longFileId=Long.valueOf(fileid);
            }
        }catch (Exception e){
            log.error("e:{}",e);
        }
        // A blank count counts as absent. For example, applyCount "" with applyCrossPageSealCount
        // "2" passes here, and the parsed values become 0 and 2, which also pass the positive
        // check below.
        if(StringUtils.isBlank(applyCount)&&StringUtils.isBlank(applyCrossPageSealCount)){
            return WeaResult.fail(500, "用印次数和骑缝章次数不能同时为空");
        }
        int applyCountInt =0;
        if(StringUtils.isNotBlank(applyCount)){
            // A non-numeric count throws NumberFormatException out of execute, since this parse is
            // not inside a try.
            applyCountInt=Integer.valueOf(applyCount);
        }
        int applyCrossPageSealCountInt=0;
        if(StringUtils.isNotBlank(applyCrossPageSealCount)){
            applyCrossPageSealCountInt=Integer.valueOf(applyCrossPageSealCount);
        }
        // Counts that are present but not positive, such as "0" and "0", pass the blank check
        // above and are stopped here.
        if(applyCountInt<=0&&applyCrossPageSealCountInt<=0){
            return WeaResult.fail(500, "用印次数和骑缝章次数不能同时小等于0");
        }
        // The raw count strings are passed on, not the parsed ints, so the parsing above only
        // validates them.
        Map<String,Object> dataMap = esb2QunjieCreateApplySealUtil.applySealRequest(
            requestName,sealId,applyCount,applyCrossPageSealCount,longFileId,jobNum);
        // String.valueOf renders any key missing from dataMap as the text "null" in the result.
        String applyId = String.valueOf(dataMap.get("applyId"));
        String workflowBaseId = String.valueOf(dataMap.get("workflowBaseId"));
        String formId = String.valueOf(dataMap.get("formId"));
        String applyNo = String.valueOf(dataMap.get("applyNo"));
        String safeCode = String.valueOf(dataMap.get("safeCode"));
        String vrCode = String.valueOf(dataMap.get("vrCode"));
        String status = String.valueOf(dataMap.get("status"));
        // A missing safeCode is caught on the raw map value; the blank check catches an
        // empty or whitespace value.
        if(dataMap.get("safeCode")==null||StringUtils.isBlank(safeCode)){
            return WeaResult.fail(500, "用印申请流程创建失败");
        }
        Map<String, Object> actionMap = new HashMap<String, Object>();
        actionMap.put("code", 200);
        actionMap.put("msg", "申请成功");
        actionMap.put("applyid", applyId);
        actionMap.put("workflowbaseid", workflowBaseId);
        actionMap.put("formid", formId);
        actionMap.put("applyno", applyNo);
        actionMap.put("safecode", safeCode);
        actionMap.put("vrcode", vrCode);
        actionMap.put("status", status);
        return WeaResult.success(actionMap);
    }
}
