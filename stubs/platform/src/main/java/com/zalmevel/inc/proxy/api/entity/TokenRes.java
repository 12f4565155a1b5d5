// Stands in for the host platform.
package com.zalmevel.inc.proxy.api.entity;

import lombok.Data;

/**
 * Stand-in for the host platform: a token of the invoice cloud.
 */
@Data
public class TokenRes {

    private String token;
}
