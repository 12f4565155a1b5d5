/*
 * Handles a workflow event that creates a GitLab project for the form row tied to a request.
 * execute reads the row, checks the project and database names, and stops early if the project is
 * already in the service list. Otherwise it creates the project under the group resolved from qz,
 * writes the clone addresses and ports back to the form, and records the database name through
 * updateDbName. Port blocks come from the shared lastPort config value, read and advanced by
 * getStartPort.
 */
package com.zalmevel.seconddev.cm.action;

import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.CMConfigComponent;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.GitLabUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>建模流程事件<p/>
 * 建模流程新创建项目
 */
@Service("esbRpcRemoteImpl_gitProjectCreateAction")
public class GitProjectCreateAction implements EsbRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(GitProjectCreateAction.class);

    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    private GitLabUtil gitLabUtil;
    @Autowired
    private CMConfigComponent cmConfigUtil;
    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;

    @Override
    public HashMap<String, Object> execute(Map<String, Object> params) {
        String userid = (String) params.get("userid");
        SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);
        log.info("user:{}", user);
        HashMap<String, Object> res = new HashMap<>();
        // Failure is the default, so every early return, including the already-exists case,
        // reports status false.
        res.put("status", false);
        try {

            String xxm = "";
            String sqr = "";
            String sybm = "";
            String qz = "";
            String ms = "";
            String dkh = "";
            String xmlx = "";// 项目类型
            String xkmc = "";

            String requestid = (String) params.get("requestid");
            // dataId is the form row id used for every read and write on formtable_main_2807
            // below.
            String dataId = requestIdUtil.getDataId(requestid);
            String sql = "select xxm,sybm,qz,ms,xmlx,d,xkmc from formtable_main_2807 where id = ?";
            Map<String, Object> map1 = cmDataQueryUtil.workflowQueryOne(sql, new Object[]{dataId});
            // With no row, all fields stay empty and the prefix check fails. The + ""
            // concatenation turns a null column into the text "null", unlike d and xkmc.
            if (ObjectUtils.isNotEmpty(map1)) {
                xxm = map1.get("xxm") + "";
                sybm = map1.get("sybm") + "";
                qz = map1.get("qz") + "";
                ms = map1.get("ms") + "";
                xmlx = map1.get("xmlx") + "";
                dkh = Util.null2String(map1.get("d"));// 端口号
                xkmc = Util.null2String(map1.get("xkmc"));
            }
            log.info("xkmc:{},xxm:{},qz:{}", xkmc, xxm, qz);
            if (StringUtils.isNotBlank(xkmc) && StringUtils.contains(xkmc, "-")) {
                throw new RuntimeException("数据库名称不能含中划线！");
            }

            // The prefix test runs on the untrimmed xxm, so leading spaces fail it; for example
            // "weaver-demo" passes and "demo" throws.
            if (!StringUtils.startsWith(xxm, "weaver-") && !StringUtils.startsWith(xxm, "weapp-")) {
                throw new RuntimeException("前端项目名必须以”weapp-“开头，其它类型项目名必须以“weaver-“开头！");
            }

            String querySql = "select * from uf_wfwlb where wfwmc = ? ";
            // The lookup uses the trimmed name, matched against wfwmc in uf_wfwlb.
            Map<String, Object> resultMap2 = cmDataQueryUtil.ebQueryOne(querySql, new Object[]{StringUtils.trim(xxm)});
            boolean isProjectExists = false;
            if (ObjectUtils.isNotEmpty(resultMap2)) {
                isProjectExists = true;
            }

            log.info("isProjectExists:{},qz:{}", isProjectExists, qz);
            // grouppath feeds the expected URLs, the project creation and the member grant.
            String grouppath = gitLabUtil.getGroupsById(qz);

            String expectedWebUrlPath = "http://10.12.101.12/" + StringUtils.trim(grouppath)
                    + "/" + StringUtils.trim(xxm) + ".git";
            // 若为true，则说明：在微服务列表已存在此项目，不再重复创建。
            if (isProjectExists) {

                String errMsg = "微服务列表中已存在此项目，本流程不再重复创建此项目，请直接登录gitlab确认web地址是否为：" + expectedWebUrlPath;
                String updateSql = "update formtable_main_2807 set xmsfycz = 1,kdz = ? where id = ?";
                cmDataQueryUtil.execute(updateSql, SourceType.LOGIC, "weaver-workflow-report-serviceworkflowreport", new Object[]{errMsg, dataId});
                res.put("message", "1");
                return res;

            }

            Map<String, Object> map = gitLabUtil.createProjectForGroup(xxm, grouppath, ms, user);
            String errorMsg = (String) map.get("errorMsg");
            log.info("errorMsg:{}", errorMsg);
            // A non-blank errorMsg from creation aborts the run through the outer catch.
            if (StringUtils.isNotBlank(errorMsg)) {
                throw new RuntimeException(errorMsg);
            }
            try {
                String ssh_url_to_repo = (String) map.get("ssh_url_to_repo");
                String web_url = (String) map.get("web_url");
                String http_url_to_repo = (String) map.get("http_url_to_repo");


                String expectedSshUrlPath = ":" + StringUtils.trim(grouppath) + "/" + StringUtils.trim(xxm) + ".git";
                log.info(":{}", expectedSshUrlPath);
                // If GitLab answers with a different path, the project is treated as already
                // existing. For example, group "a/b" and xxm "weaver-x" must give an ssh URL
                // containing ":a/b/weaver-x.git", compared case-insensitively.
                if (!StringUtils.containsIgnoreCase(ssh_url_to_repo, expectedSshUrlPath)) {
                    throw new RuntimeException("项目:" + xxm + " 在Gitlab上已存在。ssh地址为：" + ssh_url_to_repo);
                }

                String kdz = "使用SSH克隆:" + ssh_url_to_repo + "\r\n ;使用HTTP克隆:" + http_url_to_repo + "\r\n ;" +
                        "GitLab地址:" + web_url;
                // Ports are assigned only when d is blank and xmlx is "0". A start of 8000 gives
                // "server1:8001/8002,server2:8003/8004".
                if (StringUtils.isBlank(dkh) && StringUtils.equals(xmlx, "0")) {
                    int startPort = getStartPort();
                    dkh = "server1:" + (startPort + 1) + "/" + (startPort + 2) + ",server2:" + (startPort + 3) + "/" + (startPort + 4);
                }
                String updateSql = "update formtable_main_2807 set kdz = ?,d = ?,gitUrl = ? where id = ?";
                cmDataQueryUtil.execute(updateSql, SourceType.LOGIC, "weaver-workflow-report-serviceworkflowreport", new Object[]{kdz, dkh, http_url_to_repo, dataId});
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrown so the outer catch puts the message in the reply.
                throw e;
            }
            updateDbName(xxm, xkmc, user);
            // A failed member grant is only printed and does not change the success result.
            try {
                gitLabUtil.addDepartMembgerToGroup(grouppath, sybm, "");
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            res.put("status", false);
            res.put("message", e.getMessage());
            return res;
        }

        res.put("status", true);
        res.put("message", "1");
        return res;
    }

    /**
     * Does nothing when xkmc is blank. Otherwise it inserts xkmc into uf_yysjkmc if the lookup
     * returns null, then writes that row's id into yysjkmc2 of the uf_wfwlb row whose wfwmc equals
     * xxm, untrimmed here.
     */
    public void updateDbName(String xxm, String xkmc, SimpleEmployee user) {
        if (StringUtils.isNotBlank(xkmc)) {
            String querySql = "select 1 from uf_yysjkmc where yysjkmc = ? ";
            Map<String, Object> map = cmDataQueryUtil.ebQueryOne(querySql, new Object[]{xkmc});

            if (map == null) {
                Long employeeId = user.getEmployeeId();
                // 租户信息
                String tenantKey = user.getTenantKey4Im();
                Map<String, String> fieldNameValueMap = new HashMap();
                // 数据表英文字段名与需要数据的key-value对应处理
                fieldNameValueMap.put("yysjkmc", xkmc);
                // 数据库表的英文名称
                String tableName = "uf_yysjkmc";
                cmRemoteSimpleDataService.insertRecord(employeeId, tenantKey, fieldNameValueMap, tableName);

            }
            // Stays 0, and 0 is written, if the id lookup finds no row.
            int dbId = 0;
            String querySql2 = "select id from uf_yysjkmc where yysjkmc = ?";
            Map<String, Object> resultMap2 = cmDataQueryUtil.ebQueryOne(querySql2, new Object[]{xkmc});
            if (ObjectUtils.isNotEmpty(resultMap2)) {
                dbId = Util.getIntValue(Util.null2String(resultMap2.get("id")));
            }

            String updateSql = "update uf_wfwlb set yysjkmc2 = ? where wfwmc = ?";
            cmDataQueryUtil.ebExecute(updateSql, new Object[]{dbId, xxm});
        }
    }

    /**
     * Returns the stored lastPort and stores it plus 10, reserving a block of ten while offsets 1
     * to 4 are used. For example, 8000 is returned and 8010 saved. synchronized keeps concurrent
     * calls on this bean from reading the same value.
     */
    public synchronized int getStartPort() {
        String fields = "lastPort";
        String fieldVal = cmConfigUtil.getFieldVal(fields);
        int port = Util.getIntValue(fieldVal);
        int lastPort = port + 10;
        cmConfigUtil.updateFieldVal("lastPort", lastPort + "");
        return port;
    }

}
