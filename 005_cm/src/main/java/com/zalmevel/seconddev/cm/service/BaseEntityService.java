package com.zalmevel.seconddev.cm.service;

import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * 基础的业务层类
 */
public interface BaseEntityService<T> {

    /**
     * 保存数据
     *
     * @param entity 实体类对象
     * @param user 用户
     * @return 返回保存的结果信息
     */
    public EBDataChangeResult save(T entity, SimpleEmployee user);

}
