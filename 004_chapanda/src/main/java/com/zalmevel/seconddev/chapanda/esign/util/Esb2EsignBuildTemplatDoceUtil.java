package com.zalmevel.seconddev.chapanda.esign.util;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.chapanda.esign.constant.Constants;
import com.zalmevel.seconddev.chapanda.esign.entity.OkHttpDto;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean that fills a template of the e-sign service with form values into a new file, and
 * gets that file's preview address.
 */
@Component
public class Esb2EsignBuildTemplatDoceUtil {

    @Autowired
    private Esb2EsignCreateUserUtil esb2EsignCreateUserUtil;

    @Autowired
    private Esb2EsignPreviewUrlUtil esb2EsignPreviewUrlUtil;

    /**
     * 模板生成文件
     * @param params the form values, by field name
     * @return data holds the new file's fileKey
     */
    public OkHttpDto queryTemplateFileKey(String templateId, Map<String, Object> params){
        JSONObject bodyJson = new JSONObject();
        bodyJson.put("templateId", templateId);
        // All values go as one map. Its keys must be field names of the template.
        bodyJson.put("simpleFormFields", params);
        return esb2EsignCreateUserUtil.doHttpPost(Constants.templateDocUrl, bodyJson.toJSONString());
    }

    /**
     * 获取文件预览地址
     */
    public OkHttpDto queryPreviewUrl(String fileKey){
        // fileKey is the one answered by queryTemplateFileKey.
        return esb2EsignPreviewUrlUtil.queryPreviewUrl(fileKey);
    }
}
