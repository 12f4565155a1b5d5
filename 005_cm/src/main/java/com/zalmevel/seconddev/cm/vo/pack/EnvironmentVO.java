/*
 * Carries two strings and a string-to-string map through Lombok-generated accessors, with no
 * logic.
 */
package com.zalmevel.seconddev.cm.vo.pack;

import lombok.Data;

import java.util.Map;

/**
 * 字段取自调用方
 */
@Data
public class EnvironmentVO {

    private String environments;

    private Map<String,String> huanjingMap;

    private String installUpgrades;
}
