/*
 * Builds the data and the form used to pack one or more tasks into an upgrade package for a
 * customer. getPackFormItems calls buildTaskPack, which first calls queryTaskPack to load the
 * customer's latest update operation and system record by SQL and copy the main task's fields onto
 * a TaskPack. When several task numbers are given, buildTaskPack then merges their tester and
 * developer ids and lists the other tasks' titles. It then derives the package number and status
 * message, the implementation consultant (ssr) and the remarks, in that order. The form turns the
 * finished TaskPack into a map and emits one item per configured field across two groups.
 */
package com.zalmevel.seconddev.cm.service.impl;

import com.google.common.collect.Maps;
import com.zalmevel.common.component.form.WeaForm;
import com.zalmevel.common.component.form.group.WeaFormGroup;
import com.zalmevel.common.component.form.item.WeaFormItem;
import com.zalmevel.common.component.form.layout.WeaFormLayout;
import com.zalmevel.seconddev.cm.base.ASVersionCominfo;
import com.zalmevel.seconddev.cm.base.OSVersionCominfo;
import com.zalmevel.seconddev.cm.biz.PackageNumBiz;
import com.zalmevel.seconddev.cm.biz.TaskQueryBiz;
import com.zalmevel.seconddev.cm.component.E9PackageNumberComponent;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.cm.constants.TaskCustomFieldEnum;
import com.zalmevel.seconddev.cm.constants.TaskRoleFieldEnum;
import com.zalmevel.seconddev.cm.constants.task.TaskDevPropertyEnum;
import com.zalmevel.seconddev.cm.constants.task.TaskSttsEnum;
import com.zalmevel.seconddev.cm.constants.tool.ViewAttrConstant;
import com.zalmevel.seconddev.cm.entity.tool.CustomerSqlRecord;
import com.zalmevel.seconddev.cm.formUtil.BroserFormItemUtil;
import com.zalmevel.seconddev.cm.formUtil.FormItemVO;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.TodoTaskProcess;
import com.zalmevel.seconddev.cm.service.CmFormItemService;
import com.zalmevel.seconddev.cm.service.TodoTaskPackService;
import com.zalmevel.seconddev.cm.taskpack.AutoUpdate;
import com.zalmevel.seconddev.customerservice.util.BeanMapTool;
import com.zalmevel.seconddev.cm.util.DuoYinDictionary;
import com.zalmevel.seconddev.cm.util.Encrypt;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.seconddev.cm.util.TodoTaskAuthUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.seconddev.cm.vo.TaskPack;
import com.zalmevel.task.entity.SimpleTask;
import com.zalmevel.task.entity.TaskStatusCustom;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stateless Spring service; all collaborators are injected, and each call builds its own TaskPack
 * and form, so nothing is shared between requests.
 */
@Service
public class TodoTaskPackServiceImpl implements TodoTaskPackService {

    @Autowired
    OSVersionCominfo oSVersionCominfo;

    @Autowired
    ASVersionCominfo aSVersionCominfo;

    @Autowired
    TodoTaskProcess todoTaskProcess;

    @Autowired
    DuoYinDictionary duoYinDictionary;

    @Autowired
    CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    HrmCommonRpcUtil hrmCommonRpcUtil;

    @Autowired
    CmFormItemService formItemService;

    @Autowired
    BroserFormItemUtil broserFormItemUtil;

    @Autowired
    TodoTaskAuthUtil todoTaskAuthUtil;

    @Autowired
    PackageNumBiz packageNumBiz;

    @Autowired
    TaskQueryBiz taskQueryBiz;

    @Autowired
    E9PackageNumberComponent e9PackageNumberComponent;

    @Autowired
    Encrypt encrypt;


    private final Logger logger = LoggerFactory.getLogger(TodoTaskPackServiceImpl.class);


