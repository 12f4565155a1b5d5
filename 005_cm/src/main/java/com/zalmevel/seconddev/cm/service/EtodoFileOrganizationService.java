package com.zalmevel.seconddev.cm.service;

import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

public interface EtodoFileOrganizationService {


    /**
     * 导出html文件
     *
     * @param taskId 任务id
     * @param user 用户信息
     * @return  从返回结果中获取result的值，为导出的html服务器路径
     */
    public Map<String, Object> doHtmlExport(String taskId, SimpleEmployee user);

    /**
     * 获取html文件
     *
     * @param taskId 任务id
     * @param user 用户信息
     * @param htmlFile html信息
     * @return 将html信息插入到数据库
     */
    public Map<String, Object> getFileByHtml(String taskId, String htmlFile, SimpleEmployee user);

    /**
     * 获取Qc路径
     *
     * @param taskId 当前任务id
     * @param loginId 用户账号
     * @param user 用户信息
     * @return 根据loginId和customerId查询对应的QCroot路径
     */
    public Map<String, Object> getQcRootPath(String taskId, String loginId, SimpleEmployee user);

    /**
     * Commits to SVN using the values in params, acting as user.
     */
    public Map<String, Object> svnCommit(Map<String, Object> params, SimpleEmployee user);

    /**
     * Returns the SVN password looked up from params.
     */
    public Map<String, Object> getSvnPassword(Map<String, Object> params, SimpleEmployee user);

    /**
     * Modifies the upgrade standard described by params.
     */
    public Map<String, Object> modifyUpgradeStandard(Map<String, Object> params, SimpleEmployee user);


}
