/*
 * Generates a document from an e-sign template and returns its file key and preview address as a
 * named ESB serverless action. execute passes the template id and the whole parameter map to
 * Esb2EsignBuildTemplatDoceUtil to create the file, then uses the same helper to get a preview URL
 * for the returned file key. Each remote call must report HTTP 200 and data code 0, or the action
 * fails with code 500. form_data_id is passed back unchanged in the result.
 */
package com.zalmevel.seconddev.chapanda.esign.esb;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.esign.entity.OkHttpDto;
import com.zalmevel.seconddev.chapanda.esign.util.Esb2EsignBuildTemplatDoceUtil;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service("Esb2EsignQueryPreviewUrlAction")
public class Esb2EsignQueryPreviewUrlAction implements EsbServerlessRpcRemoteInterface {

    @Autowired
    Esb2EsignBuildTemplatDoceUtil esb2EsignBuildTemplatDoceUtil;

    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {

        // Logs every incoming parameter, because all of them are forwarded to the template call
        // below.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            log.error("Key:{},Value:{}",entry.getKey(),entry.getValue());
        }

        String preViewUrl = "";
        String fileKey = "";
        //模板编号
        String templateId = String.valueOf(params.get("templateId"));
        //表单数据id
        String form_data_id = String.valueOf(params.get("form_data_id"));


        // With a blank template id both remote calls are skipped, and the action still succeeds
        // with an empty filekey and previewurl.
        if(StringUtils.isNotBlank(templateId)){
            //调用模板生产文件接口
            OkHttpDto templateOkHttpDto = esb2EsignBuildTemplatDoceUtil.queryTemplateFileKey(templateId, params);
            if(templateOkHttpDto.getResponseCode() != 200){
                return WeaResult.fail(500, "调用模板生产文件接口址异常,"+templateOkHttpDto.getDataMsg());
            }else if(templateOkHttpDto.getDataCode() != 0){
                return WeaResult.fail(500, "模板生成文件异常,"+templateOkHttpDto.getDataMsg());
            }

            JSONObject dataJson = templateOkHttpDto.getDataJson();
            if(dataJson.containsKey("fileKey")){
                fileKey = dataJson.getString("fileKey");
            }

            log.error("fileKey:{}",fileKey);

            // If the template response gives no file key, the preview lookup is skipped and the
            // result carries an empty previewurl instead of failing.
            if(StringUtils.isNotBlank(fileKey)){
                OkHttpDto preOkHttpDto = esb2EsignBuildTemplatDoceUtil.queryPreviewUrl(fileKey);
                if(preOkHttpDto.getResponseCode() != 200){
                    return WeaResult.fail(500, "文件预览地址接口异常,"+preOkHttpDto.getDataMsg());
                }else if(preOkHttpDto.getDataCode() != 0){
                    return WeaResult.fail(500, "获取预览地址异常,"+preOkHttpDto.getDataMsg());
                }else{
                    JSONObject preJson = preOkHttpDto.getDataJson();
                    log.error("preJson:{}",preJson.toJSONString());
                    if(preJson.containsKey("preViewUrl")){
                        preViewUrl = preJson.getString("preViewUrl");
                    }
                }

            }
        }

        // The result keys are lower case (filekey, previewurl), unlike the preViewUrl key read
        // from the response.
        Map<String, Object> actionMap = new HashMap<>();
        actionMap.put("code", 200);
        actionMap.put("filekey", fileKey);
        actionMap.put("previewurl", preViewUrl);
        actionMap.put("form_data_id", form_data_id);

        return WeaResult.success(actionMap);
    }

}
