/*
 * Builds the JSON body for sending a template-based interactive message to one receiver, then
 * prints it. Template parameters from a map are copied into template_variable unless their key is
 * one of the reserved names in defaultList. The template payload is then serialized to a string
 * and stored as content, and a random uuid is attached.
 */
package com.zalmevel.seconddev.chapanda.test;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class test55 {

    public static void main(String[] args) {

        String template_id = "AAqzqvWng9VIK";
        String template_version_name = "1.0.2";
        String openId = "ou_example_open_id";

        // Reserved keys describe the request itself and are not passed as template variables. None
        // of the four sample keys match, so all four are copied.
        List<String> defaultList = new ArrayList<>();
        defaultList.add("templateId");
        defaultList.add("templateVersionName");
        defaultList.add("receiveId");

        JSONObject templateVariable = new JSONObject();
        Map<String, Object> paraMap = new HashMap<>();
        paraMap.put("hr_gongsi", "示例公司");
        paraMap.put("hr_zzdate", "2025-07-04");
        paraMap.put("hr_name", "羊多多5");
        paraMap.put("hr_gongsi1", "示例公司");

        Iterator<Map.Entry<String, Object>> iterator = paraMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            // Each value is stringified, so map values must be non-null, or toString throws.
            String value = entry.getValue().toString();

            if (!defaultList.contains(key)) {
                templateVariable.put(key, value);
            }

        }


        JSONObject data_Json = new JSONObject();
        data_Json.put("template_id", template_id);
        data_Json.put("template_version_name", template_version_name);
        data_Json.put("template_variable", templateVariable);


        JSONObject contentJson = new JSONObject();
        contentJson.put("type", "template");
        contentJson.put("data", data_Json);

        JSONObject bodyJson = new JSONObject();
        bodyJson.put("receive_id", openId);
        bodyJson.put("msg_type", "interactive");
        // content holds the template object as an escaped JSON string, not as a nested object.
        bodyJson.put("content", contentJson.toJSONString());

        String uuid = UUID.randomUUID().toString();
        // A fresh random uuid is made on each run, so repeated runs print different bodies.
        bodyJson.put("uuid", uuid);

        System.out.println("bodyJson:{}" + bodyJson.toJSONString());


    }

}
