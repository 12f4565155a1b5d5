// Stands in for the host platform.
package com.zalmevel.mc.api.entity;

import lombok.Data;

import java.util.Date;

/**
 * Stand-in for the host platform: the business object that a system message is about.
 */
@Data
public class Entity {

    private String id;

    private String module;

    private String name;

    private String pcUrl;

    private Date createTime;

    private Long creatorId;
}
