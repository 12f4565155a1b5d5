// Stands in for the host platform.
package com.zalmevel.teams.domain.user;

import com.zalmevel.teams.api.user.UserStatus;
import com.zalmevel.teams.domain.department.SimpleDepartment;
import com.zalmevel.teams.security.user.User;
import java.util.Date;
import lombok.Data;

/** A row of the host's employee table (see EmployeeTable), with its department and superior. */
@Data
public class SimpleEmployee implements User {
    private Long id;
    private String username;
    private String name;
    private String loginid;
    private String email;
    private String mobile;
    private String telephone;
    private String jobNum;
    private UserStatus status;
    private String personnelStatus;
    private int secLevel;
    private Date hiredate;
    private Long positionId;
    private Long superiorId;
    private SimpleEmployee superior;
    private SimpleDepartment department;
    private Avatar avatar;
    private String tenantKey;

    public Long getEmployeeId() {
        return id;
    }

    /** The platform has one account per employee here, so the user id is the employee id. */
    public Long getUserId() {
        return id;
    }

    public Long getUid() {
        return id;
    }

    public String getTenantKey4Im() {
        return tenantKey;
    }
}
