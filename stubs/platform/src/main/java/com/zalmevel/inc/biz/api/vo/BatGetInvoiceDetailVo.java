// Stands in for the host platform.
package com.zalmevel.inc.biz.api.vo;

import lombok.Data;

/**
 * Stand-in for the host platform: the ids of the invoices that a batch asks for.
 */
@Data
public class BatGetInvoiceDetailVo {

    private String[] ids;
}
