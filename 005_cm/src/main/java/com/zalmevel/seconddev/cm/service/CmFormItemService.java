package com.zalmevel.seconddev.cm.service;

import com.zalmevel.seconddev.cm.formUtil.FormItemVO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * 构建表单元素 接口
 */
public interface CmFormItemService {

    /**
     * Field keys used when building form items. Implementations and callers look values up by
     * these exact strings, so renaming a value breaks that lookup.
     */
    public static String title = "title";

    public static String taskId = "taskId";

    public static String packTaskIds = "packTaskIds";

    public static String test_userids = "test_userids";// 测试人员id

    public static String dev_userids = "dev_userids";// 开发人员ID

    public static String rel_customer = "rel_customer";// 对应的客户

    public static String customerNumber = "customerNumber";// 客户编号

    public static String pmId = "pmId";// 项目经理ID

    public static String service = "service";// 对应的服务

    public static String oldpackageNumber = "oldpackageNumber";// 旧包版本号

    public static String packageNumber = "packageNumber";// 包版本号

    public static String packageNumberMsg = "packageNumberMsg";// 包版本号协商/定义

    public static String updateSV = "updateSV"; // 是否更新SV

    public static String updatePV = "updatePV"; // 是否更新PV

    public static String functionIds = "functionIds"; // 更新/修复功能模块

    public static String remark = "remark"; // 修改的知识点/备注

    public static String productType = "productType"; // 产品类型

    public static String packageType = "packageType"; // 打包类型

    public static String status = "status"; // 打包结果

    public static String statusMsg = "statusMsg"; // 打包结果消息

    public static String recordId = "recordId";

    public static String principalId = "principalId";// 客户责任人

    /**
     * Interface fields are implicitly public static final, with or without the modifiers, so these
     * keys are constants just like the ones above.
     */
    public String osVersionId = "osVersionId";// Os版本号

    public String dbVersionId = "dbVersionId";// 数据库版本号

    public String upgradePath = "upgradePath";// 升级路径

    public String isStandard = "isStandard";// 是否是标准包

    public String sysVersionId = "sysVersionId";// 系统大版本

    public String patchVersionId = "patchVersionId";// 补丁小版本

    public String isMobile = "isMobile";// 是否移动端补丁

    public String isupdatesv = "isupdatesv";// 是否更新sv文件

    public String isClearFB = "isClearFB";// 是否清除羽毛

    public String asVersionId = "asVersionId";// as版本号

    public String jdkVersionId = "jdkVersionId";// jdk版本号

    public String ispatch = "ispatch";// 是否是补丁

    public String isauth = "isauth";// 是否提交授权工单

    public String person = "person";// 人数

    public String phone = "phone";// 手机语种

    public String hrmid = "hrmid";// 实施

    public String packageNumberNow = "packageNumberNow";//当前包版本号

    public String filenames = "filenames";//修改的文件

    public String relatedacc  = "relatedacc";//相关账号

    public String signAdvice = "signAdvice";//更新包验收建议

    public String updateContent = "updateContent";//更新包修复功能模块

    public String remark1 = "remark1";//修改知识点

    public String remark2 = "remark2";//备注

    public String openupdate= "openupdate";//是否更新开放性账号知识库

    public String checkdemoupgrade= "checkdemoupgrade";//是否复核DEMO升级

    public String updateKey = "updateKey";//更新项key

    public String isCover = "isCover";//是否覆盖

    public String createWF = "createWF";//创建WF资源包

    public String osVersionName="osVersionName";//OS版本号

    public String dbVersionName="dbVersionName";//数据库版本号

    public String dev_usernames="dev_usernames";// 开发人员

    public String test_usernames="test_usernames";// 测试人员

    public String stts = "stts";//标签

    public String handle_type = "handle_type";// 任务状态

    public String dev_estimate_hours = "dev_estimate_hours"; //开发预计工期(时)

    public String dev_plan_finish_date = "dev_plan_finish_date"; //开发计划完成日期

    public String test_plan_finish_date = "test_plan_finish_date";// 测试计划完成日期

    public String dev_actual_finish_date = "dev_actual_finish_date"; //  开发实际完成日期

    public String test_actual_finish_date = "test_actual_finish_date";//测试实际完成日期

    public String test_hours = "test_hours";// 测试工期

    public String test_score_coefficient = "test_score_coefficient"; // 测试评分系数

    public String dev_property = "dev_property";// 开发属性


    /**
     * 构造一个表单元素的信息
     *
     * @param name 表单元素的名称
     * @param type 表单元素的类型
     * @param user 用户信息
     * @return 构造的表单元素信息
     */
    public FormItemVO getFormItem(String name, int type, SimpleEmployee user);

    /**
     * 构造一个表单元素的信息
     *
     * @param name 表单元素的名称
     * @param type 表单元素的类型
     * @param props 其他需要设置的参数
     * @param user 用户信息
     * @return 构造的表单元素信息
     */
    public FormItemVO getFormItem(String name, int type, String props, SimpleEmployee user);

}
