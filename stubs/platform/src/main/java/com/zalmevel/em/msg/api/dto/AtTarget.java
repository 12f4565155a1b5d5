// Stands in for the host platform.
package com.zalmevel.em.msg.api.dto;

import lombok.Data;

/**
 * Stand-in for the host platform: someone that a group message mentions, or everyone.
 */
@Data
public class AtTarget {

    private String type;

    private String cid;

    private String uid;

    private String name;

    public static AtTarget getAtAllTarget() {
        AtTarget target = new AtTarget();
        target.type = "all";
        return target;
    }

    public static AtTarget getAtUserTarget(String cid, String uid, String name) {
        AtTarget target = new AtTarget();
        target.type = "user";
        target.cid = cid;
        target.uid = uid;
        target.name = name;
        return target;
    }
}
