/*
 * ESB RPC endpoint, registered as a Spring bean, that logs the parameters it receives and answers
 * with the message SUCCESS. It also offers static helpers that wrap SQL text into an
 * ExecuteSqlEntity for the data-set service, with the statement Base64-encoded.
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

@Service("esbRpcRemoteImpl_assignE10PackgerAciton")
public class AssignE10PackgerAciton implements EsbRpcRemoteInterface {
    @Autowired
    private DataSetService dataSetService;
    private static final Logger log = LoggerFactory.getLogger(AssignE10PackgerAciton.class);

    /**
     * Encodes the SQL text with hutool's Base64; getExecuteSqlEntity relies on it, so the entity
     * carries the statement encoded rather than as plain text.
     */
    public static String base64(String sql) {
        return Base64.encode(sql);
    }

    /**
     * The SQL is stored encoded, while the group id and source type are passed through unchanged.
     */
    public static ExecuteSqlEntity getExecuteSqlEntity(String sql, String groupId, SourceType sourceType) {
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(base64(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(sourceType);
        return executeSqlEntity;
    }

    /**
     * The parameters are only serialized to JSON for the log; the result map holds nothing but the
     * message key.
     */
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("接受的参数信息 => {}", JSON.toJSONString(params));

        HashMap<String, Object> res = new HashMap<>();

        res.put("message", "SUCCESS");
        return res;
    }
}
