/*
 * Holds an organization item's id as a string with a plain getter and setter.
 */
package com.zalmevel.seconddev.portal.entity.po.cfg;

/**
 * @Description 组织项
 */
public class OrgItem {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
