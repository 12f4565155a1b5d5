package com.zalmevel.seconddev.page.entity.param;

import lombok.Data;

/**
 * The demo list's query: the page asked for and its size.
 */
@Data
public class DemoQueryParam {

    /**
     * Boxed, so an absent value stays null; the list then uses page 1, size 10.
     */
    private Long current;

    private Long pageSize;
}
