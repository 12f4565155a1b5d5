/*
 * A position with an id and a name, both strings.
 */
package com.zalmevel.seconddev.portal.entity.po;

import lombok.Data;

/**
 * 岗位
 */
@Data
public class Position {

    private String id;

    private String name;
}
