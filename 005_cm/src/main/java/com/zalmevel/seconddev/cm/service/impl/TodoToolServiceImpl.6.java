package com.zalmevel.seconddev.cm.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beust.jcommander.internal.Maps;
import com.zalmevel.common.component.form.WeaForm;
import com.zalmevel.common.component.form.item.WeaFormItem;
import com.zalmevel.common.component.form.item.WeaFormItemType;
import com.zalmevel.common.component.form.item.WeaFormOption;
import com.zalmevel.common.component.form.layout.WeaFormLayout;
import com.zalmevel.seconddev.cm.constants.tool.TodoFrontEnvOperateEnum;
import com.zalmevel.seconddev.cm.constants.tool.TodoFrontPubStatusEnum;
import com.zalmevel.seconddev.cm.entity.tool.DbTable;
import com.zalmevel.seconddev.cm.entity.tool.TodoFrontPubLog;
import com.zalmevel.seconddev.cm.formUtil.BroserFormItemUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.E10ProjectPubUtil;
import com.zalmevel.seconddev.cm.util.E10TableDictUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TodoToolServiceImpl implements TodoToolService {
    private final Logger logger = LoggerFactory.getLogger(TodoToolServiceImpl.class);

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    private BroserFormItemUtil broserFormItemUtil;

    @Autowired
    private E10ProjectPubUtil e10ProjectPubUtil;
    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;

    @Autowired
    private E10TableDictUtil e10TableDictUtil;

    @Override
    public void frontContracting(SimpleEmployee currentUser, Map<String, WeaFormItem> formItemMap, List<List<WeaFormLayout>> layoutsList) {
        List<WeaFormLayout> fbLayout1 = new ArrayList<>();
        WeaFormLayout weaFormLayout1 = new WeaFormLayout("project_id", "项目名称：", new String[]{"project_id"});
        // The project picker is the micro-server browser item, limited to a single, required
        // choice.
        WeaFormItem moduleNameFormItem1 = broserFormItemUtil.getMicroServerBroswerItem(null, currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
        moduleNameFormItem1.setMultiple(false);
        moduleNameFormItem1.setRequired(true);
        formItemMap.put("project_id", moduleNameFormItem1);
        fbLayout1.add(weaFormLayout1);
        layoutsList.add(fbLayout1);


        List<WeaFormLayout> fbLayout2 = new ArrayList<>();
        WeaFormLayout weaFormLayout2 = new WeaFormLayout("branch_id", "分支名称：", new String[]{"branch_id"});
        // The branch is fixed and read-only, so every publish from this form targets the same
        // branch.
        WeaFormItem moduleNameFormItem2 = new WeaFormItem(WeaFormItemType.INPUT);
        moduleNameFormItem2.setValue("weaRelease");
        moduleNameFormItem2.setReadOnly(true);
        formItemMap.put("branch_id", moduleNameFormItem2);
        fbLayout2.add(weaFormLayout2);
        layoutsList.add(fbLayout2);

        List<WeaFormLayout> fbLayout3 = new ArrayList<>();
        WeaFormLayout weaFormLayout3 = new WeaFormLayout("operate_type", "操作类型：", new String[]{"operate_type"});
        WeaFormItem moduleNameFormItem3 = new WeaFormItem(WeaFormItemType.SELECT);
        // Option keys are the operate_type values stored in the publish log; changing them changes
        // what earlier log rows mean.
        List<WeaFormOption> options3 = new ArrayList<>();
        options3.add(new WeaFormOption("1", "前端项目发版"));
        options3.add(new WeaFormOption("2", "前端标准kb发版"));
        options3.add(new WeaFormOption("3", "前端标准kb整包"));
        options3.add(new WeaFormOption("4", "前端客户单独整包"));
        options3.add(new WeaFormOption("5", "Jar包发布"));
        moduleNameFormItem3.setOptions(options3);
        moduleNameFormItem3.setRequired(true);
        formItemMap.put("operate_type", moduleNameFormItem3);
        fbLayout3.add(weaFormLayout3);
        layoutsList.add(fbLayout3);

        List<WeaFormLayout> fbLayout4 = new ArrayList<>();
        // rel_customer and kb_version get layout rows only; no form item is registered for them
        // here, so their items must come from formItemMap as supplied by the caller.
        WeaFormLayout weaFormLayout4 = new WeaFormLayout("rel_customer", "相关客户：", new String[]{"rel_customer"});
        fbLayout4.add(weaFormLayout4);
        layoutsList.add(fbLayout4);

        List<WeaFormLayout> fbLayout5 = new ArrayList<>();
        WeaFormLayout weaFormLayout5 = new WeaFormLayout("kb_version", "KB版本：", new String[]{"kb_version"});
        fbLayout5.add(weaFormLayout5);
        layoutsList.add(fbLayout5);

        List<WeaFormLayout> fbLayout6 = new ArrayList<>();
        WeaFormLayout weaFormLayout6 = new WeaFormLayout("need_ts", "是否需要Ts文件：", new String[]{"need_ts"});
        WeaFormItem moduleNameFormItem6 = new WeaFormItem(WeaFormItemType.CHECKBOX);
        formItemMap.put("need_ts", moduleNameFormItem6);
        fbLayout6.add(weaFormLayout6);
        layoutsList.add(fbLayout6);

        List<WeaFormLayout> fbLayout7 = new ArrayList<>();
        WeaFormLayout weaFormLayout7 = new WeaFormLayout("modify_note", "修改说明：", new String[]{"modify_note"});
        WeaFormItem moduleNameFormItem7 = new WeaFormItem(WeaFormItemType.TEXTAREA);
        moduleNameFormItem7.setRequired(true);
        formItemMap.put("modify_note", moduleNameFormItem7);
        fbLayout7.add(weaFormLayout7);
        layoutsList.add(fbLayout7);

        List<WeaFormLayout> fbLayout8 = new ArrayList<>();
        WeaFormLayout weaFormLayout8 = new WeaFormLayout("effect_note", "可能的影响：", new String[]{"effect_note"});
        WeaFormItem moduleNameFormItem8 = new WeaFormItem(WeaFormItemType.TEXTAREA);
        moduleNameFormItem8.setRequired(true);
        formItemMap.put("effect_note", moduleNameFormItem8);
        fbLayout8.add(weaFormLayout8);
        layoutsList.add(fbLayout8);
    }

    @Override
    public Map<String, Object> pubE10Project(TodoFrontEnvOperateEnum todoFrontEnvOperateEnum, TodoFrontPubLog todoFrontPubLog, SimpleEmployee user) {
        // api_status starts as true and is switched to false only when the publish call returns a
        // non-zero code.
        Map<String, Object> apidatas = new HashMap<>();
        apidatas.put("api_status", true);
        Long employeeId = user.getEmployeeId();
        String tenantKey = user.getTenantKey4Im();

        //先插入前端发布日志
        Map<String, String> fieldNameValueMap = new HashMap<>();
        fieldNameValueMap.put("uuid", todoFrontPubLog.getUuid());
        fieldNameValueMap.put("project_id", todoFrontPubLog.getProject_id());
        fieldNameValueMap.put("project_name", todoFrontPubLog.getProject_name());
        fieldNameValueMap.put("branch_name", todoFrontPubLog.getBranch_name());
        fieldNameValueMap.put("branch_id", todoFrontPubLog.getBranch_id());
        fieldNameValueMap.put("rel_customer", todoFrontPubLog.getRel_customer());
        fieldNameValueMap.put("kb_version", todoFrontPubLog.getKb_version());
        fieldNameValueMap.put("dependency", todoFrontPubLog.getDependency());
        fieldNameValueMap.put("dependency_name", todoFrontPubLog.getDependency_name());
        fieldNameValueMap.put("jar_version", todoFrontPubLog.getJar_version());
        fieldNameValueMap.put("modify_type", todoFrontPubLog.getModify_note());
        // These fields go through null2String so the insert map holds a string value rather than
        // null for them.
        fieldNameValueMap.put("destructive_version", Util.null2String(todoFrontPubLog.getDestructive_version()));
        fieldNameValueMap.put("demand_version", Util.null2String(todoFrontPubLog.getDemand_version()));
        fieldNameValueMap.put("bug_version", Util.null2String(todoFrontPubLog.getBug_version()));
        fieldNameValueMap.put("need_ts", Util.null2String(todoFrontPubLog.getNeed_ts()));
        fieldNameValueMap.put("operate_type", todoFrontPubLog.getOperate_type());
        fieldNameValueMap.put("build_log_url", todoFrontPubLog.getBuild_log_url());
        fieldNameValueMap.put("job_name", todoFrontPubLog.getJob_name());
        fieldNameValueMap.put("build_num", Util.null2String(todoFrontPubLog.getBuild_num()));
        fieldNameValueMap.put("log_id", todoFrontPubLog.getLog_id());
        fieldNameValueMap.put("create_userid", todoFrontPubLog.getCreate_userid());
        fieldNameValueMap.put("status", todoFrontPubLog.getStatus());
        fieldNameValueMap.put("msg", todoFrontPubLog.getMsg());
        fieldNameValueMap.put("modify_note", todoFrontPubLog.getModify_note());
        fieldNameValueMap.put("effect_note", todoFrontPubLog.getEffect_note());
        fieldNameValueMap.put("commit_hash", todoFrontPubLog.getCommit_hash());
        fieldNameValueMap.put("precommit_hash", todoFrontPubLog.getPrecommit_hash());
        fieldNameValueMap.put("weaparent_hash", todoFrontPubLog.getWeaparent_hash());
        String tableName = "uf_todo_front_pub_log";
        cmRemoteSimpleDataService.insertRecord(employeeId, tenantKey, fieldNameValueMap, tableName);

        //获取插入id
        String uuid = todoFrontPubLog.getUuid();
        // The row id is not taken from the insert call; it is looked up again through the uuid, so
        // the uuid must be set and unique before the insert.
        Object params[] = {uuid};
        String selectSql = "select id from uf_todo_front_pub_log where uuid= ? ";
        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(selectSql, params);
        // If no row matches the uuid, the id stays unset and the later update's "where id = ?"
        // uses whatever id the log already carried.
        if (map != null) {
            Long id = Util.getLongValue(Util.null2String(map.get("id")));
            todoFrontPubLog.setId(id);
        }


        String createUserid = todoFrontPubLog.getCreate_userid();
        String frontPubParamStr = JSON.toJSONString(todoFrontPubLog);
        // Round-tripping through JSON turns the log bean into a plain mutable map, so extra keys
        // can be added for the publish call without changing the bean.
        Map<String, Object> frontPubparams = (Map) JSON.parse(frontPubParamStr);
        // The publish side receives the creator's id under "userid", in addition to the bean's own
        // create_userid field.
        frontPubparams.put("userid", createUserid);
        frontPubparams.put("isFromE10Server", "1");
        logger.error("frontPubparams:{}", JSON.toJSONString(frontPubparams));
        //调用发布任务
        String publistResult = "";
        // Only JAR_PUBLISH goes through the jar publisher; every other operate enum value goes
        // through the front-end publisher, which also receives the user.
        if (todoFrontEnvOperateEnum == TodoFrontEnvOperateEnum.JAR_PUBLISH) {
            publistResult = e10ProjectPubUtil.pubJar(frontPubparams);
        } else {
            publistResult = e10ProjectPubUtil.pubFront(frontPubparams, user);
        }

        logger.error("publistResult:{}", publistResult);
        // The publisher result must be JSON text; a non-JSON or empty result leaves no usable
        // object and the code lookup below cannot proceed.
        JSONObject jsonObject = JSON.parseObject(publistResult);

        // A code of 0 means success; getIntValue also yields 0 when "code" is absent, so a
        // response without a code is treated as success.
        int code = jsonObject.getIntValue("code");
        if (code == 0) {
            code = jsonObject.getIntValue("code");
            // buildNum is copied only when present, so the log keeps its previous build number
            // otherwise.
            if (jsonObject.containsKey("buildNum")) {
                int buildNum = jsonObject.getIntValue("buildNum");
                todoFrontPubLog.setBuild_num(buildNum);
            }
            String buildLogUrl = jsonObject.getString("buildLogUrl");
            todoFrontPubLog.setBuild_log_url(buildLogUrl);
            apidatas.put("buildLogUrl", buildLogUrl);
        } else {
            String message = jsonObject.getString("msg");
            todoFrontPubLog.setMsg(message);
            todoFrontPubLog.setStatus(Util.null2String(TodoFrontPubStatusEnum.FAILURE.getCode()));
            apidatas.put("api_status", false);
            apidatas.put("api_errormsg", message);
        }
        // This write happens on both branches, so build number, log URL and message are persisted
        // whether the publish succeeded or failed.
        String updateSql = "update uf_todo_front_pub_log set build_num = ?,build_log_url = ? ,msg = ?, status = ? where id= ? ";
        Object updateParams[] = {todoFrontPubLog.getBuild_num(), todoFrontPubLog.getBuild_log_url(), todoFrontPubLog.getMsg(), 0, todoFrontPubLog.getId()};
        cmDataQueryUtil.ebExecute(updateSql, updateParams);
        return apidatas;
    }

    @Override
    public void getE10TableSearchConditionItems(SimpleEmployee currentUser, WeaForm weaForm) {
        Map<String, WeaFormItem> formItemMap = weaForm.getItems();
        List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();

        List<WeaFormLayout> fbLayout1 = new ArrayList<>();
        WeaFormLayout weaFormLayout1 = new WeaFormLayout("name", "表名", new String[]{"name"});
        WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
        formItemMap.put("name", moduleNameFormItem1);

        WeaFormLayout weaFormLayout2 = new WeaFormLayout("cname", "中文名", new String[]{"cname"});
        WeaFormItem moduleNameFormItem2 = new WeaFormItem(WeaFormItemType.INPUT);
        formItemMap.put("cname", moduleNameFormItem2);
        fbLayout1.add(weaFormLayout1);
        fbLayout1.add(weaFormLayout2);
        layoutsList.add(fbLayout1);

        List<WeaFormLayout> fbLayout2 = new ArrayList<>();
        WeaFormLayout weaFormLayout3 = new WeaFormLayout("sys_module", "系统模块", new String[]{"sys_module"});
        // Each browser item is built for the current user's tenant and employee, and restricted to
        // one selection.
        WeaFormItem moduleNameFormItem3 = broserFormItemUtil.getE10xgmk(null, currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
        moduleNameFormItem3.setMultiple(false);
        formItemMap.put("sys_module", moduleNameFormItem3);

        WeaFormLayout weaFormLayout4 = new WeaFormLayout("micro_server", "所属微服务", new String[]{"micro_server"});
        WeaFormItem moduleNameFormItem4 = broserFormItemUtil.getMicroServerBroswerItem(null, currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
        moduleNameFormItem4.setMultiple(false);
        formItemMap.put("micro_server", moduleNameFormItem4);
        fbLayout2.add(weaFormLayout3);
        fbLayout2.add(weaFormLayout4);
        layoutsList.add(fbLayout2);


        List<WeaFormLayout> fbLayout3 = new ArrayList<>();
        WeaFormLayout weaFormLayout5 = new WeaFormLayout("db_name", "所属数据库", new String[]{"db_name"});
        WeaFormItem moduleNameFormItem5 = broserFormItemUtil.getYysjkmc(null, currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
        moduleNameFormItem5.setMultiple(false);
        formItemMap.put("db_name", moduleNameFormItem5);


        WeaFormLayout weaFormLayout6 = new WeaFormLayout("release_version", "发布KB版本", new String[]{"release_version"});
        WeaFormItem moduleNameFormItem6 = broserFormItemUtil.getPatchVerion(null, currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
        moduleNameFormItem6.setMultiple(false);
        formItemMap.put("release_version", moduleNameFormItem6);
        fbLayout3.add(weaFormLayout5);
        fbLayout3.add(weaFormLayout6);
        layoutsList.add(fbLayout3);

        List<WeaFormLayout> fbLayout4 = new ArrayList<>();
        WeaFormLayout weaFormLayout7 = new WeaFormLayout("creator", "创建人", new String[]{"creator"});
        // Creator and charger use two separate item instances, so changing one does not affect the
        // other.
        WeaFormItem moduleNameFormItem7 = broserFormItemUtil.getHrmResourceFormItem(null, currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
        moduleNameFormItem7.setMultiple(false);
        formItemMap.put("creator", moduleNameFormItem7);

        WeaFormLayout weaFormLayout8 = new WeaFormLayout("charger", "负责人", new String[]{"charger"});
        WeaFormItem moduleNameFormItem8 = broserFormItemUtil.getHrmResourceFormItem(null, currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
        moduleNameFormItem8.setMultiple(false);
        formItemMap.put("charger", moduleNameFormItem8);
        fbLayout4.add(weaFormLayout7);
        fbLayout4.add(weaFormLayout8);
        layoutsList.add(fbLayout4);

        List<WeaFormLayout> fbLayout5 = new ArrayList<>();
        WeaFormLayout weaFormLayout9 = new WeaFormLayout("tableType", "表类型", new String[]{"tableType"});
        WeaFormItem moduleNameFormItem9 = new WeaFormItem(WeaFormItemType.SELECT);
        // Option keys 0, 1 and 2 are the tableType values used for filtering.
        List<WeaFormOption> options9 = new ArrayList<>();
        options9.add(new WeaFormOption("0", "普通表"));
        options9.add(new WeaFormOption("1", "SDK表"));
        options9.add(new WeaFormOption("2", "同步表"));
        moduleNameFormItem9.setOptions(options9);
        formItemMap.put("tableType", moduleNameFormItem9);

        WeaFormLayout weaFormLayout10 = new WeaFormLayout("isCommonConfig", "是否公共配置数据表", new String[]{"isCommonConfig"});
        WeaFormItem moduleNameFormItem10 = new WeaFormItem(WeaFormItemType.SELECT);
        List<WeaFormOption> options10 = new ArrayList<>();
        options10.add(new WeaFormOption("0", "否"));
        options10.add(new WeaFormOption("1", "是"));
        moduleNameFormItem10.setOptions(options10);
        formItemMap.put("isCommonConfig", moduleNameFormItem10);
        fbLayout5.add(weaFormLayout9);
        fbLayout5.add(weaFormLayout10);
        layoutsList.add(fbLayout5);

    }


    @Override
    public Map<String, Object> deleteE10Table(DbTable dbTable, SimpleEmployee user) {
        Map<String, Object> apidatas = Maps.newHashMap();
        try {

            // The stored version is bumped by one on every call; for example a version of "3" is
            // written back as "4", and both the table row and the log row carry the new value.
            int oldVersion = Util.getIntValue(dbTable.getVersion());
            dbTable.setVersion((oldVersion + 1) + "");
            // All editable columns are rewritten in one statement keyed by id, so every field of
            // dbTable must be filled; nulls become the text "null" through String.valueOf.
            String updateSql = "update uf_todo_tool_e10_table set name= ?,cname=?,db_name=?,version=?,primary_key=?,description=?,sys_module=?"
                    + ",micro_server=?,release_versi=?,fieldInfo=?,dbIndexInfo=?,operator=?,operate_date=?,charger=?"
                    + ",tableType=?,isCommonConfig=?,status=? where id= ? ";
            logger.info("updateSql:{}", updateSql);
            cmDataQueryUtil.ebExecute(updateSql, new Object[]{String.valueOf(dbTable.getName()), String.valueOf(dbTable.getCname()),
                    String.valueOf(dbTable.getDb_name()), String.valueOf(dbTable.getVersion()), String.valueOf(dbTable.getPrimary_key()),
                    String.valueOf(dbTable.getDescription()), String.valueOf(dbTable.getSys_module()), String.valueOf(dbTable.getMicro_server()),
                    String.valueOf(dbTable.getRelease_version()), String.valueOf(dbTable.getFieldInfo()), String.valueOf(dbTable.getDbIndexInfo()),
                    String.valueOf(dbTable.getOperator()), String.valueOf(dbTable.getOperate_date()), String.valueOf(dbTable.getCharger()),
                    String.valueOf(dbTable.getTableType()), String.valueOf(dbTable.getIsCommonConfig()), String.valueOf(dbTable.getStatus()),
                    dbTable.getId()});

            //插入表日志数据
            try {
                Long employeeId = user.getEmployeeId();
                String tenantKey = user.getTenantKey4Im();
                Map<String, String> fieldNameValueMap = new HashMap<>();
                // Values are concatenated with an empty string, so a null getter is stored as the
                // text "null".
                fieldNameValueMap.put("table_id", dbTable.getId() + "");
                fieldNameValueMap.put("name", dbTable.getName() + "");
                fieldNameValueMap.put("cname", dbTable.getCname() + "");
                fieldNameValueMap.put("db_name", dbTable.getDb_name() + "");
                fieldNameValueMap.put("description", dbTable.getDescription() + "");
                fieldNameValueMap.put("primary_key", dbTable.getPrimary_key() + "");
                fieldNameValueMap.put("sys_module", dbTable.getSys_module() + "");
                fieldNameValueMap.put("micro_server", dbTable.getMicro_server() + "");
                fieldNameValueMap.put("version", dbTable.getVersion() + "");
                fieldNameValueMap.put("release_versi", dbTable.getRelease_version() + "");
                fieldNameValueMap.put("fieldInfo", dbTable.getFieldInfo() + "");
                fieldNameValueMap.put("dbIndexInfo", dbTable.getDbIndexInfo() + "");
                fieldNameValueMap.put("operator", dbTable.getOperator() + "");
                fieldNameValueMap.put("tableType", dbTable.getTableType() + "");
                fieldNameValueMap.put("charger", dbTable.getCharger() + "");
                fieldNameValueMap.put("iscommonconfi", dbTable.getIsCommonConfig() + "");
                fieldNameValueMap.put("operate_date", dbTable.getOperate_date() + "");
                String tableName = "uf_todo_tool_table_log";
                cmRemoteSimpleDataService.insertRecord(employeeId, tenantKey, fieldNameValueMap, tableName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            apidatas.put("api_status", true);
            dbTable.setUuid(dbTable.getUuid());
            // Table dictionary sync runs on a separate thread, so the returned api_status reflects
            // only the update and log steps, not the outcome of the sync.
            new Thread(new Runnable() {
                // This field is initialised when the anonymous Runnable is created, which happens
                // on the request thread, so it captures the caller's user before the new thread
                // starts.
                SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();

                @Override
                public void run() {
                    e10TableDictUtil.synchE10Table(dbTable, user);
                }
            }).start();

        } catch (Exception e) {
            apidatas.put("api_status", false);
            apidatas.put("api_errormsg", e.getMessage());
        }

        return apidatas;
    }

}
