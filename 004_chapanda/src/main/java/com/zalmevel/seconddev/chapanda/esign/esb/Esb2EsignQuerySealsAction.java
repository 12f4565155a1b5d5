/*
 * Lists an organization's e-sign seals through a signed GET request and returns the raw response
 * text as a named ESB serverless action. execute builds the query URL from the paging values and
 * the organization number, and queryEsignSealTemplate signs and sends it through Esb2EsignUtil.
 * The action always reports success with code 200; it does not inspect the response, so callers
 * must read msg themselves.
 */
package com.zalmevel.seconddev.chapanda.esign.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.esign.constant.Constants;
import com.zalmevel.seconddev.chapanda.esign.util.Esb2EsignUtil;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service("Esb2EsignQuerySealsAction")
public class Esb2EsignQuerySealsAction implements EsbServerlessRpcRemoteInterface {

    @Autowired
    Esb2EsignUtil esb2EsignUtil;

    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {

        log.error("Esb2EsignQuerySealsAction start");

        String pageIndex = String.valueOf(params.get("pageIndex"));
        String pageSize = String.valueOf(params.get("pageSize"));
        String organizeNo = String.valueOf(params.get("organizeNo"));

        log.error("pageIndex:" + pageIndex);
        log.error("pageSize:" + pageSize);
        log.error("organizeNo:" + organizeNo);

        //印章列表接口 organizeNo 组织机构编号
        //pageIndex 页码下标
        //pageSize 单页条数
        String querySealsUrl = Constants.querySealsUrl+"?pageIndex="+pageIndex+"&pageSize="+pageSize+"&organizeNo="+organizeNo;

        log.error("querySealsUrl:{}",querySealsUrl);

        // Whatever text the request returns is placed in msg as is, and no error code is derived
        // from it.
        String msg = queryEsignSealTemplate(querySealsUrl, organizeNo);

        Map<String, Object> actionMap = new HashMap<>();
        actionMap.put("code", 200);
        actionMap.put("msg", msg);

        return WeaResult.success(actionMap);
    }

    /**
     * A GET request has no body, so the signature is computed over an empty string and sent along
     * with the request; organizeNo is used only inside the URL, which the caller has already
     * built.
     */
    public String queryEsignSealTemplate(String querySealsUrl, String organizeNo){
        String bodyData = "";
        //根据body数据生产加密xTimevaleSignature
        String xTimevaleSignature = esb2EsignUtil.encryptionHmacSHA256(bodyData);
        log.error("xTimevaleSignature:"+xTimevaleSignature);
        //执行get请求
        String msg = esb2EsignUtil.doGetEsignQuerySeals(xTimevaleSignature, querySealsUrl);
        log.error("msg:"+msg);
        return msg;
    }

    /**
     * Builds the same query URL as execute with page 1 and a page size of 10, and passes it to the
     * signing and request step.
     */
    public static void main(String[] args){
        Esb2EsignQuerySealsAction esb2EsignQuerySealsAction = new Esb2EsignQuerySealsAction();

        String pageIndex = "1";
        String pageSize = "10";
        String organizeNo = "91000000MA00000000";

        String querySealsUrl = Constants.querySealsUrl+"?pageIndex="+pageIndex+"&pageSize="+pageSize+"&organizeNo="+organizeNo;

        esb2EsignQuerySealsAction.queryEsignSealTemplate(querySealsUrl, organizeNo);

    }

}
