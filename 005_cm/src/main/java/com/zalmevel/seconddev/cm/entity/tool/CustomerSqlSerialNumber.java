/*
 * Lombok data holder for a customer's script serial number, stored as text, with its creator and
 * date.
 */
package com.zalmevel.seconddev.cm.entity.tool;

import lombok.Data;

/**
 * 字段取自调用方
 */
@Data
public class CustomerSqlSerialNumber {

    private String createdate;

    private String creater;

    private String creater_bak;

    private String number;

    private String rel_customer;
}
