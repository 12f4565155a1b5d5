// Stands in for the host platform: shares of requests, kept in wfl_request_share.
package com.zalmevel.workflow.list.api.rest.right;

import com.zalmevel.workflow.common.entity.right.RequestShareSourceEntity;
import com.zalmevel.workflow.common.entity.right.RequestShareTargetEntity;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.List;

@Service
public class WflRequestShareRest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /** Shares each source request with each target, one row per permission type. */
    public void addRequestShare(List<RequestShareTargetEntity> targets, List<RequestShareSourceEntity> sources, long shareId) {
        for (RequestShareSourceEntity source : sources) {
            for (RequestShareTargetEntity target : targets) {
                for (Integer permissionType : target.getPermissionTypeList()) {
                    jdbcTemplate.update("insert into wfl_request_share (requestid, share_id, share_type, share_obj_id, min_seclevel,"
                                    + " max_seclevel, permission_type) values (?, ?, ?, ?, ?, ?, ?)",
                            source.getRequestid(), shareId, target.getShareType(), target.getShareObjId(),
                            target.getMinSeclevel(), target.getMaxSeclevel(), permissionType);
                }
            }
        }
    }
}
