/*
 * Queries a task center through ESB flows. Each public query puts its inputs into a string map and
 * calls triggerEsbAction with a fixed flow id. triggerEsbAction nests the map under "mainTable",
 * fires the flow for the tenant through ESBActionTrigger, and returns the response's custom data
 * on success or null otherwise. Callers then read their results from the "mainTable" object inside
 * that data. Only getUncloseTaskIds and getVersionUpgradeTasks check for missing data, and both
 * return an empty list when it is missing.
 */
package com.zalmevel.seconddev.cm.biz;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.esb.api.entity.EsbResponseEntity;
import com.zalmevel.esb.api.entity.EventParams;
import com.zalmevel.esb.base.entity.component.output.ActionData;
import com.zalmevel.esb.base.entity.component.output.ResponseData;
import com.zalmevel.esb.base.enums.ResultCode;
import com.zalmevel.seconddev.cm.component.ESBActionTrigger;
import com.zalmevel.seconddev.cm.util.StringUtils;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.seconddev.cm.vo.task.UncloseTaskVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

/**
 * 任务中心查询
 */
@Component
public class TaskQueryBiz {

    @Autowired
    private ESBActionTrigger esbActionTrigger;

    private final Logger logger = LoggerFactory.getLogger(TaskQueryBiz.class);

    /**
     * Sends the id as "taskId" and converts mainTable.tailnum with Util.getLongValue. The cast
     * requires tailnum to arrive as a JSON string.
     */
    public Long getE10TaskNumBySnowflakeId(String tenantKey, Long snowflakeId) {
        long esbFlowId = 1669991129476685825L;

        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("taskId", snowflakeId + "");

        JSONObject customData = triggerEsbAction(tenantKey, esbFlowId, dataMap);

        JSONObject jsonObject = customData.getJSONObject("mainTable");
        Long tailnum = Util.getLongValue((String) jsonObject.get("tailnum"));

        return tailnum;
    }

    /**
     * Copies each element of mainTable.tasks key by key into a new HashMap, keeping the array
     * order.
     */
    public List<Map<String, Object>> getSubTasks(String tenantKey, String tailnum) {
        List<Map<String, Object>> list = new ArrayList<>();
        long esbFlowId = 1686689205167759361L;

        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("tailnum", tailnum);

        JSONObject customData = triggerEsbAction(tenantKey, esbFlowId, dataMap);

        JSONObject jsonObject = customData.getJSONObject("mainTable");
        JSONArray taskArray = jsonObject.getJSONArray("tasks");

        for (int i = 0; i < taskArray.size(); i++) {
            JSONObject tempObj = taskArray.getJSONObject(i);
            Map<String, Object> taskMap = new HashMap<>();
            for (String key : tempObj.keySet()) {
                Object value = tempObj.get(key);
                taskMap.put(key, value);
            }
            list.add(taskMap);
        }


        return list;
    }

    /**
     * The ids are sent as a single "taskIds" string, in whatever format the caller builds. Each
     * returned entry maps its id to its tailnum, and a duplicate id keeps the last tailnum seen.
     */
    public Map<String, String> getTailNumsBySnowflakeIds(String tenantKey, String snowflakeIds) {
        long esbFlowId = 1679072543459405825L;

        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("taskIds", snowflakeIds);

        JSONObject customData = triggerEsbAction(tenantKey, esbFlowId, dataMap);

        JSONObject jsonObject = customData.getJSONObject("mainTable");
        JSONArray taskArray = jsonObject.getJSONArray("tailnums");

        Map<String, String> tailMap = new HashMap<>();
        for (int i = 0; i < taskArray.size(); i++) {
            JSONObject jsonObject1 = taskArray.getJSONObject(i);
            String snowflakeId = jsonObject1.getString("id");
            String tailnum = jsonObject1.getString("tailnum");
            tailMap.put(snowflakeId, tailnum);
        }

        return tailMap;
    }

