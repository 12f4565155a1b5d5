package com.zalmevel.seconddev.cm.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.component.form.WeaForm;
import com.zalmevel.common.component.form.group.WeaFormGroup;
import com.zalmevel.common.component.form.item.WeaFormItem;
import com.zalmevel.common.component.form.item.WeaFormItemType;
import com.zalmevel.common.component.form.item.WeaFormOption;
import com.zalmevel.common.component.form.layout.WeaFormLayout;
import com.zalmevel.common.component.table.WeaTable;
import com.zalmevel.common.component.table.column.WeaTableColumn;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.mybatis.crypto.handler.EncodingUtil;
import com.zalmevel.seconddev.cm.biz.TodoSnBiz;
import com.zalmevel.seconddev.cm.biz.tool.HttpClientUtil;
import com.zalmevel.seconddev.cm.biz.tool.TransBiz;
import com.zalmevel.seconddev.cm.constants.tool.E10LanguageEnum;
import com.zalmevel.seconddev.cm.entity.tool.I18nLabel;
import com.zalmevel.seconddev.cm.entity.tool.I18nLabelIndex;
import com.zalmevel.seconddev.cm.formUtil.BroserFormItemUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.schedule.AutoSynchE10Label;
import com.zalmevel.seconddev.cm.service.TodoOrmService;
import com.zalmevel.seconddev.cm.service.TodoResourceService;
import com.zalmevel.seconddev.cm.util.DateUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 待办资源化控制层
 */
@RestController
@RequestMapping("/api/secondev/cm/todo/resource")
@WeaPermission(publicPermission = true)
public class TodoResourceController {
    /**
     * Runs SQL strings built in this class: ebQueryList and ebQueryOne for reads, ebExecute for
     * the edit-mode updates.
     */
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    /**
     * Inserts a map of column values into a named table, acting for the current user's id and
     * tenant key; both insert helpers use it.
     */
    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;
    /**
     * Owns paging, the E9 forms and saves, deletion and SQL export; the controller only shapes
     * requests and responses around it.
     */
    @Autowired
    private TodoResourceService todoResourceService;
    /**
     * Source of the serial number that becomes the index id of a new E10 label when none is
     * supplied.
     */
    @Autowired
    private TodoSnBiz todoSnBiz;
    @Autowired
    private TodoOrmService<I18nLabel> todoOrmService;
    /**
     * Supplies the creator picker item for the E10 search form.
     */
    @Autowired
    private BroserFormItemUtil broserFormItemUtil;
    /**
     * Called on a background thread after an E10 edit, with the edited index id and the saving
     * user.
     */
    @Autowired
    private AutoSynchE10Label autoSynchE10Label;

    /**
     * Every endpoint shares this instance-level logger; timings and the insert trace are written
     * at error level.
     */
    private final Logger logger = LoggerFactory.getLogger(TodoResourceController.class);


