/*
 * Carries the four common columns shared by the base data records, and NonstandardFunctionVO
 * extends it with its own field.
 */
package com.zalmevel.seconddev.cm.entity.base;

/**
 * 基础数据（版本、服务器、模块等）的公共字段
 */
public class CEBaseVO {

    /**
     * This is a primitive long, so an id that was never set reads as 0, not null.
     */
    private long id;

    /**
     * Kept as text, separate from the numeric id.
     */
    private String e9Id;

    private String name;

    private String description;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getE9Id() {
        return e9Id;
    }

    public void setE9Id(String e9Id) {
        this.e9Id = e9Id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
