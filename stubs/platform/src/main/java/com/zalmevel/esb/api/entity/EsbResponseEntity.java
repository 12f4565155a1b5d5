// Stands in for the host platform.
package com.zalmevel.esb.api.entity;

import com.zalmevel.esb.base.entity.component.output.ActionData;
import lombok.Data;

/**
 * Stand-in for the host platform: the answer of an ESB flow: its result code (see
 * {@link com.zalmevel.esb.base.enums.ResultCode}), a message and the action's output.
 */
@Data
public class EsbResponseEntity {

    private int resultCode;

    private String msg;

    private ActionData actionData;
}
