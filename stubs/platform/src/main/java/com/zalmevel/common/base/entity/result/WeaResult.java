// Stands in for the host platform.
package com.zalmevel.common.base.entity.result;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zalmevel.common.base.enumeration.result.WeaResultCodeEnum;

/**
 * Stand-in for the host platform: the web result that routes and actions answer.
 */
public class WeaResult<T> {

    private int code;

    private boolean status;

    private String msg;

    private T data;

    public static <T> WeaResult<T> success(T data) {
        return success(data, "success");
    }

    public static <T> WeaResult<T> success(T data, String msg) {
        WeaResult<T> result = new WeaResult<>();
        result.code = 200;
        result.status = true;
        result.msg = msg;
        result.data = data;
        return result;
    }

    /** A success without data. */
    public static <T> WeaResult<T> success() {
        return success(null);
    }

    public static <T> WeaResult<T> fail(String msg) {
        return fail(500, msg);
    }

    /**
     * A failure whose message is for the user to see: the flag tells the platform's page to show
     * it; the answer carries the message either way.
     */
    public static <T> WeaResult<T> fail(String msg, boolean showMsg) {
        return fail(msg);
    }

    public static <T> WeaResult<T> fail(int code, String msg) {
        WeaResult<T> result = new WeaResult<>();
        result.code = code;
        result.status = false;
        result.msg = msg;
        return result;
    }

    public static <T> WeaResult<T> fail(WeaResultCodeEnum codeEnum) {
        return fail(codeEnum.getCode(), codeEnum.getMsg());
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public boolean isFail() {
        return !status;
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