    // =================待办资源化E10的数据=================
    /**
     * 获取E10的数据
     */
    @PostMapping("/getE10LabelListDataKey")
    public WeaResult getE10LabelListDataKey(@RequestParam Map<String, Object> params) {
        try {
            // Parameters arrive as a flat form-field map, so every value below is read by key and
            // converted by hand.
            logger.info("params:{}", params);
            SimpleEmployee simpleEmployee = (SimpleEmployee) UserContext.getCurrentUser();
            WeaTable weaTable = new WeaTable();
            weaTable.setPageUid("uf_todo_res_i18n_labelindex");//已有页面ID，标识调用哪个页面
            List<WeaTableColumn> columns = weaTable.getColumns();
            // The second argument of each column is the key read from each record map, so these
            // keys must match what the service puts into the page records.
            columns.add(new WeaTableColumn("标识", "indexId", "10%"));
            columns.add(new WeaTableColumn("描述", "indexdesc", "25%"));
            columns.add(new WeaTableColumn("模块", "module", "10%"));
            columns.add(new WeaTableColumn("前端二级模块", "frontSecModule", "10%"));
            columns.add(new WeaTableColumn("创建人", "createrName", "10%"));
            columns.add(new WeaTableColumn("创建时间", "create_time", "15%"));
            //分页参数
            String num = Util.null2String(params.get("page"));
            String size = Util.null2String(params.get("size"));
            Long pageNum = Util.getLongValue(num, 1L);//第几页
            Long pageSize = Util.getLongValue(size, 1L);//页面尺寸

            // 构造分页查询
            Page page = new Page();
            page.setCurrent(pageNum);
            page.setSize(pageSize);
            //构造出数据
            todoResourceService.getE10LabelListDataKey(page, params, simpleEmployee);
            List<Map<String, Object>> dataLst = page.getRecords();
            weaTable.setDisplayData(dataLst);
            // Current page and page size are echoed from the request values rather than read back
            // from the Page.
            weaTable.setCurrent(pageNum);
            weaTable.setPageSize(pageSize);
            weaTable.setModule("cm");//标识模块前缀（自行扩展）
            weaTable.setTotal(page.getTotal());
            return WeaResult.success(weaTable);
        } catch (Exception e) {
            // The stack trace is only logged at info level; the caller sees just the exception
            // message.
            logger.info("e：{}", e);
            return WeaResult.fail(e.getMessage());
        }
    }

    /**
     * 获取E9的数据列表
     */
    @PostMapping("/getE9LabelListDataKey")
    public WeaResult getE9LabelListDataKey(@RequestParam Map<String, Object> params) {
        try {
            logger.info("params:{}", params);
            SimpleEmployee simpleEmployee = (SimpleEmployee) UserContext.getCurrentUser();
            WeaTable weaTable = new WeaTable();
            weaTable.setPageUid("uf_todo_res_i18n_labelindex");//已有页面ID，标识调用哪个页面
            List<WeaTableColumn> columns = weaTable.getColumns();
            // Only two columns here, and the description key is the upper-case INDEXDESC, unlike
            // the E10 list, so it must match how the E9 records are keyed.
            columns.add(new WeaTableColumn("标识", "indexId", "30%"));
            columns.add(new WeaTableColumn("描述", "INDEXDESC", "50%"));
            //分页参数
            String num = Util.null2String(params.get("page"));
            String size = Util.null2String(params.get("size"));
            Long pageNum = Util.getLongValue(num, 1L);//第几页
            Long pageSize = Util.getLongValue(size, 1L);//页面尺寸

            // 构造分页查询
            Page page = new Page();
            page.setCurrent(pageNum);
            page.setSize(pageSize);
            //构造出数据
            todoResourceService.getE9LabelListDataKey(page, params, simpleEmployee);
            List<Map<String, Object>> dataLst = page.getRecords();
            weaTable.setDisplayData(dataLst);
            weaTable.setCurrent(pageNum);
            weaTable.setPageSize(pageSize);
            weaTable.setModule("cm");//标识模块前缀（自行扩展）
            weaTable.setTotal(page.getTotal());
            return WeaResult.success(weaTable);
        } catch (Exception e) {
            logger.info("e：{}", e);
            return WeaResult.fail(e.getMessage());
        }
    }

    /**
     * 获取E10数据的表单
     */
    @PostMapping("/getE10LabelFormItems")
    public WeaResult getE10LabelFormItems(@RequestParam Map<String, Object> params) {
        logger.info("params:{}", JSON.toJSONString(params));
        try {
            // A missing or unparsable id becomes 0, and both helpers still run their queries with
            // that value.
            int id = Util.getIntValue(params.get("id") + "", 0);
            WeaForm weaForm = new WeaForm();
            //设置表单项
            Map<String, WeaFormItem> formItemMap = weaForm.getItems();
            //设置布局
            List<List<WeaFormLayout>> layoutList = weaForm.getLayout();
            //设置组
            List<WeaFormGroup> groups = weaForm.getGroups();
            // The group keys g1 and g2 are the ones the two helpers give their layouts, so
            // renaming a group here means renaming it there too.
            groups.add(new WeaFormGroup("g1", "标签信息"));
            groups.add(new WeaFormGroup("g2", "标签名称"));
            // Order matters: the index row (ID and description) is appended to the layout before
            // the rows of per-language names.
            buildLabelindexGroup(id, formItemMap, layoutList);
            buildLabelGroup(id, formItemMap, layoutList);
            return WeaResult.success(weaForm);
        } catch (Exception e) {
            logger.info("e：{}", e);
            return WeaResult.fail(e.getMessage());
        }
    }

