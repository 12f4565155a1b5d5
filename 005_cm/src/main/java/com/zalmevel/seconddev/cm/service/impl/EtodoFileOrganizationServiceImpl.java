package com.zalmevel.seconddev.cm.service.impl;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.param.RemoteUploadParam;
import com.zalmevel.file.ud.api.FileUploadService;
import com.zalmevel.seconddev.cm.rpcutil.CMRemotePassportService;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.service.EtodoFileOrganizationService;
import com.zalmevel.seconddev.cm.util.EtodoFileOrganizationUtil;
import com.zalmevel.seconddev.cm.util.HisPathUtil;
import com.zalmevel.seconddev.cm.util.UploadCommitSVNUtil;
import com.zalmevel.seconddev.cm.util.UploadFileCommitSVN;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring singleton bean whose only instance fields are the logger and the injected collaborators,
 * so concurrent calls share no request state through this class.
 */
@Service
public class EtodoFileOrganizationServiceImpl implements EtodoFileOrganizationService {

    private final Logger logger = LoggerFactory.getLogger(EtodoFileOrganizationServiceImpl.class);

    /**
     * Used only by getSvnPassword, to turn an employee record into the login name that keys the
     * SVN account table.
     */
    @Autowired
    CMRemotePassportService cmRemotePassportService;

    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;

    /**
     * Every SQL statement in this class passes through this helper. The task*, workflow* and eb*
     * method families are chosen per table: task and comment tables, the workflow form table, and
     * the customer record tables.
     */
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    /**
     * Used only by getFileByHtml to store generated HTML as a document.
     */
    @Autowired
    private FileUploadService fileUploadService;

    /**
     * Not used here directly; it is passed through to UploadFileCommitSVN when an application is
     * submitted.
     */
    @Autowired
    private HisPathUtil hisPathUtil;

    @Override
    public Map<String, Object> doHtmlExport(String params, SimpleEmployee user) {
        Map<String, Object> result = new HashMap<>();
        JSONObject paramMap = JSONObject.parseObject(params, JSONObject.class);
        // String.valueOf turns a missing key into the text "null", not "". So the empty check on
        // taskids below skips the export only when the key is present with an empty value.
        String maintaskid = String.valueOf(paramMap.get("taskid"));
        String qcnum = String.valueOf(paramMap.get("qcnum"));
        String taskids = String.valueOf(paramMap.get("taskids"));
        String taskdatas = String.valueOf(paramMap.get("taskdatas"));
        String isetodo = String.valueOf(paramMap.get("isEtodo"));
        String customername = String.valueOf(paramMap.get("customername"));
        String customerid = String.valueOf(paramMap.get("customerid"));
        String qcRootPath = String.valueOf(paramMap.get("qcRootPath"));
        String commentor = String.valueOf(paramMap.get("commentor"));
        if (!"".equals(taskids)) {
            String htmlresult = getExportQcInfoHtml(taskids, qcRootPath, customername, maintaskid, isetodo, commentor);
            result.put("htmlresult", htmlresult);
        }
        result.put("status", "1");
        return result;
    }

    /**
     * Returns the report HTML with its charset declaration rewritten. It returns "0" when the
     * encrypted task payload is empty, and "" when taskids is empty or any step throws.
     */
    public String getExportQcInfoHtml(String taskids, String qcRootPath, String customername, String maintaskid, String isetodo, String commentor) {
        String result = "";
        String htmlresult = "";

        String url = "http://192.168.1.11/apply/datasystem/deal.jsp";
        // A comma-separated list of path fragments, passed unchanged to the remote sort operation
        // as its filter list.
        String svnfilterpath = "参照,参考,$/ecology_8.000/,$/ecology_70补丁包";

        try {
            if (taskids != null && taskids.length() > 0 && !"".equals(url)) {

                JSONObject paramsObj = new JSONObject();
                paramsObj.put("taskIds", taskids);
                logger.info("paramsObj==================" + paramsObj);
                // The result is the encrypted JSON of the selected tasks and their comments, which
                // the remote side expects in the "result" field.
                result = getQCInfoByIds(paramsObj);
                if ("".equals(result)) {
                    return "0";
                }

                JSONObject json = new JSONObject();
                json.put("result", result);
                // Only the root path is URL-encoded as UTF-8. The other fields go into the request
                // as they are.
                json.put("qcRootPath", URLEncoder.encode(qcRootPath, "UTF-8"));
                json.put("svnfilterpath", svnfilterpath);
                json.put("operation", "sortupgradefile");
                json.put("customername106", "customername106");

                logger.info("对比前封装数据===============" + json);
                // The remote response is raw bytes in GBK. It is decoded once for the log and once
                // more for the returned value.
                byte[] resutbuf = EtodoFileOrganizationUtil.execute2(json);
                logger.info("对比后结果===============" + new String(resutbuf, "gbk"));
                htmlresult = new String(resutbuf, "gbk");

                // String comparison with "true" accepts both a JSON boolean true and the string
                // "true", because both become "true" through String.valueOf above.
                if ("true".equals(isetodo)) {
                    insertHtmlToEtodo(htmlresult, maintaskid, commentor);
                }
            }
        } catch (Exception e) {
            logger.info("报错了！！！！！！！");
            logger.info(e.toString());
            e.printStackTrace();
        }

        // The text is now a Java string, and getFileByHtml encodes it as UTF-8, so the GBK
        // declaration is replaced. The match is case-sensitive, so "charset=gbk" is left
        // unchanged.
        return htmlresult.replace("charset=GBK", "charset=utf-8");
    }