    /**
     * Reads each element of the mainTable.taskId array as a string and keeps the array order. The
     * request and the array are logged at error level.
     */
    public List<String> getSnowflakeIdByQcs(String tenantKey, String qcNum) {
        long esbFlowId = 1660955017557549057L;

        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("qc", qcNum);

        logger.error("dataMap:{}", JSON.toJSONString(dataMap));

        JSONObject customData = triggerEsbAction(tenantKey, esbFlowId, dataMap);

        JSONObject jsonObject = customData.getJSONObject("mainTable");
        List<String> list = new ArrayList();

        JSONArray taskArray = jsonObject.getJSONArray("taskId");
        logger.error("taskArray:{}", JSON.toJSONString(taskArray));
        for (int i = 0; i < taskArray.size(); i++) {

            String taskId = taskArray.getString(i);
            list.add(taskId);
        }


        return list;
    }

    /**
     * Takes only the first id. An empty result makes get(0) throw IndexOutOfBoundsException.
     */
    public Long getSnowflakeIdByQc(String tenantKey, Long qcNum) {
        List<String> snowflakeIdByQcs = getSnowflakeIdByQcs(tenantKey, qcNum + "");
        String snowflakeIdStr = snowflakeIdByQcs.get(0);
        long snowflakeId = Util.getLongValue(snowflakeIdStr);
        return snowflakeId;
    }

    /**
     * Returns an empty list when the custom data is null or empty, or when the tasks value is
     * blank.
     */
    public List<UncloseTaskVO> getUncloseTaskIds(String tenantKey, Long customerId) {
        long esbFlowId = 1641706987044433922L;

        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("customerId", customerId + "");

        JSONObject customData = triggerEsbAction(tenantKey, esbFlowId, dataMap);
        List<UncloseTaskVO> uncloseTaskVOList = new ArrayList();

        if (!ObjectUtils.isEmpty(customData)) {
            List<Map<String, Object>> list = new ArrayList<>();
            JSONObject jsonObject = (JSONObject) customData.get("mainTable");
            String tasks = jsonObject.getString("tasks");
            logger.error("tasks:{}", tasks);
            // getString returns the tasks array as JSON text. A blank value means there are no
            // tasks, so the method returns before parsing the array.
            if (StringUtils.isBlank(tasks)) {
                return uncloseTaskVOList;
            }
            JSONArray taskArray = jsonObject.getJSONArray("tasks");
            for (int i = 0; i < taskArray.size(); i++) {
                JSONObject jsonObject1 = taskArray.getJSONObject(i);

                String id = jsonObject1.getString("id");
                String test_userids = jsonObject1.getString("test_userids");
                String tailnum = jsonObject1.getString("tailnum");
                String dev_userids = jsonObject1.getString("dev_userids");
                String status_id = jsonObject1.getString("status_id");
                String statusName = jsonObject1.getString("statusName");
                String rel_customer = jsonObject1.getString("rel_customer");
                String NAME = jsonObject1.getString("NAME");
                String kfxz = jsonObject1.getString("kfxz");
                Map parse = (Map) JSON.parseObject(jsonObject1.toJSONString());
                list.add(parse);

                // NAME maps to title and kfxz maps to devProperty. The other fields are copied
                // under their camel-case names.
                UncloseTaskVO uncloseTaskVO = new UncloseTaskVO();
                uncloseTaskVO.setId(id);
                uncloseTaskVO.setTailnum(tailnum);
                uncloseTaskVO.setDevUserids(dev_userids);
                uncloseTaskVO.setTestUserids(test_userids);
                uncloseTaskVO.setStatusId(status_id);
                uncloseTaskVO.setStatusName(statusName);
                uncloseTaskVO.setRelCustomer(rel_customer);
                uncloseTaskVO.setTitle(NAME);
                uncloseTaskVO.setDevProperty(kfxz);

                uncloseTaskVOList.add(uncloseTaskVO);
            }
        }

        return uncloseTaskVOList;
    }