    /**
     * Mode is "1" new, "2" edit, "3" view, with null treated as new. Most items end up read-only
     * whatever the mode; only the fields re-enabled in the switch below are editable.
     */
    @Override
    public WeaForm getPackFormItems(Long snowflakeId, String packTaskIds, String fileNames, String modestr, SimpleEmployee user) throws Exception {
        String tenantKey = user.getTenantKey4Im();
        String currentEmployeeId = String.valueOf(user.getEmployeeId());
        // 1 新建 2编辑 3 查看
        modestr = modestr == null ? "1" : modestr;
        long departmentId = user.getDepartment().getId();
        boolean isShowUpdateKB = departmentId == CmConstants.departmentId_cm
                || departmentId == CmConstants.departmentId_versionupgrade;

        // A non-numeric modestr throws NumberFormatException here, before any query runs.
        int mode = Integer.parseInt(modestr);

        // Runs the full query and derivation chain; it throws a RuntimeException if the customer
        // has no matching update record.
        TaskPack taskPack = buildTaskPack(user, snowflakeId, packTaskIds);
        taskPack.setFilenames(fileNames);

        int requiredViewAttr = mode >= 3 ? ViewAttrConstant.READ_ONLY : ViewAttrConstant.REQUIRED;
        int editedViewAttr = mode >= 3 ? ViewAttrConstant.READ_ONLY : ViewAttrConstant.EDITABLE;

        // Items, layout and groups are the form's own collections, filled in place, so the
        // returned form carries everything added below.
        WeaForm weaForm = new WeaForm();
        Map<String, WeaFormItem> formItemMap = weaForm.getItems();
        List<List<WeaFormLayout>> layoutList = weaForm.getLayout();

        weaForm.getGroups().add(new WeaFormGroup("g1", "打包基本信息"));
        weaForm.getGroups().add(new WeaFormGroup("g2", "主任务信息"));
        // LinkedHashMap keeps g1 before g2, so the basic-info rows are laid out before the
        // main-task rows.
        Map<String, String[]> groupFieldsMap = new LinkedHashMap<>();
        // The array order is the display order, and every name must be known to formItemService,
        // otherwise the missing item aborts the whole form.
        String[] fields1 = {"title", "handle_type", "taskId", "packTaskIds", "packageNumber", "dev_userids",
                "test_userids",
                "checkdemoupgrade", "openupdate", "rel_customer",
                "customerNumber",
                "createWF", "isCover", "recordId", "pmId", "oldpackageNumber", "filenames",
                "packageType", "status", "principalId", "osVersionId", "osVersionName",
                "dbVersionId", "dbVersionName", "upgradePath", "isStandard", "sysVersionId", "patchVersionId", "isupdatesv",
                "updateSV", "updatePV", "isClearFB", "functionIds", "asVersionId",
                "jdkVersionId", "person",
                "phone",
                "packageNumberNow",
                "hrmid", "updateKey", "remark1", "remark2", "relatedacc", "updateContent",
                "signAdvice"};
        groupFieldsMap.put("g1", fields1);
        String[] fields2 = {"stts", "dev_estimate_hours", "dev_property"};
        groupFieldsMap.put("g2", fields2);

        // Module leaders and test leaders are the only users who may edit the estimated hours
        // further down.
        boolean isTesterLeader = todoTaskAuthUtil.checkAuthOfTestLeader(user);
        boolean isModuleLeader = todoTaskAuthUtil.checkAuthOfModuleLeader(user);

        int viewAttr_estimate_hours = isModuleLeader || isTesterLeader ? ViewAttrConstant.EDITABLE : ViewAttrConstant.READ_ONLY;
        // Keys are the TaskPack property names; the puts below add or override values for fields
        // whose form name differs from the bean or that are computed per user.
        Map<String, Object> dataMap = BeanMapTool.beanToMap(taskPack);
        dataMap.put("pmId", taskPack.getSsr());
        dataMap.put("person", Util.null2String(user.getEmployeeId()));
        dataMap.put("updateKey", encrypt.getUniqueKey(user));
        // A new pack always shows the NEW status value; edit and view show the task's current
        // status id taken from its custom status.
        dataMap.put("stts", mode == 1 ? Long.valueOf(TaskSttsEnum.NEW.getE10Val()) : taskPack.getStts());

        // The default of 1 passed to Util.getIntValue is used when the base setting has no usable
        // openupdate value; it is stored back as a string.
        int openupdate = Util.getIntValue(taskPack.getOpenupdate(), 1);//查询该客户是否开启了可升级
        dataMap.put("openupdate", openupdate + "");

        String dev_property = taskPack.getDev_property();
        // The development property decides below whether the handle_type field is shown at all.
        TaskDevPropertyEnum taskDevPropertyEnum = TaskDevPropertyEnum.getByE10Val(dev_property);
        for (Map.Entry<String, String[]> entry : groupFieldsMap.entrySet()) {
            String groupId = entry.getKey();
            String[] fields = entry.getValue();
            List<WeaFormLayout> layouts = new ArrayList<>();
            for (String fieldName : fields) {
                boolean createNewLayouts = true;
                FormItemVO formItemVO = null;
                // Missing values become strings through Util.null2String before being handed to
                // the form item service.
                String val = Util.null2String(dataMap.get(fieldName));
                // updateSV and updatePV are requested with an empty value so the form does not
                // prefill them with the versions loaded from the record.
                if (StringUtils.equals(fieldName, "updateSV") || StringUtils.equals(fieldName, "updatePV")) {
                    formItemVO = formItemService.getFormItem(fieldName, ViewAttrConstant.EDITABLE, "", user);
                } else {
                    formItemVO = formItemService.getFormItem(fieldName, ViewAttrConstant.EDITABLE, val, user);
                }

                // handle_type is only offered for BUG or ENHANCED_MODIFY tasks; for any other
                // property, including an unknown one, the field is left out of items and layout
                // entirely.
                if (fieldName.equals("handle_type") && !(taskDevPropertyEnum == TaskDevPropertyEnum.BUG
                        || taskDevPropertyEnum == TaskDevPropertyEnum.ENHANCED_MODIFY)) {
                    continue;
                }
                WeaFormItem weaFormItem = formItemVO.getWeaFormItem();
                WeaFormLayout layout = formItemVO.getLayout();

                // A field with no configured item stops the form with an error that names the
                // field.
                if (weaFormItem == null) {
                    throw new RuntimeException("未配置的字段：" + fieldName + "!");
                }
                // Every item starts read-only with a label span of 7 in its group; the switch then
                // re-enables, requires, hides or presets specific fields.
                weaFormItem.setReadOnly(true);
                layout.setLabelSpan(7);
                layout.setGroupId(groupId);
                switch (fieldName) {
                    case "title":
                        weaFormItem.setReadOnly(false);
                        break;
                    case "handle_type":
                        weaFormItem.setReadOnly(false);
                        weaFormItem.setRequired(true);
                        break;
                    // packTaskIds and test_userids do not start a new row, so they share the row
                    // of the field just before them: taskId with packTaskIds, dev_userids with
                    // test_userids.
                    case "packTaskIds":
                        createNewLayouts = false;
                        break;
                    case "test_userids":
                        createNewLayouts = false;
                        break;
                    // createWF is fixed to "1" and stays read-only, while isCover defaults to "0"
                    // and may be changed.
                    case "createWF":
                        weaFormItem.setValue("1");
                        break;
                    case "isCover":
                        weaFormItem.setValue("0");
                        weaFormItem.setReadOnly(false);
                        break;
                    // Hidden fields are still put into the item map and layout with their values;
                    // only their display is suppressed.
                    case "recordId":
                        layout.setHide(true);
                        break;
                    case "osVersionName":
                        layout.setHide(true);
                        break;
                    case "dbVersionName":
                        layout.setHide(true);
                        break;
                    case "openupdate":
                        layout.setHide(true);
                        break;
                    case "checkdemoupgrade":
                        layout.setHide(true);
                        break;
                    // isupdatesv defaults to "0" but is editable and required, so the user must
                    // confirm whether the version is upgraded.
                    case "isupdatesv":
                        weaFormItem.setValue("0");
                        weaFormItem.setReadOnly(false);
                        weaFormItem.setRequired(true);
                        break;
                    case "updateSV":
                        weaFormItem.setReadOnly(false);
                        break;
                    case "updatePV":
                        weaFormItem.setReadOnly(false);
                        layout.setLabel("升级后补丁版本");
                        break;
                    case "isClearFB":
                        weaFormItem.setValue("0");
                        break;
                    case "updateKey":
                        layout.setHide(true);
                        break;
                    case "remark1":
                        layout.setHide(true);
                        break;
                    case "remark2":
                        layout.setHide(true);
                        break;
                    case "relatedacc":
                        weaFormItem.setReadOnly(false);
                        break;
                    case "signAdvice":
                        weaFormItem.setReadOnly(false);
                        weaFormItem.setRequired(false);
                        break;

                    // stts is the only main-task field every user may edit.
                    case "stts":
                        weaFormItem.setReadOnly(false);
                        break;
                    // Estimated hours stay read-only unless the user passed one of the two leader
                    // checks above.
                    case "dev_estimate_hours":
                        if (isModuleLeader || isTesterLeader) {
                            weaFormItem.setReadOnly(false);
                        }
                        break;
                    default:
                        break;
                }

                //是否创建新layout
                if (createNewLayouts) {
                    // A new row list is created and registered before the item is added, so with
                    // fields title, handle_type, taskId, packTaskIds the rows come out as [title],
                    // [handle_type], [taskId, packTaskIds].
                    layouts = new ArrayList<>();
                    layoutList.add(layouts);
                }
                layouts.add(layout);
                // Items are keyed by field name, matching the keys the layout entries refer to.
                formItemMap.put(fieldName, weaFormItem);
            }

        }
        return weaForm;
    }


