/*
 * Holds filter and paging fields on top of BaseParam; equals and hashCode compare only the fields
 * declared here, not BaseParam's, and current and pageSize default to 0.
 */
package com.zalmevel.seconddev.portal.entity.param;

import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class BasicPersonnelParam extends BaseParam {

    private Set<Long> departmentIdList;

    private String departmentId;

    private String startDate;

    private String endDate;

    private String pieType;

    private String searchKey;

    private String belongYear;

    private int current;

    private int pageSize;
}