    /**
     * Turns each top-level element of the HTML body into its own task comment on mainTaskId.
     * Blocks that are empty after trimming are skipped. The style attribute is removed only from
     * the top-level node, not from its descendants.
     */
    public void insertHtmlToEtodo(String htmlString, String mainTaskId, String commentor) {
        List<String> htmlStringList = new ArrayList<>();
        Document doc = Jsoup.parse(htmlString);
        for (Object childNode : doc.body().childNodes()) {
            if (!"".equals(childNode.toString().trim())) {
                Node node = (Node) childNode;
                node.attributes().remove("style");
                String htmlString2 = node.toString().trim();
                htmlStringList.add(htmlString2);
            }
        }

        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = dateFormat.format(date);

        // Walks the blocks from last to first. The snowflake generator gives increasing ids, so
        // the first block gets the largest id, while every row shares the same timestamp string.
        for (int i = htmlStringList.size() - 1; i >= 0; i--) {
            String id = IdUtil.getSnowflake(1L, 1L).nextIdStr();
            String htmlStr = htmlStringList.get(i);
            // The same prefixed HTML fills both CONTENT and ORIGIN_CONTENT.
            String s = "_weaverMte_" + htmlStr;
            String sql = "insert into comment(id,module,target_id,commentor,creator,CONTENT,ORIGIN_CONTENT,tenant_key,add_time,PRIVY,CLIENT,EXTERNAL,IS_INCLUDE,FLOW_TYPE,SERIAL_NO,create_time,update_time)  values(?,'task', ?, ?, ?, ?, ?,'t7akvdnf84', ?,'0','pc','0','0','0','0', ?, ?)";
            // There are nine values for the nine placeholders, in order. The commentor fills both
            // the commentor and creator columns, and one timestamp fills add_time, create_time and
            // update_time.
            Object[] params =new Object[]{id, mainTaskId, commentor, commentor, s, s, time, time, time};
            logger.info("开始插入评论信息！！！======" + sql);
            cmDataQueryUtil.taskExecute(sql, params);
        }
    }

    /**
     * Encrypts the JSON of the task bundle for the given ids. mapcondition is the caller's own
     * JSONObject, so the added fromType entry is also visible in the caller's object.
     */
    public String getQCInfoByIds(JSONObject params) {
        Map<String, Object> mapcondition = params;
        mapcondition.put("fromType", "upgrade_file_check");
        logger.info("mapcondition==================" + mapcondition.toString());
        Map<String, Object> result = getTaskWithNoteById(mapcondition);
        // The map is serialized with json-lib rather than fastjson before being encrypted under
        // the "upgradefilecheck" name.
        net.sf.json.JSONObject json = net.sf.json.JSONObject.fromObject(result);
        String resStr = json.toString();

        if (null != resStr && resStr.length() > 0) {
            logger.info("加密前结果==================" + resStr);
            resStr = EtodoFileOrganizationUtil.encrypt("upgradefilecheck", resStr);
            logger.info("加密后结果==================" + resStr);
            return resStr;
        }
        return "";
    }

    /**
     * Copies the comma-separated taskIds into an "id" condition. The value is cast to String, so a
     * non-string value throws ClassCastException. A missing or empty value leaves the conditions
     * empty.
     */
    public Map<String,Object> getTaskWithNoteById(Map<String, Object> params) {
        String taskIds = (String) params.get("taskIds");
        Map<String, Object> conditions = new HashMap<String, Object>();
        if (taskIds != null && !"".equals(taskIds)) {
            conditions.put("id", taskIds);
        }

        return todoTaskGetListDatasCmd(conditions);
    }

