/*
 * Holds one organization's staffing record as a plain data class. Lombok generates getters,
 * setters, toString, equals and hashCode from every field, so two records are equal only when all
 * their fields match.
 */
package com.zalmevel.seconddev.portal.entity.po.cfg;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 组织编制信息
 */
@Data
@ToString
@EqualsAndHashCode
public class EmployeeStaff {

    private String id;
    private String orgId;
    private String orgName;
    private String orgFullName;
    private String isParent;
    private String planId;
    private String planName;
    private Integer year;

    /**
     * 是否超编控编
     */
    private String overCtrl;
    /**
     * Most counts come in pairs: a plain value and a WithSub variant. Each is a boxed Integer, so
     * a count that was never set stays null rather than zero.
     */
    private Integer estCountWithSub;

    /**
     * 设置的期初额定
     */
    private Integer estCount;
    private Integer numberingCount;
    private Integer numberingCountWithSub;
    private Integer preAddEmpCount;
    private Integer preAddEmpCountWithSub;
    private Integer preSubEmpCount;
    private Integer preSubEmpCountWithSub;

    /**
     * 组织缺编数
     */
    private Integer estLackCount;
    private Integer estLackCountWithSub;

    /**
     * 组织超编数
     */
    private Integer estOverCount;
    private Integer estOverCountWithSub;

    /**
     * 是否设置岗位关系
     */
    private Integer hasLink;

    /**
     * 是否维护动态调额
     */
    private Integer hasDc;

}
