/*
 * Builds a Beisen recruitment requirement from workflow form parameters passed through the ESB and
 * returns the id Beisen assigns. Numeric form fields are parsed with converInteger. The creator
 * and the person in charge are turned from local employee ids into job numbers, emails and Beisen
 * user ids. The form's department id is turned into a local department code and then into a Beisen
 * department id. Everything goes to JobRequirement2BeisenUtil.sendJobRequirement in one call, and
 * the reply is checked before success is returned. Lookups that find nothing leave -1 or an empty
 * string in place of the value instead of stopping the action.
 */
package com.zalmevel.seconddev.chapanda.beisen.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.beisen.dao.HrmDepartmentDao;
import com.zalmevel.seconddev.chapanda.esign.entity.OkHttpDto;
import com.zalmevel.seconddev.chapanda.beisen.util.BeisenQueryDeptIdUtil;
import com.zalmevel.seconddev.chapanda.beisen.util.BeisenQueryUseridUtil;
import com.zalmevel.seconddev.chapanda.beisen.util.BeisenStaffInfoByStaffCodeUtil;
import com.zalmevel.seconddev.chapanda.beisen.util.DatabaseUtils;
import com.zalmevel.seconddev.chapanda.beisen.util.JobRequirement2BeisenUtil;
import com.zalmevel.seconddev.chapanda.beisen.util.Token2BeiSenUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("Esb2BeisenJobRequirementAction")
public class Esb2BeisenJobRequirementAction implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(Esb2BeisenJobRequirementAction.class);
    @Autowired
    JobRequirement2BeisenUtil jobRequirement2BeisenUtil;
    @Autowired
    Token2BeiSenUtil token2BeiSenUtil;
    @Autowired
    DatabaseUtils databaseUtils;
    @Autowired
    BeisenStaffInfoByStaffCodeUtil beisenStaffInfoByStaffCodeUtil;
    @Autowired
    private HrmCommonUtil hrmCommonUtil;
    @Autowired
    private HrmDepartmentDao hrmDepartmentDao;
    @Autowired
    BeisenQueryUseridUtil beisenQueryUseridUtil;
    @Autowired
    BeisenQueryDeptIdUtil beisenQueryDeptIdUtil;

    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> param) {
        log.error("Esb2BeisenJobRequirementAction start");
        // converInteger gives -1 for any key that is missing or not an integer, so these fields
        // reach Beisen as -1 instead of failing here.
        int requirementStatus = converInteger(param, "requirementStatus");// 招聘需求的状态
        String form_data_id = (String) param.get("form_data_id");
        int requirementType = converInteger(param, "requirementType");
        String requestname = (String) param.get("requestname");
        String createDate = (String) param.get("createDate");
        int requirementCount = converInteger(param, "requirementCount");
        String arivalTime = (String) param.get("arivalTime");
        int salaryType = converInteger(param, "salaryType");
        int category = converInteger(param, "category");
        String educationInfo = (String) param.get("educationInfo");
        String workExperience = (String) param.get("workExperience");
        int kind = converInteger(param, "kind");
        // isSecrecy is true only for the exact string "1". Values such as "0" or "true", or a
        // missing value, all give false.
        boolean isSecrecy = false;
        String isSecrecyStr = (String) param.get("isSecrecy");
        if ("1".equals(isSecrecyStr)) {
            isSecrecy = true;
        }
        // String.valueOf turns a missing value into the text "null", which is not blank, so the
        // department lookup below runs with "null" as the id.
        String originalId = String.valueOf(param.get("originalId"));// 表单的部门ID，需要在部门表里面查询code
        String nlyq = String.valueOf(param.get("nlyq"));
        log.error("requirementStatus:" + requirementStatus);
        log.error("originalId:" + originalId);
        log.error("requirementType:" + requirementType);
        log.error("requestname:" + requestname);
        log.error("createDate:" + createDate);
        log.error("requirementCount:" + requirementCount);
        log.error("arivalTime:" + arivalTime);
        log.error("salaryType:" + salaryType);
        log.error("category:" + category);
        log.error("educationInfo:" + educationInfo);
        log.error("workExperience:" + workExperience);
        log.error("kind:" + kind);
        log.error("isSecrecy:" + isSecrecy);
        log.error("form_data_id:" + form_data_id);
        log.error("nlyq:" + nlyq);
        String createBy = String.valueOf(param.get("createBy"));// 创建人ID，取工号后在北森查询对应关系
        String dutyUserId = String.valueOf(param.get("dutyUserId"));// 负责人ID，取工号后在北森查询对应关系

        log.error("createBy:" + createBy);
        log.error("dutyUserId:" + dutyUserId);

        String zpgw = String.valueOf(param.get("zpgw"));
        String zwmc = String.valueOf(param.get("zwmc"));

        String originalCode = "";
        if (StringUtils.isNotBlank(originalId)) {
            originalCode = hrmDepartmentDao.getDepartmentCodeById(originalId);
        }
        log.error("originalCode:" + originalCode);

        String createByEmail = "";
        int beisenCreateUserId = -1;
        // The check against the text "null" is needed because String.valueOf turned a missing
        // createBy into that text.
        if (StringUtils.isNotBlank(createBy) && !"null".equals(createBy)) {
            String jobnum = "";
            // Long.valueOf throws on non-numeric text, so such a createBy aborts the whole action
            // instead of being skipped.
            SimpleEmployee createByEmployee = hrmCommonUtil.getSimpleEmployee(Long.valueOf(createBy));
            // An employee with id 0 or less counts as not found, which leaves jobnum empty so no
            // Beisen lookup follows.
            if (createByEmployee != null && createByEmployee.getId() > 0) {
                jobnum = createByEmployee.getJobNum();
                createByEmail = createByEmployee.getEmail();
            }

            log.error("jobnum:" + jobnum);
            if (StringUtils.isNotBlank(jobnum)) {
                // beisenCreateUserId stays -1 if Beisen returns no user for the job number. A
                // non-numeric reply makes Integer.valueOf throw.
                String userid = beisenQueryUseridUtil.queryBeisenUserIdByJobNum(jobnum);
                if (StringUtils.isNotBlank(userid)) {
                    beisenCreateUserId = Integer.valueOf(userid);
                }
                log.error("beisenCreateUserId:" + beisenCreateUserId);
            }
        }
        log.error("createByEmail:" + createByEmail);

        String dutyUserEmail = "";
        int beisenDutyUserId = -1;
        // The person in charge goes through the same chain as the creator: local id, then
        // employee, job number and email, then Beisen user id, with each step falling back to ""
        // or -1.
        if (StringUtils.isNotBlank(dutyUserId) && !"null".equals(dutyUserId)) {
            String jobnum = "";
            SimpleEmployee dutyEmployee = hrmCommonUtil.getSimpleEmployee(Long.valueOf(dutyUserId));
            if (dutyEmployee != null && dutyEmployee.getId() > 0) {
                jobnum = dutyEmployee.getJobNum();
                dutyUserEmail = dutyEmployee.getEmail();
            }

            log.error("jobnum:" + jobnum);
            if (StringUtils.isNotBlank(jobnum)) {
                String userid = beisenQueryUseridUtil.queryBeisenUserIdByJobNum(jobnum);
                if (StringUtils.isNotBlank(userid)) {
                    beisenDutyUserId = Integer.valueOf(userid);
                }
                log.error("beisenDutyUserId:" + beisenDutyUserId);
            }
        }
        log.error("dutyUserEmail:" + dutyUserEmail);

        // orgId stays -1 when the department has no code or Beisen has no department for that
        // code. For example, a Beisen reply of "1024" gives orgId 1024.
        int orgId = -1;
        if (StringUtils.isNotBlank(originalCode)) {
            String deptid = beisenQueryDeptIdUtil.queryBeisenDeptIdByCode(originalCode);
            if (StringUtils.isNotBlank(deptid)) {
                orgId = Integer.valueOf(deptid);
            }
        }

        String xqmc = (String) param.get("xqmc");
        String gzzz = String.valueOf(param.get("gzzz"));
        String rzzg = String.valueOf(param.get("rzzg"));
        String zxssyf = String.valueOf(param.get("zxssyf"));
        String jjcd = String.valueOf(param.get("jjcd"));
        // gzdd is parsed with no fallback, unlike the converInteger fields. A missing value
        // becomes "null", and Integer.valueOf then throws.
        int gzdd = Integer.valueOf(String.valueOf(param.get("gzdd")));

        log.error("xqmc:" + xqmc);
        log.error("orgId:" + orgId);
        log.error("gzdd:" + gzdd);

        // xbyq values "1", "2" and "3" map to "male", "female" and "no". Any other value,
        // including a missing one, sends an empty string.
        String xb_value = "";
        String xbyq = String.valueOf(param.get("xbyq"));
        if ("1".equals(xbyq)) {
            xb_value = "male";
        } else if ("2".equals(xbyq)) {
            xb_value = "female";
        } else if ("3".equals(xbyq)) {
            xb_value = "no";
        }
        log.error("xb_value:" + xb_value);

        // The arguments are positional and must follow the util's parameter order exactly. The -1
        // and "" fallbacks from above pass through unchanged.
        OkHttpDto okHttpDto = jobRequirement2BeisenUtil.sendJobRequirement(requirementStatus, requirementType,
                requestname, beisenCreateUserId, createDate, requirementCount, arivalTime, createByEmail,
                dutyUserEmail, orgId, salaryType, category, educationInfo, workExperience, kind, isSecrecy,
                originalCode, nlyq, zpgw, zwmc, beisenDutyUserId, xqmc, gzzz, rzzg, zxssyf, jjcd, gzdd, xb_value);

        // Checks run from transport to content: first a non-200 HTTP status, then a non-200 code
        // inside the reply, then a missing dataid. Each gives a 500 failure with its own message.
        if (okHttpDto.getResponseCode() != 200) {
            return WeaResult.fail(500, "请求北森招聘需求接口异常");
        }
        if (okHttpDto.getDataCode() != 200) {
            return WeaResult.fail(500, "创建北森招聘需求接口异常," + okHttpDto.getDataMsg());
        }

        // The util answers the new requirement's id under "dataid"; a success reply without it is
        // reported as a failure.
        String dataId = okHttpDto.getDataJson().getString("dataid");
        if (StringUtils.isBlank(dataId)) {
            return WeaResult.fail(500, "创建北森招聘需求接口失败," + okHttpDto.getDataMsg());
        }
        Map<String, Object> actionMap = new HashMap<>(); //WeaResult 中的map
        actionMap.put("code", 200);
        actionMap.put("msg", "Esb2BeisenJobRequirementAction");
        actionMap.put("dataId", dataId);
        return WeaResult.success(actionMap);
    }

    /**
     * Reads a parameter as a String and parses it as an int, returning -1 on any failure and only
     * logging the error. Failures include a missing key, since Integer.valueOf(null) throws, text
     * such as "abc" or "3.0", and a value that is not a String, which makes the cast throw. For
     * example, "3" gives 3 and "" gives -1.
     */
    public int converInteger(Map<String, Object> param, String key) {
        int value = -1;
        try {
            String requirementStatusStr = (String) param.get(key);
            value = Integer.valueOf(requirementStatusStr);
        } catch (Exception e) {
            log.error("key:{},e:{}", key, e.getMessage());
        }
        return value;
    }

}
