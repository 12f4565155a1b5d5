// Stands in for the host platform.
package com.zalmevel.emonitor.bean;

/**
 * Stand-in for the host platform: the web result of the monitoring module's routes.
 */
public class WeaResult<T> {

    private int code;

    private boolean status;

    private String msg;

    private T data;

    public static <T> WeaResult<T> success(T data) {
        WeaResult<T> result = new WeaResult<>();
        result.code = 200;
        result.status = true;
        result.msg = "success";
        result.data = data;
        return result;
    }

    public int getCode() {
        return code;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