    /**
     * Assembles the TaskPack the form shows: base data from queryTaskPack, an optional merge over
     * several tasks, then the derived package number, consultant and remarks.
     */
    @Override
    public TaskPack buildTaskPack(SimpleEmployee currentUser, Long snowflakeId, String packTaskIds) throws Exception {
        TaskPack taskPack = queryTaskPack(snowflakeId, packTaskIds, currentUser);
        taskPack.setPackTaskIds(packTaskIds);
        String updateContent = "";


        // Merging happens only when more than one comma-separated task number is given; a single
        // task keeps the role ids set by fillFieldVal and an empty update content.
        if (StringUtils.isNotBlank(packTaskIds) && packTaskIds.split(",").length > 1) {
            //多选时候拼接相关纯文本 系统自动解析
            String temp_test_userids = "";
            String temp_test_usernames = "";
            String temp_dev_userids = "";
            String temp_dev_usernames = "";
            String temp_title = "";

            String task_test_userids = "";
            String task_dev_userids = "";

            String main_task_test_userids = "";
            String main_task_test_usernames = "";

            String main_task_dev_userids = "";
            String main_task_dev_usernames = "";

            int main_task_dev_property = 0;

            TaskDevPropertyEnum mainTaskDevPropertyEnum = null;

            // Each non-main task bumps the counter first, so the first listed extra task is
            // numbered 2; for "7,8,9" with 8 as the main task, updateContent becomes
            // "2、title7\n3、title9\n".
            int counter = 1;
            for (String qcNum : packTaskIds.split(",")) {
                // Each entry is read as a task number and resolved to a task; comparing its
                // snowflake id with the given one is how the main task is recognised.
                SimpleTask simpleTask = todoTaskProcess.getByQcNum(Util.getLongValue(qcNum), currentUser);
                Long snowflakeIdByQc = simpleTask.getId();
                Map<String, Object> fieldValue = todoTaskProcess.getFieldValue(simpleTask);
                temp_test_userids = Util.null2String(fieldValue.get(TaskRoleFieldEnum.test_userids.name()));
                temp_dev_userids = Util.null2String(fieldValue.get(TaskRoleFieldEnum.dev_userids.name()));
                // Ids from every task, main one included, are appended with a leading comma that
                // is stripped after the loop, and duplicates are kept; test ids "a" and "b,c" give
                // ",a,b,c" and then "a,b,c".
                task_test_userids += "," + temp_test_userids;
                task_dev_userids += "," + temp_dev_userids;
                if (!snowflakeIdByQc.equals(snowflakeId)) {
                    counter++;
                    temp_title = Util.null2String(simpleTask.getName());
                    updateContent += (counter + "、" + temp_title + "\n");
                } else {
                    //主任务
                    Map<String, Object> formFieldValue = todoTaskProcess.getFormFieldValue(simpleTask);
                    Map<String, Object> roleFieldValue = todoTaskProcess.getRoleFieldValue(simpleTask);

                    String devProperty = formFieldValue.get(TaskCustomFieldEnum.dev_property.getFieldName()) + "";

                    main_task_test_userids = roleFieldValue.get(TaskRoleFieldEnum.test_userids.name()) + "";
                    main_task_dev_userids = roleFieldValue.get(TaskRoleFieldEnum.dev_userids.name()) + "";
                    logger.info("devProperty:{}", devProperty);
                    mainTaskDevPropertyEnum = TaskDevPropertyEnum.getByE10Val(devProperty);

                }
            }


            task_test_userids = task_test_userids.startsWith(",") ? task_test_userids.substring(1) : task_test_userids;
            task_dev_userids = task_dev_userids.startsWith(",") ? task_dev_userids.substring(1) : task_dev_userids;
            // For an UPGRADE main task, the merged lists are replaced by the main task's own
            // tester and developer ids.
            if (mainTaskDevPropertyEnum == TaskDevPropertyEnum.UPGRADE) {
                task_test_userids = main_task_test_userids;
                task_dev_userids = main_task_dev_userids;
            }

            taskPack.setTest_userids(task_test_userids);
            taskPack.setDev_userids(task_dev_userids);

        }
        // Always set, so a single-task pack carries an empty update content rather than whatever
        // the query produced.
        taskPack.setUpdateContent(updateContent);

        // Must run after the query, because the package number and status message depend on
        // oldpackageNumber, upgradePath and status loaded from the update record.
        setPackageNumber(taskPack);

        setSSR(taskPack);
        setRemark(taskPack);

        return taskPack;
    }


