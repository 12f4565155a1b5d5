// Stands in for the host platform.
package com.zalmevel.file.ud.common;

import lombok.Data;

/** The answer of a file service call. */
@Data
public class WeaApiResult<T> {
    private T data;

    public WeaApiResult(T data) {
        this.data = data;
    }
}
