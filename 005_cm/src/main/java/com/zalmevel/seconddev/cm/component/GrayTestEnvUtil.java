/*
 * Builds gray-test routing rules for one application environment and posts them to a remote
 * endpoint. pushGrayTestRule is the entry point. It resolves the environment's display name
 * through getApplicationEnv and reads every form row with hjzt = 1 for that environment. For each
 * row it calls getMicroSoftServer for the project and service names and getGrayRule for the rule
 * dimensions. The helpers only read through CmDataQueryUtil and keep no state between calls.
 */
package com.zalmevel.seconddev.cm.component;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.HttpUtil;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GrayTestEnvUtil {

    @Autowired
    CmDataQueryUtil cmDataQueryUtil;

    /**
     * Turns a comma-separated list of rule ids into one map per rule found. The stored columns
     * yhip and yhid are renamed to the keys "ip" and "userId" that the pushed payload uses. A
     * blank input returns an empty list, and an id with no matching row is skipped, so "3,7" with
     * only row 3 present yields a single map. Ids are not trimmed, so " 7" reaches the query as
     * written.
     */
    public List<Map<String,String>> getGrayRule(String ruleIds){
        //灰度规则
        List<Map<String,String>> resultList = new ArrayList<>();
        if (StringUtils.isNotBlank(ruleIds)){
            String[] ruleIdAry = ruleIds.split(",");
            for (String ruleId : ruleIdAry){
                // One query runs per id rather than an IN clause, so results keep the input order,
                // and a repeated id produces a repeated map.
                String querySql = "select * from uf_gray_rule where id = ? ";
                Map<String, Object> map = cmDataQueryUtil.ebQueryOne(querySql,new Object[]{ruleId});
                if (map != null){
                    //租户ID
                    String tenantId = Util.null2String(map.get("tenantId"));
                    //用户ID
                    String yhid = Util.null2String(map.get("yhid"));
                    //用户IP
                    String yhip = Util.null2String(map.get("yhip"));
                    //消费IP
                    String consumerIp = Util.null2String(map.get("consumerIp"));

                    Map<String,String> grayRuleMap = new HashMap<>();
                    grayRuleMap.put("ip",yhip);
                    grayRuleMap.put("userId",yhid);
                    grayRuleMap.put("consumerIp",consumerIp);
                    grayRuleMap.put("tenantId",tenantId);
                    resultList.add(grayRuleMap);
                }
            }
        }
        return resultList;
    }

    /**
     * 获取微服务的项目名称和服务名
     */
    public Map<String,String> getMicroSoftServer(String xmmc){
        // The map stays empty when no row matches, so callers reading projectName or serviceName
        // get null rather than an empty string.
        Map<String,String> microsoftServerMap = new HashMap<>();
        String wfwQuerySql = "select * from uf_wfwlb where id = ? ";
        Map<String, Object> wfwRs = cmDataQueryUtil.ebQueryOne(wfwQuerySql, new Object[]{xmmc});
        if (wfwRs != null){
            //项目名称
            String projectName = Util.null2String(wfwRs.get("wfwmc"));
            //服务名
            String serviceName = Util.null2String(wfwRs.get("fwm"));
            microsoftServerMap.put("projectName" ,projectName);
            microsoftServerMap.put("serviceName",serviceName);
        }
        return microsoftServerMap;
    }

    public String getApplicationEnv(String id){
        // Resolves a select-option value to its display name for one fixed form field, returning
        // an empty string when the value has no option.
        String querySql = "SELECT top 1  t1.* FROM workflow_SelectItem t1 WHERE t1.fieldid = 78306 AND t1.selectvalue = ? ";
        String applicationEnv = "";
        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(querySql, new Object[]{id});
        if (map != null){
            applicationEnv = Util.null2String(map.get("selectname"));
        }
        return applicationEnv;
    }



    /**
     * 推送灰度测试环境规则
     */
    public String pushGrayTestRule(String yyhj) throws Exception {
        String remoteUrl = CmConstants.localpublicurl;
        //应用环境
        String applyEnv = getApplicationEnv(yyhj);
        JSONArray jsonArray = new JSONArray();
        //查询详细信息
        String querySql = "select * from formtable_main_3437 where hjzt = 1 and yyhj = ? ";
        // Each row found here becomes one object in the pushed array.
        List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(querySql, new Object[]{yyhj});
        if (CollectionUtils.isNotEmpty(mapList)){
            for (Map<String, Object> map : mapList){
                //服务器IP
                String serverIP =  Util.null2String(map.get("fwqip"));
                //项目名称
                String xmmc =  Util.null2String(map.get("xmmc"));
                //规则Ids
                String ruleIds =  Util.null2String(map.get("wdz"));
                //tomcat端口
                String tomcatPort =  Util.null2String(map.get("d"));
                //dubbo端口
                String dubboPort = Util.null2String(map.get("dubbodk"));
                //项目名称, 服务名
                Map<String, String> microsoftServerMap = getMicroSoftServer(xmmc);
                String projectName = microsoftServerMap.get("projectName");
                String serviceName = microsoftServerMap.get("serviceName");
                //获取灰度规则
                List<Map<String, String>> rules = getGrayRule(ruleIds);
                // Serialising the rule list and parsing it back turns the plain List of Maps into
                // a fastjson JSONArray, so it nests as an array inside the object.
                String dimensions = JSON.toJSONString(rules);
                JSONArray ruleJsonArr = JSON.parseArray(dimensions);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("projectName",projectName);
                jsonObject.put("serviceName",serviceName);
                jsonObject.put("serverIP",serverIP);
                jsonObject.put("tomcatPort",tomcatPort);
                jsonObject.put("dubboPort",dubboPort);
                jsonObject.put("dimensions",ruleJsonArr);
                jsonObject.put("applyEnv",applyEnv);
                jsonArray.add(jsonObject);
            }
        }
        // The post is sent even when no rows matched, in which case data is the string "[]". The
        // data field carries the array as a JSON string, not as a nested structure.
        Map<String, Object> params = new HashMap<>();
        params.put("operation", "updateGrayTestRule");
        params.put("data", jsonArray.toJSONString());
        //调用微服务系统接口
        return HttpUtil.sendPost(remoteUrl + "/apply/vm/apply.jsp", params);
    }
}