    /**
     * 获取E9数据的表单
     */
    @PostMapping("/getE9LabelFormItems")
    public WeaResult getE9LabelFormItems(@RequestParam Map<String, Object> params) {
        // The indexId parameter is read as a string and the whole form, including layout, comes
        // from the service.
        String indexId = params.get("indexId").toString();
        WeaForm weaForm = todoResourceService.getE9FormLayout(indexId);
        return WeaResult.success(weaForm);
    }
    /**
     * 保存E9数据
     */
    @PostMapping("/saveE9Label")
    public WeaResult saveE9Label(@RequestParam Map<String, Object> params) {
        try {
            // Returns whatever map the service produces; any exception becomes the fixed message
            // 保存失败 with no detail logged.
            Map<String, Object> map = todoResourceService.saveE9Label(params);

            return WeaResult.success(map);
        } catch (Exception e) {
            Map<String,String> result=new HashMap<>();

            return WeaResult.fail("保存失败");
        }
    }

    /**
     * 构建标签组
     */
    private void buildLabelGroup(int id, Map<String, WeaFormItem> formItemMap, List<List<WeaFormLayout>> layoutList) throws IllegalAccessException, InstantiationException {
        // Loads every stored name of the index, one row per language, and then matches rows to
        // languages in memory.
        String sql = "select labelname,languageid from uf_todo_res_i18n_label where indexid=" + id;
        logger.info("sql:{}", sql);
        List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(sql);
        logger.info("mapList:{}", JSON.toJSONString(mapList));
        List<WeaFormLayout> fbLayouts = null;
        int counter2 = 0;
        for (E10LanguageEnum e10LanguageEnum : E10LanguageEnum.values()) {
            int languageId = e10LanguageEnum.getLanguageid();
            String description = e10LanguageEnum.getDescription();
            // languageid may come back with a decimal part, so only the text before the first dot
            // is parsed; a value of "7.0" compares as 7.
            Map<String, Object> map = mapList.stream().filter(item ->
                    (Integer.parseInt(item.get("languageid").toString().split("\\.")[0])) == languageId).findAny().orElse(null);
            // The layout id and the form item key are both the language id as a string; a language
            // with id 8 becomes the field "8" in the form data.
            WeaFormLayout weaFormLayout = new WeaFormLayout(languageId + "", description, "g2", new String[]{languageId + ""});
            WeaFormItem moduleNameFormItem = new WeaFormItem(WeaFormItemType.INPUT);
            // A language with no stored row gets an empty input; stored names are passed through
            // EncodingUtil.toUTF8 first.
            moduleNameFormItem.setValue(map == null ? "" : EncodingUtil.toUTF8(map.get("labelname") + ""));
            formItemMap.put(languageId + "", moduleNameFormItem);
            // Two language fields per layout row: counter 0 opens a new row, 1 joins it, 2 opens
            // the next, so enum order decides the pairs. Because the counter starts at 0, a row
            // list exists before the first add.
            boolean isCreate = (counter2 % 2 == 0);
            if (isCreate) {
                fbLayouts = new ArrayList<>();
                layoutList.add(fbLayouts);
            }
            // Label span 4 is used for every field in both groups, so labels line up.
            weaFormLayout.setLabelSpan(4);
            fbLayouts.add(weaFormLayout);
            counter2++;
        }
    }

