// Stands in for the host platform: the request lists of a user, read from the host's workflow
// tables.
package com.zalmevel.workflow.list.api.rest.publicapi;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.constant.list.listdimension.RequestListInitDimensionTabEnum;
import com.zalmevel.workflow.common.entity.list.api.RequestListConditionApiEntity;
import com.zalmevel.workflow.common.entity.list.api.publicapi.RequestCountInfoPAEntity;
import com.zalmevel.workflow.common.entity.list.api.publicapi.RequestListInfoPAEntity;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@Service
public class WflRequestListRest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public WeaResult<RequestCountInfoPAEntity> getRequestCountByTabId(SimpleEmployee user, String tabId,
                                                                      RequestListConditionApiEntity condition) {
        List<Object> args = new ArrayList<>();
        String where = where(user, tabId, condition, args);
        if (where == null) {
            return WeaResult.fail(400, "unknown tab " + tabId);
        }
        RequestCountInfoPAEntity count = new RequestCountInfoPAEntity();
        count.setCount(jdbcTemplate.queryForObject("select count(*) from wfc_requestbase r" + where, Long.class, args.toArray()));
        return WeaResult.success(count);
    }

    /** One page (numbered from 1) of the tab's requests, newest first. */
    public WeaResult<List<RequestListInfoPAEntity>> getRequestListByTabId(SimpleEmployee user, String tabId, int pageNo, int pageSize,
                                                                         RequestListConditionApiEntity condition) {
        List<Object> args = new ArrayList<>();
        String where = where(user, tabId, condition, args);
        if (where == null) {
            return WeaResult.fail(400, "unknown tab " + tabId);
        }
        args.add(Math.max(pageNo - 1, 0) * pageSize);
        args.add(pageSize);
        List<RequestListInfoPAEntity> list = new ArrayList<>();
        for (Map<String, Object> row : jdbcTemplate.queryForList("select r.requestid, r.requestname, r.requestmark,"
                + " r.createdatetime, e.name creatorname from wfc_requestbase r left join employee e on e.id = r.creater" + where
                + " order by r.createdatetime desc, r.requestid desc limit ?, ?", args.toArray())) {
            RequestListInfoPAEntity info = new RequestListInfoPAEntity();
            String requestId = String.valueOf(row.get("requestid"));
            info.setRequestname((String) row.get("requestname"));
            info.setRequestMark((String) row.get("requestmark"));
            info.setRequestCode(requestId);
            info.setCreateTime((Date) row.get("createdatetime"));
            info.setCreatorName((String) row.get("creatorname"));
            info.setPcUrl("/sp/workflow/flowpage/view/" + requestId);
            info.setAppUrl("/mobile/workflow/flowpage/view/" + requestId);
            list.add(info);
        }
        return WeaResult.success(list);
    }

    /**
     * The where clause of the tab and the conditions; null for a tab it does not know. The
     * finished tab holds the finished requests (at an end node) that the user has acted on.
     */
    private static String where(SimpleEmployee user, String tabId, RequestListConditionApiEntity condition, List<Object> args) {
        if (!RequestListInitDimensionTabEnum.DONE_FINISH.getTabid().equals(tabId)) {
            return null;
        }
        StringBuilder where = new StringBuilder(" where r.delete_type = 0 and r.currentnodetype = 3 and exists (select 1 from"
                + " wfc_operate o where o.requestid = r.requestid and o.userid = ? and o.isremark = 2)");
        args.add(user.getId());
        if (condition.getWorkflowIdList() != null && !condition.getWorkflowIdList().isEmpty()) {
            where.append(" and r.workflowid in (");
            for (int i = 0; i < condition.getWorkflowIdList().size(); i++) {
                where.append(i == 0 ? "?" : ", ?");
                args.add(condition.getWorkflowIdList().get(i));
            }
            where.append(")");
        }
        if (condition.getCreater() != null) {
            where.append(" and r.creater = ?");
            args.add(condition.getCreater());
        }
        if (condition.getRequestname() != null) {
            where.append(" and r.requestname like ?");
            args.add("%" + condition.getRequestname() + "%");
        }
        if (condition.getRequestmark() != null) {
            where.append(" and r.requestmark like ?");
            args.add("%" + condition.getRequestmark() + "%");
        }
        return where.toString();
    }
}
