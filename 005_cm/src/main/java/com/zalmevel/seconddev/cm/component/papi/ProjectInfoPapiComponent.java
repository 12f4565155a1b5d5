/*
 * Answers project-information queries chosen by the operation parameter once CMCheckUtil.checkCode
 * accepts the code. It can list projects through AutoSynchE10PrjListToDataSystem.exportE10Data or
 * resolve a database name by id. It can also list entries from the config form together with their
 * database names, or map SQL script names to their creators' names through HrmCommonRpcUtil.
 * Unknown operations and rejected codes give a status 500 map.
 */
package com.zalmevel.seconddev.cm.component.papi;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.schedule.AutoSynchE10PrjListToDataSystem;
import com.zalmevel.seconddev.cm.util.CMCheckUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProjectInfoPapiComponent {

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;

    @Autowired
    private AutoSynchE10PrjListToDataSystem autoSynchE10PrjListToDataSystem;

    private final Logger logger = LoggerFactory.getLogger(ProjectInfoPapiComponent.class);

    /**
     * Dispatches on operation. Each branch except listProject fills resultJson, which is returned
     * through WeaResult.success.
     */
    public WeaResult execute(Map<String, Object> params) {
        // Logs the incoming parameter map, without the code value.
        Map<String, Object> logParams = new HashMap<String, Object>(params);
        logParams.remove("code");
        logger.info("cmparams:{}", JSON.toJSONString(logParams));
        String code = Util.null2String(params.get("code"));
        String operation = Util.null2String(params.get("operation"));
        Map<String, Object> resultJson = new HashMap<String, Object>();
        if(CMCheckUtil.checkCode(code)){
            if("listProject".equals(operation)){
                String projectName = Util.null2String(params.get("projectName"));
                // Returns the exported rows directly, so the response has no status field.
                List<Map<String, Object>> mapList = autoSynchE10PrjListToDataSystem.exportE10Data(projectName, false);
                return WeaResult.success(mapList);
            }else if("getE10DbName".equals(operation)){
                String dbId = Util.null2String(params.get("dbId"));
                String querySql = "select id,yysjkmc from uf_yysjkmc where id = ? ";
                Object[] queryParams = {dbId};
                // Stays empty when no uf_yysjkmc row has this id, and status is still "200".
                String dbName = "";
                Map<String, Object> map = cmDataQueryUtil.ebQueryOne(querySql, queryParams);
                if(map != null){
                    dbName = Util.null2String(map.get("yysjkmc"));
                }
                resultJson.put("status", "200");
                resultJson.put("dbName", dbName);
            }else if("listCommonConfigTable".equals(operation)){
                // Selects the form rows whose sftg is 0. The request id comes from wfc_form_data
                // by data id, and the type label comes from field_option rows of one fixed field
                // keyed by the lx value.
                String querySql = " select " +
                        "   t2.requestId, " +
                        "   t1.bm, " +
                        "   t1.lx, " +
                        "   t3.name selectname, " +
                        "   t1.km " +
                        " from " +
                        "   formtable_main_4792 t1 " +
                        "    left join wfc_form_data t2 on t2.dataid = t1.id " +
                        "   left join field_option t3 on t3.field_id = 100003720000109687 " +
                        "   and t3.VALUE_KEY = t1.lx " +
                        "  where " +
                        "   t1.sftg = 0 ";
                String requestId = "";
                String tableName = "";
                String dbName = "";
                String type = "";
                String typeName = "";

                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                List<Map<String, Object>> mapList = cmDataQueryUtil.workflowQueryList(querySql);
                // With no matching rows, data is an empty list.
                if(CollectionUtils.isNotEmpty(mapList)){
                    String queryDbNameSQL = "SELECT yysjkmc FROM uf_yysjkmc WHERE ID = ? ";
                    for (Map<String, Object> map : mapList) {
                        requestId = Util.null2String(map.get("requestId"));
                        tableName = Util.null2String(map.get("bm"));
                        type = Util.null2String(map.get("lx"));
                        typeName = Util.null2String(map.get("selectname"));
                        String km = Util.null2String(map.get("km"));
                        Object[] queryParams = {km};
                        // Reset for each row, so a missing database name row does not reuse the
                        // previous row's name.
                        dbName = "";
                        Map<String, Object> map2 = cmDataQueryUtil.ebQueryOne(queryDbNameSQL, queryParams);
                        if(map2 != null){
                            dbName = Util.null2String(map2.get("yysjkmc"));
                        }
                        Map<String, String> map1 = new HashMap<String, String>();
                        map1.put("requestId", requestId);
                        map1.put("tableName", tableName);
                        map1.put("dbName", dbName);
                        map1.put("type", type);
                        map1.put("typeName", typeName);
                        list.add(map1);
                    }
                }

                resultJson.put("status", "200");
                resultJson.put("data", list);
            }else if("getSqlOwner".equals(operation)){
                String scriptnames = Util.null2String(params.get("scriptnames"));
                List<Map<String, Object>> jsonArray = new ArrayList<Map<String, Object>>();

                String  querySql = " select " +
                                   "   t1.filename, " +
                                   "   t1.creater " +
                                   " from " +
                                   "   uF_TODO_TOOL_E10Sql_Record  t1 " +
                                   " where t1.filename = ? ";
                // Script names are split on commas, and each name is looked up separately.
                for (String scriptname : scriptnames.split(",")) {
                    // replace removes every ".sql" occurrence, for example "init.sql" becomes
                    // "init", and the result is matched against filename.
                    String noSuffixScriptname = scriptname.replace(".sql", "");
                    Object[] queryParams = {noSuffixScriptname};
                    Map<String, Object> map = cmDataQueryUtil.ebQueryOne(querySql, queryParams);
                    // Script names without a record are left out of the result.
                    if(map != null){
                        String creatorId = Util.null2String(map.get("creater"));
                        // Long.valueOf throws NumberFormatException when creater is not numeric,
                        // which ends the whole request.
                        SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(Long.valueOf(creatorId));
                        String lastName = simpleEmployee.getName();
                        logger.info("lastName:{}", lastName  );
                        Map<String, Object> jsonObject = new HashMap<String, Object>();
                        jsonObject.put("creatorId", creatorId);
                        jsonObject.put("lastName", lastName);
                        // Stores the original script name including its suffix.
                        jsonObject.put("scriptname", scriptname);
                        jsonArray.add(jsonObject);
                    }
                }
                // This branch returns data without a status key.
                resultJson.put("data", jsonArray);
            }else{
                resultJson.put("status", "500");
                resultJson.put("msg", "不支持的操作类型！");
            }
        }else{
            resultJson.put("status", "500");
            resultJson.put("msg", "code didn't match!");
        }
        return WeaResult.success(resultJson);
    }


}
