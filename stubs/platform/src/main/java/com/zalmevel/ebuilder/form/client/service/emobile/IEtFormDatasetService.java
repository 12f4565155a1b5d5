package com.zalmevel.ebuilder.form.client.service.emobile;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.service.data.FormRows;
import com.zalmevel.ebuilder.teams.etform.base.query.Condition;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.ebuilder.teams.etform.base.query.Query;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform: the form data set service. It reads, saves and deletes rows of
 * the table that a form or object id names (see {@link FormRows}). Rows come back keyed by field
 * id where a column is a field of the form, else by column; {@code getDatas} answers a browser
 * field's value as the records that it picks, {@code [{id, name}]}. Requests are maps of {@code header}
 * ({@code objId}, {@code operator}, {@code tenantKey}) and {@code datas} ({@code mainTable}: the
 * values by field id or column, {@code operationinfo}, and {@code detail1}, {@code detail2}...: the detail
 * rows under {@code datas}, values by field id), also when wrapped in {@code datajson}.
 */
@Service
public class IEtFormDatasetService {

    @Autowired
    private FormRows formRows;

    @Autowired
    private JdbcTemplate jdbc;

    public List<ModuleField> getFields(String module, Long objId, String type) {
        return formRows.fields(objId);
    }

    /** One page of the rows that the Base64 JSON {@link Query} selects, under {@code list}. */
    public Map<String, Object> getDatas(Long formId, String module, String query, String otherParam) {
        Query parsed = JSON.parseObject(new String(Base64.getDecoder().decode(query), StandardCharsets.UTF_8), Query.class);
        StringBuilder where = new StringBuilder("1 = 1");
        List<Object> args = new ArrayList<>();
        if (parsed.getConditions() != null) {
            for (Condition condition : parsed.getConditions()) {
                where.append(" and ").append(condition(condition.getConditionId(), condition.getCompareType(),
                        condition.getConditionValue(), args));
            }
        }
        if (parsed.getConditionTrees() != null) {
            where.append(" and ").append(tree(parsed.getConditionTrees(), args));
        }
        int size = parsed.getPageSize() > 0 ? parsed.getPageSize() : 10;
        int offset = (Math.max(parsed.getPageNo(), 1) - 1) * size;
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, String> fieldIds = fieldIds(formId);
        List<String> browsers = new ArrayList<>();
        formRows.fields(formId).stream().filter(f -> "browser".equals(f.getFieldType())).forEach(f -> browsers.add(f.getFieldId()));
        for (Map<String, Object> row : formRows.select(formRows.tableName(formId), where.toString(), args, offset, size)) {
            Map<String, Object> keyed = new LinkedHashMap<>();
            row.forEach((column, value) -> {
                String key = fieldIds.getOrDefault(column.toLowerCase(), column);
                keyed.put(key, browsers.contains(key) && value != null && !"".equals(value) ? picked(key, value) : value);
            });
            list.add(keyed);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("list", list);
        return result;
    }

    /** The row that {@code mainTable.id} names, each value as {@code {"value": ...}}. */
    public WeaResult<Map<String, Object>> getDataById(Map<String, Object> request) {
        try {
            Map<String, Object> body = body(request);
            Object formId = header(body).get("objId");
            Object id = mainTable(body).get("id");
            List<Map<String, Object>> rows = formRows.select(formRows.tableName(formId), "id = ?",
                    Arrays.asList(id), 0, 1);
            if (rows.isEmpty()) {
                return WeaResult.fail("no row " + id);
            }
            Map<String, String> fieldIds = fieldIds(formId);
            Map<String, Object> data = new LinkedHashMap<>();
            rows.get(0).forEach((column, value) -> {
                Map<String, Object> field = new HashMap<>();
                field.put("value", value);
                data.put(fieldIds.getOrDefault(column.toLowerCase(), column), field);
            });
            return WeaResult.success(data);
        } catch (RuntimeException e) {
            return WeaResult.fail(e.getMessage());
        }
    }

    /** Deletes the row that {@code mainTable.id} names; {@code isSuccess} tells whether there was one. */
    public WeaResult<Map<String, Object>> deleteData(Map<String, Object> request) {
        try {
            Map<String, Object> body = body(request);
            String table = formRows.tableName(header(body).get("objId"));
            Map<String, Object> data = new HashMap<>();
            data.put("isSuccess", formRows.delete(table, "id", mainTable(body).get("id")) > 0);
            return WeaResult.success(data);
        } catch (RuntimeException e) {
            return WeaResult.fail(e.getMessage());
        }
    }

    /**
     * Updates the row that the {@code id} field names, or adds it when there is none and
     * {@code needAdd} is {@code y}; without an id, adds a row. Then appends the detail rows, each
     * to the table of its fields' detail form, with {@code form_data_id}: the main row's id.
     * Answers {@code dataId}, {@code ids} and {@code isSuccess}.
     */
    public WeaResult<Map<String, Object>> saveFormData(Map<String, Object> request) {
        try {
            Map<String, Object> body = body(request);
            Map<String, Object> header = header(body);
            Map<?, ?> operation = (Map<?, ?>) ((Map<?, ?>) body.get("datas")).get("operationinfo");
            String table = formRows.tableName(header.get("objId"));
            Map<String, Object> values = new LinkedHashMap<>();
            mainTable(body).forEach((key, value) -> {
                if (key != null) {
                    values.put(formRows.column(key), value);
                }
            });
            Object id = values.get("id");
            String operator = header.get("operator") == null ? null : String.valueOf(header.get("operator"));
            String tenantKey = (String) header.get("tenantKey");
            if (id == null || "".equals(id)) {
                id = formRows.insert(table, values, operator, tenantKey);
            } else if (formRows.update(table, id, values) == 0) {
                if (operation == null || !"y".equals(String.valueOf(operation.get("needAdd")))) {
                    return WeaResult.fail("no row " + id + " in " + table);
                }
                formRows.insert(table, values, operator, tenantKey);
            }
            for (Map.Entry<?, ?> detail : ((Map<?, ?>) body.get("datas")).entrySet()) {
                if (String.valueOf(detail.getKey()).matches("detail\\d+")) {
                    for (Object row : (List<?>) ((Map<?, ?>) detail.getValue()).get("datas")) {
                        appendDetail((Map<?, ?>) row, id, operator, tenantKey);
                    }
                }
            }
            Map<String, Object> data = new HashMap<>();
            data.put("dataId", String.valueOf(id));
            data.put("ids", new ArrayList<>(Arrays.asList(String.valueOf(id))));
            data.put("isSuccess", true);
            return WeaResult.success(data);
        } catch (RuntimeException e) {
            return WeaResult.fail(e.getMessage());
        }
    }

    /** Adds a detail row (values by field id) to its detail form's table, pointing at the main row. */
    private void appendDetail(Map<?, ?> row, Object mainId, String operator, String tenantKey) {
        String table = null;
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : row.entrySet()) {
            String key = String.valueOf(entry.getKey());
            table = table != null ? table : formRows.subFormTableName(key);
            values.put(formRows.column(key), entry.getValue());
        }
        if (table == null) {
            throw new IllegalArgumentException("no detail field in " + row.keySet());
        }
        values.put("form_data_id", mainId);
        formRows.insert(table, values, operator, tenantKey);
    }

