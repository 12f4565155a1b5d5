/*
 * Serves an ESB remote call that starts a signing flow for an organization seal. It reads the
 * workflow id, title, seal, file key, document name, credit code, signer job number and template
 * id from the parameter map, and rejects the call if any of five required values is blank. It then
 * hands all of them to Esb2EsignApplyRequest4OrgainzeUtil.applyRequest. The returned OkHttpDto is
 * checked in two layers, the HTTP status first and the body's data code second, before the flow
 * id, signing URLs, account ids, unique ids and file keys are read from its JSON data. Every
 * failure returns WeaResult.fail with code 500 and a message; success returns those five values
 * plus a code of 200 in a new map.
 */
package com.zalmevel.seconddev.chapanda.esign.esb;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.esign.entity.OkHttpDto;
import com.zalmevel.seconddev.chapanda.esign.util.Esb2EsignApplyRequest4OrgainzeUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The bean name given here matches the class name, and Spring registers this action under that
 * name.
 */
@Service("Esb2EsignCreateRequest4OrganizeAction")
public class Esb2EsignCreateRequest4OrganizeAction implements EsbServerlessRpcRemoteInterface {
    private static final Logger log = LoggerFactory.getLogger(Esb2EsignCreateRequest4OrganizeAction.class);

    @Autowired
    Esb2EsignApplyRequest4OrgainzeUtil esb2EsignApplyRequest4OrgainzeUtil;

    /**
     * Makes at most one remote call, and every early return comes before it, so a rejected input
     * never reaches the signing service.
     */
    public com.zalmevel.common.base.entity.result.WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        // A missing checked key becomes an empty string and fails the blank checks below; other
        // missing keys become the text "null" through String.valueOf.
        String requestid = String.valueOf(params.get("requestid"));//流程标识
        String requestname = String.valueOf(params.get("requestname"));//流程标题
        String sealId = Objects.toString(params.get("sealId"), "");//印章编码
        String docFilekey = Objects.toString(params.get("docFilekey"), "");//上传文件返回的fileKey
        String docName = String.valueOf(params.get("docName"));//文档名称
        String creditCode = Objects.toString(params.get("creditCode"), "");//统一信用代码
        String qsrJobNum = Objects.toString(params.get("qsrJobNum"), "");//签署人工号
        String templateId = Objects.toString(params.get("templateId"), "");//模板ID

        // Inputs are logged before validation, so a rejected call still leaves its values in the
        // log; all trace output in this method uses error level.
        log.error("requestid:{}", requestid);
        log.error("requestname:{}", requestname);
        log.error("sealId:{}", sealId);
        log.error("docFilekey:{}", docFilekey);
        log.error("docName:{}", docName);
        log.error("creditCode:{}", creditCode);
        log.error("qsrJobNum:{}", qsrJobNum);
        log.error("templateId:{}", templateId);

        // Checks run in a fixed order and only the first blank value is reported; for example,
        // with both templateId and sealId empty, the caller sees only the template message.
        if (StringUtils.isBlank(templateId)) {
            return WeaResult.fail(500, "参数模板ID为空");
        }
        if (StringUtils.isBlank(creditCode)) {
            return WeaResult.fail(500, "参数统一社会信用代码为空");
        }
        if (StringUtils.isBlank(docFilekey)) {
            return WeaResult.fail(500, "参数签署文件为空");
        }
        if (StringUtils.isBlank(sealId)) {
            return WeaResult.fail(500, "参数签署文件印章为空");
        }
        if (StringUtils.isBlank(qsrJobNum)) {
            return WeaResult.fail(500, "参数签署人工号为空");
        }

        String signFlowId = "";//流程ID
        String signUrls = "";//签署地址
        String accountIds = "";//签署人ID集
        String uniqueIds = "";//用印申请人、签署人唯一id串
        String fileKeys = "";//已签署文件唯一id

        // Always true at this point, because a blank templateId has already returned; the five
        // result variables are only filled inside this block.
        if (StringUtils.isNotBlank(templateId)) {
            /*创建签署流程并指定签署文件及签署节点*/
            OkHttpDto okHttpDto = esb2EsignApplyRequest4OrgainzeUtil.applyRequest(requestid, requestname, templateId, sealId, docFilekey, docName, creditCode, qsrJobNum);
            // A non-200 transport status is reported with the DTO's data message appended, the
            // same field used for the business error below.
            if (okHttpDto.getResponseCode() != 200) {
                return WeaResult.fail(500, "签署流程接口异常," + okHttpDto.getDataMsg());
            }
            // Only a data code of 0 counts as success; any other value ends the call here, even
            // when the HTTP status was 200.
            if (okHttpDto.getDataCode() != 0) {
                return WeaResult.fail(500, "创建签署流程异常," + okHttpDto.getDataMsg());
            }
            JSONObject dataJson = okHttpDto.getDataJson();
            log.error("dataJson:{}", dataJson.toJSONString());
            /**流程ID**/
            signFlowId = dataJson.getString("signFlowId");
            /**签署地址**/
            signUrls = dataJson.getString("signUrls");
            /**签署人ID集**/
            accountIds = dataJson.getString("accountIds");
            /**用印申请人、签署人唯一id串**/
            uniqueIds = dataJson.getString("uniqueIds");
            /**已签署文件唯一id**/
            fileKeys = dataJson.getString("fileKeys");

            log.error("signFlowId:{}", signFlowId);
            log.error("signUrls:{}", signUrls);
            log.error("accountIds:{}", accountIds);
            log.error("uniqueIds:{}", uniqueIds);
            log.error("fileKeys:{}", fileKeys);
        }

        // fastjson getString returns null for an absent key, and isBlank treats null as blank, so
        // a response without fileKeys fails here even when signFlowId came back; signFlowId itself
        // is not checked.
        if (StringUtils.isBlank(fileKeys)) {
            return WeaResult.fail(500, "获取签署文件失败");
        }

        Map<String, Object> actionMap = new HashMap<>();
        // The payload repeats a code of 200 for callers that read the map on its own rather than
        // the WeaResult status.
        actionMap.put("code", 200);
        actionMap.put("signFlowId", signFlowId);
        actionMap.put("accountIds", accountIds);
        actionMap.put("signUrls", signUrls);
        actionMap.put("uniqueIds", uniqueIds);
        actionMap.put("fileKeys", fileKeys);
        return WeaResult.success(actionMap);
    }
}
