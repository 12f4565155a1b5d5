/*
 * Builds a jar replacement request from a workflow form's detail rows and hands it to
 * E10PrjPackageUtil.geneJarReplacePackage on a background thread. execute finds the form's data id
 * from the request id, or from params "dataId" when that lookup returns null. It reads each detail
 * row joined to its main row and resolves before and after versions from uf_todo_front_pub_log.
 * Each row's condition is checked with JarUpgradeSemanticUtil.preCheckCondition, and any uploaded
 * jar files get download links. One bad row aborts the whole call with status false; otherwise the
 * reply is SUCCESS as soon as the thread starts.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.eteams.file.client.file.FileData;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmFileRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.E10PrjPackageUtil;
import com.zalmevel.seconddev.cm.util.JarUpgradeSemanticUtil;
import com.zalmevel.seconddev.cm.util.StringUtils;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("cm_geneJarReplacePackageAction")
public class GeneJarReplacePackageAction implements EsbRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(GeneJarReplacePackageAction.class);

    @Autowired
    CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    private RequestIdUtil requestIdUtil;

    @Autowired
    private E10PrjPackageUtil e10PrjPackageUtil;

    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;

    @Autowired
    private CmFileRpcUtil cmFileRpcUtil;

    /**
     * Maps the form's operation-type codes "0", "1" and "2" to add, delete and update. Any other
     * code yields a null operation in the row map.
     */
    private static final Map<String, String> operateTypeMap = new HashMap<String, String>() {{
        put("0", "add");
        put("1", "delete");
        put("2", "update");
    }};


    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("接受的参数信息 => {}", JSON.toJSONString(params));
        HashMap<String, Object> res = new HashMap<>();
        String requestId = Util.null2String(params.get("requestid"));
        String userid = Util.null2String(params.get("userid"));
        // The user is resolved before the try block, so a failure here escapes execute instead of
        // producing status false.
        SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);
        res.put("status", true);
        try {
            String sqyy = "";
            String dataId = requestIdUtil.getDataId(requestId);
            if(dataId == null){
                dataId = Util.null2String(params.get("dataId"));
            }

            String querySQL = " select ";
            querySQL += "   m.sqyy, ";
            querySQL += "   dt1.jarbmc, ";
            querySQL += "   dt1.jarbmc1, ";
            querySQL += "   dt1.thqbb, ";
            querySQL += "   dt1.thhxbb, ";
            querySQL += "   dt1.xjarsc, ";
            querySQL += "   dt1.sfsydbbdth, ";
            querySQL += "   dt1.zxtj, ";
            querySQL += "   dt1.czlx, ";
            querySQL += "   dt1.tjgljar, ";
            querySQL += "   dt1.tjscjar, ";
            querySQL += "   dt1.xzjar ";
            querySQL += " from  ";
            querySQL += "  formtable_main_5300_dt1 dt1 ";
            querySQL += "   join formtable_main_5300 m on m.id = dt1.form_data_id ";
            // dataId is trimmed and parsed as a long. A null, empty or non-numeric value throws
            // here, and the outer catch turns that into status false with the parser's message.
            querySQL += "where m.id = " + Long.parseLong(dataId.trim());

            List<String> conditionList = new ArrayList<>();  // 保存条件解析

            List<Map<String, Object>> replaceInfoList = new ArrayList<>();
            List<Map<String, Object>> mapList = cmDataQueryUtil.workflowQueryList(querySQL);
            if (CollectionUtils.isNotEmpty(mapList)) {
                for (Map<String, Object> rs : mapList) {
                    // 以下是查询记录
                    String thqbb = Util.null2String(rs.get("thqbb"));
                    String thhxbb = Util.null2String(rs.get("thhxbb"));
                    String xjarsc = Util.null2String(rs.get("xjarsc"));
                    String sfsydbbdth = Util.null2String(rs.get("sfsydbbdth"));
                    // 以下是请求参数
                    String jarbmc = Util.null2String(rs.get("jarbmc1"));
                    String condition = Util.null2String(rs.get("zxtj"));
                    String czlx = Util.null2String(rs.get("czlx"));
                    String tjgljar = Util.null2String(rs.get("tjgljar"));
                    String tjscjar = Util.null2String(rs.get("tjscjar"));
                    String xzjar = Util.null2String(rs.get("xzjar"));
                    String operation = operateTypeMap.get(czlx);
                    conditionList.add(condition);

                    // Both version lookups run only when their log id is non-empty. A version
                    // stays null when the id is empty or no log row matches, and null is what gets
                    // sent.
                    String beforeVersion = null;
                    if (!StringUtils.isEmpty(thqbb)) {
                        String sql = "select jar_version before_version from uf_todo_front_pub_log where id = ? ";
                        Map<String, Object> map1 = cmDataQueryUtil.ebQueryOne(sql, new Object[]{thqbb});
                        if (map1 != null) {
                            beforeVersion = Util.null2String(map1.get("before_version"));
                        }
                    }

                    String afterVersion = null;
                    if (!StringUtils.isEmpty(thhxbb)) {
                        String sql = "select jar_version after_version from uf_todo_front_pub_log where id = ? ";
                        Map<String, Object> map2 = cmDataQueryUtil.ebQueryOne(sql, new Object[]{thhxbb});
                        if (map2 != null) {
                            afterVersion = Util.null2String(map2.get("after_version"));
                        }
                    }
                    // sqyy is overwritten for each row, so the reason sent with the request is the
                    // value from the last row read.
                    sqyy = Util.null2String(rs.get("sqyy"));
                    Map<String, Object> map = new HashMap<>();
                    map.put("jarName", jarbmc);
                    map.put("beforeVersion", beforeVersion);
                    map.put("afterVersion", afterVersion);
                    map.put("operation", operation); // add/delete/update
                    map.put("condition", condition); // 条件
                    map.put("conditionRelJar", tjgljar); // 条件关联jar包 jar1,jar2
                    map.put("conditionDel", tjscjar);  // 条件删除jar包
                    map.put("newAddJar", xzjar); // 新增jar名称
                    // Example: "a.jar, b.jar" becomes ["a.jar", "b.jar"]. An empty field gives a
                    // list holding one empty string, not an empty list.
                    List<String> sourceJars = Arrays.asList(tjgljar.split(",")).stream().map(item -> StringUtils.trim(item)).collect(Collectors.toList());
                    Map<String, String> deleteMap = new HashMap<>();
                    // Any parse failure is replaced by a message that quotes the raw field. That
                    // exception aborts the loop, so no rows are sent at all.
                    try {
                        deleteMap = toMap(tjscjar); // 条件删除jar包
                    } catch (Exception e) {
                        throw new RuntimeException("【条件删除jar】填写格式不对！" + tjscjar);
                    }
                    log.error("condition:{},sourceJars:{},deleteMap:{}", condition, JSON.toJSONString(sourceJars), JSON.toJSONString(deleteMap));
                    // The pre-check returns a map with "success" and "msg". A failed check throws
                    // its msg, which becomes the reply's message through the outer catch.
                    Map<String, Object> resultMap = JarUpgradeSemanticUtil.preCheckCondition(condition, sourceJars, deleteMap);
                    boolean isSuccess = (boolean) resultMap.get("success");
                    if (!isSuccess) {
                        throw new RuntimeException((String) resultMap.get("msg"));
                    }
                    // 选择是否上传至服务器
                    if (StringUtils.isNotBlank(xjarsc)) {
                        List<Map<String, String>> list = new ArrayList<>();
                        for (String xjar : xjarsc.split(",")) {
                            log.error("cmxjarL:{}", xjar);
                            FileData fileData = cmFileRpcUtil.getFileData(xjar);
                            String loadUrl = fileData.getLoadUrl();
                            String name = fileData.getFileObj().getName();
                            Map<String, String> tmpDownUrlInfoByDocId = new HashMap<>();
                            tmpDownUrlInfoByDocId.put("tokenKey", "");
                            tmpDownUrlInfoByDocId.put("fileName", name);
                            tmpDownUrlInfoByDocId.put("downLoadUrl", loadUrl);
                            list.add(tmpDownUrlInfoByDocId);
                        }
                        // The tmpDownUrlList key is present only for rows that name uploaded
                        // files.
                        map.put("tmpDownUrlList", list);
                    }
                    replaceInfoList.add(map);
                }
            }

            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("replaceInfoList", replaceInfoList);
            dataMap.put("reason", sqyy);

            // Packaging happens after execute has already returned SUCCESS. The exception rethrown
            // inside this thread ends only that thread and is visible only in the log.
            new Thread(() -> {
                log.error("dataMap:{}", JSON.toJSONString(dataMap));
                String msg = null;
                try {
                    msg = e10PrjPackageUtil.geneJarReplacePackage(dataMap, user);
                } catch (Exception e) {
                    log.error("Exception:{}", e);
                    throw new RuntimeException(e);
                }

                log.error("cmmsg:{}", JSON.toJSONString(msg));
            }).start();
        } catch (Exception e) {
            log.error("cmException:{}", e);
            res.put("message", e.getMessage());
            res.put("status", false);
            return res;
        }
        res.put("message", "SUCCESS");
        return res;
    }

    /**
     * fastjson parses the text into a raw Map. Because of type erasure, the values keep whatever
     * types the parser produced, despite the String, String declaration.
     */
    public Map<String, String> toMap(String jsonStr) {
        return JSON.parseObject(jsonStr, Map.class);
    }
}
