/*
 * Looks up HR data through injected HR services: employees, employee names, parent departments,
 * direct superiors and child department ids. String employee ids are turned into longs with the
 * ebuilder common Util.getLongValue, a different Util class from the one used by the other rpcutil
 * classes.
 */
package com.zalmevel.seconddev.cm.rpcutil;

import com.zalmevel.common.hrm.domain.organization.HrmEmpRelationCondition;
import com.zalmevel.common.hrm.domain.organization.style.HrmEmpRelationType;
import com.zalmevel.common.hrm.entity.employee.HrmEmpLink;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeePlusService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.teams.domain.department.SimpleDepartment;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HrmCommonRpcUtil{
    @Autowired
    private HrmCommonUtil hrmCommonUtil;
    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;
    @Autowired
    private HrmCommonEmployeePlusService hrmCommonEmployeePlusService;
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;



    /***
     * 根据uid获取用户信息
     * HrmEmployee
     * 注意！！！！
     * 不要动不动就来调用这个来获取用户信息，这个获取的东西太多，耗损的资源太大，用下面这个getSimpleEmployee获取安全点
     * @param employId
     * @return
     */
    public HrmEmployee getHrmEmployee(Long employId){
        // The plus service returns a general type, so the result is cast to HrmEmployee; any other
        // runtime type throws ClassCastException.
        HrmEmployee hrmEmployee = (HrmEmployee) hrmCommonEmployeePlusService.getById(employId);
        hrmEmployee.getOutkey();
        return hrmEmployee;
    }

    public SimpleEmployee getSimpleEmployee(Long employId){
        return hrmCommonUtil.getSimpleEmployee(employId);
    }


    /**
     * String overload: the id is turned into a long and then looked up through the Long overload.
     */
    public SimpleEmployee getSimpleEmployee(String hrmid){
        return getSimpleEmployee(Util.getLongValue(hrmid));
    }

    public List<Long> getAllParentDepartments(String tenantKey, Long id) {
        return hrmCommonDepartmentService.getAllParent(tenantKey, id);
    }

    public List<Long> getDirectSuperIds(String tenantKey, Long id) {
        List<Long> ids=new ArrayList<>();
        ids.add(id);
        // Queries direct-superior links for the one employee, keeps each link's pid and drops
        // repeats. For example, links with pids 3, 3 and 8 give [3, 8], in first-seen order.
        List<Long> directSuperIds=hrmCommonEmployeeService.queryEmpRelationIdsByCondition(HrmEmpRelationCondition.builder()
                .ids(ids)
                .tenantKey(tenantKey)
                .relationType(HrmEmpRelationType.direct_superior)
                .build()).stream().map(HrmEmpLink::getPid)
                .distinct()
                .collect(Collectors.toList());
        return directSuperIds;
    }

    public String getAllChildDepartId(String tenantKey, String deptid, String ids) throws Exception {
        // Delegates with containsCancel set to false.
        return getAllChildDepartId(tenantKey, deptid, ids, false);
    }

    public String getAllChildDepartId(String tenantKey, String deptid, String ids, boolean containsCancel) throws Exception {
        // deptid must parse as a long; Long.valueOf throws NumberFormatException otherwise. Each
        // child department id is appended after a comma; for example, ids "5" with children 7 and
        // 9 gives "5,7,9", and with no children ids comes back unchanged.
        List<SimpleDepartment> allChild = this.hrmCommonDepartmentService.getChildDepartment(tenantKey, Long.valueOf(deptid), containsCancel);
        if (allChild != null && allChild.size() > 0) {
            StringBuilder idsBuilder = new StringBuilder(ids);
            for (SimpleDepartment aLong : allChild) {
                idsBuilder.append(",").append(aLong.getId());
            }
            ids = idsBuilder.toString();
        }
        return ids;
    }

    public String getHrmEmployeeName(Long employId){
        // A null or zero id returns null without any remote call. Null is also returned when the
        // employee lookup yields nothing.
        if(employId==null|| employId.equals(0L)){
            return null;
        }
        String name = null;
        SimpleEmployee simpleEmployee = getSimpleEmployee(employId);
        if(ObjectUtils.isNotEmpty(simpleEmployee)){
            name=simpleEmployee.getName();
        }
        return name;
    }
}
