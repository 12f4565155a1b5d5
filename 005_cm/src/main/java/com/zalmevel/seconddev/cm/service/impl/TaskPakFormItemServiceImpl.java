/*
 * Builds the description of one form field chosen by its name: a WeaFormLayout holding the Chinese
 * label and a WeaFormItem holding the widget type, options and starting value. The four-argument
 * getFormItem does all the work, and the three-argument overload forwards to it with an empty
 * value. Text, number, date, rich-text, upload and select fields are built here directly. Person,
 * customer and version pickers come from the injected BroserFormItemUtil, which receives the
 * caller's tenant key and employee id. Whatever the switch produces, even nothing, is packed into
 * a FormItemVO together with the field name.
 */
package com.zalmevel.seconddev.cm.service.impl;

import com.zalmevel.common.component.form.item.WeaFormItem;
import com.zalmevel.common.component.form.item.WeaFormItemType;
import com.zalmevel.common.component.form.item.WeaFormOption;
import com.zalmevel.common.component.form.layout.WeaFormLayout;
import com.zalmevel.seconddev.cm.constants.task.TaskDevPropertyEnum;
import com.zalmevel.seconddev.cm.constants.task.TaskSttsEnum;
import com.zalmevel.seconddev.cm.formUtil.BroserFormItemUtil;
import com.zalmevel.seconddev.cm.formUtil.FormItemVO;
import com.zalmevel.seconddev.cm.service.CmFormItemService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaskPakFormItemServiceImpl implements CmFormItemService {
    /**
     * Key written into an item's otherParams map, always paired with NOT_EMPTY below; it is set
     * only on updateSV, relatedacc, updateContent, stts and dev_property.
     */
    public static String SHOW_TYPE = "showType";
    public static String SHOW_GROUP_ID= "showGroupId";
    public static String ALWAYS_SHOW = "alwaysShow";
    public static String COLLAPSIBLE = "collapsible";
    public static String NOT_EMPTY = "notEmpty";

    /**
     * Injected by Spring and used by every picker-type case, each of which passes the raw values
     * string plus the current user's tenant key and employee id.
     */
    @Autowired
    BroserFormItemUtil broserFormItemUtil;


    /**
     * Convenience form that supplies "" as values, so text-like items start empty and the picker
     * helpers receive "" as their preselection.
     */
    @Override
    public FormItemVO getFormItem(String fielName, int viewAttr, SimpleEmployee user) {
        return getFormItem(fielName,viewAttr,"",user);
    }

    /**
     * Returns a FormItemVO for fielName, with values used as the initial content; user is read
     * only in the picker cases, so a null user fails only there, when its getters are called.
     */
    @Override
    public FormItemVO getFormItem(String fielName, int viewAttr, String values, SimpleEmployee user) {
        // All three start as null so that a name matching no case yields a FormItemVO whose layout
        // and item are null; options is filled only by the select cases.
        WeaFormLayout formLayout = null;
        WeaFormItem formItem = null;
        List<WeaFormOption> options = null;
        // Matching is exact and case-sensitive String equality, so "Title" matches nothing; a null
        // fielName makes the String switch throw NullPointerException before any case runs.
        switch (fielName){
            case "title":
                // Every case follows this shape: the field name is passed both as the first
                // argument and as the only entry of the array, and the second argument is the
                // label shown.
                formLayout = new WeaFormLayout(fielName,"标题",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.INPUT);
                formItem.setValue(values);
                break;
            case "taskId":
                formLayout = new WeaFormLayout(fielName,"主任务id",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.INPUT);
                formItem.setValue(values);
                break;
            case "packTaskIds":
                formLayout = new WeaFormLayout(fielName,"打包任务id",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.INPUT);
                formItem.setValue(values);
                break;
            case "handle_type":
                formLayout = new WeaFormLayout(fielName,"处理方式",new String[]{fielName});
                // The option keys are "1" and "3", not consecutive; passing values "3" stores the
                // key of the second option, 解决问题.
                formItem = new WeaFormItem(WeaFormItemType.SELECT);
                options =  new ArrayList<>();
                // type1 and type2 are declared in this case but are visible in later cases of the
                // same switch block, which is why isupdatesv and isClearFB assign them without
                // redeclaring.
                WeaFormOption type1 = new WeaFormOption("1","只增加日志跟踪问题");
                WeaFormOption type2 = new WeaFormOption("3","解决问题");
                options.add(type1);
                options.add(type2);
                formItem.setOptions(options);
                formItem.setValue(values);
                break;
            case "test_userids":
                formLayout = new WeaFormLayout(fielName,"测试人员",new String[]{fielName});
                // The helper builds the whole person picker including its value, so setValue is
                // not called here; the same holds for every case that calls broserFormItemUtil.
                formItem = broserFormItemUtil.getHrmResourceFormItem(values,user.getTenantKey4Im(),user.getEmployeeId());
                break;
            case "dev_userids":
                formLayout = new WeaFormLayout(fielName,"开发人员",new String[]{fielName});
                formItem = broserFormItemUtil.getHrmResourceFormItem(values,user.getTenantKey4Im(),user.getEmployeeId());
                break;
            case "rel_customer":
                formLayout = new WeaFormLayout(fielName,"相关客户",new String[]{fielName});
                formItem = broserFormItemUtil.getCustomerFormItem(values,user.getTenantKey4Im(),user.getEmployeeId());
                break;
            case "customerNumber":
                formLayout = new WeaFormLayout(fielName,"客户编号",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.INPUT);
                formItem.setValue(values);
                break;
            case "createWF":
                formLayout = new WeaFormLayout(fielName,"是否创建流程",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.SELECT);
                options =  new ArrayList<>();
                // Yes/no selects use "1" for 是 and "0" for 否; createWF, isCover, isStandard,
                // isupdatesv and isClearFB share this pair.
                options.add(new WeaFormOption("1","是"));
                options.add(new WeaFormOption("0","否"));
                formItem.setOptions(options);
                formItem.setValue(values);
                break;
            case "isCover":
                formLayout = new WeaFormLayout(fielName,"是否覆盖测试环境",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.SELECT);
                options =  new ArrayList<>();
                options.add(new WeaFormOption("1","是"));
                options.add(new WeaFormOption("0","否"));
                formItem.setOptions(options);
                formItem.setValue(values);
                break;
            case "checkdemoupgrade":
                formLayout = new WeaFormLayout(fielName,"检测测试环境更新",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.INPUT);
                formItem.setValue(values);
                break;
            case "recordId":
                formLayout = new WeaFormLayout(fielName,"环境记录",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.INPUT);
                formItem.setValue(values);
                break;
            case "pmId":
                formLayout = new WeaFormLayout(fielName,"实施人",new String[]{fielName});
                formItem = broserFormItemUtil.getHrmResourceFormItem(values,user.getTenantKey4Im(),user.getEmployeeId());
                break;
            case "oldpackageNumber":
                formLayout = new WeaFormLayout(fielName,"前一个升级包编号",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.INPUT);
                formItem.setValue(values);
                break;
            case "packageNumber":
                formLayout = new WeaFormLayout(fielName,"升级包编号",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.INPUT);
                formItem.setValue(values);
                break;
            case "statusMsg":
                // The label here is the field name itself rather than a Chinese caption.
                formLayout = new WeaFormLayout(fielName,"statusMsg",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.INPUT);
                formItem.setValue(values);
                break;
            case "filenames":
                formLayout = new WeaFormLayout(fielName,"上传的文件名",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.INPUT);
                formItem.setValue(values);
                break;
            case "productType":
                formLayout = new WeaFormLayout(fielName,"产品类型",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.INPUT);
                formItem.setValue(values);
                break;
            case "packageType":
                formLayout = new WeaFormLayout(fielName,"升级包类型",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.INPUT);
                formItem.setValue(values);
                break;
            case "status":
                formLayout = new WeaFormLayout(fielName,"状态",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.INPUT);
                formItem.setValue(values);
                break;
            case "principalId":
                formLayout = new WeaFormLayout(fielName,"负责人",new String[]{fielName});
                formItem = broserFormItemUtil.getHrmResourceFormItem(values,user.getTenantKey4Im(),user.getEmployeeId());
                break;
            case "osVersionId":
                formLayout = new WeaFormLayout(fielName,"操作系统",new String[]{fielName});
                // Operating-system picker from the helper; the dbVersionId, asVersionId and
                // jdkVersionId cases below follow the same pattern with their own helper methods.
                formItem = broserFormItemUtil.getOSVersionFormItem(values,user.getTenantKey4Im(),user.getEmployeeId());
                break;
            case "osVersionName":
                formLayout = new WeaFormLayout(fielName,"操作系统名称",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.INPUT);
                formItem.setValue(values);
                break;
            case "dbVersionId":
                formLayout = new WeaFormLayout(fielName,"数据库",new String[]{fielName});
                formItem = broserFormItemUtil.getDBVersionFormItem(values,user.getTenantKey4Im(),user.getEmployeeId());
                break;
            case "dbVersionName":
                formLayout = new WeaFormLayout(fielName,"数据库名称",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.INPUT);
                formItem.setValue(values);
                break;
            case "upgradePath":
                formLayout = new WeaFormLayout(fielName,"升级包路径",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.INPUT);
                formItem.setValue(values);
                break;
            case "isStandard"://是否标准产品
                formLayout = new WeaFormLayout(fielName,"是否标准产品",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.SELECT);
                options =  new ArrayList<>();
                options.add(new WeaFormOption("1","是"));
                options.add(new WeaFormOption("0","否"));
                formItem.setOptions(options);
                formItem.setValue(values);
                break;
            case "isMobile"://emobile是否有开发
                formLayout = new WeaFormLayout(fielName,"emobile是否有开发",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.INPUT);
                formItem.setValue(values);
                break;
            case "asVersionId":
                formLayout = new WeaFormLayout(fielName,"应用服务器版本",new String[]{fielName});
                formItem = broserFormItemUtil.getASVersionFormItem(values,user.getTenantKey4Im(),user.getEmployeeId());
                break;
            case "jdkVersionId":
                formLayout = new WeaFormLayout(fielName,"JDK版本",new String[]{fielName});
                formItem = broserFormItemUtil.getJDKVersionFormItem(values,user.getTenantKey4Im(),user.getEmployeeId());
                break;
            case "ispatch":
                formLayout = new WeaFormLayout(fielName,"是否已打紧急补丁",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.INPUT);
                formItem.setValue(values);
                break;
            case "person":
                formLayout = new WeaFormLayout(fielName,"升级包制作人",new String[]{fielName});
                formItem = broserFormItemUtil.getHrmResourceFormItem(values,user.getTenantKey4Im(),user.getEmployeeId());
                // Overrides whatever multiplicity the helper set so that only one person can be
                // chosen; hrmid does the same, while test_userids, dev_userids, pmId and
                // principalId keep the helper's setting.
                formItem.setMultiple(false);
                break;
            case "phone":
                formLayout = new WeaFormLayout(fielName,"联系电话",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.INPUT);
                formItem.setValue(values);
                break;
            case "packageNumberNow":
                formLayout = new WeaFormLayout(fielName,"正在进行的升级包",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.INPUT);
                formItem.setValue(values);
                break;
            case "hrmid":
                formLayout = new WeaFormLayout(fielName,"操作人",new String[]{fielName});
                formItem = broserFormItemUtil.getHrmResourceFormItem(values,user.getTenantKey4Im(),user.getEmployeeId());
                formItem.setMultiple(false);
                break;
            case "openupdate":
                formLayout = new WeaFormLayout(fielName,"后台是否开启更新",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.INPUT);
                formItem.setValue(values);
                break;
            case "updateKey":
                formLayout = new WeaFormLayout(fielName,"升级标识",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.INPUT);
                formItem.setValue(values);
                break;
            case "sysVersionId":
                formLayout = new WeaFormLayout(fielName,"当前系统版本",new String[]{fielName});
                formItem = broserFormItemUtil.getSysVersionFormItem(values,user.getTenantKey4Im(),user.getEmployeeId());
                break;
            case "patchVersionId":
                formLayout = new WeaFormLayout(fielName,"当前补丁版本",new String[]{fielName});
                // Uses the patch-version helper, which updatePV also uses, there with single
                // selection forced.
                formItem = broserFormItemUtil.getPatchVerion(values,user.getTenantKey4Im(),user.getEmployeeId());
                break;
           case "updateSV":
                formLayout = new WeaFormLayout(fielName,"升级后系统版本",new String[]{fielName});
                // Same picker as sysVersionId, then narrowed to one choice, flagged common and
                // given the showType entry; updatePV gets only the single-choice change.
                formItem = broserFormItemUtil.getSysVersionFormItem(values,user.getTenantKey4Im(),user.getEmployeeId());
                formItem.setMultiple(false);
                formItem.setCommon(true);
                // getOtherParams() must return an existing map here, because the entry is put
                // straight into it.
                formItem.getOtherParams().put(SHOW_TYPE,NOT_EMPTY);
                break;
            case "updatePV":
                formLayout = new WeaFormLayout(fielName,"升级后补丁版本",new String[]{fielName});
                formItem = broserFormItemUtil.getPatchVerion(values,user.getTenantKey4Im(),user.getEmployeeId());
                formItem.setMultiple(false);
                break;
            case "functionIds":
                formLayout = new WeaFormLayout(fielName,"非标配功能",new String[]{fielName});
                formItem = broserFormItemUtil.getNonstandardFormItem(values,user.getTenantKey4Im(),user.getEmployeeId());
                break;
            case "isupdatesv":
                formLayout = new WeaFormLayout(fielName,"是否升级版本",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.SELECT);
                options =  new ArrayList<>();
                // Reassigns the switch-scoped variables from the handle_type case; declaring them
                // again with a type would be a duplicate-variable compile error.
                type1 = new WeaFormOption("1","是");
                type2 = new WeaFormOption("0","否");
                options.add(type1);
                options.add(type2);
                formItem.setOptions(options);
                formItem.setValue(values);
                break;
            case "isClearFB":
                formLayout = new WeaFormLayout(fielName,"是否清理非标",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.SELECT);
                options =  new ArrayList<>();
                type1 = new WeaFormOption("1","是");
                type2 = new WeaFormOption("0","否");
                options.add(type1);
                options.add(type2);
                formItem.setOptions(options);
                formItem.setValue(values);
                break;
            case "remark1":
                formLayout = new WeaFormLayout(fielName,"修改说明1",new String[]{fielName});
                // The layout is marked hidden, so the rich-text value is carried with the form
                // while the layout is flagged not to be shown; remark2 does the same.
                formLayout.setHide(true);
                formItem = new WeaFormItem(WeaFormItemType.RICHTEXT);
                formItem.setValue(values);
                break;
            case "remark2":
                formLayout = new WeaFormLayout(fielName,"修改说明2",new String[]{fielName});
                formLayout.setHide(true);
                formItem = new WeaFormItem(WeaFormItemType.RICHTEXT);
                formItem.setValue(values);
                break;
            case "relatedacc": //相关附件
                formLayout = new WeaFormLayout(fielName,"相关附件",new String[]{fielName});
                // Upload field flagged common and given showType notEmpty; values is stored as the
                // item value unchanged.
                formItem = new WeaFormItem(WeaFormItemType.UPLOAD);
                formItem.setCommon(true);
                formItem.getOtherParams().put(SHOW_TYPE,NOT_EMPTY);
                formItem.setValue(values);
                break;
            case "signAdvice":    //签字意见
                formLayout = new WeaFormLayout(fielName,"签字意见",new String[]{fielName});
                // No setValue call, so the text area starts without the passed values whatever the
                // caller supplies.
                formItem = new WeaFormItem(WeaFormItemType.TEXTAREA);
                break;
            case "updateContent": //升级内容
                formLayout = new WeaFormLayout(fielName,"升级内容",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.TEXTAREA);
                formItem.setCommon(true);
                formItem.getOtherParams().put(SHOW_TYPE,NOT_EMPTY);
                formItem.setValue(values);
                break;
            case "stts": //状态
                formLayout = new WeaFormLayout(fielName,"状态",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.SELECT);
                options =  new ArrayList<>();

                // Options follow the enum's declaration order; each key is getE10Val() turned into
                // a String by concatenation with "" (a numeric 2 becomes "2"), and each label is
                // getDesc().
                for(TaskSttsEnum taskSttsEnum :TaskSttsEnum.values()){
                    WeaFormOption option = new WeaFormOption(taskSttsEnum.getE10Val()+"",taskSttsEnum.getDesc());
                    options.add(option);
                }
                formItem.setOptions(options);
                formItem.setCommon(true);
                formItem.getOtherParams().put(SHOW_TYPE,NOT_EMPTY);
                formItem.setValue(values);
                break;
            case "dev_estimate_hours": //预估工时
                formLayout = new WeaFormLayout(fielName,"预估工时",new String[]{fielName});
                // Numeric input, but the value is still stored as the caller's string, e.g. "8"
                // for eight hours; the two hour and coefficient cases below work the same way.
                formItem = new WeaFormItem(WeaFormItemType.INPUTNUMBER);
                formItem.setValue(values);
                break;
            case "test_hours"://测试工时
                formLayout = new WeaFormLayout(fielName,"测试工时",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.INPUTNUMBER);
                formItem.setValue(values);
                break;
            case "test_score_coefficient"://测试评分体系数
                formLayout = new WeaFormLayout(fielName,"测试评分体系数",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.INPUTNUMBER);
                formItem.setValue(values);
                break;
            case "dev_plan_finish_date"://原定开发截止日期
                formLayout = new WeaFormLayout(fielName,"原定开发截止日期",new String[]{fielName});
                // Date-time picker whose value is the caller's string as given, with no parsing or
                // formatting here; the three other date cases match it.
                formItem = new WeaFormItem(WeaFormItemType.DATETIMEPICKER);
                formItem.setValue(values);
                break;
            case "dev_actual_finish_date"://实际开发截止日期
                formLayout = new WeaFormLayout(fielName,"实际开发截止日期",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.DATETIMEPICKER);
                formItem.setValue(values);
                break;
            case "test_plan_finish_date"://原定测试截止日期
                formLayout = new WeaFormLayout(fielName,"原定测试截止日期",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.DATETIMEPICKER);
                formItem.setValue(values);
                break;
            case "test_actual_finish_date"://实际测试截止日期
                formLayout = new WeaFormLayout(fielName,"实际测试截止日期",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.DATETIMEPICKER);
                formItem.setValue(values);
                break;
            case "dev_property"://开发属性
                formLayout = new WeaFormLayout(fielName,"开发属性",new String[]{fielName});
                formItem = new WeaFormItem(WeaFormItemType.SELECT);
                options =  new ArrayList<>();
                for(TaskDevPropertyEnum taskDevPropertyEnum :TaskDevPropertyEnum.values()){
                    // Unlike stts, getE10Val() is passed without string conversion; this select
                    // gets the showType entry but is not flagged common.
                    WeaFormOption option = new WeaFormOption(taskDevPropertyEnum.getE10Val(),taskDevPropertyEnum.getDesc());
                    options.add(option);
                }
                formItem.setOptions(options);
                formItem.getOtherParams().put(SHOW_TYPE,NOT_EMPTY);
                formItem.setValue(values);
                break;
        }
        // Built after the switch whatever matched, so callers must expect a null WeaFormItem and
        // layout for unknown field names.
        FormItemVO formItemVO = new FormItemVO();
        formItemVO.setFielName(fielName);
        formItemVO.setWeaFormItem(formItem);
        formItemVO.setLayout(formLayout);
        return formItemVO;
    }
}
