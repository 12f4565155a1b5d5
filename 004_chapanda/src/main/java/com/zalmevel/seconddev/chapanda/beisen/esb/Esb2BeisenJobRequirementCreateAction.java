/*
 * Creates a Beisen recruitment requirement from workflow form parameters and returns the new
 * Beisen id with the form's form_data_id echoed beside it. Numeric fields go through
 * converInteger. The creator and the person in charge are resolved to emails and Beisen user ids
 * by way of local employees and their job numbers. The form's department id is resolved to a local
 * code and then to a Beisen department id. One sendJobRequirement call carries all of this, and
 * its reply is checked at the HTTP level, at the reply's own code, and for a dataid. A lookup that
 * finds nothing leaves -1 or "" and does not stop the action.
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

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("Esb2BeisenJobRequirementCreateAction")
public class Esb2BeisenJobRequirementCreateAction implements EsbServerlessRpcRemoteInterface {
    private static final Logger log = LoggerFactory.getLogger(Esb2BeisenJobRequirementCreateAction.class);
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
    public WeaResult<Map<String, Object>> execute(Map<String, Object> param) {
        log.error("Esb2BeisenJobRequirementAction start");
        // converInteger yields -1 for missing or non-integer text, so such fields are sent to
        // Beisen as -1.
        int requirementStatus = converInteger(param, "requirementStatus");// 招聘需求的状态
        String form_data_id = (String) param.get("form_data_id");
        int requirementType = converInteger(param, "requirementType");
        String requestname = (String) param.get("requestname");
        String createDate = (String) param.get("createDate");
        String xqmc = (String) param.get("xqmc");
        int requirementCount = converInteger(param, "requirementCount");
        String arivalTime = (String) param.get("arivalTime");
        int salaryType = converInteger(param, "salaryType");
        int category = converInteger(param, "category");
        String educationInfo = (String) param.get("educationInfo");
        String workExperience = (String) param.get("workExperience");
        int kind = converInteger(param, "kind");
        boolean isSecrecy = false;
        String isSecrecyStr = (String) param.get("isSecrecy");
        // Only the exact string "1" turns secrecy on; every other value, or none, leaves it false.
        if ("1".equals(isSecrecyStr)) {
            isSecrecy = true;
        }
        String originalId = String.valueOf(param.get("originalId"));// 表单的部门ID，需要在部门表里面查询code
        String nlyq = String.valueOf(param.get("nlyq"));
        String zpgw = String.valueOf(param.get("zpgw"));
        String zwmc = String.valueOf(param.get("zwmc"));
        String zxssyf = String.valueOf(param.get("zxssyf"));
        String jjcd = String.valueOf(param.get("jjcd"));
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
        log.error("form_data_id:{}", form_data_id);
        log.error("nlyq:{}", nlyq);
        log.error("zpgw:{}", zpgw);
        String createBy = String.valueOf(param.get("createBy"));// 创建人ID，取工号后在北森查询对应关系
        String dutyUserId = String.valueOf(param.get("dutyUserId"));// 负责人ID，取工号后在北森查询对应关系

        log.error("createBy:" + createBy);
        log.error("dutyUserId:" + dutyUserId);

        String createByEmail = "";
        int beisenCreateUserId = -1;
        // String.valueOf turns a missing createBy into the text "null", which would pass
        // isNotBlank, so that text is excluded here.
        if (StringUtils.isNotBlank(createBy) && !"null".equals(createBy)) {
            String jobnum = "";
            // Long.valueOf throws when createBy is non-numeric, ending the action with
            // an exception.
            SimpleEmployee createByEmployee = hrmCommonUtil.getSimpleEmployee(Long.valueOf(createBy));
            // A returned employee with id 0 or less is treated as absent, so jobnum and the email
            // stay empty.
            if (createByEmployee != null && createByEmployee.getId() > 0) {
                jobnum = createByEmployee.getJobNum();
                createByEmail = createByEmployee.getEmail();
            }

            log.error("jobnum:" + jobnum);
            if (StringUtils.isNotBlank(jobnum)) {
                String userid = beisenQueryUseridUtil.queryBeisenUserIdByJobNum(jobnum);
                if (StringUtils.isNotBlank(userid)) {
                    // beisenCreateUserId keeps -1 when Beisen has no user for the job number. A
                    // non-numeric reply throws here.
                    beisenCreateUserId = Integer.valueOf(userid);
                }
                log.error("beisenCreateUserId:" + beisenCreateUserId);
            }
        }
        log.error("createByEmail:" + createByEmail);

        String dutyUserEmail = "";
        int beisenDutyUserId = -1;
        // The person in charge is resolved the same way as the creator, into dutyUserEmail and
        // beisenDutyUserId, with the same "" and -1 fallbacks.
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

        String originalCode = "";
        // A missing originalId arrives as the text "null", which is not blank, so it is still
        // looked up as a department id.
        if (StringUtils.isNotBlank(originalId)) {
            originalCode = hrmDepartmentDao.getDepartmentCodeById(originalId);
        }
        log.error("originalCode:" + originalCode);

        // orgId stays -1 unless both the local code and the Beisen department id are found. For
        // example, a Beisen reply of "57" gives orgId 57.
        int orgId = -1;
        if (StringUtils.isNotBlank(originalCode)) {
            String deptid = beisenQueryDeptIdUtil.queryBeisenDeptIdByCode(originalCode);
            if (StringUtils.isNotBlank(deptid)) {
                orgId = Integer.valueOf(deptid);
            }
        }
        // Missing gzzz or rzzg values are sent as the text "null", because String.valueOf is used.
        String gzzz = String.valueOf(param.get("gzzz"));
        String rzzg = String.valueOf(param.get("rzzg"));
        log.error("rzzg:" + rzzg);

        log.error("orgId:" + orgId);
        // gzdd defaults to 0 for a missing, empty or blank value.
        int gzdd = 0;
        String gzddStr = String.valueOf(param.get("gzdd"));
        log.error("gzddStr:" + gzddStr);
        if (StringUtils.isNotBlank(gzddStr) && !"null".equals(gzddStr)) {
            // Only blank input and the text "null" are screened, so non-numeric text such as "abc"
            // still makes Integer.valueOf throw.
            gzdd = Integer.valueOf(String.valueOf(param.get("gzdd")));
        }
        String xb_value = "";
        String xbyq = String.valueOf(param.get("xbyq"));
        // xbyq values "1", "2" and "3" become "male", "female" and "no". Anything else sends an
        // empty string.
        if ("1".equals(xbyq)) {
            xb_value = "male";
        } else if ("2".equals(xbyq)) {
            xb_value = "female";
        } else if ("3".equals(xbyq)) {
            xb_value = "no";
        }

        // Arguments are positional and must match the util's parameter order. -1 and "" mark
        // values that could not be resolved.
        OkHttpDto okHttpDto = jobRequirement2BeisenUtil.sendJobRequirement(requirementStatus, requirementType,
                requestname, beisenCreateUserId, createDate, requirementCount, arivalTime, createByEmail,
                dutyUserEmail, orgId, salaryType, category, educationInfo, workExperience, kind, isSecrecy,
                originalCode, nlyq, zpgw, zwmc, beisenDutyUserId, xqmc, gzzz, rzzg, zxssyf, jjcd, gzdd, xb_value);

        // The whole reply is logged before any check, so failed replies leave a trace.
        log.error("okHttpDto:" + okHttpDto.toString());
        log.error("getDataCode:" + okHttpDto.getDataCode());
        // Transport failure is checked first, then the code inside the reply body. Each gives a
        // 500 failure with a different message.
        if (okHttpDto.getResponseCode() != 200) {
            return WeaResult.fail(500, "请求北森招聘需求接口异常");
        }
        if (okHttpDto.getDataCode() != 200) {
            return WeaResult.fail(500, "创建北森招聘需求接口异常," + okHttpDto.getDataMsg());
        }

        // A reply that reports success but carries no dataid is still reported as a failure.
        String dataId = okHttpDto.getDataJson().getString("dataid");
        if (StringUtils.isBlank(dataId)) {
            return WeaResult.fail(500, "创建北森招聘需求接口失败," + okHttpDto.getDataMsg());
        }
        Map<String, Object> actionMap = new HashMap<>(); //WeaResult 中的map
        actionMap.put("code", 200);
        actionMap.put("msg", "创建招聘需求成功");
        actionMap.put("dataId", dataId);
        // form_data_id is echoed unchanged. It is null when the parameter is absent, because it
        // was read with a cast and not with String.valueOf.
        actionMap.put("form_data_id", form_data_id);
        return WeaResult.success(actionMap);
    }

    /**
     * Parses a String parameter as an int and returns -1 on any failure, logging the error without
     * rethrowing it. Failures include a missing key, text such as "x1", and a value that is not a
     * String. For example, "12" gives 12 and null gives -1.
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
