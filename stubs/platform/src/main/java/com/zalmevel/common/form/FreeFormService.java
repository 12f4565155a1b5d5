// Stands in for the host platform.
package com.zalmevel.common.form;

import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.layout.LayoutType;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.List;

/**
 * Stand-in for the host platform: form layouts, from the host's form_layout_version table.
 */
@Service
public class FreeFormService {

    private final JdbcTemplate jdbc;

    public FreeFormService(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    /** The layout version of the form with this id and device type, or null. */
    public FormLayoutVersion getByLayoutIdAndType(Long formId, Long layoutId, LayoutType type, SimpleEmployee employee) {
        List<FormLayoutVersion> layouts = jdbc.query("select id, form_id, name from form_layout_version where id = ? and form_id = ?"
                + " and layout_type = ? and delete_type = 0", (rs, i) -> {
            FormLayoutVersion layout = new FormLayoutVersion();
            layout.setId(rs.getLong("id"));
            layout.setFormId(rs.getLong("form_id"));
            layout.setName(rs.getString("name"));
            layout.setType(type);
            return layout;
        }, layoutId, formId, type.name());
        return layouts.isEmpty() ? null : layouts.get(0);
    }
}