    //备注和打包号
    private void setPackageNumber(TaskPack taskPack) {
        String packageNumberMsg = "";
        String oldpackageNumber = Util.null2String(taskPack.getOldpackageNumber());
        String customerId = taskPack.getRel_customer();
        // The note names the previous package unless it is empty or the installation-disc marker,
        // in which case the installation-disc text is used.
        if (oldpackageNumber.length() > 0 && !oldpackageNumber.equals("安装光盘")) {
            packageNumberMsg = "<p>备注：<br />1、请在【" + oldpackageNumber + "】升级包之后升级。<br />";
        } else {
            packageNumberMsg = "<p>备注：<br />1、请在【安装光盘】升级包之后升级。<br />";
        }

        // The test customer constant gets no note at all.
        if ((CmConstants.e8test_customerId + "").equals(customerId)) {
            //测试客户不用记录升级版本
            packageNumberMsg = "";
        }
        taskPack.setPackageNumberMsg(packageNumberMsg);


        String upgradePath = Util.null2String(taskPack.getUpgradePath());
        String status = Util.null2String(taskPack.getStatus());
        // The first character of the upgrade path is dropped; a path of length 0 or 1 yields an
        // empty prefix.
        String upgradePathTemp = upgradePath.length() > 1 ? upgradePath.substring(1) : "";
        AutoUpdate autoUpdate = new AutoUpdate();
        String packageNumber = packageNumBiz.packageNum(oldpackageNumber);
        // The package number is the trimmed path, its first letters from duoYinDictionary,
        // "ecology", the current date with dashes removed, a dash, and the sequence part that
        // packageNumBiz derives from the previous number.
        packageNumber = upgradePathTemp + duoYinDictionary.getFirstLetter(upgradePathTemp) + "ecology" + TimeUtil.getCurrentDateString().replace("-", "") + "-" + packageNumber;
        taskPack.setPackageNumber(packageNumber);

        boolean canSubmit = true;
        String statusMsg = "前一升级包已覆盖，可以升级";
        // Unless the previous package is the installation disc, a new number not ending in "001"
        // combined with a record status of "0" replaces the success text with a red warning.
        if (!oldpackageNumber.equals("安装光盘")) {
            if (!packageNumber.endsWith("001") && status.equals("0")) {
                statusMsg = "";
                canSubmit = false;
                statusMsg = "<div style=\"color:red;line-height: 30px;\">客户备份前一升级包未覆盖，不允许升级！</div>";
            }
        }
        taskPack.setStatusMsg(statusMsg);
    }