    /**
     * Returns {"api_status": true, "datas": [...]}, with one entry per task row holding
     * "taskWrapper" and "notes", ordered by numeric tailnum.
     */
    public Map<String, Object> todoTaskGetListDatasCmd(Map<String, Object> conditions) {
        Map<String, Object> apidatas = Maps.newHashMap();
        String idsvalue = "";
        for (String key : conditions.keySet()) {
            if ("id".equals(key)) {
                idsvalue = (String) conditions.get(key);
            }
        }
        // With no "id" condition, "".split(",") gives one empty element. That produces one
        // placeholder bound to "", so no task matches. Ids are not trimmed, so "1, 2" binds "1"
        // and " 2".
        String[] split = idsvalue.split(",");
        List<String> idsValueList = new ArrayList<>();
        // 每个任务id对应一个绑定参数
        for (int i = 0; i < split.length; i++) {
            idsValueList.add("?");
        }
        // For example, ids "a,b,c" produce "?,?,?", which keeps the values as bind parameters and
        // out of the SQL text.
        String idsValueJoin = String.join(",", idsValueList);
        // 获取系统模块数据
        EtodoFileOrganizationUtil etodoFileOrganizationUtil = new EtodoFileOrganizationUtil();
        // Maps a module value (ssmk) to its display label. It is used below for
        // labelof_sys_module, which becomes null when no label matches.
        Map<String, String> sysModule = etodoFileOrganizationUtil.getSysModule(cmDataQueryUtil);
        String sql = "SELECT task.id AS id,ft1.ssmk,task.tailnum,task.name,task.status FROM task  LEFT JOIN task_form_data tfd ON tfd.TASK_ID = task.id  LEFT JOIN ft_841071879487258624 ft1 ON tfd.FORM_DATA_ID = ft1.FORM_DATA_ID  WHERE tfd.FORM_ID = '841071879487258624' AND task.task_type = '4527902727916272235' and task.id in ("+idsValueJoin+")  order by task.tailnum asc";
        logger.info("开始查询任务信息！！！======" + sql);
        // The String[] is passed directly as Object[] through array covariance, so each id binds
        // as a string in split order.
        Object[] params = split;
        List<Map<String, Object>> taskInfoList = cmDataQueryUtil.taskQueryList(sql,params);
        logger.info("任务信息查询结果===========" + JSON.toJSONString(taskInfoList));
        List<Map<String, Object>> datas = new ArrayList<>();
        // 以qc序号为索引记录任务，按序号顺序组装数据
        List<Integer> qcNumberList = new ArrayList<>();
        // Keyed by tailnum. Two rows with the same tailnum leave one map entry, the row read last,
        // and that entry is emitted once for each occurrence in qcNumberList.
        Map<Integer, Map<String, Object>> qcNumberInfoMap = new HashMap<>();
        for (Map<String, Object> task : taskInfoList) {
            Integer tasknum = Util.getIntValue(Util.null2String(task.get("tailnum")));
            qcNumberList.add(tasknum);
            qcNumberInfoMap.put(tasknum, task);
        }
        // 将指定的数据进行升序排列
        Collections.sort(qcNumberList);
        logger.info("开始查询任务信息！！！======" + qcNumberList.toString());
        for (Integer qcNumber : qcNumberList) {
            Map<String, Object> task = qcNumberInfoMap.get(qcNumber);
            String taskid = Util.null2String(task.get("id"));
            String tasknum = Util.null2String(task.get("tailnum"));
            String tasktitle = Util.null2String(task.get("name"));
            String taskstatus = Util.null2String(task.get("status"));
            String ssmk = Util.null2String(task.get("ssmk"));
            String labelof_sys_module = sysModule.get(ssmk);
            // 根据任务查询评论信息
            List<Map<String, Object>> noteWrappers = getCommentForTask(taskid);

            // 构建任务信息
            Map<String, Object> taskWrapper = getTaskInfo(taskid, tasknum, tasktitle, taskstatus, labelof_sys_module);

            Map<String, Object> data = Maps.newHashMap();
            data.put("taskWrapper", taskWrapper);
            data.put("notes", noteWrappers);

            datas.add(data);
        }
        logger.info("最终构造的数据=====" + JSON.toJSONString(datas));
        apidatas.put("api_status", true);
        apidatas.put("datas", datas);
        return apidatas;
    }

    /**
     * Loads a task's comments, leaving out soft-deleted rows (delete_type set and not 0). It wraps
     * each comment as {"note": {"info": content}}. Only the content column is carried into the
     * result.
     */
    public List<Map<String, Object>> getCommentForTask(String taskid) {
        String sql = "select id,module,content,commentor,add_time from comment where module = 'task' and target_id = ? and (delete_type is null or delete_type = 0) ";
        logger.info("开始查询任务评论！！！======" + sql);
        Object[] params = new Object[] {taskid};
        List<Map<String, Object>> commentList = cmDataQueryUtil.taskQueryList(sql,params);
        logger.info("任务评论查询结果===========" + JSON.toJSONString(commentList));

        List<Map<String, Object>> noteWrappers = new ArrayList<>();
        for (Map<String, Object> comment : commentList) {
            String content = Util.null2String(comment.get("content"));
            // Adds a line break after each paragraph, so "<p>a</p><p>b</p>" becomes
            // "<p>a</p><br><p>b</p><br>".
            content = content.replaceAll("</p>", "</p><br>");
            Map<String, Object> noteWrapper = new HashMap<>();
            Map<String, String> note = new HashMap<>();
            note.put("info", content);
            noteWrapper.put("note", note);
            noteWrappers.add(noteWrapper);
        }
        logger.info("构造的选中任务评论信息=====" + JSON.toJSONString(noteWrappers));
        return noteWrappers;
    }

    /**
     * Builds the task entry in the shape the remote report reads. "id" holds the tailnum, not the
     * task id. "stts" is "100" only for status "finish" and otherwise empty. The other label
     * fields are empty strings.
     */
    public Map<String, Object> getTaskInfo(String taskid, String tasknum, String tasktitle, String taskstatus, String labelof_sys_module) {
        Map<String, Object> taskWrapper = new HashMap<>();
        Map<String, String> task = new HashMap<>();
        task.put("id", tasknum);
        task.put("title", tasktitle);
        if ("finish".equals(taskstatus)) {
            task.put("stts", "100");
        } else {
            task.put("stts", "");
        }
        taskWrapper.put("task", task);
        taskWrapper.put("labelof_rel_customer", "");
        taskWrapper.put("labelof_stts", "");
        taskWrapper.put("labelof_sys_module", labelof_sys_module);
        taskWrapper.put("labelof_dev_property", "");
        logger.info("构造的选中任务信息=====" + JSON.toJSONString(taskWrapper));
        return taskWrapper;
    }

