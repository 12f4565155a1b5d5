/*
 * Pulls a signed e-sign document into the local file store and returns its local and e-sign
 * identifiers with a preview address, registered as its own ESB serverless action. The steps match
 * Esb2EsignFileUploadAction: the inputs are validated, download data is fetched for the sign flow,
 * the file is uploaded into the given folder, and a preview URL is fetched by file key. The one
 * difference in the shown code is a fixed two-second pause before the first remote call. Every
 * remote step must report HTTP 200 and data code 0 before the next one runs, and any failure
 * returns code 500 with a message.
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
@Service("Esb2EsignFileUploadForOrganizeAction")
public class Esb2EsignFileUploadForOrganizeAction implements EsbServerlessRpcRemoteInterface {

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

        // The folder id is parsed here; a non-numeric or out-of-range value, and also "0", yields
        // 0 and stops the call before any remote request or wait.
        Long longSignFlowId = this.convertStringToLong(folderid);
        if(longSignFlowId == 0L){
            return WeaResult.fail(500, "入参附件目录转换失败");
        }

        String downloadDocUrl = "";
        String docName = "";
        String docFileKey = "";
        String signDocId = "";

        // 延迟 2000 毫秒（2 秒）
        try {
            // Blocks the calling thread for 2000 ms before the first query, so each successful
            // call takes at least two seconds; the pause runs only after the inputs pass
            // validation.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            // An interrupt is rethrown unchecked, so an interrupted call fails instead of going on
            // to query the download data early.
            throw new RuntimeException(e);
        }

        OkHttpDto okHttpDto = esb2EsignDownlUrlUtil.queryDownlUrl(signFlowId);
        // The outer branch checks the HTTP status and the inner branch checks the service's data
        // code, and each has its own failure message with the service message appended.
        if(okHttpDto.getResponseCode() == 200){
            if(okHttpDto.getDataCode() == 0){
                JSONObject dataJson = okHttpDto.getDataJson();

                log.error("dataJson:{}",dataJson.toJSONString());
                // Fields missing from the response stay empty; the response's docId becomes
                // signDocId, which keeps it apart from the local docId returned by the upload.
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
                if(StringUtils.isBlank(downloadDocUrl)){
                    return WeaResult.fail(500, "获取文件下载地址失败");
                }

                Long docId = 0L;
                Long fileid = 0L;

                if(StringUtils.isNotBlank(downloadDocUrl)){
                    // The upload uses the caller's file name and the parsed folder id, and the
                    // returned object supplies the local document id and file id.
                    FileObj fileObj = esb2EsignFileUploadUtil.uploadFile(downloadDocUrl, fileName, longSignFlowId);
                    log.error("fileObj:{}",fileObj.toString());
                    docId = fileObj.getDocId();
                    fileid = fileObj.getId();
                }

                log.error("docId:{}", docId);
                log.error("fileid:{}",fileid);

                // Only a positive file id counts as a created file; otherwise the call stops
                // before the preview service is called.
                if(fileid<=0){
                    return WeaResult.fail(500, "创建文档失败");
                }

                // A missing file key fails the call even though the file is already stored
                // locally, because the preview is looked up by that key.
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
                        // A preview response without preViewUrl still succeeds, with an empty
                        // preview address in the result.
                        if(preJson.containsKey("preViewUrl")){
                            preViewUrl = preJson.getString("preViewUrl");
                        }
                    }
                }
                log.error("preViewUrl:{}",preViewUrl);

                // On success code is 200, and local ids, e-sign ids, the download address and the
                // preview address are returned together.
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
     * Returns 0 for any text Long.parseLong rejects, for example "12a" or a number beyond the long
     * range, and the caller treats 0 as failure.
     */
    public long convertStringToLong(String str) {
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            return 0L; // 如果字符串不能转换为Long类型，返回0
        }
    }


}
