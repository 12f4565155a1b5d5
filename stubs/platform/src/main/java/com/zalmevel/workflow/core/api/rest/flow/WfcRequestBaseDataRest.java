// Stands in for the host platform: the current nodes and the pending operators of requests, read
// from the host's workflow tables.
package com.zalmevel.workflow.core.api.rest.flow;

import com.zalmevel.workflow.common.entity.org.WeaUser;
import com.zalmevel.workflow.common.entity.pathdef.pathnode.base.WfpNodeBaseEntity;
import com.zalmevel.workflow.common.util.OrgUtil;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Service
public class WfcRequestBaseDataRest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /** The current node of each request that has one, by request id. */
    public Map<Long, WfpNodeBaseEntity> getCurrentNodeByRequestID(List<Long> requestIds, WeaUser user) {
        Map<Long, WfpNodeBaseEntity> nodes = new HashMap<>();
        for (Long requestId : requestIds) {
            for (Map<String, Object> row : jdbcTemplate.queryForList("select n.id, n.nodename from wfc_currentnode c"
                    + " join wfp_node n on n.id = c.nodeid where c.requestid = ? and c.delete_type = 0", requestId)) {
                WfpNodeBaseEntity node = new WfpNodeBaseEntity();
                node.setId(((Number) row.get("id")).longValue());
                node.setNodeName((String) row.get("nodename"));
                nodes.put(requestId, node);
            }
        }
        return nodes;
    }

    /** The users of the node who have not acted on the request yet. */
    public List<WeaUser> findAllUnOperatedByNode(Long requestId, Long nodeId, WeaUser user) {
        List<WeaUser> users = new ArrayList<>();
        for (Long userId : jdbcTemplate.queryForList("select distinct userid from wfc_operate where requestid = ? and nodeid = ?"
                + " and isremark in (0, 1) and delete_type = 0", Long.class, requestId, nodeId)) {
            WeaUser operator = OrgUtil.getUser(userId);
            if (operator != null) {
                users.add(operator);
            }
        }
        return users;
    }
}
