/*
 * Holds a version text and four int parts; the only constructor stores the text and leaves every
 * part at 0 until a setter is called.
 */
package com.zalmevel.seconddev.cm.vo;

import lombok.Data;

/**
 * 字段取自调用方
 */
@Data
public class JarVersionVO {

    private int bugVersion;

    private int demandVersion;

    private int destructiveVersion;

    private int hotfixVersion;

    /** 原始版本号文本 */
    private String version;

    /**
     * Because this constructor is declared, the class has no no-argument constructor.
     */
    public JarVersionVO(String version) {
        this.version = version;
    }
}
