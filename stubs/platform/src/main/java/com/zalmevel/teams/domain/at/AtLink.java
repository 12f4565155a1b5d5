// Stands in for the host platform.
package com.zalmevel.teams.domain.at;

import lombok.Data;

/** A mention (@) of a user in a comment. */
@Data
public class AtLink {
    private String atType;
    private String name;
    private Long userId;
}
