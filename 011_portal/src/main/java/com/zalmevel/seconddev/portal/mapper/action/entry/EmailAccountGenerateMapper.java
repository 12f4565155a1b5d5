package com.zalmevel.seconddev.portal.mapper.action.entry;

import com.zalmevel.seconddev.portal.entity.param.BaseParam;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 邮箱账号生成规则
 */
@Mapper
public interface EmailAccountGenerateMapper {

    /**
     * 判断是否存在相同邮箱
     * @param param
     * @param email
     * @param requestId
     * @return
     */
    public Integer checkSameEmailAccount(@Param("param") BaseParam param,
                                         @Param("email") String email,
                                         @Param("requestId") Long requestId);

}
