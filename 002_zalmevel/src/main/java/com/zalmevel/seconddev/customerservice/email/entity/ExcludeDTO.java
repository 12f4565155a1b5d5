/*
 * Lombok data holder for a date range, a sender flag and a result map.
 */
package com.zalmevel.seconddev.customerservice.email.entity;

import java.util.Map;

import lombok.Data;

@Data
public class ExcludeDTO {
    private String startDate;
    private String endDate;
    private String hasCsSender;

    private Map<String, Object> resultMap;

    /**
     * Defaults to false; Lombok names its getter isNeedDeal.
     */
    private boolean needDeal;
}
