/*
 * Bundles department, date-range and key-person filters over the base settings, holding dates and
 * flags as plain strings; equality ignores inherited fields.
 */
package com.zalmevel.seconddev.portal.entity.param;

import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class SearchConditionParam extends BaseParam{

    private String departmentId;

    private Set<Long> departmentIdList;

    private String searchDate;

    private String startDate;

    private String endDate;

    private Set<Long> selectDepartmentId;

    private String isKeyPerson;
}
