package com.zalmevel.seconddev.portal.entity.po;

import lombok.Data;

/**
 * One configured segment of a portal pie chart: its name, the education ids that it sums, or
 * the start and end of its range.
 */
@Data
public class PieChartConfig {

    private String name;

    private String educationIds;

    /**
     * Boxed, so a segment without a range keeps both ends null.
     */
    private Integer startIndex;

    private Integer endIndex;
}
