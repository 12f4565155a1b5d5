/*
 * Checks whether an employee holds a given role at or above a required member level, using the
 * employee's roles from the authority cache. It also adds an employee to a role or removes one
 * through a remote role service. The check only reads the cache, while adding and removing call
 * the same remote method and differ only in its boolean flag.
 */
package com.zalmevel.seconddev.cm.rpcutil;

import com.alibaba.fastjson.JSON;
import com.zalmevel.authority.api.entity.AuthRole;
import com.zalmevel.authority.api.rest.RemoteAuthorityRoleService;
import com.zalmevel.common.authority.cache.UserRoleCache;
import com.zalmevel.common.authority.service.AuthorityCacheService;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HrmUserRightUtil {

    @Autowired
    private AuthorityCacheService authorityCacheService;

    private static final Logger log = LoggerFactory.getLogger(HrmUserRightUtil.class);

    @RpcReference
    RemoteAuthorityRoleService remoteAuthorityRoleService;

    /**
     * 根据权限id校验用户是否有权限
     *
     * @param tenantKey
     * @param employeeId
     * @param roleId
     * @param roleLevel
     * @return
     */
    public boolean checkUserRight(String tenantKey, Long employeeId, Long roleId, Integer roleLevel) {
        // The roles come from the cache service, not the remote service, so the result reflects
        // whatever that cache holds for this tenant and employee.
        UserRoleCache userRoleCache = authorityCacheService.getUserRoleListCache(tenantKey, employeeId);
        List<AuthRole> roleList = userRoleCache.getRoleList();
        log.info("checkUserRight-roleList => {}", JSON.toJSONString(roleList));
        if (roleList == null || roleList.size() == 0) {  // 如果用户没有任何权限，直接返回false
            return false;
        }
        // Ids are compared with Long.equals, which matches by value, so boxed ids outside the
        // small cached range still match.
        List<AuthRole> findRoleList = roleList.stream().filter(ar -> ar.getId().equals(roleId)).collect(Collectors.toList());
        log.info("checkUserRight-findRoleList => {}", JSON.toJSONString(findRoleList));
        if (findRoleList.size() == 0) { // 如果用户拥有权限列表中没有待查询的，那么就返回false
            return false;
        }
        for (AuthRole authRole : findRoleList) {  // 如果权限再超过1个的情况下，只要有一个权限满足当前条件就返回。
            // A role passes when its level is at least the required one: a matching role at level
            // 3 against a required level 2 returns true, and at level 1 it does not.
            if (authRole.getCurrentMemberLevel().intValue() >= roleLevel.intValue())
                return true;
        }

        return false;
    }

    /**
     * 添加用户权限
     *
     * @param tenantKey
     * @param roleId
     * @param employeeId
     */
    public void addRoleMerber(String tenantKey, Long roleId, Long employeeId) {
        // The true flag asks the remote service to save the membership; deleteRoleMerber passes
        // false to remove it.
        remoteAuthorityRoleService.saveOrDelRoleUser(tenantKey, roleId, employeeId, true);
    }

    /**
     * 删除用户权限
     *
     * @param tenantKey
     * @param roleId
     * @param employeeId
     */
    public void deleteRoleMerber(String tenantKey, Long roleId, Long employeeId) {
        remoteAuthorityRoleService.saveOrDelRoleUser(tenantKey, roleId, employeeId, false);
    }
}
