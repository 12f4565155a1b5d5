// Stands in for the host platform.
package com.zalmevel.common.authority.service;

import lombok.Data;

/**
 * Stand-in for the host platform: a permission set of a menu, by its code.
 */
@Data
public class MenuPermissionSetDTO {

    private String menuCode;

    private String code;
}
