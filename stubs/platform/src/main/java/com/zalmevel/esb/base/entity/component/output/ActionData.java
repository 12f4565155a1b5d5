// Stands in for the host platform.
package com.zalmevel.esb.base.entity.component.output;

import lombok.Data;

/**
 * Stand-in for the host platform: the output of an ESB flow's action.
 */
@Data
public class ActionData {

    private ResponseData responseData;
}
