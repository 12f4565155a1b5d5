// Stands in for the host platform: what an operator row is for (column isremark of wfc_operate).
package com.zalmevel.workflow.common.constant.core.flow;

public enum OperateRemarkEnum {
    /** An operator of the node, still to act. */
    NODE_OPERATOR(0),
    /** A receiver of a forwarded request, still to act. */
    FORWARD(1),
    /** An operator who has acted. */
    HANDLED(2);

    private final int code;

    OperateRemarkEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static OperateRemarkEnum of(int code) {
        for (OperateRemarkEnum value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }

    /** Whether an operator of this kind may submit the request. */
    public static boolean isSubmitRight(OperateRemarkEnum remark) {
        return remark == NODE_OPERATOR;
    }
}
