// Stands in for the host platform.
package com.zalmevel.common.authority.annotation;

import com.zalmevel.common.authority.service.MenuPermissionSetDTO;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform: the permission sets that the current request was granted.
 */
@Data
public class WeaPermissionMetadata {

    private List<MenuPermissionSetDTO> menuPermissionSetDTOList = new ArrayList<>();
}
