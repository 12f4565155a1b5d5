package com.zalmevel.seconddev.cm.biz.tool;

import com.zalmevel.seconddev.cm.biz.TodoLabelSQLBiz;
import com.zalmevel.seconddev.cm.constants.DbTypeEnum;
import com.zalmevel.seconddev.cm.entity.tool.I18nLabel;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.seconddev.cm.vo.tool.I18nLabelCloudVO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The instance methods share only the three injected services; the static methods use none of
 * them.
 */
@Component
public class TodoI18nBiz {

    @Autowired
    TodoToolService todoToolService;

    @Autowired
    CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;

    /**
     * With isAsync true the two-argument overload runs on a new thread and this call returns at
     * once, so exceptions there are only printed and never reach the caller; otherwise they
     * propagate.
     */
    public static void saveLabelToI18nCloud(String indexIds, boolean isE10, boolean isAsync) throws Exception{
        boolean isSaveLabelToI18nCloud = true;
        if (isSaveLabelToI18nCloud) {
            if (isAsync) {
                new Thread(()->{
                        try {
                            saveLabelToI18nCloud(indexIds, isE10);
                        }catch (Exception exception){
                            exception.printStackTrace();
                        }
                }).start();
            }else{
                saveLabelToI18nCloud(indexIds, isE10);
            }
        }
    }

    /**
     * 为每个标签ID构建国际化云中心标签对象，返回空结果
     */
    public static Map<String,Object> saveLabelToI18nCloud(String indexIds, boolean isE10) throws Exception {
        Map<String,Object> resultMap = new HashMap<>();
        String[] indexIdArr = indexIds.split(",");
        for (String indexId : indexIdArr) {
            buildI18nLabelCloudVO(Util.getIntValue(indexId), isE10);
        }
        return resultMap;
    }

    /**
     * 构建国际化云中心标签对象，除项目版本外均为默认值
     */
    public static I18nLabelCloudVO buildI18nLabelCloudVO(int indexId, boolean isE10) throws Exception{
        int indexid = 0;
        String module = "";
        long create_time   = 0;
        int create_user_id = 0;
        String indexdesc = "";
        String enLabelname = "";
        String projectVersion = isE10 ? "e10" : "e9";
        I18nLabelCloudVO i18nLabelCloudVO = new I18nLabelCloudVO();
        i18nLabelCloudVO.setLabelId(indexid + "");//标签ID
        i18nLabelCloudVO.setModule(module);//所属模块
        i18nLabelCloudVO.setCreateTime(create_time + "");//标签语创建时间
        i18nLabelCloudVO.setCreator(create_user_id + "");//标签语创建人
        i18nLabelCloudVO.setDeleteType(0);//标签语删除标识
        i18nLabelCloudVO.setStatus(0);//标签语当前所处状态
        i18nLabelCloudVO.setTermCn(indexdesc);//标签语中文描述
        i18nLabelCloudVO.setEntrans(enLabelname);//标签语对应的英文翻译
        i18nLabelCloudVO.setSources("3");//标签语来源
        i18nLabelCloudVO.setRemarks(null);//标签语描述
        i18nLabelCloudVO.setProjectVersion(projectVersion);//标签语所属项目版本, 可选值，e9和e10
        return i18nLabelCloudVO;
    }

