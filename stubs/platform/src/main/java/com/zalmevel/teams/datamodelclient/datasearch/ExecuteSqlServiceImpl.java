package com.zalmevel.teams.datamodelclient.datasearch;

import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host platform: runs the plain SQL that it is handed on the one DataSource and
 * answers the rows under {@code data} (with {@code status} "OK"), or {@code status} "FAIL" and
 * {@code msg}; the databases are the ones that DataSource reaches.
 */
@Service
public class ExecuteSqlServiceImpl implements ExecuteSqlService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Map<String, Object> getAllDatabases() {
        return answer("show databases");
    }

    @Override
    public Map<String, Object> executeSql(String sql) {
        return answer(DataSetService.local(sql));
    }

    private Map<String, Object> answer(String sql) {
        Map<String, Object> result = new HashMap<>();
        try {
            result.put("data", jdbcTemplate.queryForList(sql));
            result.put("status", "OK");
        } catch (RuntimeException e) {
            result.put("status", "FAIL");
            result.put("msg", e.getMessage());
        }
        return result;
    }
}
