// Stands in for the host platform.
package com.zalmevel.common.authority.cache;

import com.zalmevel.authority.api.entity.AuthRole;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform: the roles of one employee.
 */
@Data
public class UserRoleCache {

    private List<AuthRole> roleList = new ArrayList<>();
}