    //设置实施顾问
    private String setSSR(TaskPack taskPack) {
        String ssrid = "";
        String rel_customer_manager_id = taskPack.getRel_customer_manager_id();
        String pmId = taskPack.getPmId();
        String principalId = taskPack.getPrincipalId();
        if (StringUtils.isNotBlank(rel_customer_manager_id)) {
            ssrid = rel_customer_manager_id;
            if (ssrid.indexOf(",") != -1) {
                ssrid = ssrid.split(",")[0];
            }
        } else if (StringUtils.isNotBlank(pmId)) {
            ssrid = pmId;
        } else {
            ssrid = principalId;
        }
        taskPack.setSsr(ssrid);
        return ssrid;
    }

    /**
     * Looks up the OS and application server version names and stores the same AutoUpdate remark,
     * derived from the application server name, in both remark1 and remark2.
     */
    private void setRemark(TaskPack taskPack) {
        String osVersionId = taskPack.getOsVersionId();
        String asVersionId = taskPack.getAsVersionId();

        String packageNumberMsg = taskPack.getPackageNumberMsg();

        String asVersionName = aSVersionCominfo.getName(asVersionId);

        String osVersionName = oSVersionCominfo.getName(osVersionId);
        String remark = AutoUpdate.getRemark(asVersionName);
        String remark1 = remark;
        String remark2 = remark;

        taskPack.setRemark1(remark1);
        taskPack.setRemark2(remark2);

    }

