// Stands in for the host platform.
package com.zalmevel.common.form.data;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in for the host platform: reads and writes filled forms in the forms' own tables. A form's
 * table is named by form_table, its fields (columns) by form_field (sub_form_id names the sub
 * form of a detail field). The main row of a filled form has its id; its sub-form rows carry that
 * id in their form_data_id column, and a sub-form row's place (dataIndex, from 1) is its order by
 * id. Which form a filled form belongs to is kept in form_data (or in the workflow's
 * wfc_form_data).
 */
@Service
public class FormDataService {

    private final JdbcTemplate jdbc;

    public FormDataService(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    /**
     * The filled form with every field value of its main row and of its sub-form rows; the value of
     * a select or browser field also as its options, one per id stored.
     */
    public FormData getFullFormData(Long formDataId, SimpleEmployee employee) {
        FormData formData = new FormData();
        formData.setId(formDataId);
        formData.setFormId(formIdOf(formDataId));
        formData.setTenantKey(employee == null ? null : employee.getTenantKey());
        List<FormField> fields = fields(formData.getFormId());
        List<Long> optionFields = jdbc.queryForList("select id from form_field where form_id = ?"
                + " and field_type in ('select', 'browser') and delete_type = 0", Long.class, formData.getFormId());
        Map<Long, List<FormField>> byForm = new HashMap<>();
        for (FormField field : fields) {
            byForm.computeIfAbsent(field.getSubForm() == null ? formData.getFormId() : field.getSubForm(), k -> new ArrayList<>()).add(field);
        }
        for (Map.Entry<Long, List<FormField>> entry : byForm.entrySet()) {
            boolean main = entry.getValue().get(0).getSubForm() == null;
            List<Map<String, Object>> rows = jdbc.queryForList("select * from " + table(entry.getKey())
                    + (main ? " where id = ?" : " where form_data_id = ? order by id"), formDataId);
            for (int i = 0; i < rows.size(); i++) {
                Map<String, Object> row = rows.get(i);
                for (FormField field : entry.getValue()) {
                    FormDataDetail detail = new FormDataDetail();
                    detail.setFormField(field);
                    detail.setSubForm(field.getSubForm());
                    detail.setFormData(formData);
                    detail.setTenantKey(formData.getTenantKey());
                    Object value = row.get(field.getDataKey());
                    detail.setContent(value == null ? null : value.toString());
                    if (value != null && !"".equals(value) && optionFields.contains(field.getId())) {
                        detail.setDataOptions(new ArrayList<>());
                        for (String optionId : value.toString().split(",")) {
                            FormDataOption option = new FormDataOption();
                            option.setOptionId(optionId);
                            detail.getDataOptions().add(option);
                        }
                    }
                    if (field.getSubForm() != null) {
                        detail.setRowId(((Number) row.get("id")).longValue());
                        detail.setDataIndex((long) i + 1);
                    }
                    formData.getDataDetails().add(detail);
                }
            }
        }
        return formData;
    }

    /**
     * Writes each field value into the form's tables: a main field into the main row, a sub-form
     * field into its row (by rowId, else the row at dataIndex, else a new row). A value with
     * options is stored as the option ids joined by commas; a long text as its text.
     */
    public FormData saveFieldData(FormData formData, SimpleEmployee employee) {
        if (formData.getFormId() == null) {
            formData.setFormId(formIdOf(formData.getId()));
        }
        Map<String, Long> newRows = new HashMap<>();
        for (FormDataDetail detail : formData.getDataDetails()) {
            FormField field = field(detail.getFormField().getId());
            if (field == null) {
                throw new IllegalArgumentException("no form field " + detail.getFormField().getId());
            }
            String value = detail.getContent();
            if (detail.getDataOptions() != null && !detail.getDataOptions().isEmpty()) {
                value = detail.getDataOptions().stream().map(FormDataOption::getOptionId).collect(Collectors.joining(","));
            } else if (value == null && detail.getDataText() != null) {
                value = detail.getDataText().getContent();
            }
            if (field.getSubForm() == null) {
                String table = table(formData.getFormId());
                if (jdbc.queryForList("select id from " + table + " where id = ?", Long.class, formData.getId()).isEmpty()) {
                    jdbc.update("insert into " + table + " (id) values (?)", formData.getId());
                }
                update(table, field.getDataKey(), value, formData.getId());
            } else {
                String table = table(field.getSubForm());
                Long rowId = detail.getRowId();
                if (rowId == null && detail.getDataIndex() != null) {
                    List<Long> rows = rowIds(table, formData.getId());
                    int index = detail.getDataIndex().intValue() - 1;
                    rowId = index >= 0 && index < rows.size() ? rows.get(index) : newRows.get(field.getSubForm() + "/" + detail.getDataIndex());
                }
                if (rowId == null) {
                    rowId = insertRow(table, formData.getId(), IdGenerator.generate());
                    newRows.put(field.getSubForm() + "/" + detail.getDataIndex(), rowId);
                } else if (!rowIds(table, formData.getId()).contains(rowId)) {
                    insertRow(table, formData.getId(), rowId);
                }
                detail.setRowId(rowId);
                update(table, field.getDataKey(), value, rowId);
            }
        }
        return formData;
    }

    /** Registers a new filled form of the form, made with the layout; answers its id. */
    public Long register(Long formId, Long layoutId, SimpleEmployee employee) {
        long id = IdGenerator.generate();
        jdbc.update("insert into form_data (id, form_id, layout_id, creator, tenant_key, create_time) values (?, ?, ?, ?, ?, now())",
                id, formId, layoutId, employee == null ? null : employee.getId(), employee == null ? null : employee.getTenantKey());
        return id;
    }

    /** The field of the form with this column, or null. */
    public FormField field(Long formId, String dataKey) {
        return fields(formId).stream().filter(f -> dataKey.equalsIgnoreCase(f.getDataKey())).findFirst().orElse(null);
    }

    private FormField field(Long fieldId) {
        List<FormField> fields = fieldRows("id = ?", fieldId);
        return fields.isEmpty() ? null : fields.get(0);
    }

    private List<FormField> fields(Long formId) {
        return fieldRows("form_id = ?", formId);
    }

    private List<FormField> fieldRows(String where, Long key) {
        return jdbc.query("select id, form_id, sub_form_id, data_key, title from form_field where " + where
                + " and delete_type = 0 order by id", (rs, i) -> {
            FormField field = new FormField(rs.getLong("id"));
            field.setFormId(rs.getLong("form_id"));
            long subForm = rs.getLong("sub_form_id");
            field.setSubForm(subForm == 0 ? null : subForm);
            field.setDataKey(column(rs.getString("data_key")));
            field.setTitle(rs.getString("title"));
            return field;
        }, key);
    }

    private Long formIdOf(Long formDataId) {
        List<Long> ids = jdbc.queryForList("select form_id from form_data where id = ?"
                + " union all select form_id from wfc_form_data where dataid = ?", Long.class, formDataId, formDataId);
        if (ids.isEmpty()) {
            throw new IllegalArgumentException("no form data " + formDataId);
        }
        return ids.get(0);
    }

    private String table(Long formId) {
        List<String> names = jdbc.queryForList("select table_name from form_table where form_id = ?", String.class, formId);
        if (names.isEmpty()) {
            throw new IllegalArgumentException("no table for form " + formId);
        }
        return column(names.get(0));
    }

    private List<Long> rowIds(String table, Long formDataId) {
        return jdbc.queryForList("select id from " + table + " where form_data_id = ? order by id", Long.class, formDataId);
    }

    private Long insertRow(String table, Long formDataId, Long id) {
        jdbc.update("insert into " + table + " (id, form_data_id) values (?, ?)", id, formDataId);
        return id;
    }

    private void update(String table, String column, String value, Long rowId) {
        jdbc.update("update " + table + " set " + column + " = ? where id = ?", value, rowId);
    }

    /** A table or column name as it may stand in SQL text. */
    private static String column(String name) {
        if (name == null || !name.matches("\\w+")) {
            throw new IllegalArgumentException("not a table or column name: " + name);
        }
        return name;
    }
}
