/*
 * Lombok data holder whose serial number is a primitive int that defaults to 0.
 */
package com.zalmevel.seconddev.cm.entity.tool;

import lombok.Data;

/**
 * 字段取自调用方
 */
@Data
public class SqlManageSerialNumber {

    private String createdate;

    private String creater;

    private String creater_bak;

    private int number;
}
