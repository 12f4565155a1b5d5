// Stands in for the host platform: the platform's configured ESB flow "tail number of a task".
package com.zalmevel.host;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform's task-center flow that answers a task's number: takes
 * {@code mainTable.taskId} and answers {@code {"mainTable": {"tailnum": "<the task row's tailnum>"}}}
 * (no tailnum when the task table has no such task).
 */
@Component("hostTaskTailnum")
public class TaskTailnumFlow implements EsbRpcRemoteInterface {

    @Autowired
    private JdbcTemplate jdbc;

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Object taskId = ((Map<?, ?>) params.get("mainTable")).get("taskId");
        List<String> tailnums = jdbc.queryForList("select tailnum from task where id = ? and delete_type = 0", String.class,
                String.valueOf(taskId));
        Map<String, Object> mainTable = new HashMap<>();
        if (!tailnums.isEmpty()) {
            mainTable.put("tailnum", tailnums.get(0));
        }
        Map<String, Object> result = new HashMap<>();
        result.put("mainTable", mainTable);
        return result;
    }
}
