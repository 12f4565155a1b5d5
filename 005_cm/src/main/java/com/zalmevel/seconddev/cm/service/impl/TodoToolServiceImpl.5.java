package com.zalmevel.seconddev.cm.service.impl;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.component.form.WeaForm;
import com.zalmevel.common.component.form.item.WeaFormItem;
import com.zalmevel.common.component.form.item.WeaFormItemType;
import com.zalmevel.common.component.form.item.WeaFormOption;
import com.zalmevel.common.component.form.layout.WeaFormLayout;
import com.zalmevel.seconddev.cm.constants.tool.E10SqlFileTypeConstant;
import com.zalmevel.seconddev.cm.constants.tool.TodoE10BranchEnum;
import com.zalmevel.seconddev.cm.formUtil.BroserFormItemUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TodoToolServiceImpl implements TodoToolService {
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private BroserFormItemUtil broserFormItemUtil;


    /**
     * 提交到e10仓库的表单
     */
    @Override
    public void getGitLabCommitForm(SimpleEmployee currentUser,WeaForm weaForm, Map<String, Object> requestMap){
        Map<String, WeaFormItem> formItemMap = weaForm.getItems();
        List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();
        String fileIds= Util.null2String(requestMap.get("fileIds"));
        String labelIds=Util.null2String(requestMap.get("labelIds"));
        String relTask="";
        String note ="";
        String otherBranchName = "";
        String filetype= Util.null2String(requestMap.get("filetype"));
        // Any non-empty labelIds switches the form to label mode ("05"). This decides the
        // read-only project, directory and branch further down, unless the record lookup replaces
        // filetype.
        if(labelIds!=null&&!"".equals(labelIds)){
            filetype="05";
        }

        // 单个脚本文件时读取其记录；id 拼接进 SQL，只接受数字
        if(StringUtils.isNotBlank(fileIds)&&!StringUtils.contains(fileIds,",")&&StringUtils.isNumeric(fileIds)) {
            try {
                // Runs only for a single numeric id, because the id is concatenated into the SQL
                // text. A list such as "12,13" or a non-numeric value skips the lookup, and the
                // form then shows the request's own values.
                String sql = "select aboutqc,note,filetype from uf_TODO_TOOL_E10Sql_Record where id = " + fileIds;
                Map<String,Object> map = cmDataQueryUtil.ebQueryOne(sql);
                if(map!=null){
                    relTask = Util.null2String(map.get("aboutqc"));
                    note = Util.null2String(map.get("note"));
                    // The stored filetype overrides the request value and also the "05" forced by
                    // labelIds. A record with an empty filetype therefore clears it.
                    filetype = Util.null2String(map.get("filetype"));
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        Map<String, Object> apidatas = new HashMap<>();
        apidatas.put("api_status", true);

        // viewAttr is fixed at 3, so rules is always "required". rules, the column sizes, apidatas
        // and user are not used later in this method.
        int viewAttr = 3;
        int singleColSpan = 1;
        int singleLabelCol = 4;
        int singleFieldCol = 20;
        String rules = "";
        if (viewAttr == 3) {
            rules = "required";
        }
        SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();

        //"标签Id";
        if(StringUtils.isNotBlank(labelIds)){
            List<WeaFormLayout> fbLayout1 = new ArrayList<WeaFormLayout>();
            WeaFormLayout weaFormLayout1 = new WeaFormLayout("labelIds", "标签Id", new String[]{"labelIds"});
            WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
            moduleNameFormItem1.setValue(labelIds);
            moduleNameFormItem1.setReadOnly(true);
            formItemMap.put("labelIds",moduleNameFormItem1);
            fbLayout1.add(weaFormLayout1);
            layoutsList.add(fbLayout1);
        }else if(StringUtils.isNotBlank(fileIds)){
            List<WeaFormLayout> fbLayout1 = new ArrayList<WeaFormLayout>();
            WeaFormLayout weaFormLayout1 = new WeaFormLayout("fileIds", "脚本文件Id", new String[]{"fileIds"});
            WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
            moduleNameFormItem1.setValue(fileIds);
            moduleNameFormItem1.setReadOnly(true);
            formItemMap.put("fileIds",moduleNameFormItem1);
            fbLayout1.add(weaFormLayout1);
            layoutsList.add(fbLayout1);
        }
        // 脚本文件类型
        List<WeaFormLayout> fbLayout2 = new ArrayList<WeaFormLayout>();
        WeaFormLayout weaFormLayout2 = new WeaFormLayout("fileType", "脚本类型", new String[]{"fileType"});
        WeaFormItem moduleNameFormItem2 = new WeaFormItem(WeaFormItemType.INPUT);
        moduleNameFormItem2.setValue(E10SqlFileTypeConstant.getName(filetype));
        moduleNameFormItem2.setReadOnly(true);
        formItemMap.put("fileType",moduleNameFormItem2);
        fbLayout2.add(weaFormLayout2);
        layoutsList.add(fbLayout2);
        // Computed after the record lookup, so the stored filetype decides the mode. With labelIds
        // plus a single numeric fileIds, the record's type wins, even though the labelIds row is
        // the one shown.
        boolean isE10Label = StringUtils.equals(filetype,"05");
        List<WeaFormLayout> fbLayout3 = new ArrayList<WeaFormLayout>();
        WeaFormLayout weaFormLayout3 = new WeaFormLayout("projectId", "项目名称", new String[]{"projectId"});
        // The browser item for the project is built for the passed-in currentUser, not the user
        // read from UserContext.
        WeaFormItem moduleNameFormItem3 = broserFormItemUtil.getMicroServerBroswerItem(null,currentUser.getTenantKey4Im(),currentUser.getEmployeeId());
        //标签类型固定为i18n项目，设置为只读
        if(isE10Label){
            // In label mode the project is fixed and read-only. The browser value is a JSON array
            // holding one {id, name} object, with the id as a string, e.g.
            // [{"id":"100650960000002156","name":"weaver-i18n-upgrade"}].
            long i18nId = 100650960000002156L;
            String i18nPrjName = "weaver-i18n-upgrade";
            List<Map<String, String>> datas = new ArrayList<>();
            Map<String, String> map_value = new HashMap<>();
            map_value.put("id", Util.null2String(i18nId));
            map_value.put("name", i18nPrjName);
            datas.add(map_value);
            moduleNameFormItem3.setValue(JSON.toJSONString(datas));
            moduleNameFormItem3.setReadOnly(true);
        }
        moduleNameFormItem3.setMultiple(false);
        moduleNameFormItem3.setRequired(true);
        formItemMap.put("projectId",moduleNameFormItem3);
        fbLayout3.add(weaFormLayout3);
        layoutsList.add(fbLayout3);

        List<WeaFormLayout> fbLayout4 = new ArrayList<WeaFormLayout>();

        WeaFormLayout weaFormLayout4 = new WeaFormLayout("commitDir", "提交目录", new String[]{"commitDir"});
        WeaFormItem moduleNameFormItem4 = new WeaFormItem(WeaFormItemType.INPUT);
        moduleNameFormItem4.setRequired(true);
        //默认i18n禁止编辑，并且填充值
        if(isE10Label){
            moduleNameFormItem4.setReadOnly(true);
            // This default must stay consistent with the fixed project set above. It follows the
            // "sub-module/src/main/resources/commondb/sqlupgrade" pattern described in the help
            // tip.
            moduleNameFormItem4.setValue("weaver-i18n-upgrade-service/src/main/resources/commondb/sqlupgrade");
        }
        formItemMap.put("commitDir",moduleNameFormItem4);

        // The help text lists the four accepted directory layouts. Users only see it when they
        // type the directory, since label mode fills it in.
        String comingText = "  目录填写格式：\n" +
                "        (子模块名称/)src/main/resources/(commondb/)sqlupgrade\n" +
                "        1. 含子模块非公共库目录：\n" +
                "        格式：子模块名称/src/main/resources/sqlupgrade\n" +
                "        示例：weaver-xxx-service/src/main/resources/sqlupgrade\n" +
                "        2. 含子模块公共库目录：\n" +
                "        格式：子模块名称/src/main/resources/commondb/sqlupgrade\n" +
                "        示例：weaver-xxx-service/src/main/resources/commondb/sqlupgrade\n" +
                "        3. 不含子模块非公共库目录：src/main/resources/sqlupgrade\n" +
                "        4. 不含子模块公共库目录：src/main/resources/commondb/sqlupgrade";
        weaFormLayout4.setHelpTip(comingText);
        weaFormLayout4.setHelpTipPostion("afterLabel");
        fbLayout4.add(weaFormLayout4);
        layoutsList.add(fbLayout4);


        List<WeaFormLayout> fbLayout5 = new ArrayList<WeaFormLayout>();

        WeaFormLayout weaFormLayout5 = new WeaFormLayout("branchId", "分支名称", new String[]{"branchId"});

        WeaFormItem moduleNameFormItem5 = new WeaFormItem(WeaFormItemType.SELECT);
        List<WeaFormOption> options = new ArrayList<>();
        //默认值为“develop”
        if(isE10Label) {
            //默认值为“develop”
            options.add(new WeaFormOption("1", "develop"));
            moduleNameFormItem5.setReadOnly(true);
        }else{
            for (TodoE10BranchEnum todoE10BranchEnum : TodoE10BranchEnum.values()) {
                options.add(new WeaFormOption(todoE10BranchEnum.getCode()+"", todoE10BranchEnum.getDesc()));
            }
            moduleNameFormItem5.setReadOnly(false);
        }
        moduleNameFormItem5.setOptions(options);
        // The value "1" is preselected in both modes. In label mode it matches the single develop
        // option; in other modes it assumes an enum entry has code 1.
        moduleNameFormItem5.setValue("1");
        formItemMap.put("branchId",moduleNameFormItem5);
        fbLayout5.add(weaFormLayout5);
        layoutsList.add(fbLayout5);

        List<WeaFormLayout> fbLayout6 = new ArrayList<WeaFormLayout>();

        WeaFormLayout weaFormLayout6 = new WeaFormLayout("otherBranchName", "其它分支名", new String[]{"otherBranchName"});

        WeaFormItem moduleNameFormItem6 = new WeaFormItem(WeaFormItemType.INPUT);
        moduleNameFormItem6.setValue(otherBranchName);
        formItemMap.put("otherBranchName",moduleNameFormItem6);
        // The row is hidden by default and otherBranchName starts empty. Nothing in this method
        // shows it, so it is expected to be revealed on the client side.
        weaFormLayout6.setHide(true);
        fbLayout6.add(weaFormLayout6);
        layoutsList.add(fbLayout6);

        List<WeaFormLayout> fbLayout7 = new ArrayList<WeaFormLayout>();

        WeaFormLayout weaFormLayout7 = new WeaFormLayout("relTask", "相关任务号", new String[]{"relTask"});

        WeaFormItem moduleNameFormItem7 = new WeaFormItem(WeaFormItemType.INPUT);
        // The value is prefilled from the record's aboutqc only in the single-numeric-fileIds
        // case; otherwise the required field starts empty.
        moduleNameFormItem7.setValue(relTask);
        moduleNameFormItem7.setRequired(true);
        formItemMap.put("relTask",moduleNameFormItem7);
        fbLayout7.add(weaFormLayout7);
        layoutsList.add(fbLayout7);

        List<WeaFormLayout> fbLayout8 = new ArrayList<WeaFormLayout>();

        WeaFormLayout weaFormLayout8 = new WeaFormLayout("note", "备注说明", new String[]{"note"});

        WeaFormItem moduleNameFormItem8 = new WeaFormItem(WeaFormItemType.INPUT);
        moduleNameFormItem8.setValue(note);
        moduleNameFormItem8.setRequired(true);
        formItemMap.put("note",moduleNameFormItem8);
        fbLayout8.add(weaFormLayout8);
        layoutsList.add(fbLayout8);
    }

    /**
     * 从sdk仓库同步代码到e10仓库
     */
    @Override
    public void getSDKSynchForm(SimpleEmployee user,WeaForm weaForm, Map<String, Object> params){
        Map<String, WeaFormItem> formItemMap = weaForm.getItems();
        List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();

        // sdk项目名称
        List<WeaFormLayout> fbLayout1 = new ArrayList<WeaFormLayout>();
        WeaFormLayout weaFormLayout1 = new WeaFormLayout("projectId", "SDK项目名称", new String[]{"projectId"});
        WeaFormItem moduleNameFormItem1 = broserFormItemUtil.getSdkProject(null,
                user.getTenantKey4Im(),user.getEmployeeId());
        moduleNameFormItem1.setRequired(true);
        formItemMap.put("projectId",moduleNameFormItem1);
        fbLayout1.add(weaFormLayout1);
        layoutsList.add(fbLayout1);

        //指定同步项目
        List<WeaFormLayout> fbLayout2 = new ArrayList<WeaFormLayout>();
        WeaFormLayout weaFormLayout2 = new WeaFormLayout("synchProjectIds", "指定同步项目", new String[]{"synchProjectIds"});
        WeaFormItem moduleNameFormItem2 = broserFormItemUtil.getMicroServerBroswerItem(null,
                user.getTenantKey4Im(),user.getEmployeeId());
        formItemMap.put("synchProjectIds",moduleNameFormItem2);
        fbLayout2.add(weaFormLayout2);
        layoutsList.add(fbLayout2);

        // 分支名称
        List<WeaFormLayout> fbLayout4 = new ArrayList<WeaFormLayout>();
        WeaFormLayout weaFormLayout4 = new WeaFormLayout("branchId", "分支名称", new String[]{"branchId"});

        WeaFormItem moduleNameFormItem4 = new WeaFormItem(WeaFormItemType.SELECT);
        List<WeaFormOption> options = new ArrayList<>();
        // Same branch options as the commit form, but with no preset value, so the user must
        // choose one (the field is required).
        for (TodoE10BranchEnum todoE10BranchEnum : TodoE10BranchEnum.values()) {
            options.add(new WeaFormOption(todoE10BranchEnum.getCode()+"", todoE10BranchEnum.getDesc()));
        }
        moduleNameFormItem4.setOptions(options);
        moduleNameFormItem4.setRequired(true);
        formItemMap.put("branchId",moduleNameFormItem4);
        fbLayout4.add(weaFormLayout4);
        layoutsList.add(fbLayout4);

        List<WeaFormLayout> fbLayout5 = new ArrayList<WeaFormLayout>();

        WeaFormLayout weaFormLayout5 = new WeaFormLayout("otherBranchName", "其它分支名", new String[]{"otherBranchName"});

        WeaFormItem moduleNameFormItem5 = new WeaFormItem(WeaFormItemType.INPUT);
        formItemMap.put("otherBranchName",moduleNameFormItem5);
        // Hidden like the commit form's row. It has no initial value here.
        weaFormLayout5.setHide(true);
        fbLayout5.add(weaFormLayout5);
        layoutsList.add(fbLayout5);

        List<WeaFormLayout> fbLayout6 = new ArrayList<WeaFormLayout>();
        WeaFormLayout weaFormLayout6 = new WeaFormLayout("log_text", "处理日志", new String[]{"log_text"});

        WeaFormItem moduleNameFormItem6 = new WeaFormItem(WeaFormItemType.TEXTAREA);
        formItemMap.put("log_text",moduleNameFormItem6);
        fbLayout6.add(weaFormLayout6);
        layoutsList.add(fbLayout6);

    }

    //e10回契状态
    @Override
    public void backContracting(SimpleEmployee currentUser, Map<String, WeaFormItem> formItemMap, List<List<WeaFormLayout>> layoutsList){
        //依赖名称
        List<WeaFormLayout> fbLayout1 = new ArrayList<WeaFormLayout>();

        WeaFormLayout weaFormLayout1 = new WeaFormLayout("dependency_name", "依赖名称：", new String[]{"dependency_name"});
        WeaFormItem moduleNameFormItem1 = broserFormItemUtil.getE10dependency(null,
                currentUser.getTenantKey4Im(),currentUser.getEmployeeId());
        moduleNameFormItem1.setMultiple(false);
        moduleNameFormItem1.setRequired(true);
        formItemMap.put("dependency_name",moduleNameFormItem1);
        fbLayout1.add(weaFormLayout1);
        layoutsList.add(fbLayout1);

        // 分支
        List<WeaFormLayout> fbLayout2 = new ArrayList<WeaFormLayout>();
        WeaFormLayout weaFormLayout2 = new WeaFormLayout("branch_id", "分支名称：", new String[]{"branch_id"});

        WeaFormItem moduleNameFormItem2 = new WeaFormItem(WeaFormItemType.SELECT);
        List<WeaFormOption> options = new ArrayList<>();
        options.add(new WeaFormOption("1", "develop"));
        options.add(new WeaFormOption("2", "weaRelease"));
        moduleNameFormItem2.setOptions(options);
        formItemMap.put("branch_id",moduleNameFormItem2);
        fbLayout2.add(weaFormLayout2);
        layoutsList.add(fbLayout2);

        //修改类型：
        List<WeaFormLayout> fbLayout3 = new ArrayList<WeaFormLayout>();

        WeaFormLayout weaFormLayout3 = new WeaFormLayout("modify_type", "修改类型：", new String[]{"modify_type"});

        WeaFormItem moduleNameFormItem3 = new WeaFormItem(WeaFormItemType.SELECT);
        List<WeaFormOption> options8 = new ArrayList<>();
        // The keys skip "3": the values are 0, 1, 2 and 4.
        options8.add(new WeaFormOption("0", "兼容性的BUG修复"));
        options8.add(new WeaFormOption("1", "兼容性的需求开发"));
        options8.add(new WeaFormOption("2", "不兼容性的修改"));
        options8.add(new WeaFormOption("4", "bug-hotfix类型"));
        moduleNameFormItem3.setOptions(options8);
        moduleNameFormItem3.setRequired(true);
        formItemMap.put("modify_type",moduleNameFormItem3);

        fbLayout3.add(weaFormLayout3);
        layoutsList.add(fbLayout3);

        //GitLab提交ID
        List<WeaFormLayout> fbLayout4 = new ArrayList<WeaFormLayout>();

        WeaFormLayout weaFormLayout4 = new WeaFormLayout("ori_commit_hash", "gitCommitSha：", new String[]{"ori_commit_hash"});

        WeaFormItem moduleNameFormItem4 = new WeaFormItem(WeaFormItemType.INPUT);
        formItemMap.put("ori_commit_hash",moduleNameFormItem4);
        fbLayout4.add(weaFormLayout4);
        layoutsList.add(fbLayout4);

        //操作类型
        List<WeaFormLayout> fbLayout5 = new ArrayList<WeaFormLayout>();

        WeaFormLayout weaFormLayout5 = new WeaFormLayout("operate_type", "操作类型：", new String[]{"operate_type"});

        WeaFormItem moduleNameFormItem5 = new WeaFormItem(WeaFormItemType.INPUT);
        // Always read-only with the fixed operation type "Jar包发布".
        moduleNameFormItem5.setReadOnly(true);
        moduleNameFormItem5.setValue("Jar包发布");
        formItemMap.put("operate_type",moduleNameFormItem5);

        fbLayout5.add(weaFormLayout5);
        layoutsList.add(fbLayout5);

        //修改说明：
        List<WeaFormLayout> fbLayout6 = new ArrayList<WeaFormLayout>();

        WeaFormLayout weaFormLayout6 = new WeaFormLayout("modify_note", "修改说明：", new String[]{"modify_note"});

        WeaFormItem moduleNameFormItem6 = new WeaFormItem(WeaFormItemType.TEXTAREA);
        // The item goes into the map before setRequired, which still takes effect because the map
        // holds this same object.
        formItemMap.put("modify_note",moduleNameFormItem6);
        moduleNameFormItem6.setRequired(true);
        fbLayout6.add(weaFormLayout6);
        layoutsList.add(fbLayout6);

        //可能的影响
        List<WeaFormLayout> fbLayout7 = new ArrayList<WeaFormLayout>();

        WeaFormLayout weaFormLayout7 = new WeaFormLayout("effect_note", "可能的影响：", new String[]{"effect_note"});

        WeaFormItem moduleNameFormItem7 = new WeaFormItem(WeaFormItemType.TEXTAREA);
        formItemMap.put("effect_note",moduleNameFormItem7);
        moduleNameFormItem7.setRequired(true);
        fbLayout7.add(weaFormLayout7);
        layoutsList.add(fbLayout7);
    }
}
