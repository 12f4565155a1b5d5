/*
 * For one customer, fetches the customer's manager, the csmanager from uf_RelateHrm, and, for each
 * mainline linked through proj_pms_base and its form data, that mainline's manager and a
 * comma-joined list of share targets. The SQL runs through an ExecuteSqlService proxy built by
 * RpcHelper. Any failure, including a bad id, becomes a failed WeaResult instead of an exception.
 */
package com.zalmevel.seconddev.customerservice.service.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.customerservice.helper.RpcHelper;
import com.zalmevel.seconddev.customerservice.service.CSGetRelateHrm;
import com.zalmevel.teams.datamodelclient.datasearch.ExecuteSqlService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CSGetRelateHrmImpl implements CSGetRelateHrm {

    private static final Logger log = LoggerFactory.getLogger(CSGetRelateHrmImpl.class);

    @RpcReference
    private ExecuteSqlService executeSqlService;
    @Autowired
    private RpcHelper rpcHepler;

    /**
     * 获取客户相关人员
     */
    @Override
    public WeaResult getRelateHrm(String customerID) {

        Map<String, Object> relateHrm = null;
        String sql = null;
        try {
            // A null id throws NullPointerException and a non-numeric one throws
            // NumberFormatException; both land in the catch, where sql is still null and is logged
            // as null.
            long customerId = Long.parseLong(customerID.trim());
            // The left joins give at least one row for an existing customer and one row per linked
            // mainline, with null project columns when none is linked; customer ids are compared
            // as text in the joins; projMembers joins target ids for module mainline and origin 3.
            sql = "SELECT\n" +
                    "  t.manager,\n" +
                    "  t3.csmanager,\n" +
                    "  a.manager projManager,\n" +
                    "  mpms.projMembers\n" +
                    "FROM\n" +
                    "  ec_hr_fusion.customer t\n" +
                    "  LEFT JOIN ec_edcapp.uf_RelateHrm t3 ON CONVERT (t.id, CHAR) = CONVERT (t3.customerid, CHAR)\n" +
                    "  AND t3.is_delete = FALSE\n" +
                    "  LEFT JOIN ec_customerservice.proj_pms_base base ON CONVERT (t.id, CHAR) = CONVERT (base.rel_custom, CHAR)\n" +
                    "  AND base.is_delete = FALSE\n" +
                    "  LEFT JOIN ec_customerservice.mainline_form_data fd ON fd.form_data_id = base.form_data_id\n" +
                    "  AND fd.delete_type = 0\n" +
                    "  LEFT JOIN ec_customerservice.mainline a ON fd.mainline_id = a.id\n" +
                    "  AND a.delete_type = 0\n" +
                    "  LEFT JOIN (\n" +
                    "    SELECT\n" +
                    "      GROUP_CONCAT(target_id SEPARATOR ',') projMembers,\n" +
                    "      source_id\n" +
                    "    FROM\n" +
                    "      ec_customerservice.mainline_ph_mainline_share\n" +
                    "    WHERE\n" +
                    "      module_id = 'mainline'\n" +
                    "      AND source_origin_id = 3\n" +
                    "    GROUP BY\n" +
                    "      source_id\n" +
                    "  ) mpms ON mpms.source_id = a.id\n" +
                    "WHERE t.id = " + customerId;

            // The proxy drops the empty group and version, so the call carries only service,
            // method, arguments and types.
            ExecuteSqlService executeSqlService = rpcHepler.getDubboProxyInstancce(ExecuteSqlService.class, "", "");

            relateHrm = executeSqlService.executeSql(sql);
        } catch (Exception e) {
            log.info("执行的sql: " + sql);
            log.error("CSGetRelateHrmImpl: " + e.getMessage());
            return WeaResult.fail(SystemEnv.getHtmlLabelName(129216L, "查询失败"));
        }

        // The rows sit under the data key of the returned map and are passed on as the success
        // payload.
        return WeaResult.success(relateHrm.get("data"));
    }
}
