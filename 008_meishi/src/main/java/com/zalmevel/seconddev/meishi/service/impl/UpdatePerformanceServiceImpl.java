/*
 * Builds one UPDATE set clause and a matching list of values from a form's main record and its
 * three detail lists. It applies that clause to each department row returned for the form's
 * department bm. Only if every one of those updates succeeds does it apply the same clause to the
 * department-manager record as well. The DAO runs all the queries and updates, while this class
 * only composes the column list and values. Each "?" is bound by position, so the order of columns
 * and values must stay in step.
 */
package com.zalmevel.seconddev.meishi.service.impl;

import com.zalmevel.seconddev.meishi.constant.Constants;
import com.zalmevel.seconddev.meishi.esb.dao.UpdatePerformanceDao;
import com.zalmevel.seconddev.meishi.service.UpdatePerformanceService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UpdatePerformanceServiceImpl implements UpdatePerformanceService {

    private final Logger log = LoggerFactory.getLogger(UpdatePerformanceServiceImpl.class);

    @Autowired
    UpdatePerformanceDao updatePerformanceDao;

    /**
     * Returns a map with the set clause, a failure count and the failed department names, or code
     * 500 and a message if anything inside the try throws.
     */
    @Override
    public Map<String, Object> updateRequestV1(String tenant_key, Map<String, Object> params) {
        Map<String, Object> dataMap = new HashMap<>();
        String form_data_id = String.valueOf(params.get("form_data_id")); //表单数据id
        // A missing or non-numeric userid throws NumberFormatException here, outside the try, so
        // it reaches the caller instead of producing the 500 map.
        Long userid = Long.valueOf(String.valueOf(params.get("userid")));//操作人

        log.error("createWorkflowV1:form_data_id:"+form_data_id);

        try {
            // A null mainData fails at the next line with a NullPointerException, which the catch
            // turns into the 500 result.
            Map<String, Object> mainData = updatePerformanceDao.queryMainDataByFormDataId(Constants.TENANT_KEY, form_data_id); //主表数据
            // String.valueOf turns a missing column into the text "null", unlike the
            // Objects.toString fields below, which default to an empty string.
            String bm = String.valueOf(mainData.get("bm"));
            String yjtbnf = String.valueOf(mainData.get("yjtbnf"));
            String zq = String.valueOf(mainData.get("zq"));
            List<Map<String, Object>> dt1List = updatePerformanceDao.queryDt1DataByFormDataId(Constants.TENANT_KEY, form_data_id); //明细1
            List<Map<String, Object>> dt2List = updatePerformanceDao.queryDt2DataByFormDataId(Constants.TENANT_KEY, form_data_id); //明细2
            List<Map<String, Object>> dt3List = updatePerformanceDao.queryDt3DataByFormDataId(Constants.TENANT_KEY, form_data_id); //明细3

            log.error("createWorkflowV1:dt1List:"+dt1List.size());
            log.error("createWorkflowV1:dt2List:"+dt2List.size());
            log.error("createWorkflowV1:dt3List:"+dt3List.size());
            String dxwb_p8r4 = Objects.toString(mainData.get("dxwb_p8r4"), ""); //考核目标
            String txktbt = Objects.toString(mainData.get("txktbt"), ""); // 填写考核项标题
            String qz = Objects.toString(mainData.get("qz"), "");
            String dxwb_3m7o = Objects.toString(mainData.get("dxwb_3m7o"), "");
            String txkt2bt = Objects.toString(mainData.get("txkt2bt"), ""); // 填写考核项标题
            String qz2 = Objects.toString(mainData.get("qz2"), "");
            String kts = Objects.toString(mainData.get("kts"), "");
            String txkt3bt = Objects.toString(mainData.get("txkt3bt"), ""); // 填写考核项标题
            String qz3 = Objects.toString(mainData.get("qz3"), "");

            // Nine fixed columns, bound in the same order as the nine values on the next line.
            String upSet = "kty=?,ktbt11=?,qz11=?,kte=?,ktbt22=?,qz22=?,kts33=?,ktbt33=?,qz33=?";
            List<String> upSetParams = new ArrayList<>(Arrays.asList(dxwb_p8r4, txktbt, qz, dxwb_3m7o, txkt2bt, qz2, kts, txkt3bt, qz3));
            for(int i=0; i<dt1List.size(); i++){
                Map<String, Object> dt1Data = dt1List.get(i);
                String dxwb_ckts = Objects.toString(dt1Data.get("dxwb_ckts"), ""); //每个明细1的考核项
                String dxwb_07dy = Objects.toString(dt1Data.get("dxwb_07dy"), ""); //每个明细1考核项的权重
                // upSet already starts non-empty, so the comma branch is always taken; two
                // detail-1 rows append ",fjmb1=?,kpi11=?,fjmb2=?,kpi12=?" and add four values in
                // the same order.
                upSet += StringUtils.isBlank(upSet) ? "fjmb"+(i+1)+"=?,kpi1"+(i+1)+"=?" : ",fjmb"+(i+1)+"=?,kpi1"+(i+1)+"=?";
                upSetParams.add(dxwb_ckts);
                upSetParams.add(dxwb_07dy);
            }

            for(int i=0; i<dt2List.size(); i++){
                Map<String, Object> dt2Data = dt2List.get(i);
                String dxwb_ckts = Objects.toString(dt2Data.get("dxwb_ckts"), ""); //每个明细2的考核项
                String dxwb_07dy = Objects.toString(dt2Data.get("dxwb_07dy"), ""); //每个明细2考核项的权重
                // Row numbering restarts at 1 for each list, and the list number makes the names
                // distinct: detail-2 row 1 gives fjmb12 and kpi21, while detail-1 row 1 gives
                // fjmb1 and kpi11.
                upSet += StringUtils.isBlank(upSet) ? "fjmb"+(i+1)+"2=?,kpi2"+(i+1)+"=?" : ",fjmb"+(i+1)+"2=?,kpi2"+(i+1)+"=?";
                upSetParams.add(dxwb_ckts);
                upSetParams.add(dxwb_07dy);
            }

            for(int i=0; i<dt3List.size(); i++){
                Map<String, Object> dt3Data = dt3List.get(i);
                String dxwb_ckts = Objects.toString(dt3Data.get("dxwb_ckts"), ""); //每个明细3的考核项
                String dxwb_07dy = Objects.toString(dt3Data.get("dxwb_07dy"), ""); //每个明细3考核项的权重
                // Detail-3 rows follow the same pattern, so row 2 yields fjmb23 and kpi32.
                upSet += StringUtils.isBlank(upSet) ? "fjmb"+(i+1)+"3=?,kpi3"+(i+1)+"=?" : ",fjmb"+(i+1)+"3=?,kpi3"+(i+1)+"=?";
                upSetParams.add(dxwb_ckts);
                upSetParams.add(dxwb_07dy);
            }

            // deptcount counts failed department updates, and errorDeptName joins their names with
            // commas.
            int deptcount = 0;
            String errorDeptName = "";
            List<Map<String, Object>> deptList = updatePerformanceDao.queryDepartmentManager(Constants.TENANT_KEY, bm);
            log.error("createWorkflowV1:deptList:"+deptList.size());
            if(deptList.size() > 0){
                for(int i=0; i<deptList.size(); i++){
                    Map<String, Object> deptMap = deptList.get(i);
                    String deptid = String.valueOf(deptMap.get("id"));
                    String bmfzr = String.valueOf(deptMap.get("bmfzr"));
                    String name = String.valueOf(deptMap.get("name"));
                    log.error("createWorkflowV1:deptid:"+deptid);
                    log.error("createWorkflowV1:bmfzr:"+bmfzr);
                    // The same set clause and value list are reused unchanged for every
                    // department, with the department's id, year, period and bmfzr passed as the
                    // row selectors.
                    Map<String, Object> result = updatePerformanceDao.updateFormDataByFormdataid(Constants.TENANT_KEY, upSet, upSetParams, deptid, yjtbnf, zq, bmfzr);
                    // A result without a "code" key counts as a failure just like any code other
                    // than "200".
                    if(result.containsKey("code")){
                        String code = String.valueOf(result.get("code"));
                        log.error("createWorkflowV1:code:"+code);
                        if(!"200".equals(code)){
                            deptcount++;
                            errorDeptName += StringUtils.isBlank(errorDeptName) ? name : ","+name;
                        }
                    }else{
                        deptcount++;
                        errorDeptName += StringUtils.isBlank(errorDeptName) ? name : ","+name;
                    }
                }
            }

            // When the department query returns no rows, deptcount stays 0, so the manager update
            // still runs.
            if(deptcount==0){ // 所有部门负责人都生成修改数据的流程成功后，修改分解部门负责人
                Map<String, Object> result2 = updatePerformanceDao.updateFormDataByDeptManager(Constants.TENANT_KEY, upSet, upSetParams, bm, yjtbnf, zq, userid);
                // These result keys go in first, so the three puts below overwrite any keys of the
                // same name.
                dataMap.putAll(result2);
            }

            dataMap.put("updatesql", upSet);  // 更新字段语句
            dataMap.put("deptcount", deptcount);  // 有几个部门负责人修改数据的流程生成失败
            dataMap.put("errorDeptName", errorDeptName);  // 修改数据的流程生成失败的部门名称集合

        }catch (Exception e){
            log.error("UpdatePerformanceServiceImpl:e:"+e);
            dataMap.put("code", 500);
            dataMap.put("msg", "更新下级部门部门负责人及本级部门的其他人员目标填写流程异常");
        }
        return dataMap;
    }
}
