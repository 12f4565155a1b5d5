// Stands in for the host platform.
package com.zalmevel.em.msg.api.vo;

import lombok.Data;

/**
 * Stand-in for the host platform: an IM user: the company id and the user's id.
 */
@Data
public class ImUserVo {

    private String cid;

    private String uid;
}
