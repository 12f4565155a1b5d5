/*
 * Copies a form's objective data to other performance forms when the submitting user manages the
 * form's department. It is called over ESB RPC with form_data_id and userid. The main record plus
 * three detail lists are turned into two SQL SET fragments: one that nulls every target column and
 * one that writes the new values. Each department returned for bm is first cleared and then
 * written, using the fragments in that order. The user's own department gets the same two steps
 * only if every one of those departments succeeded.
 */
package com.zalmevel.seconddev.meishi.esb.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.meishi.constant.Constants;
import com.zalmevel.seconddev.meishi.esb.dao.UpdatePerformanceDao;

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

/**
 * The bean name is the identifier this action is registered under in the Spring context.
 */
@Service("Lamex_UpdatePerformanceSupDepartmentAction")
public class UpdatePerformanceSupDepartmentAction implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(UpdatePerformanceSupDepartmentAction.class);

    @Autowired
    UpdatePerformanceDao updatePerformanceDao;

    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> requestParam) {
        Map<String, Object> actionMap = new HashMap<>();
        // String.valueOf turns a missing id into the text "null", which is then passed on to the
        // queries as is.
        String form_data_id = String.valueOf(requestParam.get("form_data_id"));
        // This parse runs before the try block, so a missing or non-numeric userid throws
        // NumberFormatException to the caller instead of returning the 500 result.
        Long userid = Long.valueOf(String.valueOf(requestParam.get("userid")));
        log.error("form_data_id:" + form_data_id);
        try {
            //查询主表数据
            Map<String, Object> mainData = updatePerformanceDao.queryMainDataByFormDataId(Constants.TENANT_KEY, form_data_id);
            // These three values are the keys for every later update; an absent column becomes the
            // text "null" rather than failing.
            String bm = String.valueOf(mainData.get("bm"));
            String yjtbnf = String.valueOf(mainData.get("yjtbnf"));
            String zq = String.valueOf(mainData.get("zq"));

            //校验部门负责人
            boolean isDeptManager = updatePerformanceDao.compareDepartmentManagerByUser(Constants.TENANT_KEY, userid, bm);
            log.error("isDeptManager:" + isDeptManager);
            // A user who is not the manager still gets a success result, with no rows touched.
            if(isDeptManager){//是部门负责人
                //查询dt1数据
                List<Map<String, Object>> dt1List = updatePerformanceDao.queryDt1DataByFormDataId(Constants.TENANT_KEY, form_data_id);

                //查询dt2数据
                List<Map<String, Object>> dt2List = updatePerformanceDao.queryDt2DataByFormDataId(Constants.TENANT_KEY, form_data_id);

                //查询dt3数据
                List<Map<String, Object>> dt3List = updatePerformanceDao.queryDt3DataByFormDataId(Constants.TENANT_KEY, form_data_id);

                log.error("dt1List:" + dt1List.size());
                log.error("dt2List:" + dt2List.size());
                log.error("dt3List:" + dt3List.size());

                //主表数据，作为参数写入SQL
                String dxwb_p8r4 = Objects.toString(mainData.get("dxwb_p8r4"), "");
                String txktbt = Objects.toString(mainData.get("txktbt"), "");
                String qz = Objects.toString(mainData.get("qz"), "");
                String dxwb_3m7o = Objects.toString(mainData.get("dxwb_3m7o"), "");
                String txkt2bt = Objects.toString(mainData.get("txkt2bt"), "");
                String qz2 = Objects.toString(mainData.get("qz2"), "");
                String kts = Objects.toString(mainData.get("kts"), "");
                String txkt3bt = Objects.toString(mainData.get("txkt3bt"), "");
                String qz3 = Objects.toString(mainData.get("qz3"), "");

                //拼装更新主表中的SQL语句
                String upSet = "sfact=0,kty=?,ktbt11=?,qz11=?,kte=?,ktbt22=?,qz22=?,kts33=?,ktbt33=?,qz33=?";
                List<String> upSetParams = new ArrayList<>(Arrays.asList(dxwb_p8r4, txktbt, qz, dxwb_3m7o, txkt2bt, qz2, kts, txkt3bt, qz3));

                // This fragment covers the same columns as upSet, so the clear pass resets exactly
                // what the write pass sets. Here sfact becomes null rather than 0.
                String upSetNull = "sfact=null,kty=null,ktbt11=null,qz11=null,kte=null,ktbt22=null,qz22=null,kts33=null,ktbt33=null,qz33=null";

                // Each dt1 row i adds fjmb{i+1} and kpi1{i+1}; for example, two rows append
                // ",fjmb1=?,kpi11=?,fjmb2=?,kpi12=?" and four parameters. The isBlank branch is
                // not reached, since both fragments start non-empty.
                for(int i=0;i<dt1List.size();i++){
                    Map<String, Object> dt1Data = dt1List.get(i);
                    String dxwb_ckts = Objects.toString(dt1Data.get("dxwb_ckts"), "");
                    String dxwb_07dy = Objects.toString(dt1Data.get("dxwb_07dy"), "");
                    upSet += StringUtils.isBlank(upSet)  ? ("fjmb" + (i+1) + "=?,kpi1" + (i+1) + "=?") : (",fjmb" + (i+1) + "=?,kpi1" + (i+1) + "=?");
                    upSetParams.add(dxwb_ckts);
                    upSetParams.add(dxwb_07dy);

                    upSetNull += StringUtils.isBlank(upSetNull)  ? ("fjmb" + (i+1) + "=null,kpi1" + (i+1) + "=null") : (",fjmb" + (i+1) + "=null,kpi1" + (i+1) + "=null");
                }
                // dt2 columns carry a trailing 2 on fjmb and a 2 prefix on kpi, so the first dt2
                // row maps to fjmb12 and kpi21.
                for(int i=0;i<dt2List.size();i++){
                    Map<String, Object> dt2Data = dt2List.get(i);
                    String dxwb_ckts = Objects.toString(dt2Data.get("dxwb_ckts"), "");
                    String dxwb_07dy = Objects.toString(dt2Data.get("dxwb_07dy"), "");
                    upSet += StringUtils.isBlank(upSet)  ? ("fjmb" + (i+1) + "2=?,kpi2" + (i+1) + "=?") : (",fjmb" + (i+1) + "2=?,kpi2" + (i+1) + "=?");
                    upSetParams.add(dxwb_ckts);
                    upSetParams.add(dxwb_07dy);

                    upSetNull += StringUtils.isBlank(upSetNull)  ? ("fjmb" + (i+1) + "2=null,kpi2" + (i+1) + "=null") : (",fjmb" + (i+1) + "2=null,kpi2" + (i+1) + "=null");
                }
                // dt3 follows the same scheme with 3, so the first row maps to fjmb13 and kpi31.
                for(int i=0;i<dt3List.size();i++){
                    Map<String, Object> dt3Data = dt3List.get(i);
                    String dxwb_ckts = Objects.toString(dt3Data.get("dxwb_ckts"), "");
                    String dxwb_07dy = Objects.toString(dt3Data.get("dxwb_07dy"), "");
                    upSet += StringUtils.isBlank(upSet)  ? ("fjmb" + (i+1) + "3=?,kpi3" + (i+1) + "=?") : (",fjmb" + (i+1) + "3=?,kpi3" + (i+1) + "=?");
                    upSetParams.add(dxwb_ckts);
                    upSetParams.add(dxwb_07dy);
                    upSetNull += StringUtils.isBlank(upSetNull)  ? ("fjmb" + (i+1) + "3=null,kpi3" + (i+1) + "=null") : (",fjmb" + (i+1) + "3=null,kpi3" + (i+1) + "=null");
                }

                // deptcount counts every department whose clear or write step failed.
                // errorDeptName collects names only for failures of the write step, so the message
                // can list fewer names than the count.
                int deptcount = 0;
                String errorDeptName = "";
                //查询下级部门
                List<Map<String, Object>> deptList = updatePerformanceDao.queryDepartmentManager(Constants.TENANT_KEY, bm);
                log.error("deptList:" + deptList.size());
                // With no rows, deptcount stays 0 and control goes straight to the own-department
                // update.
                if(deptList.size() > 0){
                    for(int i=0;i<deptList.size();i++){
                        Map<String, Object> deptMap = deptList.get(i);
                        String deptid = String.valueOf(deptMap.get("id"));
                        String bmfzr = String.valueOf(deptMap.get("bmfzr"));
                        String name = String.valueOf(deptMap.get("name"));
                        log.error("deptid:" + deptid);
                        log.error("bmfzr:" + bmfzr);
                        //先清空原有数据
                        Map<String, Object> result = updatePerformanceDao.updateFormDataByFormdataid(Constants.TENANT_KEY, upSetNull, new ArrayList<>(), deptid, yjtbnf, zq, bmfzr);
                        // Success is recognised only by a "code" entry whose string form is "200",
                        // so an Integer 200 and a String "200" both count.
                        if(result.containsKey("code")){
                            String code = String.valueOf(result.get("code"));
                            if("200".equals(code)){
                                //清空成功后写入新数据
                                result = updatePerformanceDao.updateFormDataByFormdataid(Constants.TENANT_KEY, upSet, upSetParams, deptid, yjtbnf, zq, bmfzr);
                                log.error("UpdatePerformanceSupDepartmentAction-result:" + JSON.toJSONString(result));
                                if(result.containsKey("code")){
                                    code = String.valueOf(result.get("code"));
                                    log.error("code:" + code);
                                    if(!"200".equals(code)){
                                        deptcount += 1;
                                        errorDeptName += StringUtils.isBlank(errorDeptName) ? name : "," + name;
                                    }
                                }else {
                                    deptcount += 1;
                                    errorDeptName += StringUtils.isBlank(errorDeptName) ? name : "," + name;
                                }
                            }else {
                                deptcount += 1;
                            }
                        }else {
                            deptcount += 1;
                        }
                    }
                }
                log.error("deptcount:" + deptcount);
                // Any failed department aborts here, before the user's own department is touched.
                // Departments already processed in the loop are not revisited.
                if(deptcount != 0){
                    return WeaResult.fail(500,"更新下级部门[" + errorDeptName + "]的目标填写流程报错");
                }
                //先清空本部门原有数据
                Map<String, Object> result = updatePerformanceDao.updateFormDataByDeptManager(Constants.TENANT_KEY, upSetNull, new ArrayList<>(), bm, yjtbnf, zq, userid);
                if(result.containsKey("code")){
                    String code = String.valueOf(result.get("code"));
                    if("200".equals(code)){
                        //清空成功后写入新数据
                        result = updatePerformanceDao.updateFormDataByDeptManager(Constants.TENANT_KEY, upSet, upSetParams, bm, yjtbnf, zq, userid);
                        if(result.containsKey("code")){
                            code = String.valueOf(result.get("code"));
                            if(!"200".equals(code)){
                                return WeaResult.fail(500,"更新部门非部门负责人的目标填写流程失败");
                            }
                        }else {
                            return WeaResult.fail(500,"更新部门非部门负责人的目标填写流程报错");
                        }
                    }else {
                        return WeaResult.fail(500,"更新部门非部门负责人的目标填写流程失败");
                    }
                }else {
                    return WeaResult.fail(500,"更新部门非部门负责人的目标填写流程报错");
                }
                // This is reached only when both passes on the own department returned code 200.
                actionMap.put("code",200);
                actionMap.put("msg","更新数据成功");
            }else {
                actionMap.put("code",200);
                actionMap.put("msg","非部门负责人，无需更新数据");
            }
        } catch (Exception e) {
            return WeaResult.fail(500, "更新下级部门部门负责人及本级部门的其他人员目标填写流程异常");
        }
        // Both non-error branches return the filled actionMap with code 200 inside a success
        // result.
        return WeaResult.success(actionMap);
    }

}