    /**
     * 构建标签索引组
     */
    private void buildLabelindexGroup(int id, Map<String, WeaFormItem> formItemMap, List<List<WeaFormLayout>> layoutList) {
        // Defaults stay empty, so when the query finds no row the ID and name fields are shown
        // blank.
        String indexId = "";
        String indexdesc = "";
        String sql = "select indexId,indexdesc from uf_todo_res_i18n_labelindex where indexId = " + id;
        // At most one row is expected, since the query filters on the single indexId.
        Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(sql);
        //左列propName
        String[] showPropNames = new String[]{"indexId", "indexdesc"};
        logger.info("dataMap:{}", JSON.toJSONString(dataMap));
        if (ObjectUtils.isNotEmpty(dataMap)) {
            // Values are stringified with + "", so a null column turns into the text "null" rather
            // than staying empty.
            indexId = dataMap.get("indexId") + "";
            indexdesc = dataMap.get("indexdesc") + "";
        }
        List<String> showPropNameList = Arrays.asList(showPropNames);
        List<WeaFormLayout> weaFormLayouts = new ArrayList<>();
        // Both fields go into one layout row, so ID and name sit side by side in group g1.
        for (String propName : showPropNameList) {
            WeaFormLayout weaFormLayout = null;
            WeaFormItem weaFormItem = null;
            switch (propName) {
                case "indexId":
                    weaFormLayout = new WeaFormLayout(propName, "标签ID", "g1", new String[]{propName});
                    weaFormItem = new WeaFormItem(WeaFormItemType.INPUT);
                    weaFormItem.setValue(indexId);
                    // The ID is shown read-only; only the description is editable in this group.
                    weaFormItem.setReadOnly(true);
                    formItemMap.put(propName, weaFormItem);
                    break;
                case "indexdesc":
                    weaFormLayout = new WeaFormLayout(propName, "标签名称", "g1", new String[]{propName});
                    weaFormItem = new WeaFormItem(WeaFormItemType.INPUT);
                    weaFormItem.setValue(indexdesc);
                    formItemMap.put(propName, weaFormItem);
                    break;
            }
            // The layout is used after the switch, so every name in showPropNames needs a matching
            // case that sets it.
            weaFormLayout.setLabelSpan(4);
            weaFormLayouts.add(weaFormLayout);
        }
        // The whole g1 row is appended once, after both fields are built.
        layoutList.add(weaFormLayouts);
    }

    /**
     * 保存E10数据
     */
    @PostMapping("/saveE10Label")
    public WeaResult saveE10Label(@RequestParam Map<String, Object> params) {
        // The current user is read before the try, since it is needed both as creator and for the
        // remote inserts.
        SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
        try {
            // Values use + "", so an absent key becomes the text "null"; mode picks add or edit,
            // and any other value saves nothing yet still reports success.
            String mode = params.get("mode") + "";
            // A missing or unparsable indexId becomes 0, which in add mode means a serial number
            // is allocated.
            int indexId = Util.getIntValue(params.get("indexId") + "", 0);
            String indexdesc = params.get("indexdesc") + "";
            String module = params.get("module") + "";
            String frontsecmodule = params.get("frontsecmodule") + "";
            I18nLabelIndex i18nLabelIndex = new I18nLabelIndex();
            i18nLabelIndex.setIndexid(indexId + "");
            i18nLabelIndex.setModule(module);
            i18nLabelIndex.setCreator(user.getEmployeeId());
            i18nLabelIndex.setIndexdesc(indexdesc);
            List<I18nLabel> i18nLabels = new ArrayList<>();
            // Each parameter named labelname_<languageId> becomes one label; the part after the
            // first underscore is the language id, so labelname_8 gives language "8".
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
            if ("add".equals(mode)) {
                // Clearing a zero id makes insertI18nLabelIndex take a new serial number instead
                // of storing "0".
                if (indexId == 0) {
                    i18nLabelIndex.setIndexid("");
                }
                // Must run before the label loop: the insert writes the final index id back into
                // i18nLabelIndex, and the loop copies it into every label.
                insertI18nLabelIndex(user, i18nLabelIndex);
                for (I18nLabel i18nLabel : i18nLabels) {
                    i18nLabel.setIndexid(Util.getIntValue(i18nLabelIndex.getIndexid(), 0));
                }
                insertI18nLabel(user, i18nLabels);
            } else if ("edit".equals(mode)) {
                // Edit mode only updates rows: the description of the index, then one name per
                // submitted language, each text passed through Util.formatLabelName.
                String updateSql1 = "update uf_todo_res_i18n_labelindex set indexdesc = '"
                        + Util.formatLabelName(i18nLabelIndex.getIndexdesc())
                        + "' where indexId = " + i18nLabelIndex.getIndexid();
                cmDataQueryUtil.ebExecute(updateSql1);
                // A language with no existing row in uf_todo_res_i18n_label is not inserted here,
                // so its update matches nothing.
                for (I18nLabel i18nLabel : i18nLabels) {
                    String updateSql2 = "update uf_todo_res_i18n_label set labelname = '"
                            + Util.formatLabelName(i18nLabel.getLabelname())
                            + "' where indexid = '" + i18nLabel.getIndexid() + "' and languageid = " + Util.getIntValue(i18nLabel.getLanguageid() + "", 0);
                    cmDataQueryUtil.ebExecute(updateSql2);
                }
                //编辑后异步同步该标签

                new Thread(() -> {
                    autoSynchE10Label.synchE10Label(i18nLabelIndex.getIndexid() + "", user);
                }).start();


            }
            return WeaResult.success("保存成功！");
        } catch (Exception e) {
            // Errors from either mode return their message without being logged.
            return WeaResult.fail(e.getMessage());
        }
    }

