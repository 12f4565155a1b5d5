package com.zalmevel.seconddev.portal.entity.po;

import lombok.Data;

/**
 * One department's counts for a month: all employees and key employees.
 */
@Data
public class PortalData {

    private String date;

    private String depart;

    /**
     * Boxed counts: a figure missing for a department stays null, not 0.
     */
    private Integer key;

    private Integer all;
}
