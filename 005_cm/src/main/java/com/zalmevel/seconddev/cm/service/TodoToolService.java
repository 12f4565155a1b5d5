package com.zalmevel.seconddev.cm.service;

import com.zalmevel.common.component.form.WeaForm;
import com.zalmevel.common.component.form.item.WeaFormItem;
import com.zalmevel.common.component.form.layout.WeaFormLayout;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.seconddev.cm.constants.tool.TodoFrontEnvOperateEnum;
import com.zalmevel.seconddev.cm.entity.tool.DbTable;
import com.zalmevel.seconddev.cm.entity.tool.ESearchResource;
import com.zalmevel.seconddev.cm.entity.tool.TodoFrontPubLog;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

public interface TodoToolService {

    /**
     * 获取e10环境sql的表单form
     * @param param formItemType
     * @return
     */
    Map<String, Object> getE10SqlFormItems(Map<String,Object> param) throws Exception;

    /**
     * Takes the same param map as getE10SqlFormItems and returns a form description for display;
     * the interface shows nothing more about how it differs.
     */
    Map<String, Object> getE10SqlFormItems_4display(Map<String,Object> param) throws Exception;

    /**
     * Second display variant of the E10 SQL form; it takes the same param map and can throw a
     * checked exception, so callers must handle Exception.
     */
    Map<String, Object> getE10SqlFormItems_4display2(Map<String,Object> param) throws Exception;

    /**
     * 获取前台配置传送日志列表
     * @param page pageParam
     * @param param searchParam
     * @return Object
     */
    Page<Map<String, Object>> getFrontEndPubLogListDataKey(Page page, Map<String, Object> param);


    /**
     * 获取E9人员或部门资源对象
     * @param page pageParam
     * @param param searchParam
     * @param user User
     * @return Object
     */
    Page<Map<String, Object>> getEM7ResourceListDataKey(Page page, Map<String, Object> param, SimpleEmployee user);


    /**
     * 获取双擎部署环境列表
     * @param page pageParam
     * @param param searchParam
     * @param user User
     * @return Object
     */
    Page<Map<String, Object>> getESearchListDataKey(Page page, Map<String, Object> param, SimpleEmployee user);


    /**
     * 获取个性化模板环境列表
     * @param page pageParam
     * @param param searchParam
     * @param user User
     * @return Object
     */
    Page<Map<String, Object>> getCusTempEnvListDataKey(Page page, Map<String, Object> param, SimpleEmployee user) throws Exception;


    /**
     * 获取私有环境列表
     * @param page pageParam
     * @param param searchParam
     * @param user User
     * @return Object
     */
    Page<Map<String, Object>> getKBEnvListDataKey(Page page, Map<String, Object> param, SimpleEmployee user) throws Exception;

    /**
     * 获取本地环境列表
     * @param page pageParam
     * @param param searchParam
     * @param user User
     * @return Object
     */
    Page<Map<String, Object>> getSVNBranchEnvListDataKey(Page page, Map<String, Object> param, SimpleEmployee user) throws Exception;

    /**
     * 获取标准测试环境列表
     * @param page pageParam
     * @param param searchParam
     * @param user User
     * @return Object
     */
    Page<Map<String, Object>> getStandardTestEnvListDataKey(Page page, Map<String, Object> param, SimpleEmployee user) throws Exception;

    /**
     * 获取灰度环境列表
     * @param page pageParam
     * @param param searchParam
     * @param user User
     * @return Object
     */
    Page<Map<String, Object>> getGTEnvListDataKey(Page page, Map<String, Object> param, SimpleEmployee user) throws Exception;

    /**
     * 获取fpSql管理列表
     * @param page pageParam
     * @param param searchParam
     * @return Object
     */
    Page<Map<String, Object>> getSqlManageListDataKey(Page page, Map<String, Object> param) throws Exception;


    /**
     * 获取fpSql传送日志列表
     * @param page pageParam
     * @param param searchParam
     * @return Object
     */
    Page<Map<String, Object>> getE10SqlLogListDataKey(Page page, Map<String, Object> param) throws Exception;

    /**
     * 获取fpSql列表
     * @param page pageParam
     * @param param searchParam
     * @return Object
     */
    Page<Map<String, Object>> getE10SqlListDataKey(Page page, Map<String, Object> param) throws Exception;

    /**
     * 获取sql管理传送日志列表
     * @param page pageParam
     * @param param searchParam
     * @return Object
     */
    Page<Map<String, Object>> getSqlManageLogListDataKey(Page page, Map<String, Object> param);


    /**
     * 获取消息推送传送日志列表
     * @param page pageParam
     * @param param searchParam
     * @return Object
     */
    Page<Map<String, Object>> getCustomerSqlLogListDataKey(Page page, Map<String, Object> param);