    /** The records that a browser field's value picks: one {id, name} per id stored, name the username of that row of its browser_table. */
    private List<Map<String, Object>> picked(String fieldId, Object value) {
        String table = jdbc.queryForObject("select browser_table from form_field where id = ?", String.class, fieldId);
        List<Map<String, Object>> picked = new ArrayList<>();
        for (String id : String.valueOf(value).split(",")) {
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("id", id);
            record.put("name", table == null ? null
                    : jdbc.queryForList("select username from " + table + " where id = ?", String.class, id).stream().findFirst().orElse(null));
            picked.add(record);
        }
        return picked;
    }

    /** Column (lower case) to field id, for the form's fields. */
    private Map<String, String> fieldIds(Object formId) {
        Map<String, String> fieldIds = new HashMap<>();
        for (ModuleField field : formRows.fields(formId)) {
            if (field.getDataKey() != null) {
                fieldIds.put(field.getDataKey().toLowerCase(), field.getFieldId());
            }
        }
        return fieldIds;
    }

    private String tree(ConditionTreeDto node, List<Object> args) {
        boolean parent = node.getIsParent() != null ? node.getIsParent() : node.getConditionList() != null;
        if (parent) {
            List<String> parts = new ArrayList<>();
            if (node.getConditionList() != null) {
                for (ConditionTreeDto child : node.getConditionList()) {
                    parts.add(tree(child, args));
                }
            }
            String join = "or".equalsIgnoreCase(node.getRelationship()) ? " or " : " and ";
            return parts.isEmpty() ? "1 = 1" : "(" + String.join(join, parts) + ")";
        }
        return condition(node.getConditionId(), node.getCompareType(), node.getConditionValue(), args);
    }

    private String condition(String fieldId, String compareType, String value, List<Object> args) {
        String column = formRows.column(fieldId);
        String type = compareType == null ? "eq" : compareType.toLowerCase();
        if ("in".equals(type)) {
            List<String> values = Arrays.asList(String.valueOf(value).split(","));
            args.addAll(values);
            return column + " in (" + String.join(", ", Collections.nCopies(values.size(), "?")) + ")";
        }
        args.add(value);
        switch (type) {
            case "eq":
                return column + " = ?";
            case "neq":
                return "(" + column + " is null or " + column + " <> ?)";
            case "like":
                return column + " like concat('%', ?, '%')";
            case "gt":
                return column + " > ?";
            case "ge":
            case "gtandeq":
                return column + " >= ?";
            case "lt":
                return column + " < ?";
            case "le":
            case "ltandeq":
                return column + " <= ?";
            default:
                throw new IllegalArgumentException("unknown comparison " + compareType);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> body(Map<String, Object> request) {
        Object wrapped = request.get("datajson");
        return wrapped instanceof Map ? (Map<String, Object>) wrapped : request;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> header(Map<String, Object> body) {
        return (Map<String, Object>) body.get("header");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> mainTable(Map<String, Object> body) {
        return (Map<String, Object>) ((Map<String, Object>) body.get("datas")).get("mainTable");
    }
}