    /**
     * Null checks on both the data and the tasks array let a missing result yield an empty list.
     * Each task is serialized and parsed again, so every entry is a separate map.
     */
    public List<Map<String, Object>> getVersionUpgradeTasks(String tenantKey, String customerId) {
        long esbFlowId = 1641671315327754242L;

        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("customerId", customerId);

        List<Map<String, Object>> list = new ArrayList<>();
        JSONObject customData = triggerEsbAction(tenantKey, esbFlowId, dataMap);
        if (customData != null) {
            logger.info("{}", customData);
            JSONObject jsonObject = (JSONObject) customData.get("mainTable");
            JSONArray taskArray = jsonObject.getJSONArray("tasks");
            if (taskArray != null) {
                for (int i = 0; i < taskArray.size(); i++) {
                    JSONObject jsonObject1 = taskArray.getJSONObject(i);
                    Map parse = (Map) JSON.parseObject(jsonObject1.toJSONString());
                    list.add(parse);
                }
            }
        }
        return list;
    }

    /**
     * Returns mainTable.num as an int, with 0 passed as the fallback to Util.getIntValue. The cast
     * requires num to be a string.
     */
    public int checkFB025(String tenantKey, Long customerId, String upgradePath) {
        long esbFlowId = 1646066029476962306L;

        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("customerId", customerId + "");
        dataMap.put("upgradePath", upgradePath);

        JSONObject customerData = triggerEsbAction(tenantKey, esbFlowId, dataMap);
        JSONObject jsonObject = customerData.getJSONObject("mainTable");
        int qccount = Util.getIntValue((String) jsonObject.get("num"), 0);

        return qccount;
    }

    /**
     * Returns the raw custom data without unwrapping it, so the result can be null. The caller
     * reads the "mainTable" object itself.
     */
    public JSONObject checkFBMobilePortal(String tenantKey, Long customerId) {
        long esbFlowId = 1646083360521445378L;

        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("customerId", customerId + "");

        return triggerEsbAction(tenantKey, esbFlowId, dataMap);
    }

    /**
     * Like checkFBMobilePortal, this returns the raw custom data for the customer and upgrade
     * path, and the result can be null.
     */
    public JSONObject getCustomDevTimes(String tenantKey, Long customerId, String upgradePath) {
        long esbFlowId = 1646084479024881666L;

        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("customerId", customerId + "");
        dataMap.put("upgradePath", upgradePath);

        return triggerEsbAction(tenantKey, esbFlowId, dataMap);
    }

    /**
     * 触发ESB
     *
     * @param esbFlowId
     * @param dataMap
     */
    public JSONObject triggerEsbAction(String tenantKey, long esbFlowId, Map<String, String> dataMap) {
        // The inputs are nested under "mainTable" in the custom params, the same key callers read
        // their results from.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("mainTable", dataMap);

        EventParams eventParams = new EventParams();
        eventParams.setCustomParams(paramMap);
        eventParams.setEsbFlowId(esbFlowId);

        logger.error("eventParams:{}", JSON.toJSONString(eventParams));

        EsbResponseEntity esbResponseEntity = esbActionTrigger.customTriggerEsbFlow(eventParams, tenantKey);

        List<Map> data = new ArrayList<>();
        int resultCode = esbResponseEntity.getResultCode();

        logger.error("esbResponseEntity:{}", JSON.toJSONString(esbResponseEntity));

        // Only a SUCCESS code yields data, and the custom data must be a JSONObject for the cast
        // to succeed.
        if (resultCode == ResultCode.SUCCESS.getValue()) {
            ActionData actionData = esbResponseEntity.getActionData();
            ResponseData responseData = actionData.getResponseData();
            return (JSONObject) responseData.getCustomData();
        }

        // Any other code is logged and returns null, so callers that read the result directly fail
        // on a failed flow.
        logger.error("{}", JSON.toJSONString(esbResponseEntity));
        return null;
    }


}
