/*
 * Builds a copy of a parameter map with its empty entries removed.
 */
package com.zalmevel.seconddev.cm.biz.uppackage;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 打包参数：提交到打包服务器前去掉没有值的项
 */
@Component
public class PackParamInfoBiz {

    /** 去掉值为 null 或空串的项，其余按原顺序保留 */
    public Map<String, Object> filter(Map<String, Object> docInfo) {
        Map<String, Object> params = new LinkedHashMap<>();
        docInfo.forEach((k, v) -> {
            // The test goes through toString, so any value printing as "" is dropped while " " or
            // 0 are kept; the LinkedHashMap keeps the input order.
            if (v != null && !"".equals(v.toString())) {
                params.put(k, v);
            }
        });
        return params;
    }
}
