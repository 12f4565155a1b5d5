package com.zalmevel.seconddev.portal.entity.po;

import lombok.Data;

/**
 * One item of a portal chart or list: its id, its shown name and its value.
 */
@Data
public class PortalPO {

    private String id;

    private String name;

    /**
     * A string even for numbers; parse it before doing arithmetic.
     */
    private String value;
}
