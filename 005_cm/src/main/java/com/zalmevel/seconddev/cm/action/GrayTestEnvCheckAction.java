/*
 * Checks a gray environment application before it proceeds. It rejects the application if the same
 * project and branch already have a row with hjzt 0 or 1, or if the project's count of such rows
 * has reached the form's applyLimit. Main-table fields come from MainTableInfoUtil, both checks
 * query formtable_main_3437, and the uf_wfwlb project name appears only in rejection messages. A
 * rejection returns code 500 with message "0" and the reason in msg; a pass returns code 200 and
 * message "1".
 */
package com.zalmevel.seconddev.cm.action;

import cn.hutool.core.codec.Base64;

import com.alibaba.fastjson.JSON;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.entity.Property;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.MainTableInfoUtil;
import com.zalmevel.seconddev.cm.util.ReturnUtil;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>灰度环境申请流程时事件，将流程校验 防止重复申请<p/>
 */
@Service("esbRpcRemoteImpl_grayTestEnvCheckAction")
public class GrayTestEnvCheckAction implements EsbRpcRemoteInterface {

    @Autowired
    private DataSetService dataSetService;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private MainTableInfoUtil mainTableInfoUtil;

    private static final Logger log = LoggerFactory.getLogger(GrayTestEnvCheckAction.class);

    /**
     * Used by getExecuteSqlEntity, so the entity carries the SQL Base64-encoded rather than as
     * plain text.
     */
    public static String base64(String sql) {
        return Base64.encode(sql);
    }

    /**
     * Builds an ExecuteSqlEntity holding the encoded SQL together with the given group id and
     * source type.
     */
    public static ExecuteSqlEntity getExecuteSqlEntity(String sql, String groupId, SourceType sourceType) {
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(base64(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(sourceType);
        return executeSqlEntity;
    }

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Map<String, Object> res = new HashMap<>();
        res.put("code", 200);
        try {
            String projectId = "";
            String branchName = "";
            // A limit of 2 applies when the form has no applylimit field.
            String applyLimit = "2";
            String requestid = (String) params.get("requestid");
            List<Property> mainTableInfo = mainTableInfoUtil.getMainTableInfo(requestid);
            log.info("mainTableInfo:{}", JSON.toJSONString(mainTableInfo));
            // Field names are compared in lowercase, so XMMC or ApplyLimit also match. If a name
            // repeats, the last value wins.
            for (int i = 0; i < mainTableInfo.size(); i++) {
                String name = mainTableInfo.get(i).getName().toLowerCase();
                String value = Util.null2String(mainTableInfo.get(i).getValue());
                if (name.toLowerCase().equals("xmmc")) {
                    projectId = value;
                } else if (name.toLowerCase().equals("xkmc")) {
                    branchName = value;
                } else if (name.toLowerCase().equals("applylimit")) {
                    applyLimit = value;
                }
            }
            log.info("projectId:{}，branchName:{},applyLimit:{}", projectId, branchName, applyLimit);
            String projectName = getE10ProjectName(projectId);
            // Any existing row for the same project and branch with hjzt 0 or 1 blocks the
            // request, and the matched row's requestid is quoted in the message.
            String querySql = "select *  from formtable_main_3437 where xmmc = ? and xkmc = ? "
                    + "and (hjzt = 0 or hjzt = 1) ";
            Map<String, Object> rowMap = cmDataQueryUtil.workflowQueryOne(querySql, new Object[]{projectId, branchName});
            if (ObjectUtils.isNotEmpty(rowMap)) {
                String requestid2 = Util.null2String(rowMap.get("requestid"));
                throw new RuntimeException("相同项目：" + projectName + "，相同分支：" + branchName + " 的环境已申请过" + "(相关流程id" + requestid2 + "),不允许再次申请!");
            }

            // Counts every row for the project, whatever its branch, under the same hjzt filter.
            querySql = "select count(*) num  from formtable_main_3437 where " +
                    "xmmc = ?  and (hjzt = 0 or hjzt = 1) ";
            String alreadApplyCount = "";
            Map<String, Object> countMap = cmDataQueryUtil.workflowQueryOne(querySql, new Object[]{projectId});
            if (ObjectUtils.isNotEmpty(countMap)) {
                alreadApplyCount = Util.null2String(countMap.get("num"));
            }
            // The check rejects once the count reaches the limit: with applyLimit 2, counts 0 and
            // 1 pass and 2 fails. An empty count is read with 0 as its fallback.
            if (Util.getIntValue(alreadApplyCount, 0) >= Util.getIntValue(applyLimit)) {
                throw new RuntimeException("项目：" + projectName + ",超过最大申请次数限制：" + applyLimit);
            }

        } catch (Exception e) {
            // Rejections and query errors both land here and are reported the same way, with msg
            // carrying the exception text for the caller.
            log.error("grayTestEnvCheck failed: {}", e.getMessage(), e);
            res.put("code", 500);
            res.put("message", "0");
            res.put("msg", e.getMessage());
            return res;
        }

        res.put("message", "1");
        return res;
    }

    /**
     * Returns the wfwmc name for the id, or an empty string when no row is found, so a message may
     * show a blank project name.
     */
    public String getE10ProjectName(String id) {
        String projectName = "";
        String sql = "select wfwmc from uf_wfwlb where id = ? ";
        Map<String, Object> rowMap = cmDataQueryUtil.ebQueryOne(sql, new Object[]{id});
        if (ObjectUtils.isNotEmpty(rowMap)) {
            projectName = Util.null2String(rowMap.get("wfwmc"));
        }
        return projectName;
    }
}
