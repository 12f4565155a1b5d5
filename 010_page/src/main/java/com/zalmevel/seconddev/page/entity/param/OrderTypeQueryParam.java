package com.zalmevel.seconddev.page.entity.param;

import lombok.Data;

/**
 * The order-type browser's query: the name searched for, the page asked for and its size.
 */
@Data
public class OrderTypeQueryParam {

    private String name;

    /**
     * Boxed, so a page or size left out of the query stays null.
     */
    private Long current;

    private Long pageSize;
}
