/*
 * Handles a workflow callback that flags a customer as 信创 when the version on its form is marked
 * that way. It reads the customer id and database-version id from the request's form row, then
 * checks that version in uf_ce_dbversion for isIC = 1. On a match it sets xckh = 1 on the customer
 * and sets sfxc on a recent contract ledger row. Each of the two updates has its own try/catch, so
 * one failing is logged and the other still runs. The message is "0" only when the lookups throw;
 * otherwise it is "1".
 */
package com.zalmevel.seconddev.cm.action;

import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.E10ValTransBiz;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("esbRpcRemoteImpl_wFAction1419")
public class WFAction1419 implements EsbRpcRemoteInterface {
    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private E10ValTransBiz e10ValTransBiz;

    private static final Logger log = LoggerFactory.getLogger(WFAction1419.class);

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Map<String, Object> res = new HashMap<>();
        String sql = "";
        try {
            // Both ids stay -1 when no form row is found, and the isIC lookup then runs with id
            // -1.
            Long crmid = -1L , sjk = -1L;
            String lcgroupId = "weaver-workflow-report-serviceworkflowreport";
            String requestid = (String) params.get("requestid");
            Long workflowid = Util.getLongValue(Util.null2String(params.get("workflowid")));
            String dataId = requestIdUtil.getDataId(requestid);
            // Picks the form table by workflow: fto_60 when workflowid equals the id
            // e10ValTransBiz maps for 1419, else formtable_main_932 with khmc aliased to customer,
            // so both branches yield the keys read below.
            sql = workflowid.longValue() == e10ValTransBiz.getE10WorkflowId(1419) ? "select customer,ce_dbversion from fto_60 where id = ? " : "select khmc customer,ce_dbversion from formtable_main_932 where id = ? ";
            Map<String, Object> rowMap = cmDataQueryUtil.workflowQueryOne(sql, new Object[]{dataId});
            if (rowMap != null) {
                crmid = Util.getLongValue(Util.null2String(rowMap.get("customer")));
                sjk = Util.getLongValue(Util.null2String(rowMap.get("ce_dbversion")));
            }

            sql = "SELECT id FROM uf_ce_dbversion WHERE isIC = 1 AND id = ? ";
            // A non-null row means the version has isIC = 1, and only then do the updates run.
            Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql , new Object[]{sjk});
            if (map != null) {
                try {
                    sql = "UPDATE customer SET xckh = 1 WHERE id = "  + crmid;
                    // Runs against the CRM service data source rather than the workflow source
                    // queried above.
                    cmDataQueryUtil.execute(sql, SourceType.LOGIC, "weaver-crm-service");
                } catch (Exception e) {
                    log.error("判断是否信创出错，需找客户模块实现相关逻辑 ==>{}", e);
                }

                String date = "";
                try {
                    date = TimeUtil.getCurrentDateString();
                    // Sets sfxc only where khbh is non-empty, the id is this request's dataId and
                    // qdrq is on or after the bound computed below.
                    sql = "UPDATE  t SET     sfxc = '是' FROM    formtable_main_314 t WHERE   t.khbh IS NOT NULL         AND t.khbh <> ''         AND t.id = ?        AND t.qdrq >= ?";
                    // The lower bound for qdrq is dateAdd applied to today's date string with -90.
                    cmDataQueryUtil.ebExecute(sql, new Object[]{dataId, TimeUtil.dateAdd(date, -90)});

                } catch (Exception e) {
                    log.error("更新合同台账出错，需找赵六确认，库、表是否正确：{}", e);
                }

            }
        } catch (Exception e) {
            log.error("===e:{}", e);
            res.put("message", "0");
            return res;
        }
        res.put("message", "1");
        return res;
    }
}