    /**
     * Loads the base pack data for the main task's customer and overlays the task's own fields;
     * the result still lacks the package number, consultant and remarks, which buildTaskPack adds.
     */
    @Override
    public TaskPack queryTaskPack(Long snowflakeId, String packTaskIds, SimpleEmployee currentUser) throws Exception {

        String currentEmployeeId = String.valueOf(currentUser.getEmployeeId());
        // The package owner is looked up by a fixed employee id; only the telephone is placed into
        // the query.
        SimpleEmployee packageCharger = hrmCommonRpcUtil.getSimpleEmployee(6491435402723968937L);
        String packageChargerId = String.valueOf(packageCharger.getEmployeeId());
        String telephone = packageCharger.getTelephone();
        String mobileTel = packageCharger.getMobile();

        // The main task is resolved by snowflake id, and its task number is fetched separately to
        // be shown as taskId.
        SimpleTask simpleTask = todoTaskProcess.getBySnowflakeId(snowflakeId, currentUser);
        Long e10TaskNumById = taskQueryBiz.getE10TaskNumBySnowflakeId(currentUser.getTenantKey4Im(), snowflakeId);
        Map<String, Object> formFieldValue = todoTaskProcess.getFormFieldValue(simpleTask);
        String customerId = formFieldValue.get(TaskCustomFieldEnum.rel_customer.name()) + "";
        Map<String, String> map1 = Maps.newHashMap();
        // The id of the customer's last package picks the exact update-operation row the query
        // reads.
        long lastPackageId = e9PackageNumberComponent.getLastPackageId(customerId);


        // Joins that update operation with the customer's non-deleted system record; base settings
        // are joined on 1 = 1 so their columns appear on the row, and OS and DB version names are
        // optional. String values have single quotes doubled before being embedded, and the column
        // aliases are named after TaskPack properties.
        String sql1 = " SELECT " +
                "   t1.customerNumber, " +
                "   t1.pmId, " +
                "   t1.service, " +
                "   t1.packageNumber oldpackageNumber, " +
                "   t1.updateSV, " +
                "   t1.updatePV, " +
                "   t1.remark, " +
                "   t1.productType, " +
                "   t1.packageType, " +
                "   t1.status, " +
                "   t3.id recordId, " +
                "   t3.principalId1 principalId, " +
                "   t3.osversionid1 osVersionId, " +
                "   t3.upgradePath1 upgradePath, " +
                "   t3.isStandard1 isStandard, " +
                "   t3.sysVersionId1 sysVersionId, " +
                "   t3.patchVersionI1 patchVersionId, " +
                "   t3.isMobile1 isMobile, " +
                "   t3.asVersionId1 asVersionId, " +
                "   t3.jdkVersionId1 jdkVersionId, " +
                "   t3.ispatch1 ispatch, " +
                "   t3.isauth1 isauth, " +
                "   t3.dbVersionId1 dbVersionId, " +
                "   t3.canftp1 canftp, " +
                "   t5.checkdemoupgr, " +
                "   t5.openupdate, " +
                "   t6.name1 osVersionName, " +
                "   t7.name1 dbVersionName, " +
                "   '" + String.valueOf(telephone).replace("'", "''") + "' phone, " +
                "   t4.hrmid, " +
                "   t4.packageNumber packageNumberNow " +
                " FROM " +
                "   uf_CE_CustomerUpdateOperate t1 " +
                "   JOIN uf_CE_CustomerSystemRecord t3 ON t3.customerId1 = t1.customerId1 " +
                "   LEFT JOIN uf_CE_CustomerCanUpdate t4 ON t1.customerId1 = t4.customerid and t4.is_delete = 0 " +
                "   LEFT JOIN uf_CE_BaseSetting t5 ON 1 = 1 " +
                "   LEFT JOIN uf_CE_OSVersion t6 ON t6.id = t3.osVersionId1 " +
                "   LEFT JOIN uf_CE_DBVersion t7 ON t7.id = t3.dbVersionId1 " +
                " WHERE " +
                "   t3.customerId1 = '" + customerId.replace("'", "''") + "'" +
                "   AND t1.id = '" + lastPackageId + "'" +
                "   AND ( " +
                "     t1.status = 1 " +
                "     OR t1.status = 0 " +
                "   ) " +
                "   AND (t3.is_delete = 0 and (t3.deleted1=0 or t3.deleted1 is null)) ORDER BY " +
                "   t1.id DESC " +
                " limit  1";
        Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(sql1);

        // No row means the customer has no matching update record; the message asks the user to
        // check whether the customer was merged.
        if (dataMap == null) {

            throw new RuntimeException("不存在的记录！请找项目人员确认是否客户有被合并过，如有，请还原客户");
        }
        // Numeric columns are turned into whole-number strings first, so id fields arrive on the
        // bean without a trailing ".0".
        filterDouble(dataMap);
        // An empty but non-null map yields a blank TaskPack instead of a failed mapping.
        TaskPack taskPack = MapUtils.isNotEmpty(dataMap) ? BeanMapTool.mapToBean(dataMap, TaskPack.class) : (new TaskPack());
        taskPack.setPackTaskIds(packTaskIds);
        // Overwrites title, role ids, status, property, estimate and customer manager with the
        // task's current values, replacing anything the query set for those properties.
        fillFieldVal(taskPack, simpleTask, e10TaskNumById, currentUser);
        // Reset after fillFieldVal so rel_customer is the customer id used in the query, not the
        // value fillFieldVal copied from the field map.
        taskPack.setRel_customer(customerId);
        return taskPack;
    }

