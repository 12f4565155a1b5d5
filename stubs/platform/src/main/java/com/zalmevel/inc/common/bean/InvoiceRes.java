// Stands in for the host platform.
package com.zalmevel.inc.common.bean;

import com.zalmevel.inc.common.api.bean.ResBase;
import lombok.Data;

/**
 * Stand-in for the host platform: one invoice of a batch answer, with its own return code.
 */
@Data
public class InvoiceRes {

    private ResBase ret;

    private InvoiceInfo info;
}