    /**
     * 新增数据到 uf_todo_res_i18n_label
     */
    private void insertI18nLabel(SimpleEmployee user, List<I18nLabel> i18nLabels) {
        // Each label is one remote insert; a blank id gets a generated one first, and that id is
        // also set on the label object.
        for (I18nLabel i18nLabel : i18nLabels) {
            //id为空时生成主键id
            if (StringUtils.isBlank(i18nLabel.getId())) {
                i18nLabel.setId(IdGenerator.generate() + "");
            }
            Map<String, String> insertI18nLabelMap = new HashMap<>();
            insertI18nLabelMap.put("id", i18nLabel.getId() + "");
            // create_time is stored as the current time in milliseconds, as a string.
            insertI18nLabelMap.put("create_time", DateUtil.getCurrentTimeMillis() + "");
            insertI18nLabelMap.put("indexid", i18nLabel.getIndexid() + "");
            insertI18nLabelMap.put("module", i18nLabel.getModule());
            // secmodule, isfront and the two _env columns are not set by saveE10Label, so they
            // carry whatever the I18nLabel object holds.
            insertI18nLabelMap.put("secmodule", i18nLabel.getSecmodule());
            insertI18nLabelMap.put("isfront", i18nLabel.getIsfront() + "");
            insertI18nLabelMap.put("labelname", i18nLabel.getLabelname());
            insertI18nLabelMap.put("languageid", i18nLabel.getLanguageid() + "");
            insertI18nLabelMap.put("isexisted_env", i18nLabel.getIsexisted_env() + "");
            insertI18nLabelMap.put("isfront_env", i18nLabel.getIsfront_env() + "");

            // Logs the index id of every label at error level, as a trace of what each insert
            // links to.
            logger.error("com.zalmevel.seconddev.cm.controller.TodoResourceController.insertI18nLabel#i18nLabel.getIndexid():" + i18nLabel.getIndexid());

            // Rows go to uf_todo_res_i18n_label acting for the current user and tenant.
            cmRemoteSimpleDataService.insertRecord(user.getId(), user.getTenantKey4Im(), insertI18nLabelMap, "uf_todo_res_i18n_label");
        }
    }

