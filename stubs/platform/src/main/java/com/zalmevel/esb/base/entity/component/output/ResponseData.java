// Stands in for the host platform.
package com.zalmevel.esb.base.entity.component.output;

import lombok.Data;

/**
 * Stand-in for the host platform: the data that an ESB flow's action answered (a JSON object).
 */
@Data
public class ResponseData {

    private Object customData;
}
