/*
 * Releases an EM7 resource record so that it can be used again. execute loads the uf_EM7Resource
 * row named by the id parameter into an EM7Resource. It clears the environment, customer, user and
 * date fields, sets the use status to 0, and writes those values back with a parameterised update.
 * The result starts with status true and switches to status false, with the exception message,
 * when any step throws.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.entity.tool.EM7Resource;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.service.AutoPackService;
import com.zalmevel.seconddev.cm.service.TodoOrmService;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * ReleaseEM7ResourceAction
 * 释放EM7Resource-action(output:"cm_releaseEM7ResourceAction")
 *
 */
@Service("cm_releaseEM7ResourceAction")
public class ReleaseEM7ResourceAction implements EsbRpcRemoteInterface {

    @Autowired
    AutoPackService autoPackService;
    @Autowired
    HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    TodoOrmService todoOrmService;

    private static final Logger log = LoggerFactory.getLogger(ReleaseEM7ResourceAction.class);

    /**
     * 入口 字段名对应 status，message
     *
     * @param params 参数
     * @return Map
     */
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.error("接受的参数信息 => {}", JSON.toJSONString(params));
        HashMap<String, Object> res = new HashMap<>();
        res.put("status", true);
        try {
            // Long.parseLong rejects a non-numeric id, so such a call returns status false before
            // any database access.
            String eM7ResourceId = Util.null2String(params.get("id"));
            String sql = "select * from uf_EM7Resource where id = " + Long.parseLong(eM7ResourceId);
            EM7Resource eM7Resource = (EM7Resource) todoOrmService.selectOne(sql, EM7Resource.class);
            log.error("EM7Resource:{}", JSON.toJSONString(eM7Resource));
            // Fields are cleared on the loaded object and the update reads them back from it, so
            // every listed column is written as empty, 0 or null.
            eM7Resource.setHjlx("");//环境类型
            eM7Resource.setHjmc("");//环境名称
            eM7Resource.setHjid("");
            eM7Resource.setRelCustomer("");//关联客户
            eM7Resource.setCustomerName("");//关联客户名称
            eM7Resource.setLastUser("");//使用人
            eM7Resource.setUseStatus(0);
            eM7Resource.setApplyDate(null);//申请日期
            eM7Resource.setPlanEndDate(null);//计划截止日期
            //更新数据源数据
            sql = "update uf_EM7Resource set hjlx = ?, hjid = ?,hjmc = ?, relCustomer = ?, customerName = ?,"
                    + "lastUser = ?, useStatus = ?, applyDate = ?, planEndDate= ? "
                    + "where id = ? ";
            log.info("sql:{}", sql);
            // The order of these values must match the placeholders in the update: hjlx, hjid,
            // hjmc, relCustomer, customerName, lastUser, useStatus, applyDate, planEndDate, then
            // id. The id is passed as the original string rather than the parsed number.
            Object[] updateParams = new Object[]{
                    eM7Resource.getHjlx(),
                    eM7Resource.getHjid(),
                    eM7Resource.getHjmc(),
                    eM7Resource.getRelCustomer(),
                    eM7Resource.getCustomerName(),
                    eM7Resource.getLastUser(),
                    eM7Resource.getUseStatus(),
                    eM7Resource.getApplyDate(),
                    eM7Resource.getPlanEndDate(),
                    eM7ResourceId
            };
            cmDataQueryUtil.ebExecute(sql, updateParams);

        } catch (Exception e) {
            log.error("===e:{}", e);
            res.put("status", false);
            res.put("message", e.getMessage());
            return res;
        }
        return res;
    }


}
