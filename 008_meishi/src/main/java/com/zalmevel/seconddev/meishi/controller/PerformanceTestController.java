/*
 * REST controller under the ceshi path holding diagnostic endpoints beside one real create call.
 * testWorkflow2 and testWorkflow3 run SQL through DatabaseUtils against form_field and turn the
 * rows into a data_key to id map: the first for main-table fields, the second for a field inside
 * one sub-form. testWorkflow4 returns employees and their department names for the bmfzr values of
 * a form table. createWorkflowV1 repeats the submit controller's flow through
 * PerformanceSubmitService. In each query endpoint, errors are logged and swallowed, so callers
 * still get a success result holding whatever was collected, possibly empty.
 */
package com.zalmevel.seconddev.meishi.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.chapanda.beisen.util.DatabaseUtils;
import com.zalmevel.seconddev.meishi.constant.Constants;
import com.zalmevel.seconddev.meishi.service.PerformanceSubmitService;
import com.zalmevel.seconddev.meishi.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/secondev/lamex/ceshi")
public class PerformanceTestController {
    private final Logger log = LoggerFactory.getLogger(PerformanceTestController.class);


    @Autowired
    public PerformanceSubmitService performanceSubmitService;

    @Autowired
    public CommonUtils CommonUtils;

    /**
     * Each query endpoint sends raw SQL through execute(sourceType, groupId, sql) and then unpacks
     * the rows with getDataSourceList.
     */
    @Autowired
    private DatabaseUtils databaseUtils;

    @GetMapping("/testWorkflow")
    @WeaPermission(publicPermission = true)
    public WeaResult<Object> testWorkflow(HttpServletRequest request) {
        Map<String, Object> recordMap = new HashMap<String, Object>();
        log.error("testWorkflow");
        recordMap.put("test", "test");
        return WeaResult.success(recordMap);
    }

    @GetMapping("/testWorkflow2")
    @WeaPermission(publicPermission = true)
    public WeaResult<Object> testWorkflow2(HttpServletRequest request) {
        // These two values go to execute together with the SQL, and every query endpoint here uses
        // the same pair.
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        Map<String, Object> fieldMap = new HashMap<String, Object>();
        try {
            // Picks main-table fields (sub_form_id is null) of one form whose data_key is one of
            // six listed keys, restricted to the tenant and to rows with delete_type = 0.
            String dataSql = " select id,form_id,title,data_key  from form_field  where form_id='1090784675255934977' \n" +
                    " and data_key in('tjr','tjrbm','tbnf','zq','bmlx','sfzdcf')\n" +
                    " and sub_form_id is null  and tenant_key='tt4ysjaz41' \n" +
                    " and delete_type=0";
            log.error("queryFromTableField--dataSql:" + dataSql);
            Map<String, Object> result = databaseUtils.execute(sourceType, groupId, dataSql);
            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("queryFromTableField:" + recordList.size());
            // Each row becomes data_key to id, both as strings. If two rows share a data_key, the
            // later row's id wins, and a null column turns into the text "null" through
            // String.valueOf.
            for (Map<String, Object> recordMap : recordList) {
                String data_key = String.valueOf(recordMap.get("data_key"));
                String id = String.valueOf(recordMap.get("id"));
                fieldMap.put(data_key, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("queryFromTableField:e:" + e);
        }

        return WeaResult.success(fieldMap);
    }

    @GetMapping("/testWorkflow3")
    @WeaPermission(publicPermission = true)
    public WeaResult<Object> testWorkflow3(HttpServletRequest request) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        Map<String, Object> fieldMap = new HashMap<String, Object>();
        try {
            // Same lookup as testWorkflow2, but for the single key kt within one named sub-form
            // instead of the main table.
            String dataSql = " select id,form_id,title,data_key  from form_field  where form_id='1090784675255934977' \n" +
                    " and data_key in('kt')\n" +
                    " and sub_form_id in('1090792062725513218')\n" +
                    " and tenant_key='tt4ysjaz41' \n" +
                    " and delete_type=0";
            log.error("queryFromTableField--dataSql:" + dataSql);
            Map<String, Object> result = databaseUtils.execute(sourceType, groupId, dataSql);
            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("queryDetailTableField:" + recordList.size());
            // Fills fieldMap by the same data_key to id rule as testWorkflow2.
            for (Map<String, Object> recordMap : recordList) {
                String data_key = String.valueOf(recordMap.get("data_key"));
                String id = String.valueOf(recordMap.get("id"));
                fieldMap.put(data_key, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("queryFromTableField:e:" + e);
        }

        return WeaResult.success(fieldMap);
    }

    @GetMapping("/testWorkflow4")
    @WeaPermission(publicPermission = false)
    public WeaResult<Object> testWorkflow4(HttpServletRequest request) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        List<Map<String, Object>> recordList = new ArrayList<Map<String, Object>>();
        try {
            // The inner query collects bmfzr from rows with bmcj = 0, and the outer query fetches
            // those employees together with their department name. Because the k conditions sit in
            // WHERE, only employees whose department row meets them are returned.
            String dataSql = " select h.id,h.username,h.department,k.name as deptname\n" +
                    " from eteams.employee h \n" +
                    " left join eteams.department k on k.id = h.department\n" +
                    " where h.id in( " +
                    "  select bmfzr   " +
                    " from ft_1090502818035523594 \n" +
                    "   where bmcj = 0  " +
                    "  and tenant_key='tt4ysjaz41' \n" +
                    "   and delete_type=0 \n" +
                    " )  " +
                    " and h.tenant_key='tt4ysjaz41' \n" +
                    " and h.delete_type=0 \n" +
                    " and k.type='department' " +
                    " and k.tenant_key='tt4ysjaz41' \n" +
                    " and k.delete_type=0 \n";
            log.error("querykhfl--dataSql:" + dataSql);
            Map<String, Object> result = databaseUtils.execute(sourceType, groupId, dataSql);
            // If execute or the unpacking throws, recordList stays the empty list created above
            // and is returned as success.
            recordList = databaseUtils.getDataSourceList(result);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("querykhfl--hiredate:" + e);
        }
        return WeaResult.success(recordList);
    }

    /**
     * Same flow as the submit controller's endpoint: request map plus tenant key go to
     * PerformanceSubmitService, and the result is wrapped as success.
     */
    @GetMapping("/createWorkflowV1")
    @WeaPermission(publicPermission = false)
    public WeaResult<Object> createWorkflowV1(HttpServletRequest request) {
        log.error("createWorkflowV1");
        Map<String, Object> requestMap = CommonUtils.requestToMap(request);
        log.error("TENANT_KEY:"+Constants.TENANT_KEY);
        Map<String, Object> recordMap = performanceSubmitService.createWorkflowV1(Constants.TENANT_KEY,requestMap);
        return WeaResult.success(recordMap);

    }

}
