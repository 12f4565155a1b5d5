// Stands in for the host platform.
package com.zalmevel.common.hrm.domain.organization;

import com.zalmevel.common.hrm.domain.organization.style.HrmEmpRelationType;
import lombok.Builder;
import lombok.Data;

import java.util.List;

/**
 * Stand-in for the host platform: which employees' relations of which kind to look up.
 */
@Data
@Builder
public class HrmEmpRelationCondition {

    private List<Long> ids;

    private String tenantKey;

    private HrmEmpRelationType relationType;
}
