/*
 * Adds department ids to the base settings; equals and hashCode ignore inherited fields.
 */
package com.zalmevel.seconddev.portal.entity.param;

import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class HrbpParam extends BaseParam{

    private Set<Long> departmentIdList;
}
