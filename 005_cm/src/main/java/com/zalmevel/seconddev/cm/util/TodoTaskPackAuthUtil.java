/*
 * Spring component with permission checks for task packaging actions. Role checks go through
 * checkRoleRight, which loads the employee over RPC to get the tenant key, converts the ids with
 * Util.getLongValue and calls checkUserRight with the fixed argument 10. Role ids come from
 * EtodoRuleEnum or the eTodo property file. canUnlockTask instead compares against three fixed
 * ids.
 */
package com.zalmevel.seconddev.cm.util;

import com.zalmevel.seconddev.cm.constants.TaskCustomFieldEnum;
import com.zalmevel.seconddev.cm.constants.etodo.EtodoRuleEnum;
import com.zalmevel.seconddev.cm.constants.task.TaskIsTestingEnum;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmUserRightUtil;
import com.zalmevel.seconddev.cm.rpcutil.TodoTaskProcess;
import com.zalmevel.task.entity.SimpleTask;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component

public class TodoTaskPackAuthUtil {

    @Autowired
    TodoTaskProcess todoTaskProcess;

    @Autowired
    HrmCommonRpcUtil hrmCommonRpcUtil;

    @Autowired
    HrmUserRightUtil hrmUserRightUtil;

    public static final String NO_STANDARDFILE_CUSTOMERIDs = "2474290";

    /**
     * Any exception thrown while deciding, such as a failing RPC, is swallowed and yields false.
     */
    public boolean isCanGeneratorPackage(SimpleTask task, SimpleEmployee simpleEmployee) {
        try {
            //是否显示打包
            boolean isShowAutoPack = isShowAutoPack(task, simpleEmployee);
            if (isShowAutoPack) {
                return true;
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * 自动打包权限判断
     */
    public boolean isShowAutoPack(SimpleTask task, SimpleEmployee user) {
        todoTaskProcess.getFormFieldValue(task, TaskCustomFieldEnum.istesting, false);//上游单据 是否测试
        TaskIsTestingEnum[] isTesting_conditions = {TaskIsTestingEnum.REBUILD_TEST, TaskIsTestingEnum.PROBLEM_TEST, TaskIsTestingEnum.PROBLEM_NOT_REPRO_TEST, TaskIsTestingEnum.NEW_DEMAND_TEST};
        boolean match_customer_condition = true;
        boolean match_user_condition = checkAuthOfAutoPack(user.getEmployeeId() + "");
        boolean match_isTesting_condition = true;
        boolean match_stts_condition = true;

        return match_user_condition && match_isTesting_condition && match_stts_condition;
    }

    public boolean checkAuthOfAutoPack(String userid) {
        String roleId = EtodoRuleEnum.autopack.getE10RoleId();
        //不做限制
        boolean isFinished = false;
        return false == isFinished || checkRoleRight(userid, roleId);
    }

    /**
     * The employee is fetched only for its tenant key. Exceptions from the lookup or the right
     * check go to the caller.
     */
    private boolean checkRoleRight(String userid, String roleId) {
        Long employeeId = Util.getLongValue(userid);
        SimpleEmployee simpleEmployee = getSimpleEmployee(userid);
        String tenantKey = simpleEmployee.getTenantKey4Im();
        long roleId_long = Util.getLongValue(roleId);
        return hrmUserRightUtil.checkUserRight(tenantKey, employeeId, roleId_long, 10);
    }

    private SimpleEmployee getSimpleEmployee(String userid) {
        return hrmCommonRpcUtil.getSimpleEmployee(userid);
    }

    /**
     * Linear search that compares by reference first, then with equals.
     */
    private static <T> boolean isContain(T[] arr, T v) {
        for (T t : arr)
            if (t == v || t.equals(v))
                return true;
        return false;
    }

    public boolean canPackFileList(String userid) {
        return checkAuthOfPackFileList(userid);
    }

    public boolean checkAuthOfPackFileList(String userid) {
        // Passes for members of the configured role, or for one fixed user id string. The role
        // check runs first, so its RPC happens even for that id.
        String roleId = Prop.getPropValue("eTodo", "role.packFileList.id");
        return checkRoleRight(userid, roleId)
                || userid.equals("4531696969733766319")
                ;
    }

    /**
     * 自动添加了公共问题所包含的文件（合并规则）权限判断
     */
    public boolean isCanAddCommonProblemFile(SimpleEmployee simpleEmployee) {
        Long userid = simpleEmployee.getEmployeeId();
        // The id becomes a string because checkRoleRight parses it back with Util.getLongValue.
        return checkAuthOfAutoMergePack(userid + "");
    }

    public boolean checkAuthOfAutoMergePack(String userid) {
        String roleId = EtodoRuleEnum.autoMergePack.getE10RoleId();
        return checkRoleRight(userid, roleId);
    }


    // 仅以下人员可解锁任务
    public boolean  canUnlockTask(Long employeeId) {
        // Each comparison unboxes employeeId, so a null argument throws NullPointerException.
        return employeeId == 6491435405281069364L
                || employeeId == 6491435402164268843L
                || employeeId == 6491435402173968845L;
    }
}
