// Stands in for the host platform: the tabs of the request list.
package com.zalmevel.workflow.common.constant.list.listdimension;

public enum RequestListInitDimensionTabEnum {
    /** Requests that are finished (at an end node). */
    DONE_FINISH("done_finish");

    private final String tabid;

    RequestListInitDimensionTabEnum(String tabid) {
        this.tabid = tabid;
    }

    public String getTabid() {
        return tabid;
    }
}
