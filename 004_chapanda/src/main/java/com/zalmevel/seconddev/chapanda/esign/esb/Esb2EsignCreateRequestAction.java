/*
 * Serves an ESB remote call that creates a signing flow through Esb2EsignApplyRequestUtil from
 * workflow, seal, document, credit code, creator mobile and signer values read from the parameter
 * map. Every value is converted with String.valueOf and none is checked before the remote call.
 * The only local gates are on the template id and, afterwards, on the returned file keys. A
 * non-200 status or a non-zero data code returns WeaResult.fail with code 500; otherwise the flow
 * id, signing URLs, account ids, unique ids and file keys are returned with a code of 200.
 */
package com.zalmevel.seconddev.chapanda.esign.esb;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.esign.entity.OkHttpDto;
import com.zalmevel.seconddev.chapanda.esign.util.Esb2EsignApplyRequestUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("Esb2EsignCreateRequestAction")
public class Esb2EsignCreateRequestAction implements EsbServerlessRpcRemoteInterface {
    private static final Logger log = LoggerFactory.getLogger(Esb2EsignCreateRequestAction.class);

    @Autowired
    Esb2EsignApplyRequestUtil esb2EsignApplyRequestUtil;

    /**
     * A missing key becomes the text null rather than an empty string, and that text is not blank,
     * so values such as sealId or creditCode pass through to the remote call unchecked.
     */
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        String requestid = String.valueOf(params.get("requestid"));//流程标识
        String requestname = String.valueOf(params.get("requestname"));//流程标题
        String sealId = String.valueOf(params.get("sealId"));//印章编码
        String docFilekey = String.valueOf(params.get("docFilekey"));//上传文件返回的fileKey
        String docName = String.valueOf(params.get("docName"));//文档名称
        String creditCode = String.valueOf(params.get("creditCode"));//统一信用代码
        String employeeMobile = String.valueOf(params.get("employeeMobile"));//创建人手机号码
        String qsrJobNum = String.valueOf(params.get("qsrJobNum"));//签署人工号

        log.error("requestid:{}", requestid);
        log.error("requestname:{}", requestname);
        log.error("sealId:{}", sealId);
        log.error("docFilekey:{}", docFilekey);
        log.error("docName:{}", docName);
        log.error("creditCode:{}", creditCode);
        log.error("employeeMobile:{}", employeeMobile);
        log.error("qsrJobNum:{}", qsrJobNum);

        String signFlowId = "";//流程ID
        String signUrls = "";//签署地址
        String accountIds = "";//签署人ID集
        String uniqueIds = "";//用印申请人、签署人唯一id串
        String fileKeys = "";//已签署文件唯一id

        // templateId is read after the logging block and is not itself logged; a missing key
        // yields the text null, which passes the isNotBlank test below.
        String templateId = String.valueOf(params.get("templateId"));//模板ID
        // Only an empty or whitespace-only templateId skips the call, and that path leads straight
        // to the fileKeys failure below.
        if (StringUtils.isNotBlank(templateId)) {
            /*创建签署流程并指定签署文件及签署节点*/
            OkHttpDto okHttpDto = esb2EsignApplyRequestUtil.applyRequest(requestid, requestname, employeeMobile, templateId, sealId, docFilekey, docName, creditCode, qsrJobNum);
            if (okHttpDto.getResponseCode() != 200) {
                return WeaResult.fail(500, "签署流程接口异常," + okHttpDto.getDataMsg());
            }
            if (okHttpDto.getDataCode() != 0) {
                return WeaResult.fail(500, "创建签署流程异常," + okHttpDto.getDataMsg());
            }
            JSONObject dataJson = okHttpDto.getDataJson();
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

        // Reached both when the call was skipped and when the response lacked fileKeys; both cases
        // return the same message.
        if (StringUtils.isBlank(fileKeys)) {
            return WeaResult.fail(500, "用印申请失败");
        }

        Map<String, Object> actionMap = new HashMap<>();
        actionMap.put("code", 200);
        actionMap.put("signFlowId", signFlowId);
        actionMap.put("accountIds", accountIds);
        actionMap.put("signUrls", signUrls);
        actionMap.put("uniqueIds", uniqueIds);
        actionMap.put("fileKeys", fileKeys);
        return WeaResult.success(actionMap);
    }
}
