// Stands in for the host platform.
package com.zalmevel.inc.common.bean;

import lombok.Data;

/**
 * Stand-in for the host platform: an invoice of the invoice cloud: id, number, the common
 * information (kind, electronic or not, total price), the changeable information (original or
 * not, attribute) and the extra fields as JSON text.
 */
@Data
public class InvoiceInfo {

    private String id;

    private String number;

    private String ext;

    private CommInfo commInfo;

    private ModifyInfo modifyInfo;

    /** The invoice's common information. */
    @Data
    public static class CommInfo {

        private Pro pro;

        private Price price;
    }

    /** The invoice's kind and whether it is electronic. */
    @Data
    public static class Pro {

        private Integer type;

        private Integer iele;
    }

    /** The invoice's amounts. */
    @Data
    public static class Price {

        private String total;
    }

    /** What the holder may change on the invoice. */
    @Data
    public static class ModifyInfo {

        private Integer orf;

        private Integer attr;
    }
}
