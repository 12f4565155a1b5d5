package com.zalmevel.seconddev.page.common;

import java.util.List;

import lombok.Data;

/**
 * The answer of the data set service read as a typed object: its rows under "records".
 */
@Data
public class SqlResponse<T> {

    /**
     * Bound from the answer's "records" key; each row is read as T.
     */
    private List<T> records;
}
