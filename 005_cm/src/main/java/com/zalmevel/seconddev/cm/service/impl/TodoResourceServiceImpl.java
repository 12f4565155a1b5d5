/*
 * Serves the label and SQL-script management screens. It pages through two label stores, builds an
 * edit form, saves labels with their per-language names, and turns stored labels into one SQL
 * script per database dialect. Reads and writes go through cmDataQueryUtil with positional
 * parameters. Script generation reads rows and concatenates delete and insert statements, joined
 * by the dialect separator from convertLineSeparator, once for each DbTypeEnum value. SQL-script
 * saving decodes Base64 input, checks and filters it through SqlManageBiz, and then either inserts
 * a new record under a named lock with a daily serial file name or updates the existing record,
 * writing a log row in both cases. Label imports reuse or allocate index ids, delegate to
 * saveE10Label or the private doInsert, and link front sub-modules in
 * uf_todo_res_i18n_modulelabel; the current user comes from UserContext, with an empid parameter
 * as fallback where supported.
 */
package com.zalmevel.seconddev.cm.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.zalmevel.common.component.exception.WeaException;
import com.zalmevel.common.component.form.WeaForm;
import com.zalmevel.common.component.form.group.WeaFormGroup;
import com.zalmevel.common.component.form.item.WeaFormItem;
import com.zalmevel.common.component.form.item.WeaFormItemType;
import com.zalmevel.common.component.form.layout.WeaFormLayout;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.seconddev.cm.biz.TodoLabelSQLBiz;
import com.zalmevel.seconddev.cm.biz.TodoLockBiz;
import com.zalmevel.seconddev.cm.biz.TodoSnBiz;
import com.zalmevel.seconddev.cm.biz.tool.SqlManageBiz;
import com.zalmevel.seconddev.cm.biz.tool.TodoI18nBiz;
import com.zalmevel.seconddev.cm.constants.DbTypeEnum;
import com.zalmevel.seconddev.cm.entity.tool.HtmlLabelIndex;
import com.zalmevel.seconddev.cm.entity.tool.HtmlLabelInfo;
import com.zalmevel.seconddev.cm.entity.tool.I18nLabel;
import com.zalmevel.seconddev.cm.entity.tool.I18nLabelIndex;
import com.zalmevel.seconddev.cm.entity.tool.I18nModuleLabel;
import com.zalmevel.seconddev.cm.entity.tool.SqlManageLog;
import com.zalmevel.seconddev.cm.entity.tool.SqlManageRecord;
import com.zalmevel.seconddev.cm.entity.tool.SqlManageSerialNumber;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.schedule.AutoSynchE10Label;
import com.zalmevel.seconddev.cm.service.TodoOrmService;
import com.zalmevel.seconddev.cm.service.TodoResourceService;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.BeanUtil;
import com.zalmevel.seconddev.cm.util.DBUtil;
import com.zalmevel.seconddev.cm.util.DateUtil;
import com.zalmevel.seconddev.cm.util.StringUtil;
import com.zalmevel.seconddev.cm.util.TodoToolFrontMethodUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service bean whose only fields are the logger and injected collaborators, so each call
 * works on its arguments, the database and the current UserContext.
 */
@Service
public class TodoResourceServiceImpl implements TodoResourceService {

    /**
     * Every diagnostic in this class, including routine SQL text and timings, is written at error
     * level through this logger.
     */
    private final Logger logger = LoggerFactory.getLogger(TodoResourceServiceImpl.class);

    /**
     * Runs SQL against the form tables: ebQueryOne and ebQueryList for reads, ebExecute for
     * writes, with '?' placeholders bound in order from an Object array.
     */
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    /**
     * Inserts and deletes rows by table name on behalf of an employee and tenant key; used for
     * serial numbers, SQL records, log rows and label deletions.
     */
    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;

    /**
     * Resolves an employee id to a display name for the list pages.
     */
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;

    /**
     * Receives the Base64-encoded scripts built by geneLabelSqlFile through saveE10Sql.
     */
    @Autowired
    private TodoToolService todoToolService;

    /**
     * Maps raw SQL results onto entity classes for the script generators.
     */
    @Autowired
    private TodoOrmService todoOrmService;

    /**
     * Looks up a SimpleEmployee by id when UserContext has no usable user and the request carries
     * empid.
     */
    @Autowired
    HrmCommonUtil hrmCommonUtil;

    /**
     * Hands out label ids from named sequences: SN_LABEL for the older label table and
     * SN_LABEL_E10 for uf_todo_res_i18n_labelindex.
     */
    @Autowired
    TodoSnBiz snBiz;

    /**
     * Runs label synchronisation on background threads started by saveE10Label.
     */
    @Autowired
    AutoSynchE10Label autoSynchE10Label;

    /**
     * Checks multi-language scripts and filters each database's script text before it is stored.
     */
    @Autowired
    private SqlManageBiz sqlManageBiz;

    /**
     * Named lock that serialises serial-number allocation in saveE9SqlInsert.
     */
    @Autowired
    private TodoLockBiz todoLockBiz;

    /**
     * Turns a system id into the system name stored on SQL log rows.
     */
    @Autowired
    private TodoToolFrontMethodUtil todoToolFrontMethodUtil;

    /**
     * Pages the label index table joined to its front sub-module rows, filtered by the optional
     * request fields. The count query wraps the grouped SQL, so the total counts groups rather
     * than joined rows. Each returned row gains a createrName entry.
     */
    @Override
    public Page<Map<String, Object>> getE10LabelListDataKey(Page page, Map<String, Object> params, SimpleEmployee simpleEmployee) {
        long current = page.getCurrent();
        long pageSize = page.getSize();
        // Offset is zero-based: page 3 with size 20 gives (3-1)*20 = 40, which is later emitted as
        // limit 40,20.
        long offset = (current - 1) * pageSize;

        // Concatenating with an empty string turns a missing key into the text null, so the checks
        // below see that text rather than a Java null for absent keys.
        String q = params.get("q") + "";
        String module = params.get("module") + "";
        String indexId=params.get("indexId") + ""; //标签编号
        String indexdesc=params.get("indexdesc") + ""; //标签名称
        String frontsecmodule=params.get("frontSecModule") + ""; //子模块
        String creator= params.get("creator") + ""; //创建人

        logger.error("q:{},module:{},indexId:{},indexdesc:{},frontsecmodule:{},creator:{}",q,module,indexId,indexdesc,frontsecmodule,creator);
        // Base query: non-deleted label indexes with positive ids, left-joined to module-label
        // rows. Because t1.is_delete sits in the join condition, a label with no live front
        // sub-module still appears, with a null frontSecModule.
        String querySql = "select CAST(t.indexid AS SIGNED) indexId,t.indexdesc,t.module,t.creator,t1.frontSecModule," +
                        "t.create_time from  " +
                        " uf_todo_res_i18n_labelindex t left join uf_todo_res_i18n_modulelabel t1 on t1.is_delete=false and t.indexid = t1.indexid " +
                        "where t.indexid > 0 and t.is_delete=false";
        // Every '?' appended to querySql must have its value appended here in the same order,
        // because this list is bound positionally to both the count query and the page query.
        List<Object> sqlParams = new ArrayList<>();
        if(StringUtil.isNotNull(q)){
            q=q.trim();
            // Runs of whitespace become commas, so a search such as '12 34' is treated as the list
            // '12,34'.
            String tmpQ = q.replaceAll("\\s+", ",");
            if (tmpQ.contains(",")) {
                // A list searches both ways: '12 34' yields indexId in (?,?) bound to 12 and 34,
                // OR indexdesc like '%12 34%' using the trimmed original text. toPlaceholders adds
                // the list values before the like value is added, which matches their order in the
                // SQL.
                querySql = querySql + " and (t.indexId in (" + toPlaceholders(tmpQ, sqlParams) + ") or t.indexdesc like ?)";
                sqlParams.add("%" + q + "%");
            } else {
                // A single all-digit token matches the id exactly; anything else, such as 'save',
                // becomes a substring match on the description.
                if(StringUtils.isNumeric(q)){
                    querySql = querySql + " and t.indexId = ? ";
                    sqlParams.add(q);
                }else{
                    querySql = querySql + " and t.indexdesc like ?";
                    sqlParams.add("%" + q + "%");
                }
            }
        }
        if(StringUtil.isNotNull(module)){
            querySql = querySql + " and t.module = ?";
            sqlParams.add(module);
        }
        if(StringUtil.isNotNull(indexdesc)){
            querySql = querySql + " and t.indexdesc like ?";
            sqlParams.add("%" + indexdesc + "%");
        }
        if(StringUtil.isNotNull(creator)){
            querySql = querySql + " and t.creator  = ? ";
            sqlParams.add(creator);
        }
        if(StringUtil.isNotNull(indexId)){
            // Uses the same whitespace-to-comma split as q, but an id list filters by id only,
            // with no description fallback.
            String tmpIndexId = indexId.trim().replaceAll("\\s+", ",");
            if (tmpIndexId.contains(",")) {
                querySql = querySql + " and t.indexId in (" + toPlaceholders(tmpIndexId, sqlParams) + ") ";
            } else {
                querySql = querySql + " and t.indexId = ? ";
                sqlParams.add(tmpIndexId);
            }
        }
        if(StringUtil.isNotNull(frontsecmodule)){
            querySql = querySql + " and t1.frontsecmodule=?";
            sqlParams.add(frontsecmodule);
        }

        // Grouping collapses the duplicate rows the join can produce for one label, module and
        // front sub-module combination.
        querySql = querySql + " group by indexid,module,frontsecmodule ";

        // The count runs over the filtered, grouped SQL before ordering and paging are added, so
        // it reports every matching group.
        String totalSql = "select count(*) total from (" + querySql + ") a";

        logger.error("totalSql:{}", totalSql);

        Map<String, Object> total = cmDataQueryUtil.ebQueryOne(totalSql, sqlParams.toArray());

        querySql = querySql + " order by indexid desc";

        // A page number of 0 or below makes the offset negative; that case falls back to the fixed
        // window limit 1,10.
        if (offset >= 0) {
            querySql = querySql + " limit " + offset + "," + pageSize;
        } else {
            querySql = querySql + " limit 1,10";
        }

        logger.error("sqlStr:{}", querySql);

        // Uses the same parameter array as the count query, because paging adds only literal
        // numbers to the SQL.
        List<Map<String, Object>> maps = cmDataQueryUtil.ebQueryList(querySql, sqlParams.toArray());



        List<Map<String, Object>> mapList = new ArrayList<>();
        // Each row costs one employee-name lookup through HrmCommonRpcUtil, keyed by the creator
        // column parsed with Util.getLongValue.
        for (Map<String, Object> map : maps) {
            long createrId= Util.getLongValue(map.get("creator")+"");
            String createrName = hrmCommonRpcUtil.getHrmEmployeeName(createrId);
            map.put("createrName", createrName);
            mapList.add(map);
        }
        page.setRecords(mapList);
        // The total arrives as a database value; it is turned into a string and parsed, so the
        // count must fit in an int.
        page.setTotal(Integer.valueOf(Util.null2String(total.get("total"))));
        return page;
    }

    /**
     * Pages uf_TODO_RES_HtmlLabelIndex by E9_ID using the same q rules as the E10 list, but q is
     * the only filter and results are ordered by row id.
     */
    @Override
    public Page<Map<String, Object>> getE9LabelListDataKey(Page page, Map<String, Object> params, SimpleEmployee simpleEmployee) {
        long current = page.getCurrent();
        long pageSize = page.getSize();
        long offset = (current - 1) * pageSize;

        String q = params.get("q") + "";

        // The where clause starts with E9_ID > 0 so that every appended condition can begin with
        // 'and'.
        String sqlWhere = " E9_ID >0 ";
        List<Object> sqlParams = new ArrayList<>();
        if(StringUtil.isNotNullAndEmpty(q)){
            q = q.trim();

            String tmpQ = q.replaceAll("\\s+",",");
            if(tmpQ.contains(",")){
                // '12 34' becomes E9_ID in (?,?) or indexdesc like '%12 34%'; the list values
                // enter sqlParams first, matching the placeholder order.
                sqlWhere = sqlWhere+" and (E9_ID in ("+toPlaceholders(tmpQ, sqlParams)+") or indexdesc like ?)";
                sqlParams.add("%" + q + "%");
            }else{
                if(StringUtils.isNumeric(q)){
                    sqlParams.add(q);
                    sqlWhere = sqlWhere+" and E9_ID = ? ";
                }else{
                    sqlWhere = sqlWhere+" and indexdesc like ?";
                    sqlParams.add("%" + q + "%");
                }
            }
        }
        // The deletion flag is appended after the q conditions and holds no placeholder, so
        // parameter order is unaffected.
        sqlWhere = sqlWhere+" and is_delete=false ";

        String querySql = "select CAST(t.E9_ID AS SIGNED) indexId,INDEXDESC from uf_TODO_RES_HtmlLabelIndex t where " + sqlWhere + " order by id desc";

        // The count wraps the ordered query before limit is added.
        String totalSql = "select count(*) total from (" + querySql + ") a";

        logger.error("totalSql:{}", totalSql);

        Map<String, Object> total = cmDataQueryUtil.ebQueryOne(totalSql,sqlParams.toArray());

        // Same paging rule as the E10 list: an offset below zero falls back to limit 1,10.
        if (offset >= 0) {
            querySql = querySql + " limit " + offset + "," + pageSize;
        } else {
            querySql = querySql + " limit 1,10";
        }

        logger.error("sqlStr:{}", querySql);

        List<Map<String, Object>> maps = cmDataQueryUtil.ebQueryList(querySql,sqlParams.toArray());



        List<Map<String, Object>> mapList = new ArrayList<>();
        for (Map<String, Object> map : maps) {
            long createrId= Util.getLongValue(map.get("creator")+"");
            String createrName = hrmCommonRpcUtil.getHrmEmployeeName(createrId);
            map.put("createrName", createrName);
            mapList.add(map);
        }
        page.setRecords(mapList);
        page.setTotal(Integer.valueOf(Util.null2String(total.get("total"))));
        return page;
    }

