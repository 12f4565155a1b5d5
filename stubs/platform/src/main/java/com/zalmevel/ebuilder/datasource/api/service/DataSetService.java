package com.zalmevel.ebuilder.datasource.api.service;

import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform: the data set service. It decodes the Base64 SQL that it is
 * handed (the service's protocol) and runs it, with its parameters bound in order, on the one
 * DataSource, whatever the source type and group. It answers {@code status} ("OK" or "FAIL"),
 * {@code count}, {@code records} (the rows; binary columns as streams) or {@code updateCount}, and
 * {@code msg} on failure; {@code code} is 200 or 500 with it (callers read either).
 * Every group is the one database: its data sets are that database's tables, their fields the
 * tables' columns.
 */
@Service
public class DataSetService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public Map<String, Object> executeSql(ExecuteSqlEntity entity) {
        return run(entity, decode(entity.getSql()));
    }

    public Map<String, Object> executeSql(SourceType sourceType, String groupId, String sql) {
        ExecuteSqlEntity entity = new ExecuteSqlEntity();
        entity.setSourceType(sourceType);
        entity.setGroupId(groupId);
        entity.setSql(sql);
        return executeSql(entity);
    }

    public Map<String, Object> executeForQuery(ExecuteSqlEntity entity) {
        String sql = decode(entity.getSql());
        if (entity.getPageNo() != null && entity.getPageSize() != null && entity.getPageSize() > 0) {
            int offset = Math.max(entity.getPageNo() - 1, 0) * entity.getPageSize();
            sql = "select * from (" + sql + ") paged limit " + offset + "," + entity.getPageSize();
        }
        return run(entity, sql);
    }

    public Map<String, Object> executeForUpdate(ExecuteSqlEntity entity) {
        return run(entity, decode(entity.getSql()));
    }

    /** The one group: the database that the DataSource is connected to. */
    public List<Map<String, Object>> getDataGroups(GroupQuery query) {
        return jdbcTemplate.queryForList("select database() as id, database() as name");
    }

    /** One page of the group's data sets (the database's tables), with their count. */
    public Map<String, Object> getDataSetsByPage(TableQuery query) {
        int size = query.getPageSize() == null || query.getPageSize() <= 0 ? 20 : query.getPageSize();
        int offset = Math.max((query.getPageNo() == null ? 1 : query.getPageNo()) - 1, 0) * size;
        Map<String, Object> result = new HashMap<>();
        result.put("records", jdbcTemplate.queryForList("select table_name as id, table_name as name from "
                + "information_schema.tables where table_schema = database() order by table_name limit ?, ?", offset, size));
        result.put("count", jdbcTemplate.queryForObject(
                "select count(*) from information_schema.tables where table_schema = database()", Integer.class));
        result.put("status", "OK");
        return result;
    }

    /** The fields of a data set: its table's columns, in order. */
    public List<Map<String, Object>> getFields(FieldQuery query) {
        return jdbcTemplate.queryForList("select column_name as name, data_type as type from information_schema.columns "
                + "where table_schema = database() and table_name = ? order by ordinal_position", query.getSourceId());
    }

    private Map<String, Object> run(ExecuteSqlEntity entity, String sql) {
        Map<String, Object> result = new HashMap<>();
        try {
            Object[] args = args(entity);
            if (isQuery(sql)) {
                List<Map<String, Object>> records = new ArrayList<>(jdbcTemplate.queryForList(sql, args));
                records.forEach(row -> row.replaceAll((column, value) ->
                        value instanceof byte[] ? new ByteArrayInputStream((byte[]) value) : value));
                result.put("records", records);
                result.put("count", records.size());
            } else {
                int updated = jdbcTemplate.update(sql, args);
                result.put("count", updated);
                result.put("updateCount", updated);
            }
            result.put("status", "OK");
            result.put("code", 200);
        } catch (RuntimeException e) {
            result.put("status", "FAIL");
            result.put("code", 500);
            result.put("msg", e.getMessage());
        }
        return result;
    }

    /** The statement's bound values, in the order of its placeholders. */
    protected Object[] args(ExecuteSqlEntity entity) {
        List<SqlParamEntity> params = entity.getParams();
        if (params == null) {
            return new Object[0];
        }
        return params.stream().map(SqlParamEntity::getValue).toArray();
    }

    private static boolean isQuery(String sql) {
        String head = sql.trim().toLowerCase();
        return head.startsWith("select") || head.startsWith("with") || head.startsWith("show")
                || head.startsWith("(");
    }

    private static String decode(String sql) {
        return local(new String(Base64.getDecoder().decode(sql), StandardCharsets.UTF_8));
    }

    /**
     * The platform's services each keep their tables in a database of their own (eteams.employee,
     * ec_hr_fusion.customer, ...); here every data source is the one database, so a table named
     * with such a database is read from the one database. A column named after its table in
     * double quotes (k."USER", the platform database's quoting) is quoted the way the one database
     * quotes names.
     */
    public static String local(String sql) {
        return sql.replaceAll("(?i)\\b(eteams|ec_[a-z_]+)\\.(?=[a-z_])", "")
                .replaceAll("(?<=\\w)\\.\"([A-Za-z_]\\w*)\"", ".`$1`");
    }
}