    @Override
    public Map<String, Object> getFileByHtml(String htmlString, String customerName, SimpleEmployee user) {
        String fileobjid = "";
        ByteArrayInputStream bytestream;
        logger.info("==========开始生成文档==========");
        Long employeeId = Util.getLongValue(Util.null2String(user.getId()));
        try {
            // The bytes are UTF-8, which matches the charset=utf-8 declaration written by
            // getExportQcInfoHtml.
            byte[] htmlStringGBK = htmlString.getBytes(StandardCharsets.UTF_8);
            bytestream = new ByteArrayInputStream(htmlStringGBK);
            // The current time in milliseconds fills the second argument of the upload parameter.
            RemoteUploadParam remoteUploadParam = new RemoteUploadParam("QcInfo" + customerName + ".html", String.valueOf(System.currentTimeMillis()), "document");
            FileObj fileObj = fileUploadService.uploadLocalFile(bytestream, employeeId, "application/octet-stream", remoteUploadParam);
            fileobjid = fileObj.getFileid() + "";
        } catch (Exception e) {
            e.printStackTrace();
            logger.info("生成文档报错了！！！======" + e.toString());
        }

        Map<String, Object> map = new HashMap<>();
        map.put("fileobjid", fileobjid);
        return map;
    }

    @Override
    public Map<String, Object> getQcRootPath(String customerId, String qcNum, SimpleEmployee user) {
        Map<String, Object> map = new HashMap<>();
        String qcRootPath = "";
        // 查询客户的升级路径
        String sql = "select upgradePath1 from uf_CE_CustomerSystemRecord where (deleted1 = 0 or deleted1 is null) and is_delete= 0 and customerid1 = ?";
        logger.info("开始查询qcRootPath！！！======" + sql);
        Object[] params = new Object[] {customerId};
        Map<String, Object> upgradePathMap = cmDataQueryUtil.ebQueryOne(sql,params);
        logger.info("开始查询qcRootPath查询结果！！！======" + JSON.toJSONString(upgradePathMap));
        // With no record the map stays empty. With a record but an empty path, both qcRootPath and
        // customerName are "". customerName carries the upgrade path, not a display name.
        if (upgradePathMap != null) {
            String upgradePath = Util.null2String(upgradePathMap.get("upgradePath1"));
            if (!"".equals(upgradePath)) {
                qcRootPath = "\\\\192.168.7.215\\ECOLOGY_customer\\" + upgradePath.substring(0, 1) + "\\" + upgradePath + "\\QC" + qcNum + "\\ecology";
            }
            map.put("qcRootPath", qcRootPath);
            map.put("customerName", upgradePath);
        }
        return map;
    }