    /**
     * 获取数据库表列表
     * @param page pageParam
     * @param param searchParam
     * @return Object
     */
    Page<Map<String, Object>> getE10TableListDataKey(Page page, Map<String, Object> param);

    /**
     * 获取消息推送列表
     * @param page pageParam
     * @param param searchParam
     * @return Object
     */
    Page<Map<String, Object>> getCustomerSqlListDataKey(Page page, Map<String, Object> param);

    /**
     * 获取消息推送表单头查询项
     * @param param searchParam
     * @param user User
     * @return Map
     */
    Map<String, Object> getCustomerSqlSearchConditionItems(Map<String, Object> param, SimpleEmployee user);

    /**
     * 保存或修改
     * @param param formParam
     * @param user User
     * @return Object
     */
    Map<String, Object> saveFrontEndPubLog(Map<String, Object> param, SimpleEmployee user);

    /**
     * 保存或修改
     * @param param formParam
     * @param user User
     * @return Object
     */
    Map<String, Object> saveGrayTestEnv(Map<String, Object> param, SimpleEmployee user);

    /**
     * 获取fpSql侧边栏form设置
     * @param param formParam
     * @return Object
     */
    Map<String, Object> getCustomerSqlFormItems(Map<String,Object> param) throws IllegalAccessException, InstantiationException;


    /**
     * 获取前台配置传送日志表单头查询项
     * @param user User
     * @param form WeaForm
     */
    void getFrontEndPubLogSearchConditionItems(SimpleEmployee user, WeaForm form);

    /**
     * 获取e10数据库管理表单头查询项
     * @param user User
     * @param form WeaForm
     */
    void getE10SqlSearchConditionItems(SimpleEmployee user, WeaForm form);

    /**
     * 获取E9人员或部门资源对象表单头查询项
     * @param user User
     * @param form WeaForm
     */
    void getEM7ResourceSearchConditionItems(SimpleEmployee user, WeaForm form);



    /**
     * 获取log查询表单
     * @param user User
     * @param form WeaForm
     */
    void getESearchSearchConditionItems(SimpleEmployee user, WeaForm form);

    /**
     * 获取log查询表单
     * @param user User
     * @param form WeaForm
     */
    void getCusTempEnvSearchConditionItems(SimpleEmployee user, WeaForm form);

    /**
     * 获取log查询表单
     * @param user User
     * @param form WeaForm
     */
    void getSVNBranchEnvSearchConditionItems(SimpleEmployee user, WeaForm form);

    /**
     * 获取灰度环境表单头查询项
     * @param user User
     * @param form WeaForm
     */
    void getGTEnvSearchConditionItems(SimpleEmployee user, WeaForm form);

    /**
     * 灰度测试
     * @param user User
     * @param form WeaForm
     */
    void getGTEnvFormItems(SimpleEmployee user, WeaForm form, String name);

    /**
     * 获取标准测试环境表单头查询项
     * @param user User
     * @param form WeaForm
     */
    void getStandardTestEnvSearchConditionItems(SimpleEmployee user, WeaForm form);

    /**
     * Search items for the private environment list; like the other builders it fills the given
     * form in place and returns nothing.
     */
    void getKBEnvSearchConditionItems(SimpleEmployee user, WeaForm form);
    /**
     * Edit form items for a private environment, written into the given form rather than returned.
     */
    void getKBEnvFormItem(SimpleEmployee user, WeaForm form);

    /**
     * 获取fpSql管理表单头查询项
     * @param user User
     * @param form WeaForm
     */
    void getSqlManageSearchConditionItems(SimpleEmployee user, WeaForm form);


    /**
     * 获取fpSql管理新增编辑弹窗form
     * @param param formParam
     * @return Object
     */
    Map<String, Object> getSqlManageFormItems(Map<String,Object> param) throws IllegalAccessException, InstantiationException;

    /**
     * 双擎提交记录(GitLab)表单头查询项
     * @param user User
     * @param form WeaForm
     * @param param formParam
     * @return void
     */
    void getGitLabCommitForm(SimpleEmployee user,WeaForm form,  Map<String,Object> param);


    /**
     * Fills the given form for SDK synchronisation, using the user and the param map the same way
     * getGitLabCommitForm does.
     */
    void getSDKSynchForm(SimpleEmployee user,WeaForm form,  Map<String,Object> param);

    /**
     * 后台合同
     * [user, conditionItems, groups]
     * void
     */
    void backContracting(SimpleEmployee user, Map<String, WeaFormItem> conditionItems, List<List<WeaFormLayout>> groups);


    /**
     * 前台合同
     * [user, conditionItems, group]
     * void
     */
    void frontContracting(SimpleEmployee user, Map<String, WeaFormItem> stringWeaFormItemMap, List<List<WeaFormLayout>> group);

