// Stands in for the host platform.
package com.zalmevel.inc.common.api.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the host platform: the invoice cloud's return code (0 for success) and the label
 * id of its message.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ResBase {

    private Integer ret;

    private long lang;

    private String msg;
}
