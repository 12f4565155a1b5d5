// Stands in for the host platform.
package com.zalmevel.project.service;

import com.zalmevel.teams.domain.comment.Comment;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.stereotype.Service;

/** Comments on project records, written to the host's comment table. */
@Service
public class RemoteProjectCommentService {

    @Autowired
    private JdbcTemplate jdbc;

    /** Stores the comment as a new row by the operator and answers it with its new id. */
    public Comment createComment(Comment comment, SimpleEmployee operator) {
        Date now = new Date();
        Map<String, Object> row = new HashMap<>();
        row.put("module", comment.getModule() == null ? null : comment.getModule().name());
        row.put("target_id", comment.getTargetId());
        row.put("commentor", comment.getCommentor() == null ? operator.getId() : comment.getCommentor().getId());
        row.put("creator", operator.getId());
        row.put("content", comment.getContent());
        row.put("origin_content", comment.getOriginContent() == null ? comment.getContent() : comment.getOriginContent());
        row.put("comment_type", comment.getCommentType());
        row.put("client", comment.getClient());
        row.put("tenant_key", operator.getTenantKey());
        row.put("add_time", comment.getAddTime() == null ? now : comment.getAddTime());
        row.put("create_time", now);
        row.put("update_time", now);
        long id = new SimpleJdbcInsert(jdbc).withTableName("comment").usingColumns(row.keySet().toArray(new String[0]))
                .usingGeneratedKeyColumns("id").executeAndReturnKey(row).longValue();
        comment.setId(id);
        comment.setOriginContent((String) row.get("origin_content"));
        return comment;
    }
}