    /**
     * Splits a comma list, appends each non-empty part to sqlParams as a string, and returns one
     * '?' per appended part, joined by commas. For '12,,34' it adds "12" and "34" and returns
     * "?,?", so the empty part from a doubled comma never leaves a placeholder without a value.
     */
    private String toPlaceholders(String csv, List<Object> sqlParams) {
        List<String> marks = new ArrayList<>();
        for (String part : csv.split(",")) {
            if (StringUtils.isNotEmpty(part)) {
                sqlParams.add(part);
                marks.add("?");
            }
        }
        return String.join(",", marks);
    }

    /**
     * Builds the E9 label edit form: a read-only id, a description, and one name field each for
     * cn, us and tw. A non-empty indexId pre-fills the fields, and the size of the id decides
     * which table they are read from.
     */
    @Override
    public WeaForm getE9FormLayout(String indexId) {
        WeaForm weaForm = new WeaForm();
        WeaFormItem indexIdItem = new WeaFormItem(WeaFormItemType.INPUT);
        indexIdItem.setReadOnly(true);
        WeaFormItem descItem = new WeaFormItem(WeaFormItemType.INPUT);
        WeaFormItem cnItem = new WeaFormItem(WeaFormItemType.INPUT);
        WeaFormItem usItem = new WeaFormItem(WeaFormItemType.INPUT);
        WeaFormItem twItem = new WeaFormItem(WeaFormItemType.INPUT);
       

        // A null or empty id leaves every field blank. A non-numeric id throws
        // NumberFormatException from Long.valueOf.
        if (indexId != null && !"".equals(indexId)) {
            indexIdItem.setValue(indexId);
            // Ids of 10000000 and above are read from one uf_labelIdGenerator row, whose cn, en
            // and tw columns feed the three name fields directly.
            if (Long.valueOf(indexId) >= 10000000) {  //从标签ID生成表查询
                String selectHtmlLabelInfoSql = "select DESCRIPTION indexdesc,e9_id indexid ,cn ,en ,tw from uf_labelIdGenerator where e9_id  = ?";
                Object[] params = {indexId};
                Map<String, Object> resMap = cmDataQueryUtil.ebQueryOne(selectHtmlLabelInfoSql, params);
                // Calling toString on each column means a missing row or a null column throws, so
                // the generator row must exist with all four values set.
                String desc = resMap.get("indexdesc").toString();
                descItem.setValue(desc);
                String cn = resMap.get("cn").toString();
                cnItem.setValue(cn);
                String us = resMap.get("en").toString();
                usItem.setValue(us);
                String tw = resMap.get("tw").toString();
                twItem.setValue(tw);

            } else if(Long.valueOf(indexId) > 0){ //低于10000000
                Object[] params = {indexId};
                String selectHtmlLabelIndexSql = "select * from uf_TODO_RES_HtmlLabelIndex where e9_id=?";
                String selectHtmlLabelInfoSql = "select * from uf_TODO_RES_HtmlLabelInfo where indexid=?";
                Map<String, Object> htmlLabelIndexRes = cmDataQueryUtil.ebQueryOne(selectHtmlLabelIndexSql, params);
                List<Map<String, Object>> htmlLabelInfos = cmDataQueryUtil.ebQueryList(selectHtmlLabelInfoSql, params);
                String desc = htmlLabelIndexRes.get("indexdesc").toString();
                descItem.setValue(desc);
                htmlLabelInfos.forEach(htmlLabelInfo -> {
                    int langaugeId = Integer.valueOf(htmlLabelInfo.get("languageid").toString());
                    String labelName = htmlLabelInfo.get("labelname").toString();
                    // Language ids 7, 8 and 9 fill the cn, us and tw fields, the same mapping the
                    // generator unions in genE9SingleSql use; rows for other languages are
                    // ignored.
                    switch (langaugeId) {
                        case 7:
                            cnItem.setValue(labelName);
                            break;
                        case 8:
                            usItem.setValue(labelName);
                            break;
                        case 9:
                            twItem.setValue(labelName);
                            break;
                        default:
                            break;
                    }
                });
            }
        }
        // These item keys must match the field names listed in the layouts below.
        weaForm.getItems().put("indexId", indexIdItem);
        weaForm.getItems().put("desc", descItem);
        weaForm.getItems().put("cn", cnItem);
        weaForm.getItems().put("us", usItem);
        weaForm.getItems().put("tw", twItem);
        // g1 holds the description row and g2 the three language rows.
        weaForm.getGroups().add(new WeaFormGroup("g1", "标签信息"));
        weaForm.getGroups().add(new WeaFormGroup("g2", "标签名称"));

        // Each inner list is one form row. Four rows are added in order: description, simplified
        // Chinese, English, traditional Chinese.
        List<List<WeaFormLayout>> layouts = weaForm.getLayout();

        List<WeaFormLayout> layout1 = new ArrayList<>();
        layout1.add(new WeaFormLayout("workflowTitle", "描述", "g1", new String[]{"desc"}));
        layouts.add(layout1);

        List<WeaFormLayout> layout2 = new ArrayList<>();
        layout2.add(new WeaFormLayout("workflowName", "简体中文", "g2", new String[]{"cn"}));
        layouts.add(layout2);

        List<WeaFormLayout> layout3 = new ArrayList<>();
        layout3.add(new WeaFormLayout("workflowName", "英文", "g2", new String[]{"us"}));
        layouts.add(layout3);

        List<WeaFormLayout> layout4 = new ArrayList<>();
        layout4.add(new WeaFormLayout("workflowName", "繁体中文", "g2", new String[]{"tw"}));
        layouts.add(layout4);
        return weaForm;
    }

    /**
     * Returns one script per DbTypeEnum value for the comma-separated E9 ids, keyed by the enum's
     * folder name in lower case. Each script is HTML-unescaped after it is generated.
     */
    @Override
    public Map<String, String> getE9Sql(String ids, String moduleCode) throws Exception {
        Map<String, String> apidatas = new HashMap<>();
        for (DbTypeEnum dbTypeEnum : DbTypeEnum.values()) {
            String dbtype = dbTypeEnum.getFolder().toLowerCase();
            apidatas.put(dbtype, StringEscapeUtils.unescapeHtml(genAllE9Sql(ids, moduleCode, dbtype)));
        }
        return apidatas;
    }

    /**
     * Concatenates the per-id scripts in input order. Integer.parseInt throws
     * NumberFormatException on any blank or non-numeric part, such as the empty middle of '1,,2',
     * which aborts the whole export.
     */
    private String genAllE9Sql(String ids, String moduleCode, String dbtype) throws Exception {
        String gensql = "";
        String[] idarr = ids.split(",");
        for (String id : idarr) {
            logger.error("genAllE9Sql:{}", id);
            gensql += genE9SingleSql(Integer.parseInt(id), moduleCode, dbtype);
        }
        return gensql;
    }

    /**
     * Builds an upgrade script for one E9 label: conditional delete and insert pairs for the index
     * row and for each language name, plus an optional module link.
     */
    private String genE9SingleSql(int indexid, String moduleCode, String dbtype) throws Exception {
        String lineBreak = "\r\n";
        boolean hasModuleCode = StringUtils.isNotBlank(moduleCode);
        // Below 10000000 the label is looked up by e9_id. The info query starts from the active
        // languages, so each active language yields a row, joined to this label's name where one
        // exists.
        String selectHtmlLabelIndexSql = "select id,e9_id as indexId,indexdesc from uf_TODO_RES_HtmlLabelIndex where e9_id = " + indexid;
        String selectHtmlLabelInfoSql = "select uf_TODO_RES_HtmlLabelInfo.indexid,uf_TODO_RES_HtmlLabelInfo.labelname, uf_TODO_RES_syslanguage.e9_id as languageid\n" +
                "from uf_TODO_RES_syslanguage left outer join uf_TODO_RES_HtmlLabelInfo\n" +
                "on uf_TODO_RES_HtmlLabelInfo.languageid= uf_TODO_RES_syslanguage.e9_id\n" +
                "and uf_TODO_RES_HtmlLabelInfo.indexid =" + indexid + " and uf_TODO_RES_syslanguage.activable=1\n" +
                "where uf_TODO_RES_syslanguage.activable=1 ";
        // Generator ids produce three synthetic info rows, one per column, tagged with language
        // ids 7 (cn), 8 (en) and 9 (tw).
        if (indexid >= 10000000) {
            selectHtmlLabelIndexSql = "select id,description indexdesc from uf_labelIdGenerator where e9_id =   " + indexid;
            selectHtmlLabelInfoSql = "select id indexid ,cn labelname, 7 as languageid from uf_labelIdGenerator  where e9_id  = " + indexid +
                    " Union " +
                    "    select id indexid ,en labelname, 8 as languageid from uf_labelIdGenerator  where e9_id  = " + indexid +
                    " Union " +
                    "    select id indexid ,tw labelname, 9 as languageid from uf_labelIdGenerator  where e9_id  = " + indexid +
                    " order by languageid";
        }
        logger.error("selectHtmlLabelIndexSql:{}", selectHtmlLabelIndexSql);
        logger.error("selectHtmlLabelInfoSql:{}", selectHtmlLabelInfoSql);
        HtmlLabelIndex index = (HtmlLabelIndex) todoOrmService.selectOne(selectHtmlLabelIndexSql, HtmlLabelIndex.class);
        List<HtmlLabelInfo> infos = todoOrmService.selectList(selectHtmlLabelInfoSql, HtmlLabelInfo.class);

        DbTypeEnum dbTypeEnum = DbTypeEnum.getDbTypeByName(dbtype);
        // The enum's separator is replaced at once by convertLineSeparator's value for the same
        // dialect. lineBreak is fixed to CRLF here, so the replacement step below leaves that
        // value as it is.
        String lineSeparator = dbTypeEnum.getLineSeparator();
        lineSeparator = convertLineSeparator(dbtype);
        if (!lineBreak.equals("\r\n")) {
            lineSeparator = lineSeparator.replace("\r\n", lineBreak);
        }

        // Dialect fragments let one template serve every database. One row-limiting fragment goes
        // right after select and the other at the end of the statement, and the null-or-empty
        // tests go into the guard conditions.
        String topOne4Sqlserver = dbTypeEnum.getTopOne4Sqlserver();
        String topOne4OracleMysqlDm = dbTypeEnum.getTopOne4OracleMysqlDm();
        String isNullOrEmpty4Indexdesc = dbTypeEnum.getIsNullOrEmpty4Indexdesc();
        String isNotNullAndEmpty4Indexdesc = dbTypeEnum.getIsNotNullAndEmpty4Indexdesc();
        String isNullOrEmpty4Labelname = dbTypeEnum.getIsNullOrEmpty4Labelname();
        String isNotNullAndEmpty4Labelname = dbTypeEnum.getIsNotNullAndEmpty4Labelname();

        // The delete removes an existing row only when its description fails the dialect's
        // non-empty test. The insert then adds the row only when no row with a non-empty
        // description exists. Run against a target that already has a described label, or run a
        // second time, the pair changes nothing.
        String gensql = "delete from HtmlLabelIndex where id = " + index.getIndexId() + " and (" + isNullOrEmpty4Indexdesc + ") " + lineSeparator;
        // Single quotes in the description are doubled, so Don't is written as 'Don''t' and the
        // literal stays closed. The constants are selected from HtmlLabelIndex itself, with the
        // one-row limit, so the insert produces at most one row.
        gensql += "insert into HtmlLabelIndex(id,indexdesc)" +
                " select " + topOne4Sqlserver + " " + index.getIndexId() + ",'" + index.getIndexdesc().replaceAll("'", "''") + "'" +
                " from HtmlLabelIndex where not exists" +
                " (select id from HtmlLabelIndex where id = " + index.getIndexId() + " and (" + isNotNullAndEmpty4Indexdesc + ")) " +
                topOne4OracleMysqlDm + lineSeparator;
        for (HtmlLabelInfo info : infos) {
            if (!"-1".equals(info.getIndexid())) {
                String orContainCn = " ";
                String andNotContainCn = "";
                // Only language 8 rows receive the extra dialect clauses. They widen the delete
                // condition with an 'or' part and narrow the not-exists guard with an 'and' part
                // built from the same test, so a row matching that test is replaced.
                if ("8".equals(info.getLanguageid())) {
                    orContainCn = dbTypeEnum.getOrContainCn();
                    andNotContainCn = dbTypeEnum.getAndNotContainCn();
                }
                // For each language this repeats the index row's delete-then-guarded-insert
                // pattern, keyed by indexid and languageid.
                gensql += "delete from HtmlLabelInfo where indexid = " + info.getIndexid() + " and languageid=" + info.getLanguageid() + " and (" + isNullOrEmpty4Labelname + " " + orContainCn + " ) " + lineSeparator;
                gensql += "insert into HtmlLabelInfo(indexid,labelname,languageid)" +
                        " select * from (select " + topOne4Sqlserver + " " + info.getIndexid() + " as indexid ,'" + info.getLabelname().replaceAll("'", "''") + "' as labelname," + info.getLanguageid() + "  as languageid from HtmlLabelInfo) t" +
                        " where not exists" +
                        " (select indexid,languageid from HtmlLabelInfo where indexid = " + info.getIndexid() + " and languageid=" + info.getLanguageid() + " and (" + isNotNullAndEmpty4Labelname + " " + andNotContainCn + " )) " +
                        topOne4OracleMysqlDm + lineSeparator;
            }
        }

        // With a module code, the HtmlModuleLabel link is deleted and re-inserted unconditionally,
        // so a rerun still leaves exactly one link per label and module.
        if (hasModuleCode) {
            gensql += "delete from HtmlModuleLabel where indexId = " + index.getIndexId() + " and moduleCode = '" + moduleCode + "' and type = 'label' " + lineSeparator;
            gensql += "insert into HtmlModuleLabel(type,moduleCode,indexId) values ('label','" + moduleCode + "'," + index.getIndexId() + ") " + lineSeparator;
        }

        return gensql;
    }

