package com.zalmevel.ebuilder.form.client.entity.data;

import java.util.List;

/**
 * Stand-in for the host platform: the outcome of a form data request: whether it succeeded, the
 * message, and the ids of the main rows written.
 */
public class EBDataChangeResult {

    private boolean status;

    private String message;

    private List<String> dataIds;

    public EBDataChangeResult() {
    }

    public EBDataChangeResult(boolean status, String message, List<String> dataIds) {
        this.status = status;
        this.message = message;
        this.dataIds = dataIds;
    }

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getDataIds() {
        return dataIds;
    }

    @Override
    public String toString() {
        return "EBDataChangeResult{status=" + status + ", message=" + message + ", dataIds=" + dataIds + "}";
    }
}
