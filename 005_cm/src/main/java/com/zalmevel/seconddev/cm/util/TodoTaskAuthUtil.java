package com.zalmevel.seconddev.cm.util;

import com.zalmevel.seconddev.cm.constants.RuleIdConstants;
import com.zalmevel.seconddev.cm.rpcutil.HrmUserRightUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TodoTaskAuthUtil {
  @Autowired
  HrmUserRightUtil hrmUserRightUtil;
    /**
     * Both checks pass the user's IM tenant key, employee id, the role id and the trailing
     * argument 10, the same as every role check in this package.
     */
    public boolean checkAuthOfTestLeader(SimpleEmployee user) {
        return hrmUserRightUtil.checkUserRight(user.getTenantKey4Im(), user.getEmployeeId(), RuleIdConstants.roleId_todo_testLeader, 10);
    }

    public boolean checkAuthOfModuleLeader(SimpleEmployee user) {
        return hrmUserRightUtil.checkUserRight(user.getTenantKey4Im(), user.getEmployeeId(), RuleIdConstants.roleId_todo_moduleLeader, 10);
    }
}
