/*
 * Pairs a result string with a FocusReport; Lombok generates the accessors and a builder.
 */
package com.zalmevel.seconddev.customerservice.email.entity;

import com.focussend.FocusReport;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ResultDTO {
    private String result;

    private FocusReport report;

    public ResultDTO(String result, FocusReport report) {
        this.result = result;
        this.report = report;
    }

    public ResultDTO() {
    }
}
