/*
 * Rotates assignment of an environment builder between two employee ids stored in uf_CE_envBuilder
 * and writes the chosen id into a workflow form. execute reads the table's first row, and its
 * "type" value picks column hrm0 or hrm1. It writes that number into res1 of the request's
 * formtable_main_61 row, then flips type so the next call takes the other column. The two static
 * helpers wrap each statement as Base64 SQL in an ExecuteSqlEntity for DataSetService.executeSql.
 */
package com.zalmevel.seconddev.cm.action;

import cn.hutool.core.codec.Base64;

import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.util.ReturnUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("esbRpcRemoteImpl_environmentBuildAssign")
public class EnvironmentBuildAssign implements EsbRpcRemoteInterface {

    @Autowired
    private DataSetService dataSetService;

    /**
     * getExecuteSqlEntity stores the SQL in this encoded form rather than as plain text.
     */
    public static String base64(String sql){
        return Base64.encode(sql);
    }

    public static ExecuteSqlEntity getExecuteSqlEntity(String sql, String groupId, SourceType sourceType){
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(base64(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(sourceType);
        return executeSqlEntity;
    }

    private static final Logger log = LoggerFactory.getLogger(EnvironmentBuildAssign.class);

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Map<String,Object> res = new HashMap<String,Object>();
        String requestid = (String) params.get("requestid");
        String zjbgroupId = (String) params.get("zjbgroupId");
        String lcgroupId = (String) params.get("lcgroupId");
        int envBuilder = 0;
        String sql = "select type,hrm0,hrm1 from uf_CE_envBuilder";
        // 查询当前索引
        Map<String,Object> result = dataSetService.executeSql(getExecuteSqlEntity(sql,zjbgroupId,SourceType.FORM));
        // 如果type为0则去hrm0字段，否则去hrm1字段
        String type = "";
        List<Map<String, Object>> records = ReturnUtil.getRecords(result);
        // With no rows, type stays empty and envBuilder stays 0. So res1 is set to 0, and the flip
        // below writes type "0".
        if(records.size()>0){
            Map<String,Object> rowMap = records.get(0);
            type = (String) rowMap.get("type");
            // Example: type "1" reads column hrm1. A null column becomes the string "null", which
            // parseInt rejects, and nothing in execute catches that exception.
            envBuilder = Integer.parseInt(String.valueOf(rowMap.get("hrm" + type)));
        }
        // 获取相应的hrm后给流程赋值
        String sql1 = "UPDATE formtable_main_61 SET res1 = " + envBuilder + " WHERE requestid = " + Long.parseLong(requestid.trim()) + " ";
        // requestid is trimmed and parsed with Long.parseLong before being placed in the SQL. A
        // missing or non-numeric id throws before any update runs.
        dataSetService.executeSql(getExecuteSqlEntity(sql1,lcgroupId,SourceType.LOGIC));
        // 给自建表传递下一次该使用的索引
        type = type.equals("0") ? "1" : "0";
        // This UPDATE has no WHERE clause, so it sets type on every row, matching the read above
        // that uses only the first row.
        sql1 = "UPDATE uf_CE_envBuilder SET type = " + type;
        dataSetService.executeSql(getExecuteSqlEntity(sql1,zjbgroupId,SourceType.FORM));
        // The reply is always "1" whenever execute returns normally, since errors propagate
        // instead of being reported here.
        res.put("message", "1");
        return res;
    }
}
