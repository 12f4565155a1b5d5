/*
 * Handles an ESB call that pushes a recruitment requirement update to Beisen. The creator and duty
 * user ids are turned into employee job numbers and emails, and then into Beisen user ids. The
 * original department id is turned into a department code, and then into a Beisen department id.
 * All of these feed one updateJobRequirement call, and the two response codes it reports decide
 * between a failure result and a success map that echoes form_data_id. Values that cannot be
 * resolved reach the update as -1 ids or empty strings rather than stopping the call.
 */
package com.zalmevel.seconddev.chapanda.beisen.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.beisen.dao.HrmDepartmentDao;
import com.zalmevel.seconddev.chapanda.esign.entity.OkHttpDto;
import com.zalmevel.seconddev.chapanda.beisen.util.BeisenQueryDeptIdUtil;
import com.zalmevel.seconddev.chapanda.beisen.util.BeisenQueryUseridUtil;
import com.zalmevel.seconddev.chapanda.beisen.util.JobRequirement2BeisenUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *Esb 同步 北森 招聘 需求更新 接口 ESB
 */
@Service("Esb2BeisenJobRequirementUpdateAction")
public class Esb2BeisenJobRequirementUpdateAction implements EsbServerlessRpcRemoteInterface {

    private final static Logger log = LoggerFactory.getLogger(Esb2BeisenJobRequirementUpdateAction.class);

    @Autowired
    JobRequirement2BeisenUtil jobRequirement2BeisenUtil;

    @Autowired
    private HrmCommonUtil hrmCommonUtil;

    @Autowired
    private HrmDepartmentDao hrmDepartmentDao;

    @Autowired
    BeisenQueryUseridUtil beisenQueryUseridUtil;

    @Autowired
    BeisenQueryDeptIdUtil beisenQueryDeptIdUtil;


    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        log.error("Esb2BeisenJobRequirementUpdateAction start");
        String form_data_id = (String) params.get("form_data_id");
        String requirementId = (String) params.get("requirementId");
        // Both numeric fields go through converInteger, so a missing or non-numeric value reaches
        // the update as -1 instead of failing the call.
        int requirementStatus = converInteger(params,"requirementStatus");
        int requirementType = converInteger(params,"requirementType");
        String xqmc =(String) params.get("xqmc");
        String createDate = (String) params.get("createDate");
        String arivalTime = (String) params.get("arivalTime");
        // finishTime, createBy, dutyUserId and originalId are read as text, unlike the casts
        // above, so non-String values are accepted here as their text form.
        String finishTime =  String.valueOf(params.get("finishTime"));

        log.error("requirementStatus:"+requirementStatus);
        log.error("requirementType:"+requirementType);
        log.error("requirementId:"+requirementId);
        log.error("finishTime:"+finishTime);

        // The empty default means a missing creator or duty user skips its lookup block, leaving
        // its Beisen id at -1 and its email empty.
        String createBy = Objects.toString(params.get("createBy"), "");
        String dutyUserId = Objects.toString(params.get("dutyUserId"), "");
        String originalId =  String.valueOf(params.get("originalId"));

        log.error("createBy:"+createBy);
        log.error("dutyUserId:"+dutyUserId);

        //将泛微数据处理成北森所需的数据

        //创建人 ，根据申请节点的uid，获取jobnum，
        String createByEmail = "";
        int beisenCreateUserId = -1;
        if(StringUtils.isNotBlank(createBy)){
            String jobnum = "";
            SimpleEmployee createByEmployee =  hrmCommonUtil.getSimpleEmployee(Long.valueOf(createBy));
            // An employee record with id 0 or less counts as not found: jobnum stays empty and the
            // Beisen user query is skipped.
            if(createByEmployee != null && createByEmployee.getId() > 0L){
                jobnum = createByEmployee.getJobNum();
                createByEmail = createByEmployee.getEmail();
            }
            log.error("jobnum:"+jobnum);
            if(StringUtils.isNotBlank(jobnum)){
                String userid = beisenQueryUseridUtil.queryBeisenUserIdByJobNum(jobnum);
                if(StringUtils.isNotBlank(userid)){
                    beisenCreateUserId = Integer.valueOf(userid);
                }
                log.error("beisenCreateUserId:"+beisenCreateUserId);
            }
        }

