// Stands in for the host platform: the platform's configured ESB flow "tail numbers of tasks".
package com.zalmevel.host;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform's task-center flow that answers the numbers of several tasks:
 * takes {@code mainTable.taskIds} (ids separated by line breaks or commas) and answers
 * {@code {"mainTable": {"tailnums": [{"id": .., "tailnum": ..}, ...]}}}, one entry per id that the
 * task table holds.
 */
@Component("hostTaskTailnums")
public class TaskTailnumsFlow implements EsbRpcRemoteInterface {

    @Autowired
    private JdbcTemplate jdbc;

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Object taskIds = ((Map<?, ?>) params.get("mainTable")).get("taskIds");
        List<Map<String, Object>> tailnums = new ArrayList<>();
        for (String taskId : String.valueOf(taskIds).split("[,\\s]+")) {
            if (taskId.isEmpty()) {
                continue;
            }
            List<String> found = jdbc.queryForList("select tailnum from task where id = ? and delete_type = 0", String.class, taskId);
            if (!found.isEmpty()) {
                Map<String, Object> entry = new HashMap<>();
                entry.put("id", taskId);
                entry.put("tailnum", found.get(0));
                tailnums.add(entry);
            }
        }
        Map<String, Object> mainTable = new HashMap<>();
        mainTable.put("tailnums", tailnums);
        Map<String, Object> result = new HashMap<>();
        result.put("mainTable", mainTable);
        return result;
    }
}