    /**
     * 新增数据到 uf_todo_res_i18n_labelindex
     */
    private void insertI18nLabelIndex(SimpleEmployee user, I18nLabelIndex i18nLabelIndex) throws Exception {
        //标识为空时取流水号，id为空时生成主键id
        String indexid = i18nLabelIndex.getIndexid();
        // A blank index id is filled from the SN_LABEL_E10 serial and written back into the
        // object, which is how saveE10Label learns the id for its labels.
        if (StringUtils.isBlank(indexid)) {
            i18nLabelIndex.setIndexid(todoSnBiz.get("SN_LABEL_E10", user));
        }
        // The row id is separate from the index id and is generated only when blank.
        if (StringUtils.isBlank(i18nLabelIndex.getId())) {
            i18nLabelIndex.setId(IdGenerator.generate() + "");
        }
        Map<String, String> insertI18nLabelIndexMap = new HashMap<>();
        insertI18nLabelIndexMap.put("id", i18nLabelIndex.getId() + "");
        insertI18nLabelIndexMap.put("create_time", DateUtil.getCurrentTimeMillis() + "");
        insertI18nLabelIndexMap.put("indexid", i18nLabelIndex.getIndexid() + "");
        insertI18nLabelIndexMap.put("module", i18nLabelIndex.getModule());
        insertI18nLabelIndexMap.put("indexdesc", i18nLabelIndex.getIndexdesc());
        insertI18nLabelIndexMap.put("creator", i18nLabelIndex.getCreator() + "");
        // A failure here stops saveE10Label before any label is inserted.
        cmRemoteSimpleDataService.insertRecord(user.getId(), user.getTenantKey4Im(), insertI18nLabelIndexMap, "uf_todo_res_i18n_labelindex");
    }

    /**
     * 导出sql
     */
    @PostMapping("/exportE10LabelSql")
    public WeaResult exportE10LabelSql(@RequestParam Map<String, Object> params) {
        // startTime2 measures the whole call, including the optional id lookup below.
        long startTime2 = System.currentTimeMillis();
        try {
            String ids = (String) params.get("ids");
            String moduleCode = (String) params.get("modulecode");
            String from = (String) params.get("from");
            // A modulecode with exactly one underscore splits into module and front second module:
            // "abc_def" gives "abc" and "def". Without an underscore, or with more than one, it
            // stays whole and frontsecmodule stays empty.
            String tempModuleCode = moduleCode;
            String frontsecmodule = "";
            if (moduleCode != null) {
                String[] moduleArr = moduleCode.split("_");
                if (moduleArr.length == 2) {
                    tempModuleCode = moduleArr[0];
                    frontsecmodule = moduleArr[1];
                }
            }
            //未传ids时，按模块查询全部标识
            if (StringUtils.equals(from, "resource") && StringUtils.isBlank(ids) && StringUtils.isNotBlank(moduleCode)) {
                tempModuleCode = "";
                frontsecmodule = "";
                List<String> idList = new ArrayList<>();
                // Single quotes in the module code are doubled before it is put inside the SQL
                // string literal.
                String sql = "select * from uf_todo_res_i18n_labelindex where module = '" + moduleCode.replace("'", "''") + "'";
                long startTime1 = System.currentTimeMillis();
                List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(sql);
                long endTime1 = System.currentTimeMillis();
                logger.error("sql time:{}", endTime1 - startTime1);
                if (CollectionUtils.isNotEmpty(mapList)) {
                    for (Map<String, Object> map : mapList) {
                        // Each row's indexId is stringified; a null column would add the text
                        // "null".
                        String indexid = map.get("indexId") + "";
                        idList.add(indexid);
                    }
                }
                //按字符串排序
                idList.sort((a, b) -> a.compareTo(b));
                // The ids are joined with commas; a module with no rows yields an empty string.
                ids = StringUtils.join(idList, ",");
            }
            long startTime = System.currentTimeMillis();
            // The service returns the export data as a map; "\r\n" is the line separator it is
            // given.
            Map<String, Object> apidatas = todoResourceService.getTodoResourceE10LabelExportSqlCmd(ids, tempModuleCode, frontsecmodule, "\r\n");
            long endTime = System.currentTimeMillis();
            // The first timing covers only the service call, the second the whole request.
            logger.error("exportE10LabelSql time:{}", endTime - startTime);
            logger.error("exportE10LabelSql time1:{}", endTime - startTime2);
            return WeaResult.success(apidatas);
        } catch (Exception e) {
            logger.error("exportE10LabelSql:{}", e);
            return WeaResult.fail(e.getMessage());
        }
    }

