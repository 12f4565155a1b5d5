// Stands in for the host platform.
package com.zalmevel.mc.api.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * Stand-in for the host platform: a sender or receiver of a system message.
 */
@Data
@NoArgsConstructor
@Accessors(chain = true)
public class UserEntity {

    /** The system itself as sender. */
    public static final UserEntity SYSTEM_USER = new UserEntity(0L, "system", "system", null, null);

    /** The workflow robot as sender. */
    public static final UserEntity WORK_FLOW_ROBOT = new UserEntity(1L, "workflow robot", "workflowRobot", null, null);

    private Long employeeId;

    private String name;

    private String i18nKey;

    private String email;

    private String phone;

    private String tenantKey;

    private Integer language;

    public UserEntity(Long employeeId, String name, String i18nKey, String tenantKey) {
        this(employeeId, name, i18nKey, null, tenantKey);
    }

    public UserEntity(Long employeeId, String name, String i18nKey, String email, String tenantKey) {
        this.employeeId = employeeId;
        this.name = name;
        this.i18nKey = i18nKey;
        this.email = email;
        this.tenantKey = tenantKey;
    }
}
