package com.zalmevel.seconddev.cm.service;

import com.zalmevel.common.component.form.WeaForm;
import com.zalmevel.seconddev.cm.entity.tool.CustomerSqlRecord;
import com.zalmevel.seconddev.cm.vo.TaskPack;
import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * 根据任务Id构造更新包信息相关接口
 */
public interface TodoTaskPackService {
    /**
     * Builds the pack form for a task. isPatch and packId choose between patch and existing-pack
     * variants.
     */
    public WeaForm getPackFormItems(Long taskId,String cusNumber, String isPatch, String packId, SimpleEmployee user) throws Exception;
    /**
     * 查询任务补丁包信息
     *
     * @param taskId
     * @param user
     * @return
     * @throws Exception
     */
    public TaskPack buildTaskPack(SimpleEmployee user, Long taskId,String isPatch) throws Exception;
    /**
     * 查询任务补丁包信息
     *
     * @param taskId
     * @param user
     * @return
     * @throws Exception
     */
    public TaskPack queryTaskPack(Long taskId, String cusNumber, SimpleEmployee user) throws Exception;
    /**
     * 对表uf_CE_CustomerSql进行新增记录
     * 
     * @param customerSqlRecord
     * @param user
     */
	public void todoToolCustomerSqlInsertCmd(CustomerSqlRecord customerSqlRecord, SimpleEmployee user);

}
