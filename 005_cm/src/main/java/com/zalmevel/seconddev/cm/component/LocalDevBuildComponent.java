/*
 * Turns a workflow request into a local development build submission. createJob maps the request
 * id to a form data id through RequestIdUtil and reads the xmmc, hdxmmc and jarxmmc fields from
 * that form row. Each field is parsed into a list of project ids, and each id is resolved to a
 * name by queryProjectNameById. The three name lists and the requesting employee then go to
 * localDevCreateJob. That method adds a target URL and the operation "localDevBuild" and sends
 * everything through CommonTransUtil.doHttp.
 */
package com.zalmevel.seconddev.cm.component;

import com.alibaba.fastjson.JSON;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.CommonTransUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 本地开发环境申请流程
 */

@Component
public class LocalDevBuildComponent {


    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    private RequestIdUtil requestIdUtil;

    @Autowired
    private CommonTransUtil commonTransUtil;
    private static final Logger log = LoggerFactory.getLogger(LocalDevBuildComponent.class);

    /**
     * Expects params to carry "requestid" and "userid". The return value is null on every path, so
     * callers see nothing of the submission's outcome; the HTTP response is only logged inside
     * localDevCreateJob.
     */
    public Map<String, Object> createJob(Map<String, Object> params) {
        String requestid = Util.null2String(params.get("requestid"));
        String dataId = requestIdUtil.getDataId(requestid);
        String sql = "select xmmc,hdxmmc,jarxmmc from ft_895212489069297668 where id = ?";
        Object[] paramsObject = {dataId};
        Map<String, Object> map = cmDataQueryUtil.workflowQueryOne(sql, paramsObject);
        log.info("E10本地开发环境申请流程===》cmmap:{}", JSON.toJSONString(map));
        List<String> qdxmmcs = new ArrayList<>();
        List<String> hdxmmcs = new ArrayList<>();
        List<String> jarxmmcs = new ArrayList<>();


        // Each field is parsed by Util.getList into project ids. An empty field produces an empty
        // name list, and its key is still sent.
        List<String> qdxmmcList = Util.getList(Util.null2String(map.get("xmmc")));
        List<String> hdxmmcList = Util.getList(Util.null2String(map.get("hdxmmc")));
        List<String> jarxmmcList = Util.getList(Util.null2String(map.get("jarxmmc")));

        String userid = Util.null2String(params.get("userid"));
        // The employee is looked up once here and passed to doHttp, so the submission is made on
        // behalf of the requesting user.
        SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(userid);


        // Names are appended in the same order as the ids. An id with no matching row adds a null
        // entry, so list positions stay aligned with the ids.
        if (CollectionUtils.isNotEmpty(qdxmmcList)) {
            for (String qdxmmc : qdxmmcList) {
                String projectName = queryProjectNameById(qdxmmc);
                qdxmmcs.add(projectName);
            }
        }

        if (CollectionUtils.isNotEmpty(hdxmmcList)) {
            for (String hdxmmc : hdxmmcList) {
                String projectName = queryProjectNameById(hdxmmc);
                hdxmmcs.add(projectName);
            }
        }

        if (CollectionUtils.isNotEmpty(jarxmmcList)) {
            for (String jarxmmc : jarxmmcList) {
                String projectName = queryProjectNameById(jarxmmc);
                jarxmmcs.add(projectName);
            }
        }


        // localDevCreateJob merges these three keys into the outgoing request body, so renaming
        // them changes what is sent.
        Map<String, Object> map1 = new HashMap<>();
        map1.put("qdxmmcs", qdxmmcs);
        map1.put("hdxmmcs", hdxmmcs);
        map1.put("jarxmmcs", jarxmmcs);

        localDevCreateJob(map1, simpleEmployee);
        return null;
    }


    /**
     * 调用Jenkins操作接口提交本地开发环境构建申请
     */
    public String localDevCreateJob(Map<String, Object> params, SimpleEmployee simpleEmployee) {
        // The target is CmConstants.localpublicurl plus a fixed JSP path. Because params are
        // merged with putAll after "url" and "operation" are set, a caller key with either name
        // would replace them.
        String localurl = CmConstants.localpublicurl;
        String url = localurl + "/apply/cs/Jenkinsperation.jsp";
        Map<String, Object> map = new HashMap<>();
        map.put("url", url);
        map.put("operation", "localDevBuild");
        map.putAll(params);

        log.info("E10本地开发环境申请流程===》map:{}", JSON.toJSONString(map));
        // The raw string returned by doHttp is logged and passed back unchanged.
        String result = commonTransUtil.doHttp(
                map,
                simpleEmployee);
        log.info("E10本地开发环境申请流程===》result:{}", result);
        return result;
    }


    /**
     * Reads wfwmc from the uf_wfwlb row with this id and sfwzxm = 0. Returns null when no row
     * matches; otherwise returns the column value after Util.null2String.
     */
    private String queryProjectNameById(String projectId) {
        String sql = "select wfwmc from uf_wfwlb where id = ? and sfwzxm = 0";
        Object[] params = new Object[]{projectId};
        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql, params);
        String projectName = null;
        if (map != null) {
            projectName = Util.null2String(map.get("wfwmc"));
        }
        return projectName;
    }
}
