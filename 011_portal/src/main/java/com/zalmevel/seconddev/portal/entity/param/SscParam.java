/*
 * Adds department ids and a current date string; equality ignores inherited fields.
 */
package com.zalmevel.seconddev.portal.entity.param;

import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class SscParam extends BaseParam{

    private Set<Long> departmentIdList;


    private String currentDate;

}