    @Override
    public Map<String, Object> svnCommit(Map<String, Object> paramMap, SimpleEmployee user) {
        Map<String, Object> apiResult = new HashMap<>();
        String type = Util.null2String(paramMap.get("type"));
        String xgkh = Util.null2String(paramMap.get("xgkh"));
        String xgqc = Util.null2String(paramMap.get("xgqc"));
        String requestId = Util.null2String(paramMap.get("requestId"));
        String acpath = Util.null2String(paramMap.get("acpath"));
        String dealnodetypes = Util.null2String(paramMap.get("dealnodetypes"));
        EtodoFileOrganizationUtil etodoFileOrganizationUtil = new EtodoFileOrganizationUtil();
        // The form row id is resolved from requestId before branching. Every status read and write
        // below is keyed by it.
        String fmId = etodoFileOrganizationUtil.getFormTableMain367Id(requestId, cmDataQueryUtil);
        // The reset text is non-empty and is not the "success, fetching results" text. The next
        // applyCodeState poll therefore takes the transfer-state branch.
        if ("updatesqymzt".equals(type)) {
            try {
                String updateSql = "update formtable_main_367 set sqymzt = '重新请求传送状态...' where id = ?";
                logger.info("开始更新流程信息！！！======" + updateSql);
                Object[] updateParams = new Object[] {fmId};
                // Only an exception gives "fail". A non-200 code returned by workflowExecute still
                // reports "successful" here.
                cmDataQueryUtil.workflowExecute(updateSql,updateParams);
            } catch (Exception e) {
                apiResult.put("status", "fail");
                return apiResult;
            }
            apiResult.put("status", "successful");
        } else if ("applycode".equals(type)) {
            //申请源码参数
            try {
                // UTF-8 is always supported, so this RuntimeException branch cannot fire in
                // practice.
                acpath = URLDecoder.decode(acpath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            int fileCount = 0;
            String acpaths = "";
            logger.info("申请的文件===========" + acpath);
            // Database-driven sets of blocked directories and files. getPahtInfoCheck returns ""
            // when a path is allowed.
            Map<String, HashSet<String>> mapinfo = UploadCommitSVNUtil.getFilterInfo(cmDataQueryUtil);
            HashSet<String> dirSet = new HashSet<>();
            HashSet<String> fileSet = new HashSet<>();
            dirSet = mapinfo.get("dir");
            fileSet = mapinfo.get("file");
            // Multi-line input gets per-line normalization, the file-name check and a count. A
            // single path gets only the blocked-path check, and fileCount stays 0, so the size
            // limit below never applies to it.
            if (acpath.contains("\n")) {
                String[] acpathss = acpath.split("\n");
                for (String path : acpathss) {
                    String filepath = path.trim();
                    // 对申请的路径进行验证
                    logger.info("申请的文件详情===========" + filepath);
                    // The check receives the untrimmed line, while the later steps use the trimmed
                    // filepath. Blank lines are still checked before being skipped.
                    String result = UploadCommitSVNUtil.getPahtInfoCheck(path, dirSet, fileSet);
                    if (!"".equals(result)) {
                        apiResult.put("status", "不能申请！");
                        return apiResult;
                    }
                    if (!"".equals(filepath)) {
                        // In effect this prefixes a separator whenever the path does not already
                        // start with "/" or "\". For example, "web/a.jsp" becomes
                        // "<separator>web/a.jsp".
                        if (!(filepath.contains("/") || filepath.contains("\\")) || !(filepath.startsWith("/") || filepath.startsWith("\\"))) {
                            filepath = "" + File.separatorChar + filepath;
                        }
                        // Converts every backslash to "/", including a platform separator just
                        // added, so lastIndexOf("/") finds the final segment. The prefix
                        // guarantees that index is never -1.
                        filepath = filepath.replaceAll("\\\\", "/");
                        // The final segment must contain a dot: "/web/a.jsp" passes, while
                        // "/web/page" is refused as a directory.
                        if (!filepath.substring(filepath.lastIndexOf("/")).contains(".")) {
                            apiResult.put("status", "不能申请目录路径！");
                            return apiResult;
                        }
                        fileCount += 1;
                        // Keeps the trimmed original line, not the normalized path, each followed
                        // by "#@#". For example, "a.jsp#@#b.jsp#@#". A single-line request gets no
                        // delimiter.
                        acpaths += path.trim() + "#@#";
                    }
                }
            } else {
                acpaths = acpath.trim();
                // 对申请的路径进行验证
                String result = UploadCommitSVNUtil.getPahtInfoCheck(acpaths, dirSet, fileSet);
                if (!"".equals(result)) {
                    apiResult.put("status", "不能申请！");
                    return apiResult;
                }
            }
            // This is reached with an empty value when every line was blank, or when a blank
            // single-line input passed the blocked-path check.
            if ("".equals(acpaths)) {
                apiResult.put("status", "申请源码文件路径为空！");
                return apiResult;
            }

            // The customer's SVN location is looked up from the customer code (xgkh). An empty
            // result stops the request before any remote call.
            String svnpath = UploadCommitSVNUtil.getCustomerSVNPath(xgkh, cmDataQueryUtil);
            if ("".equals(svnpath)) {
                apiResult.put("status", "客户SVN内网地址为空，请联系总部备案处理人员排查...");
                return apiResult;
            }
            // 校验SVN服务器是否可用
            String serverResult = null;
            try {
                org.json.JSONObject param = new org.json.JSONObject();
                param.put("operation", "requestcheck");
                param.put("svnpath", URLEncoder.encode(svnpath, "UTF-8"));
                // A pre-flight check against the remote server. Failure is detected by a substring
                // of the returned text. Exception types other than the two caught here propagate
                // to the caller.
                serverResult = UploadCommitSVNUtil.getExecuteCheck11(param);
                if (serverResult.contains("服务器异常")) {
                    logger.error("服务器异常！！！！！！" + serverResult);
                    apiResult.put("status", serverResult);
                    return apiResult;
                }
            } catch (JSONException | UnsupportedEncodingException e) {
                logger.error("JSON数据异常，请联系总部备案处理人员排查...");
                apiResult.put("status", "JSON数据异常，请联系总部备案处理人员排查...");
                return apiResult;
            }

            // 判断路径数量
            if (!"0".equals(dealnodetypes)) {
                int maxCount = Util.getIntValue("10");
                if (fileCount > maxCount) {
                    String sqymzt = "申请源码文件路径数量大于" + maxCount + ",请总部确认..";
                    /* 更新申请源码文件数量的数值 */
                    String sql = "update formtable_main_367 set sqymsize = ? ,sqymzt = ? where id = ?";
                    logger.info("开始更新申请源码文件数量和申请源码状态！！！！======" + sql);
                    Object[] params = new Object[] {fileCount, sqymzt, fmId};
                    cmDataQueryUtil.workflowExecute(sql,params);
                    logger.info(sqymzt);
                    apiResult.put("status", "提交流程");
                    apiResult.put("result", sqymzt);
                    return apiResult;
                }
            }
            String result = "";
            // All four identifiers must be non-empty. Otherwise result stays "" and the generic
            // failure message is returned.
            if (!"".equals(dealnodetypes) && !"".equals(xgkh) && !"".equals(xgqc) && !"".equals(requestId)) {
                UploadFileCommitSVN uploadFileCommitSVN = new UploadFileCommitSVN();
                result = uploadFileCommitSVN.getFormInfoApplyCode(requestId, "formtable_main_367", acpaths, xgkh, xgqc, svnpath, dealnodetypes, cmDataQueryUtil,hisPathUtil);
            }
            // "1" from getFormInfoApplyCode is the only success value.
            if ("1".equals(result)) {
                logger.info("==========状态successful==========");
                apiResult.put("status", "successful");
            } else {
                logger.error("==========状态failure==========");
                apiResult.put("status", "部分表单信息为空或传递参数代码异常，请联系总部备案处理人员排查...");
            }
            return apiResult;
        } else if ("applyCodeState".equals(type)) {
            //申请源码状态执行获取状态结果
            //仅开发节点和申请源码节点可以查询
            String nodeid = Util.null2String(paramMap.get("nodeid"));
            String nodeid1 = "100004140000006827";
            String nodeid3 = "100004140000023170";
            String typestatus = "";
            logger.info("applyCodeState参数===========requestId:" + requestId + ",nodeid:" + nodeid);
            if ("".equals(requestId) || !(nodeid1.equals(nodeid) || nodeid3.equals(nodeid))) {
                logger.error("没有进入applyCodeState的逻辑！！！！=======，参数是requestId:" + requestId + ",nodeid:" + nodeid);
                apiResult.put("flag", false);
                apiResult.put("result", "失败,申请源码只可以开发节点和申请源码节点使用");
                return apiResult;
            } else {
                //根据requestId查询申请源码的值
                String checkSql = "select sqymzt from formtable_main_367 where id = ?";
                logger.info("applyCodeState检查申请源码的sql=========" + checkSql);
                Object[] checkParams = new Object[] {fmId};
                Map<String, Object> checkMap = cmDataQueryUtil.workflowQueryOne(checkSql,checkParams);
                typestatus = Util.null2String(checkMap.get("sqymzt"));
                logger.info("applyCodeState的申请源码typestatus：=========" + typestatus);
                String state2 = "";
                // Status text containing either failure marker counts as finished with failure and
                // is not polled again.
                if (typestatus.contains("失败") || typestatus.contains("未能提交svn")) {
                    state2 = "failure";
                }
                // Polls only while the stored status is non-empty, not "successful" and not a
                // failure. Otherwise the stored status is returned with flag true.
                if (!("".equals(typestatus) || "successful".equals(typestatus) || "failure".equals(state2))) {
                    logger.error("typestatus值：" + typestatus + ",state2值：" + state2);
                    // The remote side identifies this request's work by this key. For example,
                    // requestId 123 gives "123applycode".
                    String dirName = requestId + "applycode";
                    boolean resultFlag = false;
                    UploadCommitSVNUtil uc = new UploadCommitSVNUtil();
                    // An exact match on the in-progress text fetches the applied-file report
                    // ("applyCodeData"). Any other pending status fetches the transfer state
                    // instead.
                    if ("申请源码成功，正在获取申请源码结果...".equals(typestatus)) {//执行获取申请源码的结果
                        org.json.JSONObject object = null;
                        try {
                            object = new org.json.JSONObject();
                            object.put("operation", "applycodeResult");
                            object.put("dirName", dirName);
                            object.put("requestType",  "applyCodeData");
                            String result = uc.getExecuteResult11(object);
                            // The remote server signals errors with this phrase in its text. The
                            // stored status is then replaced with a fetch-failure message.
                            if (result.contains("请联系总部备案处理人员排查")) {
                                String sql = "update formtable_main_367 set sqymzt = '获取11服务器返回的状态失败，请联系总部备案处理人员排查...' where id = ?";
                                logger.error("请联系总部备案处理人员排查sql======" + sql);
                                resultFlag = this.updateSqymzt(sql, new Object[] {fmId});
                                apiResult.put("flag", resultFlag);
                                apiResult.put("result", "获取11服务器返回的状态失败，请联系总部备案处理人员排查...");
                                return  apiResult;
                            }
                            logger.info("svn记录==解码前：" + result);
                            String applyCodeData = "";
                            // The payload sits between the first and last "#@#" and is
                            // URL-decoded. For example, "#@#abc#@#" yields "abc". A response
                            // without the markers makes substring throw, which lands in the catch
                            // below.
                            if (result.length() >= 6) {
                                applyCodeData = result.substring(result.indexOf("#@#") + 3, result.lastIndexOf("#@#"));
                                applyCodeData = URLDecoder.decode(applyCodeData, "UTF-8");
                                logger.info("svn记录==解码后：" + applyCodeData);
                            }
                            // The decoded report becomes the new status, and acpath is cleared,
                            // once the result has been fetched.
                            String sql = "update formtable_main_367 set sqymzt = ? ,acpath = '' where id = ?";
                            logger.info("申请完毕后的更新状态的值=======" + applyCodeData);
                            logger.info("申请完毕后的更新状态sql=======" + sql);
                            resultFlag = this.updateSqymzt(sql, new Object[] {applyCodeData, fmId});
                            String acData = "";
                            // Splits the report on CRLF. Only lines with the success or
                            // file-missing markers are kept, with the marker wrapped in a green or
                            // red span. Other lines are dropped from the returned HTML.
                            String[] acdatas = applyCodeData.split("\r\n");
                            for (String data : acdatas) {
                                if (!"".equals(data)) {
                                    if (data.contains("申请成功")) {
                                        acData += data.replace("申请成功", "<span style='color:green;'>  申请成功</span>") + "</br>\r\n";
                                    } else if (data.contains("文件不存在，申请失败")) {
                                        acData += (data.replace("文件不存在，申请失败", "<span style='color:red;'>  文件不存在，申请失败</span>") + "</br>\r\n");
                                    }
                                }
                            }
                            apiResult.put("flag", resultFlag);
                            // Doubles every backslash, so "a\b" is returned as "a\\b".
                            apiResult.put("applyCodeData", acData.replaceAll("\\\\", "\\\\\\\\"));
                            apiResult.put("result", "successful");
                            return apiResult;
                        } catch (Exception e) {
                            // Any exception, including a decode or substring failure, records a
                            // fetch-failure status and reports it with the update's flag.
                            String sql = "update formtable_main_367 set sqymzt = '获取11服务器返回的SVN提交信息失败，请联系总部备案处理人员排查...' where id = ?";
                            logger.error("获取11服务器返回的SVN提交信息失败，请联系总部备案处理人员排查...的sql========" + sql);
                            resultFlag = this.updateSqymzt(sql, new Object[] {fmId});
                            logger.info("提交svn成功后，获得svn提交记录报错了！！！" + e.getMessage());
                            apiResult.put("flag", resultFlag);
                            apiResult.put("result", "获取11服务器返回的SVN提交信息失败，请联系总部备案处理人员排查...");
                            return apiResult;
                        }
                    } else {
                        //执行获得申请源码svn提交结果
                        logger.info("===========获得svn提交状态==========");
                        org.json.JSONObject object = null;
                        try {
                            object = new org.json.JSONObject();
                            object.put("operation", "applycodeResult");
                            object.put("dirName",  dirName);
                            object.put("requestType",  "transferState");
                            String result = uc.getExecuteResult11(object);
                            if (result.contains("请联系总部备案处理人员排查")) {
                                String sql = "update formtable_main_367 set sqymzt = '获取11服务器返回的状态失败，请联系总部备案处理人员排查...' where id = ?";
                                logger.error("获取11服务器返回的状态失败，请联系总部备案处理人员排查...的sql" + sql);
                                resultFlag = this.updateSqymzt(sql, new Object[] {fmId});
                                apiResult.put("flag", resultFlag);
                                apiResult.put("result", "获取11服务器返回的状态失败，请联系总部备案处理人员排查...");
                                return  apiResult;
                            }
                            String state = "";
                            if (result.length() >= 6) {
                                // Same "#@#" framing and decoding as the applied-file report
                                // above.
                                state = result.substring(result.indexOf("#@#") + 3, result.lastIndexOf("#@#"));
                                state = URLDecoder.decode(state, "UTF-8");
                                logger.info("传送状态：" + state);
                                // The history-mismatch state is replaced by a confirmation status,
                                // and "提交流程" is returned, as in the file-count limit case.
                                if ("未能提交svn，检出的svn文件与客户历史文件存在不一致的文件！".equals(state)) {
                                    String sql = "update formtable_main_367 set sqymzt = '检出的svn文件与客户历史文件存在不一致的文件,请总部确认...' where id = ?";
                                    logger.error("检出的svn文件与客户历史文件存在不一致的文件,请总部确认的sql========" + sql);
                                    resultFlag = this.updateSqymzt(sql, new Object[] {fmId});
                                    apiResult.put("flag", resultFlag);
                                    apiResult.put("result", "提交流程");
                                    return apiResult;
                                } else if (!"".equals(state)) {
                                    String sql = "update formtable_main_367 set sqymzt = ? where id = ?";
                                    logger.error("state的sql========" + sql);
                                    resultFlag = this.updateSqymzt(sql, new Object[] {state, fmId});
                                }
                            }
                            logger.error("获得svn提交状态的返回值====" + "flag:" + resultFlag + "result:" + state);
                            apiResult.put("flag", resultFlag);
                            apiResult.put("result", state);
                            return apiResult;
                        } catch (Exception e) {
                            // Any exception while polling stores the same fetch-failure text as
                            // the remote-error case.
                            String sql = "update formtable_main_367 set sqymzt = '获取11服务器返回的状态失败，请联系总部备案处理人员排查...' where id = ?";
                            logger.error("获取11服务器返回的状态失败，请联系总部备案处理人员排查...的sql=======" + sql);
                            resultFlag = this.updateSqymzt(sql, new Object[] {fmId});
                            logger.error("获得svn提交状态报错了！！！！=======" + e.getMessage());
                            apiResult.put("flag", resultFlag);
                            apiResult.put("result", "获取11服务器返回的状态失败，请联系总部备案处理人员排查...");
                            return apiResult;
                        }
                    }
                } else {
                    logger.error("不存在状态值！！！！=======，typestatus:" + typestatus);
                    apiResult.put("flag", true);
                    apiResult.put("result", typestatus);
                    return apiResult;
                }
            }
        }
        // Reached only after "updatesqymzt" or an unrecognized type.
        return apiResult;
    }

    @Override
    public Map<String, Object> getSvnPassword(Map<String, Object> paramMap, SimpleEmployee user) {
        Map<String, Object> apiResult = new HashMap<>();
        String hrmId = Util.null2String(user.getId());
        String customerId = Util.null2String(paramMap.get("customerId"));
        String operateType = Util.null2String(paramMap.get("operateType"));
        String requestId = Util.null2String(paramMap.get("requestId"));
        SimpleEmployee hrm = hrmCommonRpcUtil.getSimpleEmployee(hrmId);
        // The login name comes from the employee record fetched by the user's id and keys the
        // account lookup in onlyGetPassword.
        String loginId = cmRemotePassportService.findLoginName(hrm);
        String svnPath = this.getCustomerSvnPath(customerId);
        String svnPassword = "";
        if (svnPath == null || "".equals(svnPath)) {
            apiResult.put("status", "0");
            return apiResult;
        } else if ("getPassword".equals(operateType)) {
            // 只获取密码，不保存
            svnPassword = this.onlyGetPassword(loginId);
            apiResult.put("password", svnPassword);
            apiResult.put("status", "1");
        }
        return apiResult;
    }

    /**
     * Runs a workflow-table update and reports success only when the returned "code" is "200".
     */
    public Boolean updateSqymzt(String sql, Object[] params) {
        Map<String, Object> sqlres = cmDataQueryUtil.workflowExecute(sql,params);
        if ("200".equals(Util.null2String(sqlres.get("code")))) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Reads the customer's SVN path from the same record table as getQcRootPath. It returns ""
     * when no record exists.
     */
    public String getCustomerSvnPath (String customerId) {
        String sql = "select svnpath1,upgradePath1 from uf_CE_CustomerSystemRecord where (deleted1 = 0 or deleted1 is null) and is_delete= 0 and customerid1 = ?";
        logger.info("开始查询svnpath1和upgradePath1！！！======" + sql);
        Object[] params = new Object[] {customerId};
        Map<String, Object> upgradePathMap = cmDataQueryUtil.ebQueryOne(sql,params);
        logger.info("开始查询svnpath1和upgradePath1！！！======" + JSON.toJSONString(upgradePathMap));
        String svnPath = "";
        if (upgradePathMap != null) {
            svnPath = Util.null2String(upgradePathMap.get("svnpath1"));
        }
        return svnPath;
    }

    /**
     * Picks the first non-empty password column in the fixed order pwd_207, pwd_210, pwd_70,
     * pwd_71. It returns "" when no row or no column has a value. equalsIgnoreCase against ""
     * behaves like equals here.
     */
    public String onlyGetPassword(String loginId) {
        // 获取用户密码
        String password = "";
        // 查询获得对应值
        String sql = "select * from uf_svnAccount where tenant_key = 't7akvdnf84' and loginid = ?";
        logger.info("开始查询suf_svnAccount中该用户的密码！！！======" + sql);
        Object[] params = new Object[] {loginId};
        Map<String, Object> entity = cmDataQueryUtil.ebQueryOne(sql,params);
        if (entity != null) {
            String pwd_207 = Util.null2String(entity.get("pwd_207"));
            String pwd_210 = Util.null2String(entity.get("pwd_210"));
            String pwd_70 = Util.null2String(entity.get("pwd_70"));
            String pwd_71 = Util.null2String(entity.get("pwd_71"));
            if (!"".equalsIgnoreCase(pwd_207)) {
                password = pwd_207;
            } else if (!"".equalsIgnoreCase(pwd_210)) {
                password = pwd_210;
            } else if (!"".equalsIgnoreCase(pwd_70)) {
                password = pwd_70;
            } else if (!"".equalsIgnoreCase(pwd_71)) {
                password = pwd_71;
            }
        }

        // Only a mask is logged, never the value itself.
        logger.info("仅仅查询当前用户的SVN密码==========" + ("".equals(password) ? "" : "******"));
        return password;
    }
    @Override
    public Map<String, Object> modifyUpgradeStandard(Map<String, Object> paramMap, SimpleEmployee user) {
        String id = Util.null2String(paramMap.get("id"));
        String type = Util.null2String(paramMap.get("type"));
        //批量操作修改
        if ("batch".equals(type)) {
            batchUpdate(id);
        } else {
            String selectSql = "select task.id as id, ft1.id as ftid, ft1.upgrade_standard from task left join task_form_data as tfd on tfd.TASK_ID = task.id left join ft_841071879487258624 ft1 on tfd.FORM_DATA_ID = ft1.FORM_DATA_ID where task.id = ? and  tfd. FORM_ID = '841071879487258624' ";
            Object[] selectParam = new Object[] {id};
            Map<String, Object> task = cmDataQueryUtil.taskQueryOne(selectSql,selectParam);
            logger.info("查询sql=====" + selectSql);
            String ftid = "";
            String upgradeStandard = "";
            // When the task has no form row, ftid stays "" and the update binds an empty id.
            if (task != null) {
                ftid = Util.null2String(task.get("ftid"));
                upgradeStandard = Util.null2String(task.get("upgrade_standard"));
            }
            String sql = "";
            Object[] updateParam = new Object[] {ftid};
            // If the current value equals the first constant it becomes the second. Anything else,
            // including empty, becomes the first.
            if ("842222728819531776".equals(upgradeStandard)) {
                sql = "update ft_841071879487258624 set upgrade_standard = 842222728819531777 where id = ? ";
            } else {
                sql = "update ft_841071879487258624 set upgrade_standard = 842222728819531776 where id = ? ";
            }
            logger.info("更新sql=====" + sql);
            cmDataQueryUtil.taskExecute(sql,updateParam);
        }
        Map<String, Object> apiResult = new HashMap<>();
        apiResult.put("status", "success");
        return apiResult;
    }

    public void batchUpdate(String ids) {
        String[] split = ids.split(",");
        List<String> idsValueList = new ArrayList<>();
        // 每个任务id对应一个绑定参数
        for (int i = 0; i < split.length; i++) {
            idsValueList.add("?");
        }
        String idsValueJoin = String.join(",", idsValueList);
        String selectSql = "select task.id as id, ft1.id as ftid, ft1.upgrade_standard from task left join task_form_data as tfd on tfd.TASK_ID = task.id left join ft_841071879487258624 ft1 on tfd.FORM_DATA_ID = ft1.FORM_DATA_ID where task.id in (" + idsValueJoin + ") and  tfd. FORM_ID = '841071879487258624' ";
        logger.info("查询sql=====" + selectSql);
        List<Map<String, Object>> taskList = cmDataQueryUtil.taskQueryList(selectSql, split);
        List<String> ftIdList = new ArrayList<>();
        for(Map<String, Object> taskInfo : taskList) {
            String ftid = Util.null2String(taskInfo.get("ftid"));
            ftIdList.add("'" + ftid + "'");
            logger.info("ftid======{}",ftid);
        }
        String ftidsStr = String.join(",", ftIdList);
        String updateSql = "update ft_841071879487258624 set upgrade_standard = 842222728819531776 where id in (" + ftidsStr + ")";
        logger.info("更新sql=====" + updateSql);
        logger.info("更新sql的条件{}", ftidsStr);
        cmDataQueryUtil.taskExecute(updateSql);
    }

}