    /**
     * Stores a multi-database SQL script set. It decodes each Base64 field, checks multi-language
     * scripts, filters each script, records which databases have content, and then inserts a new
     * record (id 0 or missing) or updates the existing one.
     */
    @Override
    public void saveSqlManage(Map<String, Object> params) throws Exception {
        // A missing or non-numeric id falls back to 0, which selects the insert path at the end.
        int id = Util.getIntValue((String) params.get("id"), 0);
        String filetype = (String) params.get("filetype");
        String systemid = (String) params.get("systemid");
        String aboutqc = (String) params.get("aboutqc");
        String note = (String) params.get("note");
        // Each database's text arrives Base64-encoded; after Util.convertInput2DB it is decoded as
        // UTF-8. The decoder throws IllegalArgumentException on malformed input, which aborts the
        // save.
        String sqlserver_encode = Util.convertInput2DB((String) params.get("sqlserver"));
        String oracle_encode = Util.convertInput2DB((String) params.get("oracle"));
        String mysql_encode = Util.convertInput2DB((String) params.get("mysql"));
        String dm_encode = Util.convertInput2DB((String) params.get("dm"));
        String st_encode = Util.convertInput2DB((String) params.get("st"));
        String jc_encode = Util.convertInput2DB((String) params.get("jc"));
        String gs_encode = Util.convertInput2DB((String) params.get("gs"));
        String pg_encode = Util.convertInput2DB((String) params.get("pg"));
        String sqlserver = new String(Base64.getDecoder().decode(sqlserver_encode), StandardCharsets.UTF_8);
        String oracle = new String(Base64.getDecoder().decode(oracle_encode), StandardCharsets.UTF_8);
        String mysql = new String(Base64.getDecoder().decode(mysql_encode), StandardCharsets.UTF_8);
        String dm = new String(Base64.getDecoder().decode(dm_encode), StandardCharsets.UTF_8);
        String st = new String(Base64.getDecoder().decode(st_encode), StandardCharsets.UTF_8);
        String jc = new String(Base64.getDecoder().decode(jc_encode), StandardCharsets.UTF_8);
        String gs = new String(Base64.getDecoder().decode(gs_encode), StandardCharsets.UTF_8);
        String pg = new String(Base64.getDecoder().decode(pg_encode), StandardCharsets.UTF_8);

        // The current user supplies the creator id stored on the record.
        SimpleEmployee se = (SimpleEmployee) UserContext.getCurrentUser();

        //检验SQL语句是否符合要求
        SqlManageBiz sqlManageBiz = this.sqlManageBiz ;
        // For filetype "10" only the SQL Server field may be filled. Any other non-blank encoded
        // field throws before checkMultilLangSql inspects the SQL Server text, and the exception
        // reaches the caller unchanged.
        if(StringUtils.equals(filetype, "10")){   //为多语言脚本时【05正常sql 10多语言脚本】
            try {
                //多语言脚本判断
                if(StringUtils.isNotBlank(oracle_encode) || StringUtils.isNotBlank(mysql_encode) || StringUtils.isNotBlank(dm_encode) || StringUtils.isNotBlank(st_encode)
                        || StringUtils.isNotBlank(jc_encode) || StringUtils.isNotBlank(gs_encode) || StringUtils.isNotBlank(pg_encode)){
                    throw new RuntimeException("多语言脚本只支持SQLSERVER 数据库类型！");
                }
                this.sqlManageBiz.checkMultilLangSql(sqlserver);
            }catch (Exception e){
                Map<String, Object> apidatas = new HashMap<>();
                apidatas.put("api_status", false);
                apidatas.put("api_errormsg", "catch exception : " + e.getMessage());
                throw e;
            }
        }
        // Filtering runs after the check and before dbtype is computed, so a script that is
        // filtered down to blank does not count as present.
        sqlserver = this.sqlManageBiz.filterSql(sqlserver,"sqlserver");
        oracle = this.sqlManageBiz.filterSql(oracle,"oracle");
        dm = this.sqlManageBiz.filterSql(dm,"dm");
        st = this.sqlManageBiz.filterSql(st,"st");
        jc = this.sqlManageBiz.filterSql(jc,"jc");
        gs = this.sqlManageBiz.filterSql(gs,"gs");
        pg = this.sqlManageBiz.filterSql(pg,"pg");
        // dbtype lists the positions of the non-blank scripts: 0 sqlserver, 1 oracle, 2 mysql, 3
        // dm, 4 st, 5 jc, 6 gs, 7 pg. With SQL Server and MySQL filled it builds ',0,2', and
        // stripping the leading comma gives '0,2'. With nothing filled it stays empty.
        String dbtype = "";
        if (StringUtils.isNotBlank(sqlserver)) dbtype += ",0";
        if (StringUtils.isNotBlank(oracle)) dbtype += ",1";
        if (StringUtils.isNotBlank(mysql)) dbtype += ",2";
        if (StringUtils.isNotBlank(dm)) dbtype += ",3";
        if (StringUtils.isNotBlank(st)) dbtype += ",4";
        if (StringUtils.isNotBlank(jc)) dbtype += ",5";
        if (StringUtils.isNotBlank(gs)) dbtype += ",6";
        if (StringUtils.isNotBlank(pg)) dbtype += ",7";
        if(dbtype.startsWith(",")) dbtype = dbtype.substring(1);

        // The record carries the decoded, filtered text; for a new record its id string is "0".
        SqlManageRecord sqlManageRecord = new SqlManageRecord();
        sqlManageRecord.setId(String.valueOf(id));
        sqlManageRecord.setFiletype(filetype);
        sqlManageRecord.setDbtype(dbtype);
        sqlManageRecord.setSystemid(systemid);
        sqlManageRecord.setAboutqc(aboutqc);
        sqlManageRecord.setSqlserver(sqlserver);
        sqlManageRecord.setOracle(oracle);
        sqlManageRecord.setMysql(mysql);
        sqlManageRecord.setDm(dm);
        sqlManageRecord.setSt(st);
        sqlManageRecord.setJc(jc);
        sqlManageRecord.setGs(gs);
        sqlManageRecord.setPg(pg);
        sqlManageRecord.setCreater(se.getEmployeeId() + "");
        sqlManageRecord.setNote(note);

        // An id of 0 or below creates a record with a new file name; otherwise the existing record
        // is updated in place and keeps its file name.
        if (id <= 0) {
            saveE9SqlInsert(sqlManageRecord);
        } else {
            saveE9SqlInsert1(sqlManageRecord);
        }
    }

    /**
     * Wraps doInsert in the named lock, so reading today's highest serial number and inserting the
     * next one are not interleaved with another save. The lock is released only if it was
     * obtained, and it is released even when doInsert throws.
     */
    private void saveE9SqlInsert(SqlManageRecord sqlManageRecord) throws Exception {
        String lockName = "TODO_SQL_MANAGE_SERIAL_NUMBER";
        SimpleEmployee se = (SimpleEmployee) UserContext.getCurrentUser();
        boolean locked = false;
        try {
            locked = todoLockBiz.lock(lockName, se);
            doInsert(sqlManageRecord);
        } catch (Exception e) {
            throw e;
        } finally {
            if (locked) {
                todoLockBiz.unlock(lockName, se);
            }
        }
    }

    /**
     * Allocates the next daily serial number, inserts the record with a file name built from it,
     * then writes a creation log row. Callers must hold the serial-number lock, as saveE9SqlInsert
     * does.
     */
    private void doInsert(SqlManageRecord sqlManageRecord) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");
        String createdate = sdf.format(new Date());
        // Takes max(number)+1 among today's rows, keyed by the yyyyMMdd date. The ORDER BY does
        // not change the single aggregate row.
        String selectSql = "SELECT max(number)+1 as number FROM uf_sqlManage_SerialNum WHERE createdate=? ORDER BY number desc";
        Object[] params = {createdate};
        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(selectSql, params);
        // 当天尚无流水号时 max(number) 为空
        int number = Util.getIntValue(Util.null2String(map.get("number")));

        String serialNum = "";
        // Numbers below 10 get a leading zero, and anything below 1 is raised to 1. No rows today
        // gives "01"; a max of 6 gives 7, written "07"; a max of 11 gives "12". Values of 100 and
        // above simply gain a third digit.
        if (number < 10) {
            if (number < 1) number = 1;
            serialNum = "0" + number;
        } else {
            serialNum = number + "";
        }
        SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();

        SqlManageSerialNumber sqlManageSerialNumber = new SqlManageSerialNumber();
        Map params1 = new HashMap<>();
        params1.put("createdate", createdate);
        params1.put("creater", sqlManageRecord.getCreater());
        // The serial row stores the unpadded number, which the next max(number)+1 reads.
        params1.put("number", number + "");
        cmRemoteSimpleDataService.insertRecord(user.getEmployeeId(), user.getTenantKey(), params1, "uf_sqlManage_SerialNum");
        // File name is 'sql' + yyyyMMdd + padded serial + filetype; serial 7 with filetype "05"
        // gives sql<yyyyMMdd>0705.
        String filename = "sql" + createdate + serialNum + sqlManageRecord.getFiletype();
        sqlManageRecord.setFilename(filename);
        String createdateDay = sdfDay.format(new Date());
        // The record's createdate uses yyyy-MM-dd, unlike the compact date on the serial row, and
        // its status starts at "0".
        sqlManageRecord.setCreatedate(createdateDay);
        sqlManageRecord.setStatus("0");
        // fastjson turns the bean into a Map of its properties, which insertRecord takes as the
        // column values for the record table.
        Map params2 = JSON.parseObject(JSON.toJSONString(sqlManageRecord), Map.class);
        cmRemoteSimpleDataService.insertRecord(user.getEmployeeId(), user.getTenantKey(), params2, "uf_TODO_TOOL_SqlManage_Record");

