// Stands in for the host platform.
package com.zalmevel.teams.domain.comment;

import com.zalmevel.teams.domain.EntityType;
import com.zalmevel.teams.domain.at.AtLink;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Date;
import java.util.List;
import lombok.Data;

/** A comment on a record (a task), as the host's comment table holds it. */
@Data
public class Comment {
    private Long id;
    private Long targetId;
    private EntityType module;
    private Date addTime;
    private SimpleEmployee commentor;
    private String content;
    private String originContent;
    private String imAtContent;
    private String commentType;
    private String client;
    private List<AtLink> atLinkList;
}
