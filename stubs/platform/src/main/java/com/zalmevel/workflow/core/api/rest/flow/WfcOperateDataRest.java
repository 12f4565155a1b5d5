// Stands in for the host platform: the operator rows of a request, read from wfc_operate.
package com.zalmevel.workflow.core.api.rest.flow;

import com.zalmevel.workflow.common.constant.core.flow.OperateRemarkEnum;
import com.zalmevel.workflow.common.entity.org.WeaUser;
import com.zalmevel.workflow.core.api.rest.flow.entity.operate.WfcOperateEntityDto;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@Service
public class WfcOperateDataRest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * The request's operator rows in the order they were received; only those of the given kinds
     * when the list names any.
     */
    public List<WfcOperateEntityDto> getOperateList(WeaUser user, long requestId, List<OperateRemarkEnum> remarks) {
        List<WfcOperateEntityDto> operates = new ArrayList<>();
        for (Map<String, Object> row : jdbcTemplate.queryForList("select userid, nodeid, isremark, preisremark, receivedatetime"
                + " from wfc_operate where requestid = ? and delete_type = 0 order by receivedatetime, id", requestId)) {
            OperateRemarkEnum remark = OperateRemarkEnum.of(((Number) row.get("isremark")).intValue());
            if (remarks != null && !remarks.isEmpty() && !remarks.contains(remark)) {
                continue;
            }
            WfcOperateEntityDto operate = new WfcOperateEntityDto();
            operate.setUserId(((Number) row.get("userid")).longValue());
            operate.setNodeId(((Number) row.get("nodeid")).longValue());
            operate.setPreIsRemark(row.get("preisremark") == null ? null : OperateRemarkEnum.of(((Number) row.get("preisremark")).intValue()));
            operate.setReceiveDatetime((Date) row.get("receivedatetime"));
            operates.add(operate);
        }
        return operates;
    }
}
