package com.zalmevel.seconddev.chapanda.esign.entity;

import com.alibaba.fastjson.JSONObject;

import lombok.Data;

/**
 * One answer of an outside service: the HTTP status and body, and the code, message and data
 * read from the body.
 */
@Data
public class OkHttpDto {
    int responseCode;
    String responseBody;
    /**
     * Only a dataCode of 0 makes doHttpPost read the answer's data into dataJson.
     */
    int dataCode;
    String dataMsg;
    JSONObject dataJson;
}
