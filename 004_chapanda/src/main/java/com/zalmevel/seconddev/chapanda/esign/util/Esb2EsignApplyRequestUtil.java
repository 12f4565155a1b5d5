package com.zalmevel.seconddev.chapanda.esign.util;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.chapanda.esign.constant.Constants;
import com.zalmevel.seconddev.chapanda.esign.entity.OkHttpDto;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean that creates a signing flow with two parties: the company (party A, its seal)
 * and the signer (party B, by job number), at the positions that the template names.
 */
@Component
public class Esb2EsignApplyRequestUtil {

    @Autowired
    private Esb2EsignTemplateSealPostionUtil esb2EsignTemplateSealPostionUtil;

    @Autowired
    private Esb2EsignCreateUserUtil esb2EsignCreateUserUtil;

    /**
     * 创建签署流程
     * @return data holds signFlowId, signUrls, accountIds, uniqueIds and fileKeys
     */
    public OkHttpDto applyRequest(String requestid, String requestname, String employeeMobile, String templateId, String sealId,
                                  String docFilekey, String docName, String creditCode, String qsrJobNum){
        // Positions for both the company seal and the signer.
        JSONObject signDocs = esb2EsignTemplateSealPostionUtil.getTemplateFormData(templateId, sealId, docFilekey);
        JSONObject bodyJson = new JSONObject();
        bodyJson.put("bizNo", requestid);
        bodyJson.put("subject", requestname);
        // The initiator's mobile, the one field the company-only flow leaves out.
        bodyJson.put("initiatorMobile", employeeMobile);
        bodyJson.put("docFilekey", docFilekey);
        bodyJson.put("docName", docName);
        bodyJson.put("creditCode", creditCode);
        bodyJson.put("signerJobNum", qsrJobNum);
        bodyJson.put("signDocs", signDocs);
        // Signed and read by doHttpPost. When the answer's code is not 0, dataJson stays null.
        return esb2EsignCreateUserUtil.doHttpPost(Constants.createFlowUrl, bodyJson.toJSONString());
    }
}
