/*
 * Runs as an ESB job that collects Beisen performance data. With a non-blank token, it first
 * gathers every performance activity for the given year and period across all pages. Then, for
 * each activity id, it gathers that activity's assessment items page by page, and last it collects
 * the assessment results per activity. The activity list feeds both later steps, so it must be
 * fetched first. The success map carries the activities and the results; without a token both
 * arrays are empty.
 */
package com.zalmevel.seconddev.chapanda.beisen.esb;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.beisen.util.Performance2BeiSenUtil;
import com.zalmevel.seconddev.chapanda.beisen.util.Token2BeiSenUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *查询 绩效 绩效参评人、绩效结果 Cronjob
 */
@Service("Esb2BeisenPerformanceCronJob")
public class Esb2BeisenPerformanceCronJob implements EsbServerlessRpcRemoteInterface {

    private final static Logger log = LoggerFactory.getLogger(Esb2BeisenPerformanceCronJob.class);

    @Autowired
    Token2BeiSenUtil token2BeiSenUtil;

    @Autowired
    Performance2BeiSenUtil performance2BeiSenUtil;

    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        log.error("Esb2BeisenPerformanceCronJob start");

        // Page and capacity must hold integer text, because the paging code parses them with
        // Integer.valueOf.
        String page = String.valueOf(params.get("page"));
        String capacity = String.valueOf(params.get("capacity"));
        String year = String.valueOf(params.get("year"));
        String period = String.valueOf(params.get("period"));


        // 获取北森token
        String token = token2BeiSenUtil.getToken();
        log.error("token obtained:{}", StringUtils.isNotBlank(token));
        JSONArray assessmentArray = new JSONArray();
        JSONArray activityManagerArray = new JSONArray();
        // All three Beisen queries need the token, so none of them runs without it.
        if (StringUtils.isNotBlank(token)) {
            //查询绩效参与人、测评实例、评测实例详情
            activityManagerArray = queryActivityManager(token,page,capacity,year,period);
            log.error("activityManagerArray:{}", activityManagerArray.toJSONString());

            //解析一下绩效实例，然后按照实例id查询项，查询评测实例详情
            queryAssessmentItem(activityManagerArray,token,page,capacity);
            //查询绩效结果
            assessmentArray = queryAssessment(activityManagerArray,token);
            }