    /**
     * params must hold indexids (comma separated) and labelnames (split on ~`#`~) in the same
     * order; project_version "e10" picks the e10 table and the Git commit, and any other value,
     * null included, updates uf_TODO_RES_HtmlLabelInfo and returns an empty map.
     */
    public Map<String,Object> updateLabelName(Map<String,Object> params,SimpleEmployee se) throws Exception{
        Map<String,Object> returnMap = new HashMap<>();
        String indexids = (String) params.get("indexids");
        String labelnames = (String) params.get("labelnames");
        String projectVersion = (String) params.get("project_version");
        String aboutqc = (String) params.get("aboutqc");
        String note = (String) params.get("note");
        List<List> sqlParams = buildSqlParams(indexids, labelnames);
        boolean isE10 = "e10".equals(projectVersion);
        for (List data : sqlParams) {
            // Item 1 of each pair is the id and item 0 the name, as buildSqlParams orders them; an
            // id that is not a number throws before that row's statement is built.
            String indexIdLiteral = toNumericLiteral(String.valueOf(data.get(1)));
            String updateLabelNameSQL = isE10 ? "update uf_todo_res_i18n_label set labelname='" + Util.formatLabelName(String.valueOf(data.get(0))) + "' where indexid=" + indexIdLiteral + " and languageid=8"
                    : "update uf_TODO_RES_HtmlLabelInfo set labelname='" + Util.formatLabelName(String.valueOf(data.get(0))) + "' where indexid=" + indexIdLiteral + "  and languageid=8";
            // Statements run one per pair in input order.
            cmDataQueryUtil.ebExecute(updateLabelNameSQL);
        }
        // This must come after the updates, because buildDbSqlMap reads the e10 table back and so
        // the generated scripts carry the new names.
        if (isE10) {
            Map<String, Object> resultMap = geneSQLFile(se, indexids, aboutqc, note, todoToolService);
            // If no saved record matches the returned fileName, the id stays blank and is still
            // passed on to the commit.
            String sqlFileId = getSqlFileId(resultMap);
            Map<String, Object> commitMap = buildCommitParamMap(sqlFileId, aboutqc, note);
            // These keys are added after buildCommitParamMap; projectId is written again with the
            // same value it already set.
            commitMap.put("labelIds",indexids);
            commitMap.put("empid",se.getEmployeeId());
            commitMap.put("projectId","100650960000002156");
            returnMap = todoToolService.commitSQLFileToGit(commitMap);
        }
        return returnMap;
    }

    public Map<String,Object> geneSQLFile(SimpleEmployee se,String indexids, String aboutqc, String note, TodoToolService todoToolService) throws Exception{
        Map<String, Object> saveSQLParamMap = buildSaveSQLParamMap(se, aboutqc, note, indexids);
        saveSQLParamMap.put("empid",se.getEmployeeId());
        return todoToolService.saveE10Sql(saveSQLParamMap);
    }

