/*
 * execute first withdraws the development nodes of a request, using node ids and the withdraw call
 * from MultiDeveloperChangeAction. After that it updates the matching uf_MultiDeveloper rows with
 * the current date and time and sfygd = 1. The SQL runs through DatabaseUtil against the form
 * service data source. api_status is returned as the string "0" or "1".
 */
package com.zalmevel.seconddev.jrkcustom.problem.action;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.jrkcustom.util.DatabaseUtil;
import com.zalmevel.seconddev.cm.util.JrkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 撤回开发节点，并将 uf_MultiDeveloper 的 sfygd 标记为是，记录归档日期和时间
 */
@Service("jrkCustom_developerEndAction")
public class MultiDeveloperEndAction implements EsbRpcRemoteInterface {

    @Autowired
    private DatabaseUtil databaseUtil;
    @Autowired
    private MultiDeveloperChangeAction multiDeveloperChangeAction;
    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        logger.error("========MultiDeveloperEndAction begin=======");
        Map<String, Object> apidatas = new HashMap<>();
        apidatas.put("api_status", "0");
        long requestId = JrkUtil.getLongValue(params.get("requestId"));
        long userId = JrkUtil.getLongValue(params.get("userId"));
        // The update below runs only if getDevNodeIds and doWithdraw return without throwing,
        // since no exception is caught here.
        List<Long> nodeIdList = multiDeveloperChangeAction.getDevNodeIds(true, params);
        multiDeveloperChangeAction.doWithdraw(requestId, nodeIdList, userId, params);

        String currentDate = MultiDeveloperChangeAction.getCurrentDateString();
        String currentTime = MultiDeveloperChangeAction.getOnlyCurrentTimeString();
        //更新EB开发子流程状态  sfygd 是否 由否改为是
        String updateSql = "update uf_MultiDeveloper set lcgdrq = '" + currentDate + "',lcgdsj = '" + currentTime + "',sfygd = 1 where reqid = " + requestId + " ";
        logger.error("更新EB uf_MultiDeveloper_dt1 sql:{}", updateSql);
        // The statement runs against the data source named weaver-ebuilder-form-service, and its
        // result is only logged.
        Map<String, Object> resultMap = databaseUtil.executeSql(databaseUtil.getExecuteSqlEntity(updateSql, "weaver-ebuilder-form-service"));
        logger.error("更新EB uf_MultiDeveloper_dt1 结果:{}", JSONObject.toJSONString(resultMap));

        // Set to "1" once executeSql returns, whatever its result map contains.
        apidatas.put("api_status", "1");
        return apidatas;
    }
}
