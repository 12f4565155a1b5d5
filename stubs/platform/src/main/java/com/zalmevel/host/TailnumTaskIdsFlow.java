// Stands in for the host platform: the platform's configured ESB flow "task ids of a task number".
package com.zalmevel.host;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform's task-center flow that answers the tasks of a task number:
 * takes {@code mainTable.qc} and answers {@code {"mainTable": {"taskId": [<ids of the task rows
 * whose tailnum is that number>]}}}, of the tenant that the flow runs for (task numbers count per
 * tenant), in the order of their ids (an empty list when there is none).
 */
@Component("hostTailnumTaskIds")
public class TailnumTaskIdsFlow implements EsbRpcRemoteInterface {

    @Autowired
    private JdbcTemplate jdbc;

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Object qc = ((Map<?, ?>) params.get("mainTable")).get("qc");
        List<String> taskIds = jdbc.queryForList("select id from task where tailnum = ? and tenant_key = ? and delete_type = 0 order by id",
                String.class, String.valueOf(qc), TenantRpcContext.getTenantKey());
        Map<String, Object> mainTable = new HashMap<>();
        mainTable.put("taskId", taskIds);
        Map<String, Object> result = new HashMap<>();
        result.put("mainTable", mainTable);
        return result;
    }
}
