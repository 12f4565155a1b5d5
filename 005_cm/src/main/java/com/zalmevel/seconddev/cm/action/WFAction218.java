/*
 * Sets a concurrency flag on a request's main form row when its detail table holds a row for the
 * given dsfryjmc. It looks in mxtb_90_dt_0 for that requestId and dsfryjmc and, if any row exists,
 * sets concurrentFlag to '1' in formtable_main_bill_90. Each statement is built as text,
 * Base64-encoded into an ExecuteSqlEntity and run through DataSetService under the caller's
 * lcgroupId with SourceType.LOGIC. An exception returns a message with the class name and error
 * text; otherwise the message is SUCCESS.
 */
package com.zalmevel.seconddev.cm.action;

import cn.hutool.core.codec.Base64;

import com.alibaba.fastjson.JSON;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("esbRpcRemoteImpl_WFAction218")
public class WFAction218 implements EsbRpcRemoteInterface {
    @Autowired
    private DataSetService dataSetService;
    private Logger log = LoggerFactory.getLogger(getClass());

    /**
     * getExecuteSqlEntity stores the SQL in this Base64 form rather than as plain text.
     */
    public static String base64(String sql) {
        return Base64.encode(sql);
    }
    /**
     * Turns a numeric parameter into SQL text by trimming, parsing as long and printing back, so "
     * 0042 " becomes "42" and null becomes the literal null; non-numeric text throws
     * NumberFormatException, which execute reports as an error message.
     */
    private static String sqlNumber(String value) {
        return value == null ? "null" : String.valueOf(Long.parseLong(value.trim()));
    }
    public static ExecuteSqlEntity getExecuteSqlEntity(String sql, String groupId, SourceType sourceType) {
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(base64(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(sourceType);
        return executeSqlEntity;
    }

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info(this.getClass().getName() + "接受的参数信息 => {}", JSON.toJSONString(params));
        HashMap<String , Object> res = new HashMap<>();
        try {
            String lcgroupId = (String) params.get("lcgroupId");
            String requestid = (String) params.get("requestId");
            String dsfryjmc = (String) params.get("dsfryjmc");
            String maintable = "formtable_main_bill_90";
            boolean  hasYongZhong = false;
            int dsfryjmc_yongZhong = 50;
            String sql = " SELECT  1  FROM    mxtb_90_dt_0  WHERE   requestid = " + sqlNumber(requestid) +"          AND dsfryjmc = "+sqlNumber(dsfryjmc)+" ";
            Map<String, Object> datas = dataSetService.executeSql(getExecuteSqlEntity(sql, lcgroupId, SourceType.LOGIC));
            // code and count are unboxed as int; the flag is set only for code 200 with at least
            // one row, and a missing key throws into the catch below.
            if((int)datas.get("code") == 200 && (int)datas.get("count") > 0){
                hasYongZhong = true;
            }
            if(hasYongZhong){
                int hasYongZhongFlag = 1;
                String updateSql = "update "+maintable+" set concurrentFlag = ?  where requestid = ? ";
                // The flag goes in as the string '1', and requestid again passes through
                // sqlNumber.
                updateSql = "update  "+maintable+"   set concurrentFlag = '"+hasYongZhongFlag+"' where requestid = " + sqlNumber(requestid);
                // The update's result map is not checked, so SUCCESS follows regardless.
                dataSetService.executeSql(getExecuteSqlEntity(updateSql, lcgroupId, SourceType.LOGIC));
            }
        } catch (Exception e) {
            log.info(this.getClass().getName() + "WFAction218 异常" + e.getMessage());
            res.put("message", this.getClass().getName() + "WFAction218 异常" + e.getMessage());
            return res;
        }
        res.put("message","SUCCESS");
        return res;
    }

}
