/*
 * Records an operation on a customer environment by passing ip, baseId, operateType, status and
 * user to CustomerLogUtil and returning its result.
 */
package com.zalmevel.seconddev.cm.util;

import com.zalmevel.teams.domain.user.SimpleEmployee;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 客户环境的操作记录
 */
@Component
public class UpdateUtil {

    @Autowired
    private CustomerLogUtil customerLogUtil;

    /** 写一条操作日志（uf_CE_CustomerUpdateOperateLog），操作人取 user */
    public boolean writeOperateLog(String userid, String ip, String baseId, String operateType, String status, SimpleEmployee user) {
        return customerLogUtil.writeOperateLog(user, ip, baseId, operateType, status);
    }
}
