/*
 * A dropdown choice pairing an id with its content, with Lombok accessors, a builder and both
 * constructors.
 */
package com.zalmevel.seconddev.portal.entity.component;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 下拉选项
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Option {

    private String id;

    private String content;
}
