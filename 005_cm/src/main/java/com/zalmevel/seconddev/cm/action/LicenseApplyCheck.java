/*
 * Checks, when a workflow form is submitted, whether the operator's security level allows the
 * chosen license type. execute resolves the request id to the form's data id. executes then loads
 * the operator and the form row, and throws when the rule fails. execute turns any exception into
 * a status false result that carries the exception message. A passing check returns an empty map,
 * with no status key at all.
 */
package com.zalmevel.seconddev.cm.action;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * LicenseApplyCheck
 * 提交时检查 保密级别
 */
@Service("esbRpcRemoteImpl_licenseApplyCheck")
public class LicenseApplyCheck implements EsbRpcRemoteInterface {

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;

    private static final Logger log = LoggerFactory.getLogger(LicenseApplyCheck.class);

    /**
     * 入口
     *
     * @param params 参数
     * @return
     */
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        //返回值
        Map<String, Object> res = new HashMap<>();
        try {
            String requestid = (String) params.get("requestid");
            // Concatenating with an empty string turns a missing userid into the text "null"
            // rather than a null reference.
            String userid = params.get("userid") + "";

            //模块信息详情参数
            String dataId = requestIdUtil.getDataId(requestid);

            executes(dataId, userid);

        } catch (Exception e) {
            log.error("===e:{}", e);
            String message = e.getMessage();
            res.put("status", false);
            res.put("message", e.getMessage());
            return res;
        }
        return res;
    }


    /**
     * @param dataId 模块主表id
     * @param userid 用户id
     * @throws Exception
     */
    private void executes(String dataId, String userid) throws Exception {

        //当前操作者
        SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);

        int securityLevel = user.getSecLevel();
        log.info("securityLevel:{}", securityLevel);

        //模块数据
        String tableName = "formtable_main_675";
        String licenseType_field = "llx";
        String licenseType_temporary = "0";

        String sql = "select * from " + tableName + " where id = " + dataId;
        //模块数据--初始值
        String licenseType = "";

        Map<String, Object> rowMap = cmDataQueryUtil.workflowQueryOne(sql);
        // When no form row matches the data id, no check runs and the submission is accepted.
        if (rowMap != null) {
            licenseType = (String) rowMap.get(licenseType_field);
            // Only levels below -10 are restricted, and because of the short-circuit the license
            // type is compared only in that case. Example: level -20 with llx "1" throws; level
            // -20 with llx "0" passes; level 5 passes whatever llx holds.
            if (securityLevel < -10 && !licenseType.equals(licenseType_temporary)) {
                throw new RuntimeException("您的安全级别为：" + securityLevel + " ,请将【license类型】字段选择为“临时”，再提交。");
            }
        }
    }

}
