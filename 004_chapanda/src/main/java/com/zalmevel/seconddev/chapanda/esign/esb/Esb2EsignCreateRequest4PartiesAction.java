/*
 * Serves an ESB remote call that starts a signing flow through Esb2EsignApplyRequestUtil and then
 * looks up a preview address for the resulting files; unlike the organization variant, the create
 * call also receives the creator's mobile number. Required values are checked before anything is
 * logged. The flow is then created, validated at transport, data-code and flow-id level, and
 * unpacked into five result strings. The fileKeys string from that response is the input to
 * Esb2EsignPreviewUrlUtil.queryPreviewUrl, so the two utilities must be called in this order. Any
 * failing step returns WeaResult.fail with code 500; success returns the flow values plus
 * preViewUrl and a code of 200.
 */
package com.zalmevel.seconddev.chapanda.esign.esb;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.esign.entity.OkHttpDto;
import com.zalmevel.seconddev.chapanda.esign.util.Esb2EsignApplyRequestUtil;
import com.zalmevel.seconddev.chapanda.esign.util.Esb2EsignPreviewUrlUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("Esb2EsignCreateRequest4PartiesAction")
public class Esb2EsignCreateRequest4PartiesAction implements EsbServerlessRpcRemoteInterface {
    private static final Logger log = LoggerFactory.getLogger(Esb2EsignCreateRequest4PartiesAction.class);

    @Autowired
    Esb2EsignApplyRequestUtil esb2EsignApplyRequestUtil;
    @Autowired
    private Esb2EsignPreviewUrlUtil esb2EsignPreviewUrlUtil;

    /**
     * Makes at most two remote calls, create then preview, and returns as soon as either reports
     * an error; if only the preview fails, the caller gets no flow ids even though the create call
     * succeeded.
     */
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        // A missing checked key becomes an empty string and fails the blank checks below; other
        // missing keys become the text "null" through String.valueOf.
        String requestid = String.valueOf(params.get("requestid"));//流程标识
        String requestname = String.valueOf(params.get("requestname"));//流程标题
        String sealId = Objects.toString(params.get("sealId"), "");//印章编码
        String docFilekey = Objects.toString(params.get("docFilekey"), "");//上传文件返回的fileKey
        String docName = String.valueOf(params.get("docName"));//文档名称
        String creditCode = Objects.toString(params.get("creditCode"), "");//统一信用代码
        // employeeMobile is not validated, so a missing key reaches applyRequest as the text null.
        String employeeMobile = String.valueOf(params.get("employeeMobile"));//创建人手机号码
        String qsrJobNum = Objects.toString(params.get("qsrJobNum"), "");//签署人工号
        String templateId = Objects.toString(params.get("templateId"), "");//模板ID

        // Validation runs before logging here, so a rejected call logs nothing; only the first
        // blank value in this order is reported.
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

        // Always true after the check above; the preview step depends on the fileKeys value that
        // is set inside this block.
        if (StringUtils.isNotBlank(templateId)) {
            /*创建签署流程并指定签署文件及签署节点*/
            OkHttpDto okHttpDto = esb2EsignApplyRequestUtil.applyRequest(requestid, requestname, employeeMobile, templateId, sealId, docFilekey, docName, creditCode, qsrJobNum);
            // Transport failures and business failures get different message prefixes, but both
            // append getDataMsg from the same DTO.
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
            // A flow id is required here in addition to a zero data code; a blank one is reported
            // with the same message as a non-zero code.
            if (StringUtils.isBlank(signFlowId)) {
                return WeaResult.fail(500, "创建签署流程异常," + okHttpDto.getDataMsg());
            }

            log.error("signFlowId:{}", signFlowId);
            log.error("signUrls:{}", signUrls);
            log.error("accountIds:{}", accountIds);
            log.error("uniqueIds:{}", uniqueIds);
            log.error("fileKeys:{}", fileKeys);
        }

        // An absent fileKeys comes back from getString as null and fails here, before any preview
        // request is made.
        if (StringUtils.isBlank(fileKeys)) {
            return WeaResult.fail(500, "获取签署文件失败");
        }

        String preViewUrl = "";
        // Always true after the previous check, so the preview lookup runs on every successful
        // creation.
        if (StringUtils.isNotBlank(fileKeys)) {
            // The whole fileKeys string is passed exactly as the create call returned it, with no
            // splitting or trimming.
            OkHttpDto preOkHttpDto = esb2EsignPreviewUrlUtil.queryPreviewUrl(fileKeys);
            if (preOkHttpDto.getResponseCode() != 200) {
                return WeaResult.fail(500, "签署文件预览地址接口异常," + preOkHttpDto.getDataMsg());
            }
            if (preOkHttpDto.getDataCode() != 0) {
                return WeaResult.fail(500, "获取签署文件预览地址异常," + preOkHttpDto.getDataMsg());
            }
            JSONObject preJson = preOkHttpDto.getDataJson();
            // A response without preViewUrl still counts as success; the result then carries an
            // empty preview address.
            if (preJson.containsKey("preViewUrl")) {
                preViewUrl = preJson.getString("preViewUrl");
            }
        }

        log.error("preViewUrl:{}", preViewUrl);

        Map<String, Object> actionMap = new HashMap<>();
        actionMap.put("code", 200);
        actionMap.put("signFlowId", signFlowId);
        actionMap.put("accountIds", accountIds);
        actionMap.put("signUrls", signUrls);
        actionMap.put("uniqueIds", uniqueIds);
        actionMap.put("fileKeys", fileKeys);
        // preViewUrl is the only key this action adds beyond the organization variant's result
        // map.
        actionMap.put("preViewUrl", preViewUrl);
        return WeaResult.success(actionMap);
    }
}