        // 返回
        Map<String, Object> actionMap = new HashMap<>();
        actionMap.put("code", 200);
        actionMap.put("msg", "Esb2BeisenPerformanceCronJob");
        actionMap.put("assessmentArray", assessmentArray);
        actionMap.put("activityManagerArray", activityManagerArray);
        return WeaResult.success(actionMap);
    }

    /**
     * 查询 绩效参与人、测评实例、测评实例详情
     */
    public  JSONArray queryActivityManager(String token,String page,String capacity ,String year ,String period){
        // Only a body whose code field is the text "200" is read. The total comes from
        // data.paging.total and the first page of activities from data.items; any other answer
        // leaves the total at 0 and the list empty.
        int activityTotal = 0;
        JSONArray activityManagerArray = new JSONArray();
        JSONArray performanceArray = new JSONArray();

        String bodyData = performance2BeiSenUtil.getActivityManagerCount(token,page, capacity,year,period);
        if(StringUtils.isNotBlank(bodyData)){
            JSONObject bodyJson = JSONObject.parseObject(bodyData);
            if(bodyJson.containsKey("code")){
                String code = bodyJson.getString("code");
                if("200".equals(code)){
                    JSONObject dataObject = bodyJson.getJSONObject("data");
                    if(dataObject.containsKey("paging")){
                        JSONObject pagingJson = dataObject.getJSONObject("paging");
                        activityTotal = pagingJson.getInteger("total");
                    }
                    if(dataObject.containsKey("items")){
                        performanceArray = dataObject.getJSONArray("items");
                    }
                }
            }
        }

        // When the total fits in one page of size capacity, the first page is the whole result;
        // for example, a total of 80 with capacity 100 needs no further calls.
        if(activityTotal <= Integer.valueOf(capacity)){
            activityManagerArray =  performanceArray;
        }else {
            // 先缓存第一页的数据
            activityManagerArray.addAll(performanceArray);
            // 循环查询后续页
            int pageCount = (int) Math.ceil(activityTotal / Double.valueOf(capacity));
            int firstPage = Integer.valueOf(page);
            // The loop starts after the requested page because the first page is already cached above.
            for (int i = firstPage + 1; i < firstPage + pageCount; i++) {
                JSONArray itemArray = performance2BeiSenUtil.queryActivityManager(token,String.valueOf(i), capacity,year,period);
                activityManagerArray.addAll(itemArray);
            }
        }

        return activityManagerArray;
    }

    /**
     * 查询 测评实例详情
     * @param activityManagerArray 绩效实例数据
     */
    public void queryAssessmentItem(JSONArray activityManagerArray,String token ,String page,String capacity){
        // Each activity is handled on its own. Its id is used to request the count and first page
        // of its assessment items, with the same code and paging checks as for activities.
        for (int i = 0; i < activityManagerArray.size(); i++) {
            // The total and arrays are reset for each activity. A blank id or a failed answer
            // therefore leaves that activity with an empty item list, not the previous activity's
            // items.
            int itemTotal = 0;
            JSONArray itemsArray  = new JSONArray();
            JSONArray assessmentItemArray = new JSONArray();
            String activityManagerId = activityManagerArray.getJSONObject(i).getString("id");
            log.error("activityManagerId:{}",activityManagerId);
            if(StringUtils.isNotBlank(activityManagerId)){
                String bodyData = performance2BeiSenUtil.getAssessmentItemCount(token,page, capacity,activityManagerId);
                log.error("bodyData:{}",bodyData);
                if(StringUtils.isNotBlank(bodyData)){
                    JSONObject bodyJson = JSONObject.parseObject(bodyData);
                    if(bodyJson.containsKey("code")){
                        String code = bodyJson.getString("code");
                        if("200".equals(code)){
                            JSONObject dataObject = bodyJson.getJSONObject("data");
                            if(dataObject.containsKey("paging")){
                                JSONObject pagingJson = dataObject.getJSONObject("paging");
                                itemTotal = pagingJson.getInteger("total");
                            }
                            if(dataObject.containsKey("items")){
                                itemsArray = dataObject.getJSONArray("items");
                            }
                        }
                    }
                }
            }
            log.error("itemTotal:{}",itemTotal);
            // Same page rule as for activities: a single page is used as is, otherwise the pages
            // after the requested one are added to it.
            if(itemTotal <= Integer.valueOf(capacity)){
                assessmentItemArray =  itemsArray;
            }else {
                // 先缓存第一页的数据
                assessmentItemArray.addAll(itemsArray);
                // 循环查询后续页
                int pageCount = (int) Math.ceil(itemTotal / Double.valueOf(capacity));
                int firstPage = Integer.valueOf(page);
                for (int k = firstPage + 1; k < firstPage + pageCount; k++) {
                    log.error("K:{}",k);
                    JSONArray itemArray = performance2BeiSenUtil.queryAssessmentItem(token,String.valueOf(k), capacity,activityManagerId);
                    log.error("itemArray:{}",itemArray.size());
                    assessmentItemArray.addAll(itemArray);
                }
            }
            log.error("JSONArray:{}",JSONArray.toJSONString(assessmentItemArray));

        }
    }

    /**
     * 查询 绩效结果
     */
    public JSONArray queryAssessment(JSONArray activityManagerArray,String token){
        // Results from every activity with a non-blank id are appended, in activity order, into
        // one flat array; activities with a blank id add nothing.
        JSONArray assessmentArray = new JSONArray();
        for (int i = 0; i < activityManagerArray.size(); i++) {
            String activityManagerId = activityManagerArray.getJSONObject(i).getString("id");
            log.error("activityManagerId:{}",activityManagerId);
            if(StringUtils.isNotBlank(activityManagerId)){
                JSONArray itemsArray = performance2BeiSenUtil.queryAssessment(token,activityManagerId);
                assessmentArray.addAll(itemsArray);
            }
        }
        return assessmentArray;
    }
}
