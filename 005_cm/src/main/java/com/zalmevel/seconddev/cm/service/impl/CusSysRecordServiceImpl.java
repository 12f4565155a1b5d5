/*
 * Reads and writes customer-related form data through SQL queries and remote services. save builds
 * a field-value map with the field cache and sends it to the remote data service, and get reads
 * one system record for a customer. The three paged list methods query update records, nonstandard
 * functions and update package operations for a customer. They then fill in each row map in place
 * with names from employee, document, workflow and module lookups, and replace numeric codes with
 * display labels. Each list method returns the Page it was given, with records and a total set, or
 * null when any exception escapes.
 */
package com.zalmevel.seconddev.cm.service.impl;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.seconddev.cm.base.PatchVersionCominfo;
import com.zalmevel.seconddev.cm.base.SysModuleCache;
import com.zalmevel.seconddev.cm.base.SysVersionCominfo;
import com.zalmevel.seconddev.cm.cache.CmFieldCache;
import com.zalmevel.seconddev.cm.entity.base.SysModuleVO;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmDocRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.CmWorkFlowRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.service.CusSysRecordService;
import com.zalmevel.seconddev.cm.util.Encrypt;
import com.zalmevel.seconddev.cm.util.HisPathUtil;
import com.zalmevel.seconddev.cm.util.RestoreUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.entity.rpc.WfcRequestRpcEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CusSysRecordServiceImpl implements CusSysRecordService {
    private final Logger logger = LoggerFactory.getLogger(CusSysRecordServiceImpl.class);
    @Autowired
    CmRemoteSimpleDataService cmRemoteSimpleDataService;
    @Autowired
    CmFieldCache cmFieldCache;
    @Autowired
    CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    CmDocRpcUtil cmDocRpcUtil;
    @Autowired
    CmWorkFlowRpcUtil cmWorkFlowRpcUtil;
    @Autowired
    HrmCommonRpcUtil hrmCommonRpcUtil;

    @Autowired
    private SysModuleCache sysModuleCache;

    @Autowired
    private Encrypt encrypt;

    @Autowired
    private HisPathUtil hisPathUtil;

    @Autowired
    private SysVersionCominfo sv;

    @Autowired
    private PatchVersionCominfo pv;

    @Autowired
    private RestoreUtil restoreUtil;

    /**
     * Gets the form definition of uf_CE_CustomerSystemRecord, which also carries the form id under
     * the key formId. It passes the caller's name-keyed map and that definition to
     * getFieldIdValueMap, then saves the resulting map as the given employee and tenant. The
     * remote save result is returned unchanged.
     */
    @Override
    public EBDataChangeResult save(Map<String, String> fieldNameValueMap, SimpleEmployee user) {

        Map<String, Object> formFieldMap = cmFieldCache.getFormFieldMap("uf_CE_CustomerSystemRecord");

        Map<String, String> fieldIdValueMap = cmFieldCache.getFieldIdValueMap(fieldNameValueMap, formFieldMap);

        // The cast requires the field map to store formId as a Long; any other type throws
        // ClassCastException.
        Long formId = (Long) formFieldMap.get("formId");

        EBDataChangeResult ebDataChangeResult = cmRemoteSimpleDataService.save(formId, user.getEmployeeId(), user.getTenantKey4Im(), fieldIdValueMap);

        return ebDataChangeResult;
    }

    @Override
    public boolean update(Map<String, Object> paramMap) {
        return true;
    }

    /**
     * Returns the first non-deleted row for the customer; customerid is appended unquoted, as a
     * numeric literal.
     */
    @Override
    public Map<String, Object> get(Long customerid) {

        String querySQL = "select * from uf_CE_CustomerSystemRecord where  is_delete = 0  and customerId = " + customerid;

        Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(querySQL);

        return dataMap;

    }

    @Override
    public Page<Map<String, Object>> getUpInfolistRecords(Page page, Map params, String tenantKey4Im, SimpleEmployee simpleEmployee) {
        try {
            long current = page.getCurrent();
            long pageSize = page.getSize();
            long offset = (current - 1) * pageSize;
            String customerId = Util.null2String(params.get("customerId"));

            // The left join takes the operator of the log entry with operateType 1 as the creator.
            // A record without such a log is still listed with no creator, and a record with
            // several such logs appears once per log.
            String querySql = " select " +
                    "            t.id          as id, " +
                    "        t.customerId  as customerId, " +
                    "        t.requestId  as requestId, " +
                    "        t.supplyDate  as supplyDate, " +
                    "        t.docId       as docId, " +
                    "        t.updateDate  as updateDate, " +
                    "        t.status      as status, " +
                    "        t.expectDate  as expectDate, " +
                    "        t.expectTime  as expectTime, " +
                    "        t.updateTime  as updateTime, " +
                    "        t.days        as days, " +
                    "        t.updateType  as updateType, " +
                    "        t2.operatorId as createrId, " +
                    "        t.updaterid " +
                    "        from uf_CE_CustomerUpdateRecord t" +
                    "     left join uf_CE_CustomerUpdateRecordLog t2 on t.id = t2.recordId and t2.operateType = 1" +
                    "    where (t.deleted = 0 or t.deleted is null) " +
                    "       and t.customerId = '" + escapeSql(customerId) + "'" +
                    " order by t.docId ";
            // Pages start at 1: page 3 with size 10 gives offset 20 and "limit 20,10", while page
            // 1 gives offset 0 and just "limit 10".
            if (offset > 0) {
                querySql += " limit " + offset + "," + pageSize;
            } else {
                querySql += " limit " + pageSize;
            }

            logger.info("jdoe:{}", querySql);
            List<Map<String, Object>> maps = cmDataQueryUtil.ebQueryList(querySql);
            logger.info("maps:{}", JSON.toJSONString(maps));
            List<Map<String, Object>> mapList = new ArrayList<>();
            for (Map<String, Object> map : maps) {

                // Each row costs up to three remote lookups. Appending "" turns a missing column
                // into the text "null", which is what Util.getLongValue then receives.
                Long createrId = Util.getLongValue(map.get("createrId") + "");
                String createrName = hrmCommonRpcUtil.getHrmEmployeeName(createrId);
                map.put("createrName", createrName);

                long docId = Util.getLongValue(map.get("docId") + "");
                String docName = cmDocRpcUtil.getDocName(docId, tenantKey4Im);
                map.put("docName", docName);

                long updaterid = Util.getLongValue(map.get("updaterid") + "");
                String updaterName = hrmCommonRpcUtil.getHrmEmployeeName(updaterid);
                map.put("updaterName", updaterName);

                // Status codes 1 to 4 are replaced in place by Chinese display labels; any other
                // value, including a missing one, becomes an empty string.
                int status = Util.getIntegerPart(Util.null2String(map.get("status")));
                if (status == 1) {
                    map.put("status", "正式系统已升级");
                } else if (status == 2) {
                    map.put("status", "未升级");
                } else if (status == 3) {
                    map.put("status", "作废");
                } else if (status == 4) {
                    map.put("status", "测试系统已升级");
                } else {
                    map.put("status", "");
                }

                // Only update types 1 and 2 get a label; everything else becomes an empty string.
                int updateType = Util.getIntegerPart(Util.null2String(map.get("updateType")));
                if (updateType == 1) {
                    map.put("updateType", "升级支持工程师升级");
                } else if (updateType == 2) {
                    map.put("updateType", "实施人员自行升级");
                } else {
                    map.put("updateType", "");
                }
                mapList.add(map);

            }

            logger.info("mapList：{}", JSON.toJSONString(mapList));
            page.setRecords(mapList);
            // The count uses the same join and filter as the list query, so the total covers every
            // row the list can page through, including rows repeated by the join.
            String countSql = " select count(*) total from uf_CE_CustomerUpdateRecord t" +
                    "     left join uf_CE_CustomerUpdateRecordLog t2 on t.id = t2.recordId and t2.operateType = 1" +
                    "    where (t.deleted = 0 or t.deleted is null) " +
                    "       and t.customerId = '" + escapeSql(customerId) + "'";
            Map<String, Object> totalMap = cmDataQueryUtil.ebQueryOne(countSql);
            // The 0 passed to Util.getIntValue is the fallback for a total that cannot be parsed.
            page.setTotal(Util.getIntValue(totalMap.get("total") + "", 0));
            return page;
        } catch (Exception e) {
            logger.error("{}", e);
            return null;
        }
    }

    /**
     * Returns 0 for an empty string; otherwise it passes the text before the first dot to
     * Util.getIntValue, so "12.5" is read as "12".
     */
    public static int getSubstringInt(String str) {
        if(str.isEmpty()) {
            return 0;
        }
        int index = str.indexOf(".");
        return Util.getIntValue(str.substring(0,index));
    }

    /**
     * Removes everything from a < to the nearest following >, then every &nbsp;. For example
     * "<b>A</b>&nbsp;B" becomes "AB". Because the pattern's dot does not match a line break, a tag
     * split across lines is left in place. Null or blank input gives "".
     */
    private static String delHTMLTag(String str){
        if (str==null||str.trim().equals("")) {
            return "";
        }
        String htmlStr = str;
        String regEx_html = "\\<.*?>";
        htmlStr=htmlStr.replaceAll(regEx_html, "");
        htmlStr = htmlStr.replaceAll("&nbsp;","");
        return htmlStr;
    }

    // Escapes a value for use inside a single-quoted SQL literal.
    private static String escapeSql(String value) {
        // Backslashes are doubled before quotes are handled. This keeps the order of replacements
        // from doubling any backslash the second step could add. A single quote becomes two, so
        // it''s stays inside the literal.
        return value.replace("\\", "\\\\").replace("'", "''");
    }


    @Override
    public Page<Map<String, Object>> getFuncInfolistRecords(Page page, Map params, String tenantKey4Im, SimpleEmployee simpleEmployee) {
        try {
            String customerId = Util.null2String(params.get("customerId"));
            int half = 0;

            List<Map<String, Object>> result = new ArrayList<>();

            // The subquery counts this customer's rows in uf_CE_NonstandardCustomer for each
            // function. Functions linked to the customer sort first, then by number. Every
            // function is returned, and the page's current and size are not used.
            String sql = " SELECT " +
                    "   t1.id, " +
                    "   t1.number, " +
                    "   t1.name1 as name, " +
                    "   t1.description, " +
                    "   t1.aboutDoc, " +
                    "   t1.sysModule, " +
                    "   ( " +
                    "     SELECT " +
                    "       COUNT(*) " +
                    "     FROM " +
                    "       uf_CE_NonstandardCustomer " +
                    "     WHERE " +
                    "       customerId = '" + escapeSql(customerId) + "'" +
                    "      AND functionId = t1.id " +
                    "   ) AS sfgm " +
                    " FROM " +
                    "   uf_CE_NonstandardFunction t1 " +
                    " ORDER BY " +
                    "   sfgm DESC, " +
                    "   number "
                    ;

            List<Map<String, Object>> maps = cmDataQueryUtil.ebQueryList(sql);

            // half rounds up. With 7 functions half is 4, so display rows pair items 0 and 4, 1
            // and 5, 2 and 6, and item 3 has no partner. With no rows half is 0 and the page is
            // empty.
            int count = CollectionUtils.isNotEmpty(maps) ? maps.size() : 0;
            if (count % 2 == 0) {
                half = count / 2;
            } else {
                half = (count + 1) / 2;
            }

            // Each row shows an item from the first half next to the matching item from the second half.
            for (int i = 0; i < half; i++) {
                Map<String, Object> map = maps.get(i);

                // Only a count of exactly 1 is labelled 是; 0 and any count above 1 are labelled 否.
                int sfgm = Util.getIntValue(map.get("sfgm") + "", 0);
                if (sfgm == 1) {
                    map.put("sfgm", "是");
                } else {
                    map.put("sfgm", "否");
                }
                // The cast requires name to be a String or null.
                map.put("name", delHTMLTag((String) map.get("name")));

                // sysModuleName is set only when the cache returns a non-empty module; otherwise
                // the key is left out of the row.
                Long moduleId = Util.getLongValue(map.get("sysModule") + "");
                SysModuleVO sysModuleVO = sysModuleCache.getById(moduleId);
                if (ObjectUtils.isNotEmpty(sysModuleVO))
                    map.put("sysModuleName", sysModuleVO.getName());

                logger.info("size:{},half:{}", maps.size(), half);

                // This check matters only for an odd count, where the last left-hand item has no
                // partner.
                if (i + half < count) {
                    Map<String, Object> map1 = maps.get(i + half);

                    // The partner's values are written into the left-hand map under keys ending in
                    // 1. The partner map itself is never added to the result, and its own name is
                    // left unstripped.
                    sfgm = Util.getIntValue(map1.get("sfgm") + "", 0);
                    if (sfgm == 1) {
                        map.put("sfgm1", "是");
                    } else {
                        map.put("sfgm1", "否");
                    }

                    long sysModule = Util.getLongValue(Util.null2String(map1.get("sysModule")));
                    SysModuleVO sysModuleVO1 = sysModuleCache.getById(sysModule);
                    if (ObjectUtils.isNotEmpty(sysModuleVO1))
                        map.put("sysModuleName1", sysModuleVO1.getName());
                    map.put("number1", map1.get("number"));
                    map.put("name1", delHTMLTag((String) map1.get("name")));
                }

                logger.info("map:{}", JSON.toJSONString(map));

                result.add(map);
            }
            // The total counts paired display rows, not functions: 7 functions give a total of 4.
            page.setRecords(result);
            page.setTotal(result.size());
            return page;
        } catch (Exception e) {
            logger.error("{}", e);
            return null;
        }
    }

    @Override
    public Page<Map<String, Object>> getFileInfolistRecords(Page page, Map params, String tenantKey4Im, SimpleEmployee simpleEmployee) {
        try{
            long current = page.getCurrent();
            long pageSize = page.getSize();
            long offset = (current - 1) * pageSize;
            String customerId = Util.null2String(params.get("customerId"));
            String updateContent = Util.null2String(params.get("updateContent"));
            String packageNumber=  Util.null2String(params.get("packageNumber"));
            String qc=  Util.null2String(params.get("qc"));

            // Status 3 rows are always excluded. updateContent and packageNumber match anywhere in
            // the column through LIKE, while qc must match exactly. The count query reuses
            // sqlWhere, so the total follows the same filters.
            String sqlWhere = " where t.status!=3 and t.IS_DELETE = 0 and t.customerId1 = '" + escapeSql(customerId) + "'";

            if(StringUtils.isNotBlank(updateContent)){
                sqlWhere+= (" AND t.updateContent LIKE '%" + escapeSql(updateContent) + "%' ");
            }
            if(StringUtils.isNotBlank(packageNumber)){
                sqlWhere+= (" AND t.packageNumber LIKE '%" + escapeSql(packageNumber) + "%' ");
            }
            if(StringUtils.isNotBlank(qc)){
                sqlWhere+= (" AND t.qc = '" + escapeSql(qc) + "' ");
            }

            String querySql = " select " +
                    "   t.id as id, " +
                    "   t.packageNumber, " +
                    "   t.updateContent, " +
                    "   t.qc, " +
                    "   replace(t.qc, ',', '  ') qc2, " +
                    "   t.developer, " +
                    "   t.requestId, " +
                    "   t.docId, " +
                    "   t.status, " +
                    "   t.lastOperator, " +
                    "   t.lastDate, " +
                    "   t.lastTime  " +
                    " from " +
                    "   uf_CE_CustomerUpdateOperate t "+sqlWhere
                    ;


            // Newest ids come first; offset and limit are worked out as in getUpInfolistRecords.
            querySql += " order by t.id desc";
            if(offset > 0) {
                querySql += " limit " + offset + "," + pageSize;
            }else{
                querySql += " limit "+ pageSize;
            }
            logger.error("jdoe:{}",querySql);
            List<Map<String, Object>> maps = cmDataQueryUtil.ebQueryList(querySql);
            List<Map<String, Object>> mapList = new ArrayList<>();

            for (Map<String, Object> map : maps) {
                String id = Util.null2String(map.get("id"));
                // Replaces the id with its string form via Util.null2String.
                map.put("id", id);
                // Codes 0 to 4 have their own labels, and any other value falls through to 删除中.
                // Code 3 cannot occur here because the where clause excludes it.
                int status = Util.getIntegerPart(map.get("status"));
                String status1 = null;
                if (status == 0) {
                    status1 = "未覆盖";
                } else if (status == 1) {
                    status1 = "已覆盖";
                } else if (status == 2) {
                    status1 = "作废";
                } else if (status == 3) {
                    status1 = "删除";
                } else if (status == 4) {
                    status1 = "作废中";
                } else {
                    status1 = "删除中";
                }
                map.put("status", status1);

                // packageNumber now holds this row's own package number; the filter built from the
                // parameter is already in place. It serves as the fallback document name.
                packageNumber = Util.null2String(map.get("packageNumber"));
                long docId = Util.getLongValue(Util.null2String(map.get("docId")));
                // A docId of 0 keeps the fixed label 安装光盘. A nonzero docId whose name lookup
                // returns null falls back to the package number.
                String docName = "安装光盘";
                if (docId != 0) {
                    docName = cmDocRpcUtil.getDocName(docId, tenantKey4Im);
                    docName=docName==null?packageNumber:docName;
                }
                map.put("docName", docName);

                long requestId = Util.getLongValue(Util.null2String(map.get("requestId")));
                // The inner catch confines a workflow or employee lookup failure to this row. The
                // row simply lacks requestName and requestCreatorName, rather than the whole page
                // becoming null.
                if (requestId > 0) {
                    try {
                        WfcRequestRpcEntity requestEntity = cmWorkFlowRpcUtil.getRequestEntity(requestId,simpleEmployee);
                        if(requestEntity == null ){
                            logger.error("异常的关联流程：{}",requestId);
                        }else{
                            String requestName = requestEntity.getRequestName();
                            map.put("requestName", requestName);
                            long requestCreator = requestEntity.getCreator();
                            String requestCreatorName = hrmCommonRpcUtil.getHrmEmployeeName(requestCreator);
                            map.put("requestCreatorName", requestCreatorName);
                        }

                    }catch (Exception e){
                        logger.error("==e:{}",e);
                    }

                }

                // developer holds comma-separated employee ids, each looked up on its own; "5,9"
                // makes two lookups whose names are joined by a space. An empty value still splits
                // into one empty item and so one lookup.
                String developerIds = Util.null2String(map.get("developer"));
                String developerName = Arrays.stream(developerIds.split(","))
                        .map(item -> hrmCommonRpcUtil.getHrmEmployeeName(Util.getLongValue(item)))
                        .collect(Collectors.joining(" "));
                map.put("developerName", developerName);

                long lastOperator = Util.getLongValue(map.get("lastOperator") + "");
                String lastOperatorName = hrmCommonRpcUtil.getHrmEmployeeName(lastOperator);
                map.put("lastOperatorName", lastOperatorName);
                map.put("updateContent",Util.convertDB2Input(Util.null2String(map.get("updateContent"))));

                logger.info("map:{}", JSON.toJSONString(map));
                mapList.add(map);

            }

            logger.info("mapList：{}", JSON.toJSONString(mapList));
            page.setRecords(mapList);

            // Counting with the same sqlWhere makes the total independent of page size and offset.
            querySql = " select count(*) total  from   uf_CE_CustomerUpdateOperate t " + sqlWhere;
            Map<String, Object> map = cmDataQueryUtil.ebQueryOne(querySql);
            page.setTotal(Util.getIntValue(map.get("total") + "", 0));

            return page;
        } catch (Exception e) {
            logger.error("{}", e);
            return null;
        }

    }
}
