// Stands in for the host platform.
package com.zalmevel.inc.biz.api.dto;

import com.zalmevel.inc.common.api.bean.ResBase;
import com.zalmevel.inc.common.bean.InvoiceRes;
import lombok.Data;

import java.util.List;

/**
 * Stand-in for the host platform: the answer of a batch of invoices: the batch's return code and
 * one entry per invoice asked for.
 */
@Data
public class BatGetInvoiceDetailDto {

    private ResBase resBase;

    private List<InvoiceRes> infos;
}
