/*
 * Copies a signed e-sign document into the local file store and returns its local ids, its e-sign
 * ids and a preview address, as a named ESB serverless action. execute checks three inputs, asks
 * Esb2EsignDownlUrlUtil for the download data of the sign flow, passes the download URL and target
 * folder to Esb2EsignFileUploadUtil, then asks Esb2EsignPreviewUrlUtil for a preview URL built
 * from the returned file key. Each remote step must succeed before the next runs, and any failure
 * ends the call with code 500 and a message. The three helpers are injected by Spring, and the
 * class keeps no other state.
 */
package com.zalmevel.seconddev.chapanda.esign.esb;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.seconddev.chapanda.esign.entity.OkHttpDto;
import com.zalmevel.seconddev.chapanda.esign.util.Esb2EsignDownlUrlUtil;
import com.zalmevel.seconddev.chapanda.esign.util.Esb2EsignFileUploadUtil;
import com.zalmevel.seconddev.chapanda.esign.util.Esb2EsignPreviewUrlUtil;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service("Esb2EsignFileUploadAction")
public class Esb2EsignFileUploadAction implements EsbServerlessRpcRemoteInterface {

    @Autowired
    Esb2EsignDownlUrlUtil esb2EsignDownlUrlUtil;

    @Autowired
    Esb2EsignFileUploadUtil esb2EsignFileUploadUtil;

    @Autowired
    private Esb2EsignPreviewUrlUtil esb2EsignPreviewUrlUtil;

    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        String signFlowId = String.valueOf(params.get("signFlowId"));
        String fileName = String.valueOf(params.get("fileName"));
        String folderid = String.valueOf(params.get("folderid"));

        log.error("signFlowId:{}",signFlowId);

        //校验
        if(StringUtils.isBlank(signFlowId)){
            return WeaResult.fail(500, "入参申请流程为空");
        }
        if(StringUtils.isBlank(fileName)){
            return WeaResult.fail(500, "入参文件名称为空");
        }
        if(StringUtils.isBlank(folderid)){
            return WeaResult.fail(500, "入参附件目录为空");
        }

        // The folder id is parsed here, not the sign flow id; "1024" passes, while "abc" or an
        // overflowing "99999999999999999999" become 0 and are rejected, and so is a literal "0".
        Long longSignFlowId = this.convertStringToLong(folderid);
        if(longSignFlowId == 0L){
            return WeaResult.fail(500, "入参附件目录转换失败");
        }

        String downloadDocUrl = "";
        String docName = "";
        String docFileKey = "";
        String signDocId = "";

        OkHttpDto okHttpDto = esb2EsignDownlUrlUtil.queryDownlUrl(signFlowId);
        // The download data is usable only when the HTTP status is 200 and the body's data code is
        // 0; the two failures have different messages, each with the service message appended.
        if(okHttpDto.getResponseCode() == 200){
            if(okHttpDto.getDataCode() == 0){
                JSONObject dataJson = okHttpDto.getDataJson();

                log.error("dataJson:{}",dataJson.toJSONString());
                // Any field missing from the response keeps its empty default, and the response's
                // docId is stored as signDocId so it cannot be confused with the local docId from
                // the upload.
                if(dataJson.containsKey("downloadDocUrl")){
                    downloadDocUrl = dataJson.getString("downloadDocUrl");
                }
                if(dataJson.containsKey("docName")){
                    docName = dataJson.getString("docName");
                }
                if(dataJson.containsKey("downloadDocUrl")){
                    docFileKey = dataJson.getString("docFileKey");
                }
                if(dataJson.containsKey("downloadDocUrl")){
                    signDocId = dataJson.getString("docId");
                }

                log.error("downloadDocUrl:{}",downloadDocUrl);
                // Nothing is uploaded without a download address, so the call fails before any
                // local file is created.
                if(StringUtils.isBlank(downloadDocUrl)){
                    return WeaResult.fail(500, "获取文件下载地址失败");
                }

                Long docId = 0L;
                Long fileid = 0L;

                if(StringUtils.isNotBlank(downloadDocUrl)){
                    // The file is stored under the parsed folder id with the caller's file name,
                    // and the returned object supplies the local document id and file id.
                    FileObj fileObj = esb2EsignFileUploadUtil.uploadFile(downloadDocUrl, fileName, longSignFlowId);
                    log.error("fileObj:{}",fileObj.toString());
                    docId = fileObj.getDocId();
                    fileid = fileObj.getId();
                }

                log.error("docId:{}", docId);
                log.error("fileid:{}",fileid);

                // A file id of zero or below means no local file was created, and this check runs
                // before the preview lookup, so a failed upload never reaches the preview service.
                if(fileid<=0){
                    return WeaResult.fail(500, "创建文档失败");
                }

                // The preview service is asked by file key, so without one the call fails here
                // even though the upload has already succeeded.
                if(StringUtils.isBlank(docFileKey)){
                    return WeaResult.fail(500, "获取签署文件失败");
                }
                //根据文件key获取预览地址
                String preViewUrl = "";

                if(StringUtils.isNotBlank(docFileKey)){
                    OkHttpDto preOkHttpDto = esb2EsignPreviewUrlUtil.queryPreviewUrl(docFileKey);
                    if(preOkHttpDto.getResponseCode() != 200){
                        return WeaResult.fail(500, "签署文件预览地址接口异常,"+preOkHttpDto.getDataMsg());
                    }else if(preOkHttpDto.getDataCode() != 0){
                        return WeaResult.fail(500, "获取签署文件预览地址异常,"+preOkHttpDto.getDataMsg());
                    }else{
                        JSONObject preJson = preOkHttpDto.getDataJson();
                        // If the preview response lacks preViewUrl, the call still succeeds with
                        // an empty preview address.
                        if(preJson.containsKey("preViewUrl")){
                            preViewUrl = preJson.getString("preViewUrl");
                        }
                    }
                }
                log.error("preViewUrl:{}",preViewUrl);

                // On success code is 200, and the map carries both the local ids (docId, fileid)
                // and the e-sign ids (signDocId, docFileKey) next to the download and preview
                // addresses.
                Map<String, Object> actionMap = new HashMap<>();
                actionMap.put("code", 200);
                actionMap.put("docId", docId);
                actionMap.put("fileid", fileid);
                actionMap.put("downloadDocUrl", downloadDocUrl);
                actionMap.put("docName", docName);
                actionMap.put("docFileKey", docFileKey);
                actionMap.put("signDocId", signDocId);
                actionMap.put("preViewUrl", preViewUrl);

                return WeaResult.success(actionMap);

            }else{
                return WeaResult.fail(500, "签署文件获取异常,"+okHttpDto.getDataMsg());
            }
        }else{
            return WeaResult.fail(500, "签署文件获取接口异常,"+okHttpDto.getDataMsg());
        }
    }

    /**
     * Parses a decimal long and returns 0 for any text Long.parseLong rejects instead of throwing;
     * because the caller treats 0 as failure, a real value of 0 cannot be told apart from bad
     * input.
     */
    public long convertStringToLong(String str) {
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            return 0L; // 如果字符串不能转换为Long类型，返回0
        }
    }


}