        SqlManageLog sqlManageLog = new SqlManageLog();
        sqlManageLog.setRel_filename(sqlManageRecord.getFilename());
        sqlManageLog.setFilename(sqlManageRecord.getFilename());
        // Operate type "0" marks the creation log; saveE9SqlInsert1 writes "1".
        sqlManageLog.setOperatetype("0");
        sqlManageLog.setFiletype(sqlManageRecord.getFiletype());
        sqlManageLog.setDbtype(sqlManageRecord.getDbtype());
        sqlManageLog.setSystemid(sqlManageRecord.getSystemid());
        String systemnames = "";
        // systemid is a comma list. Each id is resolved to a name and the names are joined the
        // same way: '3,5' gives 'name3,name5' once the leading comma is stripped. A null systemid
        // throws here.
        for (String sid : sqlManageRecord.getSystemid().split(",")) {
            systemnames += "," + todoToolFrontMethodUtil.getSystemName(sid);
        }
        if (systemnames.startsWith(",")) systemnames = systemnames.substring(1);
        sqlManageLog.setSystemname(systemnames);
        sqlManageLog.setAboutqc(sqlManageRecord.getAboutqc());
        sqlManageLog.setSqlserver(sqlManageRecord.getSqlserver());
        sqlManageLog.setOracle(sqlManageRecord.getOracle());
        sqlManageLog.setMysql(sqlManageRecord.getMysql());
        sqlManageLog.setDm(sqlManageRecord.getDm());
        sqlManageLog.setSt(sqlManageRecord.getSt());
        sqlManageLog.setJc(sqlManageRecord.getJc());
        sqlManageLog.setGs(sqlManageRecord.getGs());
        sqlManageLog.setPg(sqlManageRecord.getPg());
        sqlManageLog.setCreatedate(DateUtil.parseDateToStr(new Date(), "yyyy-MM-dd HH:mm:ss"));
        sqlManageLog.setUserid(user.getEmployeeId() + "");
        sqlManageLog.setNote(sqlManageRecord.getNote());
        Map params3 = JSON.parseObject(JSON.toJSONString(sqlManageLog), Map.class);
        cmRemoteSimpleDataService.insertRecord(user.getEmployeeId(), user.getTenantKey(), params3, "uf_TODO_TOOL_SqlManage_Log");
    }

    /**
     * Updates an existing SQL record's editable fields and keeps its file name, creator and
     * creation date. It then writes an edit log row built from the reloaded record, with the new
     * values copied onto it.
     */
    public void saveE9SqlInsert1(SqlManageRecord sqlManageRecord) throws Exception {
        String sql = "select * from uf_TODO_TOOL_SqlManage_Record where id = ?";
        Object[] params = {sqlManageRecord.getId()};
        // The stored row supplies the file name and the other values the log row repeats.
        SqlManageRecord oldSqlManageRecord = cmDataQueryUtil.ebQueryOne(sql, params, SqlManageRecord.class);
        oldSqlManageRecord.setFiletype(sqlManageRecord.getFiletype());
        oldSqlManageRecord.setAboutqc(sqlManageRecord.getAboutqc());
        oldSqlManageRecord.setSystemid(sqlManageRecord.getSystemid());
        oldSqlManageRecord.setSqlserver(sqlManageRecord.getSqlserver());
        oldSqlManageRecord.setOracle(sqlManageRecord.getOracle());
        oldSqlManageRecord.setMysql(sqlManageRecord.getMysql());
        oldSqlManageRecord.setDm(sqlManageRecord.getDm());
        oldSqlManageRecord.setSt(sqlManageRecord.getSt());
        oldSqlManageRecord.setJc(sqlManageRecord.getJc());
        oldSqlManageRecord.setGs(sqlManageRecord.getGs());
        oldSqlManageRecord.setPg(sqlManageRecord.getPg());
        oldSqlManageRecord.setNote(sqlManageRecord.getNote());
        oldSqlManageRecord.setDbtype(sqlManageRecord.getDbtype());
        // Fourteen placeholders: thirteen columns in the order listed, then the id. The params
        // array must keep exactly that order.
        String updateSql = "update uf_TODO_TOOL_SqlManage_Record set filetype=?,aboutqc=?,systemid=?,sqlserver=?,oracle=?,mysql=?,dm=?,st=?,jc=?,gs=?,pg=?,note=?,dbtype=? where id=?";
        Object[] params2 = {sqlManageRecord.getFiletype(), sqlManageRecord.getAboutqc(), sqlManageRecord.getSystemid(), sqlManageRecord.getSqlserver(),
                sqlManageRecord.getOracle(), sqlManageRecord.getMysql(), sqlManageRecord.getDm(), sqlManageRecord.getSt(), sqlManageRecord.getJc(), sqlManageRecord.getGs(), sqlManageRecord.getPg(), sqlManageRecord.getNote(), sqlManageRecord.getDbtype(),
                sqlManageRecord.getId()};
        cmDataQueryUtil.ebExecute(updateSql, params2);
        SqlManageLog sqlManageLog = new SqlManageLog();
        // Using the reloaded record ties the log row to the file name generated at creation.
        sqlManageLog.setRel_filename(oldSqlManageRecord.getFilename());
        sqlManageLog.setFilename(oldSqlManageRecord.getFilename());
        sqlManageLog.setOperatetype("1");
        sqlManageLog.setFiletype(oldSqlManageRecord.getFiletype());
        sqlManageLog.setDbtype(oldSqlManageRecord.getDbtype());
        sqlManageLog.setSystemid(oldSqlManageRecord.getSystemid());
        SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
        String systemnames = "";
        for (String sid : oldSqlManageRecord.getSystemid().split(",")) {
            systemnames += "," + todoToolFrontMethodUtil.getSystemName(sid);
        }
        if (systemnames.startsWith(",")) systemnames = systemnames.substring(1);
        sqlManageLog.setSystemname(systemnames);
        sqlManageLog.setAboutqc(oldSqlManageRecord.getAboutqc());
        sqlManageLog.setSqlserver(oldSqlManageRecord.getSqlserver());
        sqlManageLog.setOracle(oldSqlManageRecord.getOracle());
        sqlManageLog.setMysql(oldSqlManageRecord.getMysql());
        sqlManageLog.setDm(oldSqlManageRecord.getDm());
        sqlManageLog.setSt(oldSqlManageRecord.getSt());
        sqlManageLog.setJc(oldSqlManageRecord.getJc());
        sqlManageLog.setGs(oldSqlManageRecord.getGs());
        sqlManageLog.setPg(oldSqlManageRecord.getPg());
        sqlManageLog.setCreatedate(DateUtil.parseDateToStr(new Date(), "yyyy-MM-dd HH:mm:ss"));
        sqlManageLog.setUserid(user.getEmployeeId() + "");
        sqlManageLog.setNote(oldSqlManageRecord.getNote());
        Map params3 = JSON.parseObject(JSON.toJSONString(sqlManageLog), Map.class);
        cmRemoteSimpleDataService.insertRecord(user.getEmployeeId(), user.getTenantKey(), params3, "uf_TODO_TOOL_SqlManage_Log");
    }

    /**
     * Saves an E9 label in add or edit mode. Language names arrive as keys labelname_<languageId>,
     * for example labelname_8 for language 8. Add allocates a new id from SN_LABEL, while edit
     * updates by the given id. Either way the label is then pushed to the i18n cloud, and failures
     * of that step are only printed.
     */
    @Override
    public Map<String, Object> saveE9Label(Map<String, Object> params) throws Exception {
        String mode = (String) params.get("mode");  //add  edit
        int indexId = Util.getIntValue((String) params.get("indexId"), 0);
        String indexdesc = (String) params.get("indexdesc");
        Map<String, Object> resultMap = null;
        if ("add".equals(mode)) {
            SimpleEmployee se = (SimpleEmployee) UserContext.getCurrentUser();
            // In add mode any incoming indexId is replaced by the next SN_LABEL value.
            indexId = snBiz.getInt("SN_LABEL", se);
            List<String> valuesList = new ArrayList<>();
            List<Object> insertParams = new ArrayList<>();
            // Builds one tuple per language key: a generated row id, the label id, a placeholder
            // for the name and the language id, for example (id,123,?,8). Names are added to
            // insertParams in key order, the same order in which the tuples are joined.
            for (String key : params.keySet()) {
                List<String> valueList = new ArrayList<>();
                if (key.startsWith("labelname_")) {
                    long infoId = IdGenerator.generate();
                    valueList.add(String.valueOf(infoId));
                    valueList.add(String.valueOf(indexId));
                    String labelName="?";
                    insertParams.add(params.get(key).toString());
                    valueList.add(labelName);
                    int languageId = Integer.parseInt(key.split("_")[1]);
                    valueList.add(String.valueOf(languageId));
                    String singleValue = "(" + String.join(",", valueList) + ")";
                    valuesList.add(singleValue);
                }
            }
            String valueStr = String.join(",", valuesList);
            // Sends two statements in one execute: the info rows, then the index row. The index
            // row's three values are appended after all the names, matching the position of its
            // placeholders at the end of the text.
            String insertSql = "insert into uf_TODO_RES_HtmlLabelInfo(id,indexid,labelname,languageid) values " + valueStr + ";";
            long infoId = IdGenerator.generate();
            insertSql += "insert into uf_TODO_RES_HtmlLabelIndex(id,indexdesc,e9_id) values (?,?,?);";
            Object[] indexParams = {infoId,indexdesc,indexId};
            for (Object indexParam : indexParams) {
                insertParams.add(indexParam);
            }
            logger.error("=====insertSql:{}=========", insertSql);
            resultMap = cmDataQueryUtil.ebExecute(insertSql,insertParams.toArray());
        } else if ("edit".equals(mode)) {
            List<Object> editParams = new ArrayList<>();
            editParams.add(indexdesc);
            editParams.add(indexId);
            // Edit sends one statement for the description plus one per language. editParams holds
            // indexdesc and the id first, then name, id and language for each update, in the same
            // order as the appended statements.
            String updateSql = "update uf_TODO_RES_HtmlLabelIndex set indexdesc=? where e9_id=?;";
            for (String key : params.keySet()) {
                List<String> valueList = new ArrayList<>();
                if (key.startsWith("labelname_")) {
                    String labelName = params.get(key).toString();
                    int languageId = Integer.parseInt(key.split("_")[1]);
                    // Only existing rows are updated; a language that has no info row gets no new
                    // row here.
                    updateSql += "update uf_TODO_RES_HtmlLabelInfo set labelname=? where indexid=? and languageid=?;";
                    editParams.add(labelName);
                    editParams.add(indexId);
                    editParams.add(languageId);
                }
            }
            logger.error("=======updateSql=======：{}", updateSql);
            resultMap = cmDataQueryUtil.ebExecute(updateSql,editParams.toArray());
        }
        // The cloud push runs in both modes with the final indexId. Its exceptions are printed,
        // and the database result is still returned. An unrecognised mode returns null.
        try {
            TodoI18nBiz.saveLabelToI18nCloud(indexId+"",false,true);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return resultMap;
    }

    @Override
    public Map<String, Object> geneLabelSqlFile(Map<String, Object> params) {
        String aboutqc = (String) params.get("aboutqc");
        String note = (String) params.get("note");
        String indexIds= params.get("indexIds")+"";
        SimpleEmployee se = (SimpleEmployee) UserContext.getCurrentUser();
        // Falls back to a lookup by empid when no user is logged in, or when the context user has
        // no employee id and empid is sent. With no user and no empid, Long.parseLong("null")
        // throws.
        if (se == null || (se.getEmployeeId() == null && params.get("empid") != null)) {
            se = hrmCommonUtil.getSimpleEmployee(Long.parseLong(String.valueOf(params.get("empid"))));
        }
        SimpleEmployee currentUser = se;
        String filetype = "05";

        Map<String, Object> map = new HashMap<>();
        map.put("creator", currentUser.getEmployeeId() + "");
        map.put("filetype",filetype);
        map.put("aboutqc",aboutqc);
        map.put("note",note);
        map.put("empid", currentUser.getEmployeeId() + "");

        if(StringUtils.isNotBlank(indexIds)){//新标签
            Map<String, Object> params2 = new HashMap<>();
            params2.put("ids",indexIds);
            Map<String, Object> apiMap = exportE10LabelSql(params2);
            // Only these six keys are taken from the export map. Each script is Base64-encoded
            // over its UTF-8 bytes, and a key missing from the map makes getBytes throw.
            String[] dbTyeArr = {"mysql", "oracle", "sqlserver", "dm", "st", "pg"};
            for (String dbType : dbTyeArr) {
                String sql = (String) apiMap.get(dbType);
                String sql_encode = new String(Base64.getEncoder().encode(sql.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
                map.put(dbType,sql_encode);
            }
        }

        return todoToolService.saveE10Sql(map);
    }

    /**
     * Resolves ids and module filters from the request params and generates E10 label scripts for
     * every dialect with CRLF line breaks.
     */
    @Override
    public Map<String, Object> exportE10LabelSql(Map<String, Object> params) {
        String ids = (String) params.get("ids");
        String moduleCode = (String) params.get("modulecode");
        String from= (String) params.get("from");
        String tempModuleCode=moduleCode;
        String frontsecmodule="";
        // A module code of the form module_frontsecmodule is split only when it has exactly two
        // parts. 'hrm_list' gives module 'hrm' and front sub-module 'list', while 'a_b_c' is
        // passed whole with no sub-module.
        if(moduleCode!=null){
            String[] moduleArr = moduleCode.split("_");
            if(moduleArr.length==2){
                tempModuleCode=moduleArr[0];
                frontsecmodule=moduleArr[1];
            }
        }

        // From the resource page with no ids, the whole module is exported. Every index id stored
        // under that exact module code is collected, and both module filters are cleared so
        // genSingleSql emits all parts of each label. A module with no rows yields an empty ids
        // string.
        if(StringUtils.equals(from,"resource") && StringUtils.isBlank(ids) && StringUtils.isNotBlank(moduleCode)){
            tempModuleCode="";
            frontsecmodule="";
            List<String> idList = new ArrayList<>();
            String sql = "select * from uf_todo_res_i18n_labelindex where module = ? order by indexId desc ";
            List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(sql, new Object[]{moduleCode});
            if (CollectionUtils.isNotEmpty(mapList)) {
                for (Map<String, Object> map : mapList) {
                    String indexid= map.get("indexId")+"";
                    idList.add(indexid);
                }
            }
            ids = StringUtils.join(idList,",");
        }

        return getTodoResourceE10LabelExportSqlCmd(ids, tempModuleCode,frontsecmodule, "\r\n");
    }

    /**
     * Generates E10 label scripts for ids given as id or id_genType, such as '123_2,456'. The
     * index rows for all ids are loaded once and looked up per id. One script is then built per
     * DbTypeEnum value, keyed by the lower-cased folder name, and HTML-unescaped.
     */
    @Override
    public Map<String, Object> getTodoResourceE10LabelExportSqlCmd(String ids, String moduleCode,String frontsecmodule, String lineBreak) {
        Map<String, Object> apidatas = new HashMap<>();
        logger.error("===ids:{}",ids);
        String[] idAndGeTypeArr = ids.split(",");
        List<String> allIds = new ArrayList<>();
        // Only the id part is kept for the lookup: '123_2,456' gives allIds [123, 456]. Each entry
        // passes through an int, so it is plain digits when joined into the IN list.
        for(String idAndGenType : idAndGeTypeArr){
            String[] idAndGenTypeArr = idAndGenType.split("_");
            allIds.add(String.valueOf(Util.getIntValue(idAndGenTypeArr[0])));
        }
        logger.error("allIds:{}",allIds.toString());
        String selectLabelIndexSql = "select * from uf_todo_res_i18n_labelindex where indexid in (" + String.join(",", allIds) + ")";
        logger.error("selectLabelIndexSql:{}",selectLabelIndexSql);
        List<I18nLabelIndex> labelIndexs =null;
        try {
            labelIndexs = todoOrmService.selectList(selectLabelIndexSql, I18nLabelIndex.class);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        }
        Map<String,I18nLabelIndex> indexid2label = new HashMap<>();
        for(I18nLabelIndex i18nLabelIndex : labelIndexs){
            logger.error("i18nLabelIndex.getIndexid()={}",i18nLabelIndex.getIndexid());
            // Keys drop anything after the first '.', so an indexid such as '123.0' is stored
            // under '123', the form genAllSql looks up with String.valueOf(labelId).
            indexid2label.put(i18nLabelIndex.getIndexid().split("\\.")[0],i18nLabelIndex);
        }

        // Checked exceptions from generation are wrapped in RuntimeException, so one failing
        // dialect aborts the whole export.
        for (DbTypeEnum dbTypeEnum : DbTypeEnum.values()) {
            String dbtype = dbTypeEnum.getFolder().toLowerCase();
            try {
                apidatas.put(dbtype, StringEscapeUtils.unescapeHtml(genAllSql(dbtype, ids, lineBreak, moduleCode,frontsecmodule,indexid2label)));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return apidatas;
    }

    /**
     * Deletes E10 labels for a comma list of index ids. For each id it reads the index row and its
     * label rows and merges the label names into the row map. doDelete then removes the label,
     * module-label and index rows for all ids through the remote data service.
     */
    @Override
    public void todoResourceE10LabelDeleteCmd(String ids, SimpleEmployee user) throws JsonProcessingException, InvocationTargetException, IllegalAccessException, InstantiationException {
        List<Map> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            String sql = "select * from uf_todo_res_i18n_labelindex where indexid = ?";
            Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql, new Object[]{id});
            sql = "select * from uf_todo_res_i18n_label where indexid = ?";
            List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(sql, new Object[]{id});
            List<I18nLabel> oldInfos = mapList.stream().map(map1 -> new I18nLabel(map1.get("id") + "", Util.getIntValue(map1.get("indexid") + ""), map1.get("module") + "", map1.get("secmodule") + "", Util.getIntValue(map1.get("isfront") + ""), map1.get("labelname") + "",map.get("languageid") + "", map1.get("create_time") + "",
                    map1.get("update_time") + "", map1.get("deleteType") + "", Util.getIntValue(map1.get("isexisted_env") + ""), Util.getIntValue(map1.get("isfront_env") + ""))).collect(Collectors.toList());
            for (I18nLabel info : oldInfos) {
                map.put("labelname_" + info.getLanguageid(), info.getLabelname());

            }
            list.add(map);

        }
        doDelete(ids,user);
    }

    /**
     * Older export path over uf_TODO_RES_HtmlLabelIndex ids: one HTML-unescaped script per
     * DbTypeEnum value from genAllSql, keyed by the lower-cased folder name.
     */
    @Override
    public Map<String, Object> exportLabelSql2(String ids, String moduleCode, String version) throws Exception {
        Map<String, Object> apidatas = new HashMap<>();
        for (DbTypeEnum dbTypeEnum : DbTypeEnum.values()) {
            String dbtype = dbTypeEnum.getFolder().toLowerCase();
            apidatas.put(dbtype, StringEscapeUtils.unescapeHtml(genAllSql(dbtype, ids, moduleCode, version)));
        }
        return apidatas;
    }

    /**
     * Imports labels from rawParams.labels. An existing label is reused when a live row has the
     * same description and module; otherwise one is created through saveE10Label. Returns the
     * index ids in input order as indexIds, per-description id pairs for reused labels with a
     * front sub-module, and a map from index id to module-label uuid.
     */
    @Override
    public Map<String,Object> importE10Label(Map<String, Object> rawParams) throws Exception {
        Map<String, Object> resultMap = new HashMap<>();//存放标签index id;前台新插入 的数据
        List<String> labelIndexIdList = new ArrayList<>();
        Map<String, String> indexIdToModuleLabelUUIDMap = new HashMap<>();//新插入标签的id 与uf_todo_res_i18n_modulelabel表相关联
        String indexQuerySql = "";
        String currentDateTime = DateUtil.parseDateToStr(new Date(),"yyyy-MM-dd HH:mm:ss");

        JSONObject jsonObjectTemp = new JSONObject(rawParams);
        JSONArray jsonArray = jsonObjectTemp.getJSONArray("labels");

        for ( int i = 0 ;i < jsonArray.size();i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String module = (String) jsonObject.get("module");
            String frontsecmodule = (String) jsonObject.get("frontsecmodule");
            String indexdesc = (String) jsonObject.get("indexdesc");
            String tmpIndexId ="";
            String moduleLabelUUid="";
            // 已有的记录不插入
            indexQuerySql = "select * from uf_todo_res_i18n_labelindex where indexdesc = ? and module = ? and is_delete = false";
            List<Map<String, Object>> maps = cmDataQueryUtil.ebQueryList(indexQuerySql, new Object[]{indexdesc, module});
            if(CollectionUtils.isNotEmpty(maps)){
                for(Map<String,Object> rs : maps){
                    tmpIndexId = Util.null2String(rs.get("indexid"));
                    moduleLabelUUid = Util.null2String(rs.get("id"));
                    break;
                }
            }
            if(StringUtils.isNotBlank(tmpIndexId)){
                labelIndexIdList.add(tmpIndexId);
                if(StringUtils.isNotBlank(frontsecmodule)){ //判断前台标签类中是否存在 ，不存在就插入一条
                    // A link to the front sub-module is inserted only when none exists yet for
                    // this id, module and sub-module; in both cases the pair is reported under the
                    // description.
                    List<Map<String, Object>> maps_t = cmDataQueryUtil.ebQueryList("select module,frontsecmodule,id,indexid from uf_todo_res_i18n_modulelabel  where indexid = ? and module = ? and frontsecmodule = ? and is_delete = false", new Object[]{tmpIndexId, module, frontsecmodule});
                    if(CollectionUtils.isEmpty(maps_t)){
                        moduleLabelUUid = IdGenerator.generate()+"";
                        String insertModuleLabelSql = "insert into uf_todo_res_i18n_modulelabel(id,indexid,module,frontsecmodule,create_time) values(?,?,?,?,?)";
                        cmDataQueryUtil.ebExecute(insertModuleLabelSql, new Object[]{moduleLabelUUid, tmpIndexId, module, frontsecmodule, currentDateTime});
                    }
                    Map<String,Object> tmpResultMap = new HashMap<>();
                    tmpResultMap.put("indexId",tmpIndexId);
                    tmpResultMap.put("id",moduleLabelUUid);
                    resultMap.put(indexdesc,tmpResultMap);
                    indexIdToModuleLabelUUIDMap.put(tmpIndexId,moduleLabelUUid);
                }
            }else{
                // The user is resolved only when a label has to be created, using the same empid
                // fallback as geneLabelSqlFile.
                SimpleEmployee se = (SimpleEmployee) UserContext.getCurrentUser();
                if (se == null || (se.getEmployeeId() == null && rawParams.get("empid") != null)) {
                    se = hrmCommonUtil.getSimpleEmployee(Long.parseLong(String.valueOf(rawParams.get("empid"))));
                }
                // The SN_LABEL_E10 value is cut at the first '.', so '1234.0' becomes '1234'.
                String indexId = snBiz.get("SN_LABEL_E10", se).split("\\.")[0];
                //原标签不存在则插入
                Map<String,Object> paramMap2 = new HashMap<>();
                // The label JSON is copied as it is, so its labelname_<languageId> keys reach
                // saveE10Label unchanged.
                for(String key : jsonObject.keySet()){
                    paramMap2.put(key,jsonObject.get(key));
                }
                paramMap2.put("mode","add");
                paramMap2.put("indexId",indexId);
                paramMap2.put("empid",se.getEmployeeId());
                Map<String, Object> tmpResultMap = saveE10Label(paramMap2);
                boolean api_status = (boolean)tmpResultMap.get("api_status");
                // A failed save returns that result at once; labels processed before it stay
                // saved.
                if(!api_status) return tmpResultMap;
                // Confirms that a live index row now exists for the new id before the id is linked
                // or reported.
                boolean  isInsertSuccess = checkIndexId(indexId);//检查标签ID是否创建成功
                if(!isInsertSuccess) {
                    tmpResultMap = new HashMap<>();
                    tmpResultMap.put("api_status",false);
                    tmpResultMap.put("api_errormsg","插入标签ID["+indexId+"]失败！");
                    return tmpResultMap;
                }
                // The text 'null' counts as no sub-module here, the same as a blank value.
                if(StringUtils.isNotBlank(frontsecmodule) && !"null".equals(frontsecmodule)){ //插入前台模块类
                    moduleLabelUUid = IdGenerator.generate()+"";
                    String insertModuleLabelSql = "insert into uf_todo_res_i18n_modulelabel(id,indexid,module,frontsecmodule,create_time) values(?,?,?,?,?)";
                    cmDataQueryUtil.ebExecute(insertModuleLabelSql, new Object[]{moduleLabelUUid, indexId, module, frontsecmodule, currentDateTime});
                    indexIdToModuleLabelUUIDMap.put(indexId,moduleLabelUUid);
                }
                labelIndexIdList.add(indexId.split("\\.")[0]);
            }
        }
        String indexIds = StringUtils.join(labelIndexIdList,",");
        resultMap.put("indexIds",indexIds);
        resultMap.put("indexIdToModuleLabelUUIDMap",indexIdToModuleLabelUUIDMap);
        return resultMap;
    }

    /**
     * Imports labels with caller-supplied ids and uuids for the index row, each language row and
     * the module link. Any exception sets api_status false with its message; otherwise the result
     * lists the successful and already-present ids.
     */
    @Override
    public Map<String,Object> importE10LabelWithUuId(Map<String, Object> rawParams) throws Exception{
        Map<String, Object> resultMap = new HashMap<>();//存放标签index id;前台新插入 的数据
        resultMap.put("api_status",true);
        try {
            String currentDateTime = DateUtil.parseDateToStr(new Date(),"yyyy-MM-dd HH:mm:ss");
            List<String> existsIdList = new ArrayList<>();
            List<String> succcessIdList = new ArrayList<>();
            List<String> failedIdList = new ArrayList<>();
            String indexQuerySql = "select * from uf_todo_res_i18n_labelindex where indexid = ?";
            JSONObject jsonObjectTemp = new JSONObject(rawParams);
            JSONArray jsonArray = jsonObjectTemp.getJSONArray("labels");
            // One user is resolved for the whole batch, with the empid fallback.
            SimpleEmployee se = (SimpleEmployee) UserContext.getCurrentUser();
            if (se == null || (se.getEmployeeId() == null && rawParams.get("empid") != null)) {
                se = hrmCommonUtil.getSimpleEmployee(Long.parseLong(String.valueOf(rawParams.get("empid"))));
            }
            for ( int i = 0 ;i < jsonArray.size();i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String indexId = (String) jsonObject.get("indexId");
                String indexdesc = (String) jsonObject.get("indexdesc");
                String indexdesc_uuid = (String) jsonObject.get("indexdesc_uuid");
                String module = (String) jsonObject.get("module");
                String frontsecmodule = (String) jsonObject.get("frontsecmodule");
                String frontsecmodule_uuid = (String) jsonObject.get("frontsecmodule_uuid");


                // 记录已存在的标签ID
                List<Map<String, Object>> maps = cmDataQueryUtil.ebQueryList(indexQuerySql, new Object[]{indexId});
                // An id that is already present is recorded in existsIdList, but the insert below
                // is still attempted for it.
                if(CollectionUtils.isNotEmpty(maps)){
                    for(Map<String,Object> rs : maps){
                        existsIdList.add(indexId);
                        break;
                    }
                }
                int indexId_INT = Util.getIntValue(indexId);
                I18nLabelIndex i18nLabelIndex = new I18nLabelIndex();
                i18nLabelIndex.setId(indexdesc_uuid);
                i18nLabelIndex.setIndexid(indexId_INT+"");
                i18nLabelIndex.setModule(module);
                i18nLabelIndex.setCreator(se.getEmployeeId());
                i18nLabelIndex.setIndexdesc(indexdesc);
                List<I18nLabel> i18nLabels = new ArrayList<>();
                Set<String> keySet = jsonObject.keySet();
                // Language entries come in pairs: labelname_<lang>_uuid holds the row uuid and
                // labelname_<lang> the text. For labelname_8_uuid the language is 8 and the text
                // is read from labelname_8.
                List<String> labelNameUuidKeyList = keySet.stream().filter(item -> item.startsWith("labelname_") && item.endsWith("_uuid")).collect(Collectors.toList());
                for(String labelNameUuidKey : labelNameUuidKeyList){
                    String[] s = labelNameUuidKey.split("_");
                    String labelKey=labelNameUuidKey.replace("_uuid","");
                    String labelName = (String) jsonObject.get(labelKey);
                    String labelNameUUID = (String) jsonObject.get(labelNameUuidKey);
                    int languageId = Util.getIntValue(s[1]);
                    I18nLabel i18nLabel = new I18nLabel();
                    i18nLabel.setId(labelNameUUID);
                    i18nLabel.setIndexid(indexId_INT);
                    i18nLabel.setLabelname(labelName);
                    i18nLabel.setModule(module);
                    i18nLabel.setLanguageid(languageId+"");
                    i18nLabels.add(i18nLabel);
                }
                Map<String, Object> params = new HashMap<>();
                params.put("id", indexId);
                params.put("name", indexdesc);
                params.put("emp", se);
                // doInsert keeps the given ids and uuids because they are non-blank; it generates
                // only the blank ones.
                Map<String, Object> tmpResultMap =  doInsert(i18nLabelIndex, i18nLabels, params);

                boolean api_status = (boolean)tmpResultMap.get("api_status");
                // The first failure returns doInsert's own result, without the lists collected so
                // far.
                if(!api_status) {
                    failedIdList.add(indexId);
                    return tmpResultMap;
                }else{
                    succcessIdList.add(indexId);
                    // Labels without a front sub-module stop here; the others get a module-label
                    // row with the supplied frontsecmodule_uuid.
                    if(StringUtils.isBlank(frontsecmodule)){
                        continue;
                    }
                    String insertModuleLabelSql = "insert into uf_todo_res_i18n_modulelabel(id,indexid,module,frontsecmodule,create_time) values(?,?,?,?,?)";
                    cmDataQueryUtil.ebExecute(insertModuleLabelSql, new Object[]{frontsecmodule_uuid, indexId, module, frontsecmodule, currentDateTime});
                }
            }
            resultMap.put("succcessIdList",succcessIdList);
            resultMap.put("failedIdList",failedIdList);
            resultMap.put("existsIdList",existsIdList);
        } catch (Exception e){
            logger.error(e.getMessage(),e);
            resultMap.put("api_status",false);
            resultMap.put("api_errormsg",e.getMessage());
        }
        return resultMap;
    }

    /**
     * Describes each index id for export: its description, index uuid, one labelUuid_<languageId>
     * per live language row and, when the supplied map has the id, its module-label uuid. One map
     * is added per id, even when nothing is found for it.
     */
    @Override
    public List<Map<String, Object>> exportE10LabelInfo(String indexIds, Map<String, String> indexIdToModuleLabelUUIDMap) throws IllegalAccessException, InstantiationException {
        String selectLabelIndexSql = "select * from uf_todo_res_i18n_labelindex where indexid = ?";
        String selectI18nLabelSql = "select * from uf_todo_res_i18n_label where indexid = ?";
        List<Map<String, Object>> labelInfoList = new ArrayList<>();//存放标签index id;前台新插入 的数据
        for (String indexId : indexIds.split(",")) {
            Map<String, Object> tmpIdMap = new HashMap<>();
            I18nLabelIndex labelIndex = null;
            List<Map<String, Object>> labelIndexList = cmDataQueryUtil.ebQueryList("select * from uf_todo_res_i18n_labelindex where indexid = ? and is_delete = false", new Object[]{indexId});
            // Only the first live index row is used.
            if (labelIndexList.size() >0){
                labelIndex = Util.convertMap2I18nLabelIndex(labelIndexList.get(0));
            }
            if (labelIndex != null) {
                String indexDesc = labelIndex.getIndexdesc();
                tmpIdMap.put("indexDesc",indexDesc);
                tmpIdMap.put("indexId",indexId);
                tmpIdMap.put("indexUuid",labelIndex.getId());
            }

            List<Map<String, Object>> maps = cmDataQueryUtil.ebQueryList("select * from uf_todo_res_i18n_label where indexid = ? and is_delete = false", new Object[]{indexId});
            List<I18nLabel> infos = new ArrayList<>();
            for(Map<String, Object> map : maps){
                infos.add(Util.convertMap2I18nLabel(map));
            }

            if (CollectionUtils.isNotEmpty(infos)) {
                for (I18nLabel i18nLabel : infos) {
                    // Each live language row contributes its uuid under labelUuid_<languageId>,
                    // for example labelUuid_8.
                    tmpIdMap.put("labelUuid_"+i18nLabel.getLanguageid(),i18nLabel.getId());
                }
            }
            // The module-label uuid comes only from the caller's map, such as the one
            // importE10Label returns; no query is made for it here.
            if(indexIdToModuleLabelUUIDMap!=null && indexIdToModuleLabelUUIDMap.containsKey(indexId)){
                String moduleLabelUuid = indexIdToModuleLabelUUIDMap.get(indexId);
                tmpIdMap.put("moduleLabelUuid",moduleLabelUuid);
            }
            labelInfoList.add(tmpIdMap);
        }
        return labelInfoList;
    }

    /**
     * Links a label to a module and front sub-module. It fails if the index id has no row, or if a
     * link already exists, listing the existing uuids in the message. Otherwise it inserts a link
     * with a generated uuid and returns indexId and id. Failures come back as api_status false
     * with the message.
     */
    @Override
    public Map<String,Object> exportLabelModuleUuid(Map<String, Object> params) {
        // Missing keys become the text 'null' through concatenation and are used as that text in
        // the queries.
        String indexId = params.get("indexId")+"";
        String frontsecmodule = params.get("frontsecmodule")+"";
        String module = params.get("module")+"";
        Map<String,Object> apidatas = new HashMap<>();
        apidatas.put("api_status",true);
        try{
            String selectLabelIndexSql = "select * from uf_todo_res_i18n_labelindex where indexid = ?";
            I18nLabelIndex labelIndex = null;
            List<I18nLabelIndex> labelIndexs = new ArrayList<>();
            for (Map<String, Object> row : cmDataQueryUtil.ebQueryList(selectLabelIndexSql, new Object[]{indexId})) {
                labelIndexs.add(Util.convertMap2I18nLabelIndex(row));
            }
            if (labelIndexs.size() >0){
                labelIndex = labelIndexs.get(0);
            }
            if(labelIndex==null) {
                throw new RuntimeException("不存在的标签indexid:" + indexId);
            }

            // This existence check has no is_delete condition, so a deleted link also blocks a new
            // one.
            String queryModulelabelSql = "select * from uf_todo_res_i18n_modulelabel where indexid = ? and module = ? and frontsecmodule = ? ";
            List<I18nModuleLabel> moduleLabelList = cmDataQueryUtil.ebQueryList(queryModulelabelSql, new Object[]{indexId, module, frontsecmodule}).stream().map(map1 -> new I18nModuleLabel(map1.get("id") + "", Util.getIntValue(map1.get("indexid") + ""), map1.get("module") + "", map1.get("frontsecmodule") + "", map1.get("create_time") + "", map1.get("update_time") + "", map1.get("delete_type") + "")).collect(Collectors.toList());
            if(CollectionUtils.isNotEmpty(moduleLabelList)){
                List<String> uuidList = new ArrayList<>();
                for(I18nModuleLabel i18nModuleLabel:moduleLabelList){
                    uuidList.add(i18nModuleLabel.getId() );
                }
                String uuids = StringUtils.join(uuidList,",");
                throw new RuntimeException("标签模块信息已存在，相关uuid:"+uuids);
            }
            String insertSql = "insert into  uf_todo_res_i18n_modulelabel(id,indexid,module,frontsecmodule,create_time) values(?,?,?,?,?)";
            String uuid = IdGenerator.generate()+"";
            String create_time = DateUtil.getFullDate();
            // The link's create_time is the current time from DateUtil.getFullDate; the caller
            // learns the new uuid only from the result.
            cmDataQueryUtil.ebExecute(insertSql, new Object[]{uuid, indexId, module, frontsecmodule, create_time});
            apidatas.put("indexId",indexId);
            apidatas.put("id",uuid);
        }catch (Exception e) {
            logger.error(e.getMessage(),e);
            apidatas.put("api_status",false);
            apidatas.put("api_errormsg",e.getMessage());
        }
        return apidatas;
    }

    /**
     * Updates imported labels by id and module. An unchanged description is only reported, while a
     * changed one is saved through saveE10Label in edit mode. Labels with no row for that id and
     * module are skipped and are missing from indexIds.
     */
    @Override
    public Map<String, Object> updateE10Label(Map<String, Object> rawParams) {
        Map<String, Object> resultMap = new HashMap<>();//存放标签index id;前台新插入 的数据
        List<String> labelIndexIdList = new ArrayList<>();
        String indexQuerySql = "select * from uf_todo_res_i18n_labelindex where indexId = ? and module =  ?";
        JSONObject jsonObjectTemp = new JSONObject(rawParams);
        JSONArray jsonArray = jsonObjectTemp.getJSONArray("labels");
        for ( int i = 0 ;i < jsonArray.size();i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String inputIndexId = (String) jsonObject.get("indexId");
            String module = (String) jsonObject.get("module");
            String indexdesc = (String) jsonObject.get("indexdesc");
            String dbIndexId ="";
            String dbUuid = "";
            String dbIndexdesc="";
            List<Map<String, Object>> maps_t = cmDataQueryUtil.ebQueryList(indexQuerySql, new Object[]{inputIndexId, module});
            // Only the first row for the id and module is considered; the break ends the loop
            // after it.
            if(CollectionUtils.isNotEmpty(maps_t)){
                for(Map<String,Object> rss : maps_t){
                    dbIndexId = Util.null2String(rss.get("indexid"));
                    dbUuid = Util.null2String(rss.get("id"));
                    dbIndexdesc = Util.null2String(rss.get("indexdesc"));
                    // An equal description leaves nothing to save; the stored id and uuid are
                    // reported under the description.
                    if(StringUtils.equals(dbIndexdesc,indexdesc)){
                        labelIndexIdList.add(dbIndexId);
                        Map<String,Object> tmpResultMap = new HashMap<>();
                        tmpResultMap.put("indexId",dbIndexId);
                        tmpResultMap.put("id",dbUuid);
                        resultMap.put(indexdesc,tmpResultMap);
                    }else{
                        SimpleEmployee se = (SimpleEmployee) UserContext.getCurrentUser();
                        if (se == null || (se.getEmployeeId() == null && rawParams.get("empid") != null)) {
                            se = hrmCommonUtil.getSimpleEmployee(Long.parseLong(String.valueOf(rawParams.get("empid"))));
                        }
                        Map<String,Object> paramMap2 = new HashMap<>();
                        for(String key : jsonObject.keySet()){
                            paramMap2.put(key,jsonObject.get(key));
                        }
                        paramMap2.put("mode","edit");
                        paramMap2.put("indexId",inputIndexId);
                        paramMap2.put("empid",se.getEmployeeId());
                        // The copied JSON keeps its labelname_<languageId> keys, so edit mode
                        // updates each language name as well as the description.
                        Map<String, Object> tmpResultMap = saveE10Label(paramMap2);
                        boolean api_status = (boolean)tmpResultMap.get("api_status");
                        // A failed save returns at once with that result; labels already handled
                        // stay updated.
                        if(!api_status) return tmpResultMap;
                        labelIndexIdList.add(inputIndexId);
                    }
                    break;
                }
            }
        }

        String indexIds = StringUtils.join(labelIndexIdList,",");
        resultMap.put("indexIds",indexIds);
        return resultMap;
    }


    /**
     * Concatenates the genSingleSql output for each table id, each followed by two CRLFs; the
     * version argument takes no part.
     */
    private String genAllSql(String dbtype, String ids, String moduleCode, String version) throws Exception {
        String lineBreak = "\r\n";
        String gensql = "";
        String[] idarr = ids.split(",");
        for (String id : idarr) {
            gensql += genSingleSql(Integer.parseInt(id), dbtype, moduleCode) + lineBreak + lineBreak;
        }
        return gensql;
    }

    /**
     * Builds the same script shape as genE9SingleSql, but the label is looked up by table id
     * instead of e9_id, and language ids come from the language table's id column.
     */
    private String genSingleSql(int indexid, String dbtype, String moduleCode) throws Exception {
        String lineBreak = "\r\n";
        boolean hasModuleCode = StringUtils.isNotBlank(moduleCode);
        String selectHtmlLabelIndexSql = "select * from uf_TODO_RES_HtmlLabelIndex where id = " + indexid;
        // Active languages drive the rows. The ordering puts rows that matched an info row first,
        // using '999999999' in place of a missing indexid, and then sorts by language id.
        String selectHtmlLabelInfoSql = "select uf_TODO_RES_HtmlLabelInfo.indexid,uf_TODO_RES_HtmlLabelInfo.labelname," +
                "uf_TODO_RES_syslanguage.id as languageid " +
                "from uf_TODO_RES_syslanguage " +
                "left outer join uf_TODO_RES_HtmlLabelInfo  " +
                "on uf_TODO_RES_HtmlLabelInfo.languageid=uf_TODO_RES_syslanguage.id " +
                "and uf_TODO_RES_HtmlLabelInfo.indexid =" + indexid + " " +
                "and uf_TODO_RES_syslanguage.activable=1 " +
                "where uf_TODO_RES_syslanguage.activable=1 " +
                "order by isnull(uf_TODO_RES_HtmlLabelInfo.indexid,'999999999'),uf_TODO_RES_syslanguage.id ";
        // Generator ids again produce three rows with language ids 7, 8 and 9 from the cn, en and
        // tw columns, looked up by id here.
        if (indexid >= 10000000) {
            selectHtmlLabelIndexSql = "select id,description indexdesc from uf_labelIdGenerator where id =   " + indexid;
            selectHtmlLabelInfoSql = "select id indexid ,cn labelname, 7 as languageid from uf_labelIdGenerator  where id  = " + indexid +
                    " Union " +
                    "    select id indexid ,en labelname, 8 as languageid from uf_labelIdGenerator  where id  = " + indexid +
                    " Union " +
                    "    select id indexid ,tw labelname, 9 as languageid from uf_labelIdGenerator  where id  =  " + indexid +
                    " order by languageid";
        }
        HtmlLabelIndex index = (HtmlLabelIndex) todoOrmService.selectOne(selectHtmlLabelIndexSql, HtmlLabelIndex.class);
        List<HtmlLabelInfo> infos = todoOrmService.selectList(selectHtmlLabelInfoSql, HtmlLabelInfo.class);

        DbTypeEnum dbTypeEnum = DbTypeEnum.getDbTypeByName(dbtype);
        String lineSeparator = dbTypeEnum.getLineSeparator();
        lineSeparator = convertLineSeparator(dbtype);
        if (!lineBreak.equals("\r\n")) {
            lineSeparator = lineSeparator.replace("\r\n", lineBreak);
        }

        String topOne4Sqlserver = dbTypeEnum.getTopOne4Sqlserver();
        String topOne4OracleMysqlDm = dbTypeEnum.getTopOne4OracleMysqlDm();
        String isNullOrEmpty4Indexdesc = dbTypeEnum.getIsNullOrEmpty4Indexdesc();
        String isNotNullAndEmpty4Indexdesc = dbTypeEnum.getIsNotNullAndEmpty4Indexdesc();
        String isNullOrEmpty4Labelname = dbTypeEnum.getIsNullOrEmpty4Labelname();
        String isNotNullAndEmpty4Labelname = dbTypeEnum.getIsNotNullAndEmpty4Labelname();

        // Conditional delete followed by a not-exists insert, as in genE9SingleSql, so rerunning
        // the script keeps rows that already have a non-empty description.
        String gensql = "delete from HtmlLabelIndex where id = " + index.getId() + " and (" + isNullOrEmpty4Indexdesc + ") " + lineSeparator;
        gensql += "insert into HtmlLabelIndex(id,indexdesc)" +
                " select " + topOne4Sqlserver + " " + index.getId() + ",'" + index.getIndexdesc().replaceAll("'", "''") + "'" +
                " from HtmlLabelIndex where not exists" +
                " (select id from HtmlLabelIndex where id = " + index.getId() + " and (" + isNotNullAndEmpty4Indexdesc + ")) " +
                topOne4OracleMysqlDm + lineSeparator;
        for (HtmlLabelInfo info : infos) {
            if (!"-1".equals(info.getIndexid())) {
                String orContainCn = " ";
                String andNotContainCn = "";
                if ("8".equals(info.getLanguageid())) {
                    orContainCn = dbTypeEnum.getOrContainCn();
                    andNotContainCn = dbTypeEnum.getAndNotContainCn();
                }
                gensql += "delete from HtmlLabelInfo where indexid = " + info.getIndexid() + " and languageid=" + info.getLanguageid() + " and (" + isNullOrEmpty4Labelname + " " + orContainCn + " ) " + lineSeparator;
                // The name column is aliased 'content' rather than labelname; INSERT ... SELECT
                // matches columns by position, so the alias has no effect.
                gensql += "insert into HtmlLabelInfo(indexid,labelname,languageid)" +
                        " select * from (select " + topOne4Sqlserver + " " + info.getIndexid() + " as indexid ,'" + info.getLabelname().replaceAll("'", "''") + "' as content," + info.getLanguageid() + "  as languageid from HtmlLabelInfo) t" +
                        " where not exists" +
                        " (select indexid,languageid from HtmlLabelInfo where indexid = " + info.getIndexid() + " and languageid=" + info.getLanguageid() + " and (" + isNotNullAndEmpty4Labelname + " " + andNotContainCn + " )) " +
                        topOne4OracleMysqlDm + lineSeparator;
            }
        }

        // When a module code is given, the module link is replaced unconditionally.
        if (hasModuleCode) {
            gensql += "delete from HtmlModuleLabel where indexId = " + index.getId() + " and moduleCode = '" + moduleCode + "' and type = 'label' " + lineSeparator;
            gensql += "insert into HtmlModuleLabel(type,moduleCode,indexId) values ('label','" + moduleCode + "'," + index.getId() + ") " + lineSeparator;
        }

        return gensql;
    }


    /**
     * Picks the text placed after every generated statement. SQL Server gets a GO line, Oracle a
     * '/' line, MySQL a ';' line, and dm, st, jc, gs and pg a ';' followed by a '/' line. Matching
     * ignores case, and null, empty or unknown names get the MySQL form.
     */
    private String convertLineSeparator(String dbtype) {
        if (dbtype == null || "".equals(dbtype)) {
            return "\r\n;\r\n";
        }
        dbtype = dbtype.toLowerCase();
        switch (dbtype) {
            case "sqlserver":
                return "\r\nGO\r\n";
            case "oracle":
                return "\r\n/\r\n";
            case "mysql":
                return "\r\n;\r\n";
            case "dm":
                return ";\r\n/\r\n";
            case "st":
                return ";\r\n/\r\n";
            case "jc":
                return ";\r\n/\r\n";
            case "gs":
                return ";\r\n/\r\n";
            case "pg":
                return ";\r\n/\r\n";
        }

        return "\r\n;\r\n";
    }

    /**
     * Deletes every row tied to the given index ids through the remote service, one call per row
     * id: label texts first, then module links, then the index rows. Each query binds the ids
     * through toPlaceholders, so '12,34' becomes indexid in (?,?).
     */
    private void doDelete(String ids, SimpleEmployee user) {
        List params = new ArrayList();
        DBUtil.transListIn(ids, params);
        List<Object> idParams = new ArrayList<>();
        String idMarks = toPlaceholders(ids, idParams);

        String sql1 = "SELECT id from uf_todo_res_i18n_label where indexid in (" + idMarks + ")";
        logger.error("sql1:{}",sql1);
        List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(sql1, idParams.toArray());
        if (CollectionUtils.isNotEmpty(mapList)) {
            logger.error("mapList is not empty");
            for (Map<String, Object> map : mapList) {
                logger.error("doDelete map:{}",map.containsKey("id"));
                String id=Util.null2String(map.get("id"));
                // Row ids from the query are parsed to long for deleteRecord. The tenant key here
                // comes from getTenantKey4Im, whereas the insert paths use getTenantKey.
                cmRemoteSimpleDataService.deleteRecord(user.getEmployeeId(),user.getTenantKey4Im(), Util.getLongValue(id), "uf_todo_res_i18n_label");
            }
        }

        // Module links are removed before the index rows they refer to.
        String sql2 = "SELECT id from uf_todo_res_i18n_modulelabel where indexid in (" + idMarks + ")";
        logger.error("sql2:{}",sql2);
        List<Map<String, Object>> mapList2 = cmDataQueryUtil.ebQueryList(sql2, idParams.toArray());
        if (CollectionUtils.isNotEmpty(mapList2)) {
            logger.error("mapList2 is not empty");
            for (Map<String, Object> map : mapList2) {
                String id=Util.null2String(map.get("id"));
                logger.error("doDelete map2:{}",map.containsKey("id"));
                cmRemoteSimpleDataService.deleteRecord(user.getEmployeeId(),user.getTenantKey4Im(), Util.getLongValue(id), "uf_todo_res_i18n_modulelabel");
            }
        }

        // Index rows go last, after every row that references their indexid.
        String sql3 = "SELECT id from uf_todo_res_i18n_labelindex where indexid in (" + idMarks + ")";
        logger.error("sql3:{}",sql3);
        List<Map<String, Object>> mapList3 = cmDataQueryUtil.ebQueryList(sql3, idParams.toArray());
        if (CollectionUtils.isNotEmpty(mapList3)) {
            logger.error("mapList3 is not empty");
            for (Map<String, Object> map : mapList3) {
                String id=Util.null2String(map.get("id"));
                logger.error("doDelete map3:{}",map.containsKey("id"));
                cmRemoteSimpleDataService.deleteRecord(user.getEmployeeId(),user.getTenantKey4Im(), Util.getLongValue(id), "uf_todo_res_i18n_labelindex");
            }
        }

    }

    /**
     * Splits each 'id_genType' entry into a label id and a generation type, which is 0 when
     * absent; for example '123_3' gives label 123 with type 3. It appends that label's script
     * followed by two lineBreaks. Every id must be present in indexid2label, because genSingleSql
     * dereferences the entry it is given.
     */
    private String genAllSql(String dbtype, String ids, String lineBreak, String moduleCode, String frontsecmodule, Map<String,I18nLabelIndex> indexid2label) throws Exception {
        String gensql = "";
        String[] idAndGeTypeArr = ids.split(",");
        long startTime = System.currentTimeMillis();
        logger.error("indexid2label.keySet().toString():{}",indexid2label.keySet().toString());
        for (String idAndGenType : idAndGeTypeArr) {
            String[] idAndGenTypeArr = idAndGenType.split("_");
            int labelId=0;
            int genType=0;
            labelId=Util.getIntValue(idAndGenTypeArr[0]);
            if(idAndGenTypeArr.length==2){
                genType=Util.getIntValue(idAndGenTypeArr[1]);
            }
            logger.error("genAllSql labelId:{}",labelId);
            gensql += genSingleSql(labelId, dbtype,genType,moduleCode,frontsecmodule,lineBreak,indexid2label.get(String.valueOf(labelId))) + lineBreak + lineBreak;
        }
        long endTime = System.currentTimeMillis();
        logger.error("genAllSql time:{}",(endTime-startTime));
        return gensql;
    }

    /**
     * Builds one E10 label's script. When no module filter is set, or the filter equals the
     * label's module, it emits a delete and an insert of the i18n_labelindex row and prepares
     * statements for the i18n_label rows. Module-link statements are prepared from
     * uf_todo_res_i18n_modulelabel in either case. geneType then chooses which prepared parts
     * follow the index statements.
     */
    private String genSingleSql(int indexid, String dbtype, int geneType,String moduleCode, String frontsecmodule, String lineBreak, I18nLabelIndex labelIndex) throws JsonProcessingException, InstantiationException, IllegalAccessException {

        logger.error("labelIndex.toString()=={}",labelIndex.toString());

        String queryModule=labelIndex.getModule();
        String gensql="";
        String deleteLabelSql="";
        String insertlabelSql="";
        DbTypeEnum dbTypeEnum = DbTypeEnum.getDbTypeByName(dbtype);
        String lineSeparator = dbTypeEnum.getLineSeparator();
        lineSeparator = convertLineSeparator(dbtype);
        // A module filter naming a different module leaves the index and label parts empty, so
        // only module-link statements can be produced for this label.
        if(StringUtils.isBlank(moduleCode) || StringUtils.equals(moduleCode,queryModule)) {
            String selectI18nLabelSql = "select * from uf_todo_res_i18n_label where indexid = " + indexid + "";

            long startTime2 = System.currentTimeMillis();
            List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(selectI18nLabelSql);
            long endTime2 = System.currentTimeMillis();
            logger.error("selectI18nLabelSql time:{}",(endTime2-startTime2));

            if (CollectionUtils.isNotEmpty(mapList)) {
                logger.info("#######create_time:{}",mapList.get(0).get("create_time").toString());
            }

            // id, indexid and languageid are cut at the first '.', so '456.0' becomes '456' before
            // the entity is built.
            List<I18nLabel> infos = mapList.stream().map(map1 -> new I18nLabel(String.valueOf(map1.get("id")).split("\\.")[0], Util.getIntValue(String.valueOf(map1.get("indexid")).split("\\.")[0]), map1.get("module") + "", map1.get("secmodule") + "", Util.getIntValue(map1.get("isfront") + ""), map1.get("labelname") + "", String.valueOf(map1.get("languageid")).split("\\.")[0], map1.get("create_time") + "",
                    map1.get("update_time") + "", map1.get("delete_type") + "", Util.getIntValue(map1.get("isexisted_env") + ""), Util.getIntValue(map1.get("isfront_env") + ""))).collect(Collectors.toList());

            // The lineBreak substitution happens only inside this branch; when the module filter
            // excludes the label, the module-link statements keep convertLineSeparator's CRLF
            // form.
            if (!lineBreak.equals("\r\n")) {
                lineSeparator = lineSeparator.replace("\r\n", lineBreak);
            }
            // The index row is deleted unconditionally before it is re-inserted, unlike the
            // guarded E9 scripts.
            gensql = "delete from i18n_labelindex where indexid = " + indexid  + lineSeparator;
            //转义单引号，避免生成脚本时出错
            String indexdesc = labelIndex.getIndexdesc().replace("'", "''").replace("&#39;", "''");
            // The description also has '&#39;' turned into two quotes, because the caller
            // HTML-unescapes the finished script; left alone, that entity would become a lone
            // quote and end the literal. For example it&#39;s is written as it''s.
            if (dbTypeEnum == DbTypeEnum.SQLSERVER) {
                // create_time must be epoch milliseconds in text form, since Long.valueOf parses
                // it before DateUtil.getFullDate formats it. SQL Server also prefixes the
                // description with N so it is a Unicode literal.
                gensql += "insert into i18n_labelindex(id,indexid,module,indexdesc,create_time) values(" + labelIndex.getId() + "," +
                        indexid + ",'" + labelIndex.getModule() + "',N'" + indexdesc + "','" +
                        DateUtil.getFullDate(new Date(Long.valueOf(labelIndex.getCreate_time())))+"')" + lineSeparator;
            }else if(dbTypeEnum == DbTypeEnum.ORACLE || dbTypeEnum == DbTypeEnum.DM || dbTypeEnum == DbTypeEnum.ST){
                // Oracle, DM and ST receive the formatted time through to_date with a matching
                // format mask.
                gensql += "insert into i18n_labelindex(id,indexid,module,indexdesc,create_time) values("+labelIndex.getId() + "," +
                        indexid + ",'" + labelIndex.getModule() + "','" + indexdesc + "',to_date('"+DateUtil.getFullDate(new Date(Long.valueOf(labelIndex.getCreate_time())))+"','yyyy-mm-dd hh24:mi:ss'))" + lineSeparator;
            }else if (dbTypeEnum == DbTypeEnum.PG){
                // PG receives the formatted time through to_timestamp on a varchar cast.
                gensql += "insert into i18n_labelindex(id,indexid,module,indexdesc,create_time) values("+labelIndex.getId() + "," +
                        indexid + ",'" + labelIndex.getModule() + "','" + indexdesc + "',to_timestamp('"+DateUtil.getFullDate(new Date(Long.valueOf(labelIndex.getCreate_time())))+"'::varchar,'YYYY-MM-DD HH24:MI:SS'))" + lineSeparator;
            }else {

                // Every other dialect inserts the formatted time as a plain string literal.
                gensql += "insert into i18n_labelindex(id,indexid,module,indexdesc,create_time) values(" + labelIndex.getId() + "," +
                        indexid + ",'" + labelIndex.getModule() + "','" + indexdesc + "','" +
                        DateUtil.getFullDate(new Date(Long.valueOf(labelIndex.getCreate_time())))+"')" + lineSeparator;
            }
            deleteLabelSql = "delete from i18n_label where indexid = " + indexid + lineSeparator;


            long startTime3= System.currentTimeMillis();
            for (I18nLabel i18nLabel : infos) {
                String tempInsertLabelSQL = TodoLabelSQLBiz.geneInsertLabelSQL(dbTypeEnum,lineSeparator, i18nLabel);
                insertlabelSql += tempInsertLabelSQL;
            }
            long endTime3 = System.currentTimeMillis();
            logger.error("geneInsertLabelSQL time:{}",(endTime3-startTime3));
        }

        String deleteModuleLabelSql="";
        String insertModuleLabelSql="";
        List<I18nModuleLabel> moduleLabelList = new ArrayList<I18nModuleLabel>();
        String queryModulelabelSql="";
        // With a front sub-module filter, only the first link for this id and sub-module is
        // exported; without one, every link for the id is. Neither query has an is_delete
        // condition.
        if(StringUtils.isNotBlank(frontsecmodule)){
            queryModulelabelSql = "select * from uf_todo_res_i18n_modulelabel where indexid = ? and frontsecmodule = ?";
            logger.error("queryModulelabelSql:{}",queryModulelabelSql);
            long startTime3=System.currentTimeMillis();
            List<Map<String, Object>> moduleLabelMaps = cmDataQueryUtil.ebQueryList(queryModulelabelSql, new Object[]{indexid, frontsecmodule});
            long endTime3 = System.currentTimeMillis();
            logger.error("geneInsertLabelSQL time:{}",(endTime3-startTime3));

            if (CollectionUtils.isNotEmpty(moduleLabelMaps)) {
                Map<String, Object> map1 = moduleLabelMaps.get(0);
                moduleLabelList.add(new I18nModuleLabel(map1.get("id") + "", Util.getIntValue(map1.get("indexid") + ""), map1.get("module") + "", map1.get("frontsecmodule") + "", map1.get("create_time") + "", map1.get("update_time") + "", map1.get("delete_type") + ""));
            }
        }else{
            queryModulelabelSql = "select * from uf_todo_res_i18n_modulelabel where indexid = " + indexid;
            long startTime3 = System.currentTimeMillis();
            List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(queryModulelabelSql);

            long endTime3 = System.currentTimeMillis();
            logger.error("geneInsertLabelSQL time:{}",(endTime3-startTime3));
            moduleLabelList = mapList.stream().map(map1 -> new I18nModuleLabel(map1.get("id") + "", Util.getIntValue(map1.get("indexid") + ""), map1.get("module") + "", map1.get("frontsecmodule") + "", map1.get("create_time") + "", map1.get("update_time") + "", map1.get("delete_type") + "")).collect(Collectors.toList());
        }


        if (CollectionUtils.isNotEmpty(moduleLabelList)) {
            for (I18nModuleLabel moduleLabel : moduleLabelList) {
                String id = moduleLabel.getId();
                String module = moduleLabel.getModule();
                String frontSecmodule = moduleLabel.getFrontsecmodule();
                // The link's create_time is parsed as epoch milliseconds before the sub-module
                // check, so a non-numeric value throws even for a link that would be skipped.
                String createTime = DateUtil.getFullDate(new Date(Long.parseLong(moduleLabel.getCreate_time())));

                // Links without a sub-module produce no statements. Each exported link is deleted
                // by module, sub-module and id, then re-inserted with its original id and creation
                // time.
                if(StringUtils.isBlank(frontSecmodule)) continue;
                deleteModuleLabelSql += "delete from i18n_modulelabel where module='" + module + "' and frontsecmodule='" + frontSecmodule + "' and indexid = " + indexid + lineSeparator;
                // Oracle, DM and ST wrap the creation time in to_date and PG in to_timestamp;
                // other dialects insert the formatted text.
                if(dbTypeEnum ==DbTypeEnum.ORACLE || dbTypeEnum == DbTypeEnum.DM || dbTypeEnum == DbTypeEnum.ST){
                    insertModuleLabelSql += "insert into i18n_modulelabel(id,indexid,module,frontsecmodule,create_time) values(" + id + "," +
                            indexid + ",'" + module + "','" + frontSecmodule + "',to_date('"+createTime+"','yyyy-mm-dd hh24:mi:ss'))" + lineSeparator;
                }else if (dbTypeEnum == DbTypeEnum.PG){
                    insertModuleLabelSql += "insert into i18n_modulelabel(id,indexid,module,frontsecmodule,create_time) values(" + id + "," +
                            indexid + ",'" + module + "','" + frontSecmodule + "',to_timestamp('"+createTime+"'::varchar,'YYYY-MM-DD HH24:MI:SS'))" + lineSeparator;
                }else {
                    insertModuleLabelSql += "insert into i18n_modulelabel(id,indexid,module,frontsecmodule,create_time) values(" + id + "," +
                            indexid + ",'" + module + "','" + frontSecmodule + "','" + createTime + "')" + lineSeparator;
                }
            }
        }

        // geneType 2 keeps only the label texts, 3 only the module links, and any other value,
        // including 0 when absent, keeps both. The index delete and insert built above are
        // included in every case.
        if(geneType == 2){
            gensql+=deleteLabelSql+insertlabelSql;
        }else if(geneType == 3){
            gensql+=deleteModuleLabelSql+insertModuleLabelSql;
        }else{
            gensql+=deleteLabelSql+insertlabelSql+deleteModuleLabelSql+insertModuleLabelSql;

        }
        return gensql;
    }


    /**
     * Saves an E10 label from a flat map holding mode, indexId, indexdesc, module and
     * labelname_<languageId> entries. Add goes through doInsert; edit goes through doUpdate
     * followed by a background resync. Afterwards, in every mode, the label is pushed to the i18n
     * cloud and a background sync to the check environment is started, with push errors only
     * printed. Any other mode returns null.
     */
    public Map<String, Object> saveE10Label(Map<String, Object> params) {
        String mode = (String) params.get("mode");  //add  edit
        // A missing or non-numeric indexId becomes 0 and is stored as "0" on the entity.
        int indexId = Util.getIntValue((String) params.get("indexId"), 0);
        String indexdesc = (String) params.get("indexdesc");
        String module = (String) params.get("module");
        String frontsecmodule= (String) params.get("frontsecmodule");
        SimpleEmployee se = (SimpleEmployee) UserContext.getCurrentUser();
        if (se == null || (se.getEmployeeId() == null && params.get("empid") != null)) {
            se = hrmCommonUtil.getSimpleEmployee(Long.parseLong(String.valueOf(params.get("empid"))));
        }
        SimpleEmployee emp = se;
        // The resolved employee is put back into params, where doInsert takes it to allocate a
        // serial id if the index id is blank.
        params.put("emp", se);
        I18nLabelIndex i18nLabelIndex = new I18nLabelIndex();
        i18nLabelIndex.setIndexid(indexId + "");
        i18nLabelIndex.setModule(module);
        i18nLabelIndex.setCreator(se.getEmployeeId());
        i18nLabelIndex.setIndexdesc(indexdesc);
        List<I18nLabel> i18nLabels = new ArrayList<>();
        // Each labelname_<languageId> key becomes one label; labelname_7 gives language '7'. The
        // label's own id stays unset here and is generated by doInsert.
        for (String key : params.keySet()) {
            if (key.startsWith("labelname_")) {
                I18nLabel i18nLabel = new I18nLabel();
                i18nLabel.setIndexid(indexId);
                i18nLabel.setLabelname((String) params.get(key));
                i18nLabel.setModule(module);
                i18nLabel.setLanguageid(key.split("_")[1]);
                i18nLabels.add(i18nLabel);
            }
        }
        Map<String, Object> result = null;
        if ("add".equals(mode)) {
            result = doInsert(i18nLabelIndex, i18nLabels, params);
        } else if ("edit".equals(mode)) {
            result = doUpdate(i18nLabelIndex, i18nLabels, params);
            //标签保存完毕进行标签解析更新
            new Thread(() -> {
                // Runs on a separately started thread after doUpdate has returned, so its outcome
                // does not affect the returned result.
                autoSynchE10Label.synchE10Label(i18nLabelIndex.getIndexid()+"",emp);
            }).start();
        }
        try {
            // The cloud push happens whether or not the database save succeeded.
            TodoI18nBiz.saveLabelToI18nCloud(i18nLabelIndex.getIndexid()+"",true,true);
            //标签同步到环境检测
            new Thread(() -> {
                // The check-environment sync also runs on its own thread; it is started only if
                // the cloud push did not throw.
                autoSynchE10Label.synchE10LabelToCheck(i18nLabelIndex.getIndexid()+"", emp);
            }).start();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Returns true when a live row exists for the index id; the query returns every matching row,
     * but only their presence is checked.
     */
    private boolean checkIndexId(String indexId){

        String querySql="select 1 from uf_todo_res_i18n_labelindex where indexid = ?";
        List<Map<String, Object>> maps = cmDataQueryUtil.ebQueryList("select * from uf_todo_res_i18n_labelindex where indexid = ? and is_delete = false", new Object[]{indexId});
        if(CollectionUtils.isNotEmpty(maps)){
            for(Map<String,Object> rs : maps){
                return true;
            }
        }
        return false;
    }

    /**
     * Inserts one index row and its language rows, filling in blank ids: the index id from
     * SN_LABEL_E10 using params.emp, and row ids from IdGenerator. Caller-supplied ids are kept.
     * Any exception is logged and reported as api_status false, and rows already written are not
     * removed.
     */
    private Map<String, Object>  doInsert(I18nLabelIndex i18nLabelIndex, List<I18nLabel> i18nLabels, Map<String, Object> params) {
        Map<String,Object> rst = new HashMap<>();
        try {
            String indexid = i18nLabelIndex.getIndexid();
            if (StringUtils.isBlank(indexid)) {
                i18nLabelIndex.setIndexid(snBiz.get("SN_LABEL_E10", (SimpleEmployee) params.get("emp")));
            }
            Date currentDate = new Date();
            if (StringUtils.isBlank(i18nLabelIndex.getId())) {
                i18nLabelIndex.setId(IdGenerator.generate() + "");
            }
            // The entity's create_time is set to epoch milliseconds as text, while the column
            // receives the yyyy-MM-dd HH:mm:ss form.
            i18nLabelIndex.setCreate_time(String.valueOf(currentDate.getTime()));

            String sql = "insert into uf_todo_res_i18n_labelindex(id,indexid,module,indexdesc,create_time,creator)  values(?,?,?,?,?,?)";
            // The index row is written with placeholders in this order: id, indexid, module,
            // description, formatted creation time and creator.
            cmDataQueryUtil.ebExecute(sql, new Object[]{i18nLabelIndex.getId(), i18nLabelIndex.getIndexid(), i18nLabelIndex.getModule(), i18nLabelIndex.getIndexdesc(), DateUtil.parseDateToStr(currentDate, "yyyy-MM-dd HH:mm:ss"), i18nLabelIndex.getCreator()});

            String currentDateStr = DateUtil.parseDateToStr(currentDate, "yyyy-MM-dd HH:mm:ss");
            for (I18nLabel info : i18nLabels) {
                if (StringUtils.isBlank(info.getId())) {
                    info.setId(IdGenerator.generate() + "");
                }
                info.setCreate_time(currentDateStr);
                // Each label takes the final index id, including one just allocated above, so the
                // label rows agree with the index row.
                info.setIndexid(Util.getIntValue(i18nLabelIndex.getIndexid()));
                logger.error("com.zalmevel.seconddev.cm.service.impl.TodoResourceServiceImpl.doInsert#i18nLabelIndex.getIndexid():"+i18nLabelIndex.getIndexid());
                int insertNum =0 ;
                // The label name passes through Util.formatLabelName before being placed inside
                // the quoted literal. Each statement is run through insertI18nLabel, which retries
                // on WeaException.
                insertI18nLabel("insert into uf_todo_res_i18n_label(id,indexid,labelname,module,languageid,create_time) values("+info.getId() + "," + info.getIndexid() + ",'" + Util.formatLabelName(info.getLabelname()) + "','" + info.getModule() + "'," + info.getLanguageid() + ",'" + info.getCreate_time() + "')",insertNum);
            }
            rst.put("api_status",true);
        } catch (Exception e){
                logger.error(e.getMessage(),e);
                rst.put("api_status",false);
        }
        return rst;
    }

    /**
     * Executes one statement and retries on WeaException until five attempts have failed, then
     * throws RuntimeException. num counts the attempts made before this call: starting from 0,
     * attempts run with num 1 to 5, and the failure at 5 is the one rethrown. Other exceptions are
     * not retried.
     */
    private void insertI18nLabel(String sql,int num){
        try{
            num++;
            cmDataQueryUtil.ebExecute(sql);
        }catch (WeaException e){
            if(num<5){
                insertI18nLabel(sql,num);
            }else {
                logger.error("eb方式执行sql报错");
                logger.error(e.getMessage(),e);
                throw new RuntimeException(e);
            }

        }

    }

    /**
     * Updates the description and each language name of an existing label by index id; a language
     * without an existing row is not inserted. Old and new values are gathered into maps keyed
     * like the input, labelname_<languageId>. Exceptions are logged and reported as api_status
     * false, and statements already run stay applied.
     */
    private Map<String,Object> doUpdate(I18nLabelIndex i18nLabelIndex, List<I18nLabel> i18nLabels, Map<String, Object> params) {
        Map<String,Object> rst = new HashMap<>();
        try{
            I18nLabelIndex oldI18nLabelIndex = null;
            // Loads the current index row and language rows by indexid, which saveE10Label builds
            // from an int.
            List<I18nLabelIndex> oldI18nLabelIndexs = cmDataQueryUtil.ebQueryVOList("select * from uf_todo_res_i18n_labelindex where indexid = " + i18nLabelIndex.getIndexid(), I18nLabelIndex.class);
            if (oldI18nLabelIndexs.size() >0){
                oldI18nLabelIndex = oldI18nLabelIndexs.get(0);
            }
            List<I18nLabel> oldInfos = cmDataQueryUtil.ebQueryVOList("select * from uf_todo_res_i18n_label where indexid = " + i18nLabelIndex.getIndexid(), I18nLabel.class);
            Map oldMap= BeanUtil.Bean2MapString(oldI18nLabelIndex);
            for (I18nLabel info : oldInfos) {
                oldMap.put("labelname_" + info.getLanguageid(), info.getLabelname());
            }

            String updateSql1 = "update uf_todo_res_i18n_labelindex set indexdesc =? where indexId = ?";
            // The description passes through Util.formatLabelName before it is placed in the
            // statement text.
            cmDataQueryUtil.ebExecute("update uf_todo_res_i18n_labelindex set indexdesc ='"+Util.formatLabelName(i18nLabelIndex.getIndexdesc())+"' where indexId = "+i18nLabelIndex.getIndexid());

            String updateSql2 = "update uf_todo_res_i18n_label set labelname = ? where indexid = ? and languageid =?";
            for (I18nLabel i18nLabel : i18nLabels) {
                // Each language is updated by index id and language id; an update that matches no
                // row changes nothing.
                cmDataQueryUtil.ebExecute("update uf_todo_res_i18n_label set labelname = '"+Util.formatLabelName(i18nLabel.getLabelname())+"' where indexid = "+i18nLabel.getIndexid()+ " and languageid ="+i18nLabel.getLanguageid());
            }

            oldI18nLabelIndex.setIndexdesc(i18nLabelIndex.getIndexdesc());
            Map newMap= BeanUtil.Bean2MapString(oldI18nLabelIndex);
            for (I18nLabel info : i18nLabels) {
                newMap.put("labelname_" + info.getLanguageid(), info.getLabelname());
            }
            rst.put("api_status",true);
        }catch (Exception e) {
            logger.error(e.getMessage(),e);
            rst.put("api_status",false);
        }
        return rst;
    }

}