        log.error("createByEmail:"+createByEmail);
        String dutyUserEmail = "";
        // The duty user is resolved the same way as the creator: platform id to employee, then job
        // number to Beisen user id, with -1 kept when nothing is found.
        int beisenDutyUserId = -1;
        if(StringUtils.isNotBlank(dutyUserId)) {
            String jobnum = "";
            SimpleEmployee dutyEmployee = hrmCommonUtil.getSimpleEmployee(Long.valueOf(dutyUserId));
            if (dutyEmployee != null && dutyEmployee.getId() > 0L) {
                jobnum = dutyEmployee.getJobNum();
                dutyUserEmail = dutyEmployee.getEmail();
            }
            log.error("jobnum:" + jobnum);
            if (StringUtils.isNotBlank(jobnum)) {
                String userid = beisenQueryUseridUtil.queryBeisenUserIdByJobNum(jobnum);
                if(StringUtils.isNotBlank(userid)){
                    beisenDutyUserId = Integer.valueOf(userid);
                }
                log.error("beisenDutyUserId:" + beisenDutyUserId);
            }
        }

        log.error("dutyUserEmail:"+dutyUserEmail);
        String originalCode = "";
        if(StringUtils.isNotBlank(originalId)){
            originalCode = hrmDepartmentDao.getDepartmentCodeById(originalId);
        }
        log.error("originalCode:"+originalCode);
        // The department is resolved in two steps: platform id to department code through the DAO,
        // then code to Beisen department id. orgId stays -1 if either step yields a blank.
        int orgId = -1;
        if(StringUtils.isNotBlank(originalCode)){
            String deptid = beisenQueryDeptIdUtil.queryBeisenDeptIdByCode(originalCode);
            if(StringUtils.isNotBlank(deptid)){
                orgId = Integer.valueOf(deptid);
            }
        }
        OkHttpDto okHttpDto =  jobRequirement2BeisenUtil.updateJobRequirement(requirementId,requirementStatus,requirementType,createDate,arivalTime,finishTime,xqmc,beisenCreateUserId,createByEmail,dutyUserEmail,orgId,originalCode,beisenDutyUserId);
        log.error("okHttpDto:"+okHttpDto.toString());
        log.error("getDataCode:"+okHttpDto.getDataCode());
        // The checks run in order. A non-200 HTTP status means the call itself failed, while a 200
        // status with a non-200 data code means Beisen rejected the update, and its message is
        // appended to the failure text.
        if(okHttpDto.getResponseCode() != 200){
            return WeaResult.fail(500, "调用北森招聘需求更新接口异常");
        }else {
            if(okHttpDto.getDataCode() != 200){
                return WeaResult.fail(500, "北森招聘需求更新接口异常,"+okHttpDto.getDataMsg());
            }
        }

        Map<String, Object> actionMap = new HashMap<>();
        actionMap.put("code", 200);
        actionMap.put("msg", "森招聘需求更新成功");
        actionMap.put("form_data_id",form_data_id);
        return WeaResult.success(actionMap);
    }


    /**
     * Reads params[key] as a String and parses it. Any failure is logged and gives -1, including a
     * missing key, a non-String value or non-numeric text; for example "3" gives 3 and "abc" gives
     * -1.
     */
    public int converInteger(Map<String, Object> params,String key){
        int value = -1;
        try {
            String requirementStatusStr = (String) params.get(key);
            value =  Integer.valueOf(requirementStatusStr);
        }catch (Exception e){
            log.error("key:{},e:{}",key, e.getMessage());
        }
        return value;
    }
}
