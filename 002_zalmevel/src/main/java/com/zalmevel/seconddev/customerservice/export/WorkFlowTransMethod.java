/*
 * Looks up the display name of the node that a workflow request currently sits at. It reads the
 * node id from the current-node table and joins the node table with its multilingual names. The
 * query runs through the given ExecuteSqlService, and the language comes from OrgUtil's current
 * user, so a user must be present when this is called.
 */
package com.zalmevel.seconddev.customerservice.export;

import com.alibaba.nacos.common.utils.StringUtils;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.teams.datamodelclient.datasearch.ExecuteSqlService;
import com.zalmevel.workflow.common.util.OrgUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class WorkFlowTransMethod {

    public static String getCurrentNode(Object rawRequestId, ExecuteSqlService executeSqlService) {
        if (rawRequestId == null) {
            return "";
        }
        // A non-numeric request id throws NumberFormatException, and parsing to long keeps only
        // digits in the concatenated SQL.
        long requestId = Long.parseLong(String.valueOf(rawRequestId).trim());
        // coalesce prefers the translated name in the user's language and falls back to the node's
        // own nodename when no live translation row matches.
        String sql = "select coalesce(multilang.fieldvalue, a.nodename) as nodename from   ec_weaver_wfp_fusion.wfp_node a   left join (     select       distinct"
                +" fieldvalue,"
                +"       target_id,"
                +"       langid"
                +"     from"
                +"       ec_weaver_wfp_fusion.wfp_multilang_nodelink"
                +"     where"
                +"       tablefield = 'wfp_node.nodename'"
                +"       and delete_type = 0"
                +"       and langid = "
                +I18nLanguageUtil.getLangId(OrgUtil.getCurrentUser().getUserId().longValue())
                +"  ) multilang on multilang.target_id = a.id where "
                +"  a.id = ("
                +"     select"
                +"       nodeid"
                +"     from"
                +"       ec_weaver_wfp_fusion.wfc_currentnode"
                +"     where"
                +"       requestid = "+requestId+"  )"
                +"   and a.delete_type = 0";
        Map<String, Object> map = executeSqlService.executeSql(sql);
        StringBuilder sb = new StringBuilder();
        // A null result map, a missing data entry or a non-list value all leave the builder empty,
        // so the method returns an empty string.
        Optional.ofNullable(map).map(e -> e.get("data")).ifPresent(data -> {
            if (data instanceof List) {
                List<Map> list = (ArrayList<Map>) data;
                list.forEach(e -> {
                    String nodename = (String)e.get("nodename");
                    if(StringUtils.isNotBlank(nodename)){
                        // Non-blank names from every row are joined with no separator, so rows
                        // named Approve and Review would yield ApproveReview.
                        sb.append(nodename);
                    }
                });
            }
        });
        return sb.toString();
    }
}
