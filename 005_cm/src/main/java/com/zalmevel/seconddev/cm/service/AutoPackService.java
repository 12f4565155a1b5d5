package com.zalmevel.seconddev.cm.service;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.cm.vo.task.UncloseTaskVO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

/**
 * Update package operations, run against an automatic pack server.
 */
public interface AutoPackService {

    public JSONObject vmExecute(Map<String,Object> params, SimpleEmployee user) throws Exception;

    public JSONObject getPackInfo(Map<String,Object> requestInfo, SimpleEmployee user);

    /**
     * autoPackServerIP selects the pack server; taskId and packIds identify the packs whose result
     * is being handled.
     */
    public JSONObject getResultOperation(SimpleEmployee user, String autoPackServerIP, String taskId, String packIds, String userloginid, String remark)
            throws Exception;

    /**
     * Continues execution of a task on the given pack server.
     */
    public JSONObject executeContinue(SimpleEmployee user, String autoPackServerIP, String taskId) throws Exception;

    public JSONObject checkCanUpdate();
    /**
     * 获取并发任务
     *
     * @param user 用户信息
     * @param taskId 任务id
     * @param cusNumber 客户编号
     * @return 返回任务列表
     */
    public List<UncloseTaskVO> getConcurrentTask(SimpleEmployee user, Long taskId, String cusNumber);

    // 获取 更新包信息
    public JSONObject execute(SimpleEmployee user, Map<String, Object> params) throws Exception;

    // 到更新包服务器获取更新结果
    public JSONObject getUpdateResultFromPackServer(String taskId, String packIds, String userloginid, String remark)
            throws Exception;

    /**
     * Fetches the update log for one pack of a task from the given pack server.
     */
    public String getUpdatLog(SimpleEmployee user, String autoPackServerIP, String taskId, String packId)
            throws Exception;

    public Map<String, Object> getBaseDataMap(SimpleEmployee user);

    /**
     * Resolves which pack server address to use for the user.
     */
    public String getAutoPackServerIP(SimpleEmployee user);

    /**
     * 取版本升级相关任务
     *
     * @param user 用户信息
     * @param taskId 任务id
     * @param customerId 客户id
     * @return 返回任务列表
     */
    public Map<String, Object> getVersionUpgradeTasks(SimpleEmployee user, String taskId, String customerId);

    /**
     * includeSub and extraFlag widen or narrow the file list for the customer's tasks.
     */
    public Map<String, Object> getFilelistByTaskIds(SimpleEmployee user, Long customerId, boolean includeSub, boolean extraFlag);

    /**
     * 获取客户下未关闭的任务
     *
     * @param user 用户信息
     * @param customerId 客户id
     * @param taskName 任务名称
     * @param isAllTask 是否查询全部
     * @return 返回任务列表
     */
    public Map<String, Object> getUnclosedTaskByCustomerId(SimpleEmployee user, String customerId, String taskName, boolean isAllTask);

    /**
     * 获取小版本升级子任务的信息
     *
     * @param taskId 任务id
     * @param user 用户信息
     * @param taskIds 任务ids
     * @return 返回子任务信息列表
     * @throws Exception
     */
    public List<Map<String, Object>> getVersionUpgradeSubTaskInfo(String taskId, SimpleEmployee user, String taskIds) throws Exception;

}
