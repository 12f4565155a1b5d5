// Stands in for the host platform.
package com.zalmevel.em.msg.api.rest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.em.msg.api.entity.Request;
import com.zalmevel.em.msg.api.entity.Response;
import com.zalmevel.host.HostContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform: the bridge to the IM server, here its group calls on the host
 * tables {@code im_group} and {@code im_group_member}: {@code /group/createGroup},
 * {@code /group/checkGroupExist}, {@code /group/batchJoinGroup} and {@code /group/queryGroup}. The
 * request's parameters and the answer's data are JSON text.
 */
@Service
public class OaRest {

    public Response executeIm(Request request) {
        JSONObject param = request.getParam() == null || request.getParam().isEmpty() ? new JSONObject() : JSON.parseObject(request.getParam());
        String url = request.getUrl() == null ? "" : request.getUrl();
        switch (url) {
            case "/group/createGroup":
                return createGroup(param);
            case "/group/checkGroupExist":
                return checkGroupExist(param);
            case "/group/batchJoinGroup":
                return batchJoinGroup(param);
            case "/group/queryGroup":
                return queryGroup(param);
            default:
                return Response.failed("no IM call " + url);
        }
    }

    private Response createGroup(JSONObject param) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("name", param.getString("groupName"));
        row.put("creator_cid", param.getString("creatorCid"));
        row.put("creator_uid", param.getString("creatorUid"));
        row.put("create_time", new Date());
        long groupId = HostContext.insert("im_group", row);
        join(groupId, param.getString("creatorCid"), param.getString("creatorUid"));
        joinAll(groupId, param.getJSONArray("users"));
        JSONObject data = new JSONObject();
        data.put("data", groupId);
        return Response.ok(data.toJSONString());
    }

    private Response checkGroupExist(JSONObject param) {
        JSONObject user = param.getJSONObject("user");
        JSONArray results = new JSONArray();
        JSONArray groupIds = param.getJSONArray("groupIds");
        for (int i = 0; groupIds != null && i < groupIds.size(); i++) {
            Long groupId = groupIds.getLong(i);
            JSONObject result = new JSONObject();
            result.put("group_id", groupId);
            result.put("ret", user != null && isMember(groupId, user.getString("cid"), user.getString("uid")) ? 0 : 1);
            results.add(result);
        }
        JSONObject inner = new JSONObject();
        inner.put("results", results);
        JSONObject data = new JSONObject();
        data.put("data", inner);
        return Response.ok(data.toJSONString());
    }

    private Response batchJoinGroup(JSONObject param) {
        Long groupId = param.getLong("groupId");
        if (group(groupId) == null) {
            return Response.failed("no group " + groupId);
        }
        JSONObject data = new JSONObject();
        data.put("data", joinAll(groupId, param.getJSONArray("users")));
        return Response.ok(data.toJSONString());
    }

    private Response queryGroup(JSONObject param) {
        Long groupId = param.getLong("groupId");
        Map<String, Object> group = group(groupId);
        if (group == null) {
            return Response.failed("no group " + groupId);
        }
        JSONObject data = new JSONObject();
        data.put("groupId", groupId);
        data.put("groupName", group.get("name"));
        data.put("creatorCid", group.get("creator_cid"));
        data.put("creatorUid", group.get("creator_uid"));
        data.put("users", jdbc().queryForList("select cid, uid from im_group_member where group_id = ?", groupId));
        return Response.ok(data.toJSONString());
    }

    private int joinAll(long groupId, JSONArray users) {
        int joined = 0;
        for (int i = 0; users != null && i < users.size(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (join(groupId, user.getString("cid"), user.getString("uid"))) {
                joined++;
            }
        }
        return joined;
    }

    private boolean join(long groupId, String cid, String uid) {
        if (uid == null || isMember(groupId, cid, uid)) {
            return false;
        }
        jdbc().update("insert into im_group_member (group_id, cid, uid) values (?, ?, ?)", groupId, cid, uid);
        return true;
    }

    private boolean isMember(Long groupId, String cid, String uid) {
        Integer count = jdbc().queryForObject("select count(*) from im_group_member where group_id = ? and cid <=> ? and uid = ?",
                Integer.class, groupId, cid, uid);
        return count != null && count > 0;
    }

    private Map<String, Object> group(Long groupId) {
        List<Map<String, Object>> rows = jdbc().queryForList("select * from im_group where id = ?", groupId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static JdbcTemplate jdbc() {
        return HostContext.jdbc();
    }
}
