package com.zalmevel.ebuilder.form.client.service.data;

import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform: the rows of the forms' tables ({@code uf_...}) on the one
 * DataSource. A form, detail form or object id names its table through the host's
 * {@code ebdf_obj} and {@code form_table}; a field id names its column ({@code data_key}) through
 * {@code form_field}. Detail rows point at their main row by {@code form_data_id}. Where a form
 * table has them, the columns {@code creator}, {@code tenant_key}, {@code create_time},
 * {@code update_time} and {@code delete_type} are filled as the platform fills them.
 */
@Component
public class FormRows {

    private static final List<String> TEXT_TYPES = Arrays.asList("char", "varchar", "text", "tinytext",
            "mediumtext", "longtext", "enum", "set", "json");

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /** The table that a form, detail form or object id names. */
    public String tableName(Object formId) {
        List<String> names = jdbcTemplate.queryForList("select table_name from ebdf_obj where id = ? and delete_type = 0 "
                + "union all select table_name from form_table where form_id = ? and delete_type = 0", String.class,
                String.valueOf(formId), String.valueOf(formId));
        if (names.isEmpty()) {
            throw new IllegalArgumentException("no form table for id " + formId);
        }
        return identifier(names.get(0));
    }

    /** The fields of the main table of the form that the id names. */
    public List<ModuleField> fields(Object formId) {
        String table = tableName(formId);
        List<ModuleField> fields = new ArrayList<>();
        for (Map<String, Object> row : jdbcTemplate.queryForList("select id, data_key, field_type from form_field "
                + "where (form_id = ? or form_id in (select form_id from form_table where table_name = ? and delete_type = 0)) "
                + "and sub_form_id is null and delete_type = 0 order by id", String.valueOf(formId), table)) {
            ModuleField field = new ModuleField();
            field.setFieldId(String.valueOf(row.get("id")));
            field.setDataKey((String) row.get("data_key"));
            field.setColumnName((String) row.get("data_key"));
            field.setFieldType((String) row.get("field_type"));
            fields.add(field);
        }
        return fields;
    }

    /** The column that a field id names; a key that is no field id is the column itself, such as {@code id}. */
    public String column(String key) {
        if (key != null && key.matches("\\d+")) {
            List<String> keys = jdbcTemplate.queryForList("select data_key from form_field where id = ?", String.class, key);
            if (!keys.isEmpty()) {
                return identifier(keys.get(0));
            }
        }
        return identifier(key);
    }

    /** The table of the detail form (sub_form_id) that a field id belongs to, or null for no detail field. */
    public String subFormTableName(String fieldId) {
        List<Long> subForms = jdbcTemplate.queryForList("select sub_form_id from form_field where id = ? and sub_form_id is not null",
                Long.class, fieldId);
        return subForms.isEmpty() ? null : tableName(subForms.get(0));
    }

    /** Inserts a row and answers its id: the given one, or the next after the table's highest (one insert at a time). */
    public synchronized Object insert(String table, Map<String, Object> values, String operator, String tenantKey) {
        Map<String, String> types = columnTypes(table);
        Map<String, Object> row = new LinkedHashMap<>(values);
        Object id = row.get("id");
        if (id == null || "".equals(id)) {
            id = jdbcTemplate.queryForObject("select coalesce(max(id), 0) + 1 from " + table, Long.class);
            row.put("id", id);
        }
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        fill(types, row, "creator", operator);
        fill(types, row, "tenant_key", tenantKey);
        fill(types, row, "create_time", now);
        fill(types, row, "update_time", now);
        fill(types, row, "delete_type", 0);
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < row.size(); i++) {
            marks.append(i == 0 ? "?" : ", ?");
        }
        jdbcTemplate.update("insert into " + table + " (" + String.join(", ", row.keySet()) + ") values (" + marks + ")",
                args(types, row));
        return id;
    }

    /** Sets the given columns of the row with that id; answers the number of rows found. */
    public int update(String table, Object id, Map<String, Object> values) {
        Map<String, String> types = columnTypes(table);
        Map<String, Object> row = new LinkedHashMap<>(values);
        row.remove("id");
        if (types.containsKey("update_time")) {
            row.put("update_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        }
        if (row.isEmpty()) {
            return jdbcTemplate.queryForObject("select count(*) from " + table + " where id = ?", Integer.class, id);
        }
        List<Object> args = new ArrayList<>(Arrays.asList(args(types, row)));
        args.add(id);
        return jdbcTemplate.update("update " + table + " set " + String.join(" = ?, ", row.keySet()) + " = ? where id = ?",
                args.toArray());
    }

    /** Deletes the rows whose column has that value; answers their number. */
    public int delete(String table, String column, Object value) {
        return jdbcTemplate.update("delete from " + table + " where " + identifier(column) + " = ?", value);
    }

    /** One page of the rows that the condition (SQL with placeholders) selects, dates as text. */
    public List<Map<String, Object>> select(String table, String where, List<Object> args, int offset, int size) {
        List<Object> all = new ArrayList<>(args);
        all.add(offset);
        all.add(size);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : jdbcTemplate.queryForList("select * from " + table + " where " + where
                + " order by id limit ?, ?", all.toArray())) {
            Map<String, Object> copy = new LinkedHashMap<>();
            row.forEach((column, value) -> copy.put(column, text(value)));
            rows.add(copy);
        }
        return rows;
    }

    static String identifier(String name) {
        if (name == null || !name.matches("[A-Za-z0-9_]+")) {
            throw new IllegalArgumentException("not a table or column name: " + name);
        }
        return name;
    }

    private Map<String, String> columnTypes(String table) {
        Map<String, String> types = new HashMap<>();
        jdbcTemplate.queryForList("select column_name, data_type from information_schema.columns "
                + "where table_schema = database() and table_name = ?", table)
                .forEach(row -> types.put(String.valueOf(row.get("column_name")).toLowerCase(),
                        String.valueOf(row.get("data_type")).toLowerCase()));
        return types;
    }

    private static void fill(Map<String, String> types, Map<String, Object> row, String column, Object value) {
        if (types.containsKey(column) && !row.containsKey(column) && value != null) {
            row.put(column, value);
        }
    }

    /** The values in column order; an empty text is no value in a column that holds no text. */
    private static Object[] args(Map<String, String> types, Map<String, Object> row) {
        List<Object> args = new ArrayList<>();
        row.forEach((column, value) -> args.add("".equals(value) && types.containsKey(column.toLowerCase())
                && !TEXT_TYPES.contains(types.get(column.toLowerCase())) ? null : value));
        return args.toArray();
    }

    private static Object text(Object value) {
        if (value instanceof java.sql.Timestamp) {
            return text(((java.sql.Timestamp) value).toLocalDateTime());
        }
        if (value instanceof LocalDateTime) {
            return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format((TemporalAccessor) value);
        }
        if (value instanceof java.sql.Date) {
            return value.toString();
        }
        return value;
    }
}
