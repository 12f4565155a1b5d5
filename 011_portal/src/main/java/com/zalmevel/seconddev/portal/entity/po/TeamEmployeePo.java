package com.zalmevel.seconddev.portal.entity.po;

import lombok.Data;

/**
 * One member of a manager's team.
 */
@Data
public class TeamEmployeePo {

    private Long id;

    private String userName;

    private String workCode;

    private String departmentName;

    /**
     * Held as text; DateUtil expects yyyy-MM-dd if it is parsed.
     */
    private String hireDate;
}
