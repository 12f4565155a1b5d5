// Stands in for the host platform: a user's rights on a request, from the host's workflow tables.
package com.zalmevel.workflow.core.api.rest.flow;

import com.zalmevel.workflow.common.entity.core.flow.RequestUserAuthorityDataEntity;
import com.zalmevel.workflow.common.entity.core.flow.RequestViewParamEntity;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class WfcRequestAuthRest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * The user may view the request when they created it, are or were one of its operators, or it
     * is shared with them (share type 1: a user).
     */
    public RequestUserAuthorityDataEntity verifyRequest(RequestViewParamEntity param, long userId) {
        Integer count = jdbcTemplate.queryForObject("select (select count(*) from wfc_requestbase where requestid = ? and creater = ?"
                        + " and delete_type = 0) + (select count(*) from wfc_operate where requestid = ? and userid = ?)"
                        + " + (select count(*) from wfl_request_share where requestid = ? and share_type = 1 and share_obj_id = ?)",
                Integer.class, param.getRequestId(), userId, param.getRequestId(), userId, param.getRequestId(), userId);
        RequestUserAuthorityDataEntity authority = new RequestUserAuthorityDataEntity();
        authority.setCanView(count != null && count > 0);
        return authority;
    }
}