    @Override
    public void todoToolCustomerSqlInsertCmd(CustomerSqlRecord CustomerSqlRecord, SimpleEmployee user) {

    }


    /**
     * 数值型字段转为去掉小数部分的字符串
     *
     * @param dataMap
     */
    private void filterDouble(Map<String, Object> dataMap) {
        for (String key : dataMap.keySet()) {
            Object value = dataMap.get(key);
            if (value instanceof Double || value instanceof Long || value instanceof Integer) {
                String replaceV = value instanceof Double ? BigDecimal.valueOf((Double) value).toPlainString() : value + "";
                int index = replaceV.indexOf(".");
                replaceV = index > -1 ? replaceV.substring(0, index) : replaceV;
                dataMap.put(key, replaceV);
            }

        }
    }

    /**
     * Copies the main task's title, role ids, customer, customer manager, development property and
     * estimated hours onto the pack, with missing values turned into strings by Util.null2String.
     * The status is the custom status id, so the task must carry a custom status. taskId holds the
     * separately fetched task number, not the snowflake id.
     */
    private void fillFieldVal(TaskPack taskPack, SimpleTask simpleTask, Long e10TaskNumById, SimpleEmployee currentUser) {
        Map<String, Object> fieldValue = todoTaskProcess.getFieldValue(simpleTask);
        String test_userids = Util.null2String(fieldValue.get(TaskRoleFieldEnum.test_userids.name()));
        String dev_userids = Util.null2String(fieldValue.get(TaskRoleFieldEnum.dev_userids.name()));
        String relcustomer = Util.null2String(fieldValue.get(TaskCustomFieldEnum.rel_customer.getFieldName()));
        String rel_customer_manager_id = Util.null2String(fieldValue.get(TaskCustomFieldEnum.rel_customer_manager_id.getFieldName()));
        String devProperty = Util.null2String(fieldValue.get(TaskCustomFieldEnum.dev_property.getFieldName()));
        TaskStatusCustom customStatus = simpleTask.getCustomStatus();
        Long statusId = customStatus.getStatusId();
        String dev_estimate_hours = Util.null2String(fieldValue.get(TaskCustomFieldEnum.dev_estimate_hours.getFieldName()));
        taskPack.setTaskId(e10TaskNumById + "");
        taskPack.setTitle(simpleTask.getName());
        taskPack.setTest_userids(test_userids);
        taskPack.setDev_userids(dev_userids);
        taskPack.setRel_customer(relcustomer);
        taskPack.setStts(statusId + "");
        taskPack.setDev_property(devProperty);
        taskPack.setDev_estimate_hours(dev_estimate_hours);
        taskPack.setRel_customer_manager_id(rel_customer_manager_id);
    }


}