    /**
     * 个性化模板升级、标准测试环境升级、灰度环境升级
     * @param operateEnum 升级对象
     * @param pubLog 记录对象
     * @param user 操作用户
     * @return 操作结果
     */
    Map<String, Object> pubE10Project(TodoFrontEnvOperateEnum operateEnum, TodoFrontPubLog pubLog, SimpleEmployee user) ;

    /**
     * 获取数据库变更管理列表查询项
     * @param user User
     * @param form WeaForm
     * @return void
     */
    void getE10TableSearchConditionItems(SimpleEmployee user, WeaForm form);

    /**
     * 删除表及接口
     * @param dbTable dbTable
     * @param user User
     * @return 操作结果
     */
    Map<String, Object> deleteE10Table(DbTable dbTable, SimpleEmployee user);

    /**
     * 获取数据库传送日志列表
     * @param page pageParam
     * @param param searchParam
     * @return Object
     */
    Page getTableLogList(Page page, Map<String, Object> param);


    /**
     * 生产数据库表代码
     * @param params datas
     * @return java.util.Map<java.lang.String,java.lang.Object>
     */
    Map<String, Object> exportTableCode(Map<String,Object> params) throws IllegalAccessException, InstantiationException;


    /**
     * Builds diff SQL for a table from the request map and returns the result as a map; any
     * failure surfaces as a checked Exception.
     */
    Map<String, Object> exportTableDiffSql(Map<String,Object> params) throws Exception;


    /**
     * Builds SQL for a table from the request map; failures surface as a checked Exception, not as
     * a flag in the result.
     */
    Map<String, Object> exportTableSql(Map<String,Object> params) throws Exception;

    /**
     * 填充弹窗中原始安装包的下载地址
     * @param params
     * @return
     */
    Map<String, Object> getSqlManageLogFormItems(Map<String,Object> params) throws Exception;

    /**
     * 删除一条sql记录
     * @param params
     */
    void deleteSqlManage(Map<String, Object> params);

    /**
     * 保存sql管理记录
     * @param params
     * @return
     */
    Map<String, Object> saveSqlManage(Map<String,Object> params) throws IllegalAccessException, InstantiationException;


    /**
     * 获取编码
     * @param params datas
     * @return java.util.Map<java.lang.String,java.lang.Object>
     */
    Map<String, Object> getTableLogOne(Map<String,Object> params) throws Exception;

    /**
     * 获取编码
     * @param params datas
     * @return java.util.Map<java.lang.String,java.lang.Object>
     */
    Map<String, Object> getTableOne(Map<String,Object> params) throws Exception;

    /**
     * 提交sql文件(SQL)到GitLab
     * @param params
     * @return
     */
    Map<String, Object> commitSQLFileToGit(Map<String, Object> params);

    /**
     * 保存E10SQL中的单条记录
     * @param params
     * @return
     */
    Map<String, Object> saveE10Sql(Map<String, Object> params);

    /**
     * 保存消息推送记录
     * @param params
     * @return
     */
    Map<String, Object> saveCustomerSql(Map<String, Object> params);

    /**
     * 保存E9人员或部门资源对象中的单条记录
     * @param params
     * @return
     */
    Map<String, Object> saveEM7Resource(Map<String, Object> params);

    /**
     * 保存
     * @param params
     * @return
     */
    Map<String, Object> saveESearchResource(Map<String, Object> params);

    /**
     * 改版后的改关联后要执行的:删除fp数据,插入fp数据
     * @param customer
     * @param oldCustomer
     * @param resource
     * @param user
     * @return
     */
    String doAfterChangeRelCus(String customer,String oldCustomer, ESearchResource resource,SimpleEmployee user)throws Exception;

    /**
     * 删除E10SQL表中的单条记录
     * @param params
     * @return
     */
    Map<String, Object> deleteE10Sql(Map<String, Object> params);

    /**
     * 同步第三方平台
     * @param params
     * @return
     */
    Map<String, Object> synchSdkSql(Map<String, Object> params);

    /**
     * Reads the synchronisation log chosen by the request map, to pair with synchSdkSql.
     */
    Map<String, Object> readSynchLog(Map<String, Object> params);


    /**
     * Runs an automatic packing step from the request map and returns a text result; failures
     * surface as a checked Exception.
     */
    String autoPackOperation(Map<String, Object> params)throws Exception;

    /**
     * 获取fpSql传送日志新增编辑form
     * @param paramMap formParam
     * @return Object
     */
    Map<String, Object> getE10SqlLogFormItems(Map<String,Object> paramMap) throws IllegalAccessException, InstantiationException;


    /**
     * Returns E10 data rows for one base id, each row a column-name to value map.
     */
    List<Map<String, Object>> exportE10Data(String baseId);
}