    @PostMapping("/exportE9LabelSql")
    public WeaResult exportE9LabelSql(@RequestParam Map<String, Object> params) {
        // ids and modulecode go to the service unchanged, without the underscore split used by the
        // E10 export.
        String ids = (String) params.get("ids");
        String moduleCode = (String) params.get("modulecode");
        try {
            Map<String,String> result=todoResourceService.getE9Sql(ids,moduleCode);

            return WeaResult.success(result);
        }catch (Exception e){
            logger.error("exportE9LabelSql error:{}",e);
            return WeaResult.fail("导出脚本失败");
        }


    }

    @PostMapping("/saveE9Sql")
    public WeaResult saveE9Sql(@RequestParam Map<String,Object> params){
        try{
            // Any exception becomes the fixed message 保存失败; the details are only logged.
            todoResourceService.saveSqlManage(params);
        }catch (Exception e){
            logger.error("saveE9Sql error:{}",e);
            return WeaResult.fail("保存失败");
        }
        return WeaResult.success("保存成功");
    }


    /**
     * 获取E10的查询条件
     */
    @PostMapping("/getE10LabelSearchConditionItems")
    public WeaResult getE10LabelSearchConditionItems() {
        // Builds a search form of three layout rows: ID and module, description and front second
        // module, then creator.
        SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
        WeaForm weaForm = new WeaForm();
        try {
            Map<String, WeaFormItem> formItemMap = weaForm.getItems();
            List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();
            List<WeaFormLayout> fbLayout1 = new ArrayList<>();
            //标识
            WeaFormLayout weaFormLayout1 = new WeaFormLayout("indexid", "标识", new String[]{"indexid"});
            WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
            formItemMap.put("indexid", moduleNameFormItem1);
            //模块
            WeaFormLayout weaFormLayout2 = new WeaFormLayout("module", "模块", new String[]{"module"});
            WeaFormItem moduleNameFormItem2 = new WeaFormItem(WeaFormItemType.SELECT);
            List<WeaFormOption> options = new ArrayList<>();
            // Module options are read from uf_i18n_moduleinfo_zs on every call; a row with module
            // "ab" and name1 "X" shows as "ab(X)" and submits "ab".
            String querySql = "select module,name1 from uf_i18n_moduleinfo_zs";
            List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(querySql);
            for (Map<String, Object> map : mapList) {
                String module = map.get("module") + "";
                String name = map.get("name1") + "";
                String moduleName = module + "(" + name + ")";

                options.add(new WeaFormOption(module, moduleName));
            }
            moduleNameFormItem2.setOptions(options);
            formItemMap.put("module", moduleNameFormItem2);

            fbLayout1.add(weaFormLayout1);
            fbLayout1.add(weaFormLayout2);
            layoutsList.add(fbLayout1);
            List<WeaFormLayout> fbLayout2 = new ArrayList<>();
            //描述
            WeaFormLayout weaFormLayout3 = new WeaFormLayout("indexdesc", "描述", new String[]{"indexdesc"});
            WeaFormItem moduleNameFormItem3 = new WeaFormItem(WeaFormItemType.INPUT);
            formItemMap.put("indexdesc", moduleNameFormItem3);
            //前端二级模块
            WeaFormLayout weaFormLayout4 = new WeaFormLayout("frontSecModule", "前端二级模块", new String[]{"frontSecModule"});
            WeaFormItem moduleNameFormItem4 = new WeaFormItem(WeaFormItemType.INPUT);
            formItemMap.put("frontSecModule", moduleNameFormItem4);
            fbLayout2.add(weaFormLayout3);
            fbLayout2.add(weaFormLayout4);
            layoutsList.add(fbLayout2);

            List<WeaFormLayout> fbLayout3 = new ArrayList<>();
            // 创建人
            WeaFormLayout weaFormLayout5 = new WeaFormLayout("creator", "创建人", new String[]{"creator"});
            // The creator picker is scoped to the current user's tenant key and employee id; its
            // first argument is passed as null.
            WeaFormItem hrmResourceFormItem = broserFormItemUtil.getHrmResourceFormItem(null, currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
            formItemMap.put("creator", hrmResourceFormItem);
            fbLayout3.add(weaFormLayout5);
            layoutsList.add(fbLayout3);

            return WeaResult.success(weaForm);
        } catch (Exception e) {
            return WeaResult.fail(e.getMessage());
        }
    }

    /**
     * 删除E10的数据
     */
    @PostMapping("/deleteE10Label")
    public WeaResult deleteE10Label(@RequestParam Map<String, Object> params) {
        try {
            SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
            // ids are passed as one string exactly as received; an absent key becomes the text
            // "null".
            String ids = params.get("ids") + "";
            // Deletion and its rules live in the service, which also gets the current user.
            todoResourceService.todoResourceE10LabelDeleteCmd(ids, currentUser);
            return WeaResult.success("删除成功！");
        } catch (Exception e) {
            return WeaResult.fail(e.getMessage());
        }
    }


    // ====================SQL文件导出===================
    /**
     * 导出sql
     */
    @PostMapping("/exportLabelSql2")
    public WeaResult exportLabelSql2(@RequestParam Map<String, Object> params) {
        try {
            String ids = (String) params.get("ids");
            String moduleCode = (String) params.get("modulecode");
            String version = (String) params.get("version");
            // TransBiz is created with new here rather than injected, and only its isE10 check on
            // version is used.
            TransBiz transBiz = new TransBiz();
            boolean isE10 = transBiz.isE10(version);
            if (isE10) {
                // E10 versions reuse exportE10LabelSql with the same parameter map, so its
                // modulecode split and from=resource lookup apply.
                return exportE10LabelSql(params);
            } else {
                // Other versions go to the service with the raw ids, modulecode and version.
                Map<String, Object> map = todoResourceService.exportLabelSql2(ids, moduleCode, version);
                return WeaResult.success(map);
            }
        } catch (Exception e) {
            return WeaResult.fail(e.getMessage());
        }
    }

    /**
     * 翻译
     */
    @PostMapping("/trans")
    public String trans(@RequestParam Map<String, Object> params) {
        // Unlike the other endpoints this returns a JSON string; api_status stays true unless the
        // translation fails.
        Map<String, Object> apidatas = new HashMap<>();
        apidatas.put("api_status", true);
        String text = params.get("text").toString();
        String language = params.get("language").toString();
        List<String> strList = new ArrayList<>();
        strList.add(text);
        // The language id selects an enum constant whose upper-cased name is sent as the target
        // language.
        E10LanguageEnum languageEnumByLanguageId = E10LanguageEnum.getLanguageEnumByLanguageId(language);
        try {
            // A single text is sent, and the remaining request options are passed as null.
            String rettext = HttpClientUtil.sendPostByForm(strList, languageEnumByLanguageId.name().toUpperCase(), null, null, null, null, null, null);
            JSONObject jsonObject = JSONObject.parseObject(rettext);
            String status = jsonObject.getString("status");
            // A fail status is turned into an exception carrying errorMsg, so it takes the same
            // catch path as any other error.
            if ("fail".equals(status)) {
                String errorMsg = jsonObject.getString("errorMsg");
                throw new Exception(errorMsg);
            }
            JSONArray data = jsonObject.getJSONArray("data");
            // Each returned element overwrites the text key, so if several come back only the last
            // one is kept.
            for (int i = 0; i < data.size(); i++) {
                String string = data.getString(i);
                apidatas.put("text", string);
            }
        } catch (Exception e) {
            // On failure api_status turns false and api_errormsg carries the message; the response
            // is still a normal string.
            apidatas.put("api_status", false);
            apidatas.put("api_errormsg", e.getMessage());
        }
        return JSONObject.toJSONString(apidatas);
    }

}