    /**
     * 按数据库类型生成Base64编码的标签更新SQL
     */
    private Map<String,Object> buildDbSqlMap(String indexids) throws Exception{
        List<I18nLabel> i18nLabelList = new ArrayList<>();
        String preCompileSQL = "select * from uf_todo_res_i18n_label where indexid = ? and languageid=8 ";
        for (String indexid : indexids.split(",")) {
            // The id is a bind parameter and is not trimmed, so " 12" is sent exactly as written.
            Object[] queryParams = new Object[]{indexid};
            List<Map<String, Object>> labelMapList = cmDataQueryUtil.ebQueryList(preCompileSQL, queryParams);
            I18nLabel i18nLabel = null;
            // Only the first returned row is used when an id has several.
            if (labelMapList.size() > 0) {
                i18nLabel = Util.convertMap2I18nLabel(labelMapList.get(0));
            }
            if (i18nLabel != null) {
                i18nLabelList.add(i18nLabel);
            }
        }
        Map<String, Object> dbSqlMap = new HashMap<>();
        // Six database types, so the map gets six entries keyed by each folder name in lower case.
        DbTypeEnum[] dbTypeEnums = new DbTypeEnum[]{DbTypeEnum.MYSQL, DbTypeEnum.ORACLE, DbTypeEnum.SQLSERVER, DbTypeEnum.DM, DbTypeEnum.ST, DbTypeEnum.PG};
        for (DbTypeEnum dbTypeEnum : dbTypeEnums) {
            String dbtype = dbTypeEnum.getFolder().toLowerCase();
            // HTML entities in the generated text are unescaped first, e.g. &amp; becomes &.
            String sql = StringEscapeUtils.unescapeHtml(geneUpdateSQL(i18nLabelList,dbTypeEnum));
            // The script is UTF-8 encoded and then Base64 encoded, so multi-byte text keeps its
            // bytes.
            String sql_encode = new String(Base64.getEncoder().encode(sql.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
            dbSqlMap.put(dbtype, sql_encode);
        }
        return dbSqlMap;
    }


    /**
     * The project, target folder and branch "1" are fixed; relTask carries the aboutqc value.
     */
    private static Map<String, Object> buildCommitParamMap(String sqlFileId,String aboutqc, String note) {
        Map<String, Object> commitMap = new HashMap<>();
        commitMap.put("sqlFileId", sqlFileId);
        commitMap.put("projectId", "100650960000002156");
        commitMap.put("commitDir", "weaver-i18n-upgrade-service/src/main/resources/commondb/sqlupgrade");
        commitMap.put("branchId", "1");
        commitMap.put("relTask",aboutqc);
        commitMap.put("note",note);
        return commitMap;
    }

    /**
     * sql保存后上一保存记录的ID，提交GIT使用
     * @param resultMap
     * @return
     */
    private String getSqlFileId(Map<String, Object> resultMap) {
        // Only the id of the first row returned is taken.
        String sqlFileName = (String) resultMap.get("fileName");
        String querySql = "select id from uf_TODO_TOOL_E10Sql_Record where filename = ?";
        Object[] queryParams = new Object[]{sqlFileName};
        List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(querySql,queryParams);
        String sqlFileId = "";
        if (CollectionUtils.isNotEmpty(mapList)) {
            Iterator iterator = mapList.iterator();
            if (iterator.hasNext()) {
                Map<String, Object> map = (Map) iterator.next();
                sqlFileId = map.get("id").toString();
            }
        }
        return sqlFileId;
    }

    /**
     * 构建保存SQL需要的参数
     * @param se
     * @param aboutqc
     * @param note
     * @param indexids
     * @return
     */
    private Map<String,Object>  buildSaveSQLParamMap(SimpleEmployee se, String aboutqc, String note, String indexids) throws Exception{
        // The encoded scripts are merged in as top-level keys beside creator, filetype "05",
        // aboutqc and note.
        Map<String, Object> dbSqlMap = buildDbSqlMap(indexids);
        String filetype = "05";
        Map<String, Object> map = new HashMap<>();
        map.put("creator", se.getEmployeeId() + "");
        map.put("filetype", filetype);
        map.put("aboutqc", aboutqc);
        map.put("note", note);
        map.putAll(dbSqlMap);
        return map;
    }

    /**
     * Trims, then parses as BigDecimal, so the output holds only digits, sign and point, e.g. "
     * 1E3 " gives "1000" and "217566.0" stays "217566.0"; empty or non-numeric input throws
     * NumberFormatException.
     */
    private static String toNumericLiteral(String value) {
        return new BigDecimal(value.trim()).toPlainString();
    }

    /**
     * Doubles each single quote, e.g. it's becomes it''s, so the value stays inside a quoted SQL
     * string.
     */
    private static String toTextLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * Pairs the i-th id with the i-th name as [name, id], e.g. "1,2" and "A~`#`~B" give
     * [[A,1],[B,2]]; the default split drops trailing empty names, and fewer names than ids throws
     * ArrayIndexOutOfBoundsException, while extra names are ignored.
     */
    private static List<List> buildSqlParams(String indexids, String labelnames) {
        String[] indexIdArr = indexids.split(",");
        String[] labelnameArr = labelnames.split("~`#`~");
        List<List> sqlParams = new ArrayList<>();
        for (int i = 0; i < indexIdArr.length; i++) {
            String indexId = indexIdArr[i];
            String labelName = labelnameArr[i];
            List list = new ArrayList<String>();
            list.add(labelName);
            list.add(indexId);
            sqlParams.add(list);
        }
        return sqlParams;
    }


    private String geneUpdateSQL(List<I18nLabel> i18nLabelList, DbTypeEnum dbTypeEnum) {
        String lineSeparator = dbTypeEnum.getLineSeparator();
        String sql = "";
        for (I18nLabel i18nLabel : i18nLabelList) {
            int indexid = i18nLabel.getIndexid();
            String deleteSql = "delete from i18n_label where indexid = " + indexid + " and languageid=8";
            sql += (deleteSql + lineSeparator);
            String insertSQL = TodoLabelSQLBiz.geneInsertLabelSQL(dbTypeEnum,lineSeparator,i18nLabel);
            sql += insertSQL;
        }
        return sql;
    }

    /**
     * The ids, labelids and modules are comma lists and the three texts are ~`#`~ lists, all
     * parallel by position; project_version applies to every row.
     */
    public void updateI18nGlossaryCloud(Map<String,Object> params,SimpleEmployee se){
        String glossary_ids = (String)params.get("glossary_ids");
        String term_cns = (String)params.get("term_cns");
        String entrans = (String)params.get("entrans");
        String remarks = (String) params.get("remarks");
        String labelids = (String)params.get("labelids");
        String modules = (String)params.get("modules");
        String project_version = (String)params.get("project_version");
        String[] glossaryIdArr = glossary_ids.split(",");
        // One placeholder per id, so three ids give "?,?,?".
        StringBuilder placeholders = new StringBuilder();
        Object[] glossaryQueryParams = new Object[glossaryIdArr.length];
        for (int i = 0; i < glossaryIdArr.length; i++) {
            placeholders.append(i == 0 ? "?" : ",?");
            glossaryQueryParams[i] = glossaryIdArr[i].trim();
        }
        String querySQL = "select glossary_id from uf_cm_i18n_glossary_cloud where glossary_id in ("+placeholders+")";
        List<String> existsGlossaryIdList = new ArrayList<>();
        List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(querySQL, glossaryQueryParams);
        if (CollectionUtils.isNotEmpty(mapList)) {
            for (Map<String, Object> map : mapList) {
                existsGlossaryIdList.add(Util.null2String(map.get("glossary_id")));
            }
        }
        List<List> updateParamList = new ArrayList<>();
        List<List> insertParamsList = new ArrayList<>();
        // The -1 limit keeps trailing empty entries, so an empty last text still lines up with its
        // id.
        String[] termCnArr = term_cns.split("~`#`~", -1);
        String[] entranArr = entrans.split("~`#`~", -1);
        String[] remarkArr = remarks.split("~`#`~", -1);
        String[] labelidArr = labelids.split(",");
        String[] moduleArr = modules.split(",");
        for (int i = 0; i < glossaryIdArr.length; i++) {
            String glossary_id = glossaryIdArr[i];
            // Ids the query returned are updated, and all others are inserted.
            if (existsGlossaryIdList.contains(glossary_id)) {
                // The order matches the update statement's positions 0 to 6, with the glossary id
                // last for the where clause.
                List list = new ArrayList<>(Arrays.asList(termCnArr[i],entranArr[i],remarkArr[i],labelidArr[i],moduleArr[i],project_version,glossaryIdArr[i]));
                updateParamList.add(list);
            }else{
                // Here the glossary id comes first, matching the insert's field mapping.
                List list = new ArrayList<>(Arrays.asList(glossaryIdArr[i],termCnArr[i],entranArr[i],remarkArr[i],labelidArr[i],moduleArr[i],project_version));
                insertParamsList.add(list);
            }
        }
        if (CollectionUtils.isNotEmpty(updateParamList)) {
            for (List list : updateParamList) {
                // term_cn and entrans pass through Util.formatLabelName, the other text fields
                // through toTextLiteral, and labelid and glossary_id through toNumericLiteral.
                String sql = "update uf_cm_i18n_glossary_cloud set term_cn='" + Util.formatLabelName(Util.null2String(list.get(0))) + "',entrans='" + Util.formatLabelName(Util.null2String(list.get(1))) + "', remarks='" + toTextLiteral(Util.null2String(list.get(2))) + "',labelid=" + toNumericLiteral(Util.null2String(list.get(3))) + ",module='" + toTextLiteral(Util.null2String(list.get(4))) + "',project_version='" + toTextLiteral(Util.null2String(list.get(5))) + "' where glossary_id=" + toNumericLiteral(Util.null2String(list.get(6)));
                cmDataQueryUtil.ebExecute(sql);
            }
        }
        if (CollectionUtils.isNotEmpty(insertParamsList)) {
            for (List list : insertParamsList) {
                Map<String,String> fieldNameValueMap = new HashMap<>();
                fieldNameValueMap.put("glossary_id", Util.null2String(list.get(0)));
                fieldNameValueMap.put("term_cn", Util.formatLabelName(Util.null2String(list.get(1))));
                fieldNameValueMap.put("entrans", Util.formatLabelName(Util.null2String(list.get(2))));
                fieldNameValueMap.put("remarks",Util.null2String(list.get(3)));
                fieldNameValueMap.put("labelid",Util.null2String(list.get(4)));
                fieldNameValueMap.put("module", Util.null2String(list.get(5)));
                fieldNameValueMap.put("project_version", Util.null2String(list.get(6)));
                // Inserts go through the remote service with the employee id and tenant key rather
                // than through SQL.
                cmRemoteSimpleDataService.insertRecord(se.getEmployeeId(),se.getTenantKey4Im(),fieldNameValueMap,"uf_cm_i18n_glossary_cloud");
            }
        }
    }
}
