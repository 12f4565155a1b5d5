/*
 * Lombok data holder that pairs an e9CustomerId text with a Long id.
 */
package com.zalmevel.seconddev.cm.vo;

import lombok.Data;

/**
 * 字段取自调用方
 */
@Data
public class CustomerIdComparisonVO {

    private String e9CustomerId;

    private Long id;
}
