/*
 * Handles an ESB call that requeues or re-marks auto-update rows for a list of request ids. For
 * doUpdate it resets matching rows in uf_CE_AutoUpdateList, reads each request's customer from the
 * joined form data, deletes that customer's update record through AutoUpdate, and starts one
 * AutoUpdateThread per returned row, all as the user taken from uf_CE_BaseSetting. For
 * changestatus it writes the given status onto the listed rows. The result map carries message
 * "1", or "0" when the ids are rejected or anything throws.
 */
package com.zalmevel.seconddev.cm.ebAction;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.taskpack.AutoUpdate;
import com.zalmevel.seconddev.cm.thread.AutoUpdateThread;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("cm_DoUpdateAction")
public class DoUpdateAction implements EsbRpcRemoteInterface {
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private AutoUpdate auto;
    @Autowired
    HrmCommonRpcUtil hrmCommonRpcUtil;

    private final Logger log = LoggerFactory.getLogger(DoUpdateAction.class);

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        HashMap<String, Object> res = new HashMap<>();
        // message is set to "1" up front and is overwritten with "0" only by the rejection and
        // exception paths, so an unknown operation still reports "1".
        res.put("message", "1");
        try {
            String requestid = Util.null2String(params.get("requestid"));
            String operation = Util.null2String(params.get("operation"));
            log.error("requestid:{},operation:{}", requestid, operation);
            // requestid is a comma separated id list that goes into the SQL text
            if (!requestid.matches("[0-9,\\s]*")) {
                // An empty value also passes the pattern; rejected ids return "0" before any SQL
                // runs.
                res.put("message", "0");
                return res;
            }
            if (operation.equals("doUpdate")) {
                // Only rows in status 3 or 5 are reset to 0, but the select below picks up every
                // listed request whatever its row status.
                String sql = "UPDATE uf_CE_AutoUpdateList SET status = 0 WHERE requestid IN(" + requestid + ") AND (status = 3 or status = 5)";
                cmDataQueryUtil.ebExecute(sql);
                // Joins the form rows to their request ids and skips rows whose is_delete is set,
                // giving one customer per request; ordering by requestid makes the threads start
                // in id order.
                sql = " select    t2.requestid,    t1.customer" +
                    "  from    fto_94 t1    join wfc_form_data t2 on t1.id = t2.dataid " +
                    " where    t1.is_delete = 0    and t2.requestid IN ( " + requestid + " )" +
                    "  order by    t2.requestid ";
                log.error("cmsql:{}", sql);
                List<Map<String, Object>> maps = cmDataQueryUtil.workflowQueryList(sql);
                if (CollectionUtils.isNotEmpty(maps)) {
                    // The packer id and its employee are resolved once, before the loop, and every
                    // row shares them.
                    String userid = getPacker();
                    SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);
                    for (Map<String, Object> map : maps) {
                        String customer = Util.null2String(map.get("customer"));
                        String tmpRequestid = Util.null2String(map.get("requestid"));
                        // Each customer's record is deleted on the calling thread before its own
                        // thread starts; execute does not wait for the threads, so message "1"
                        // does not mean the updates have finished.
                        auto.deleteCanUpdateRecord(customer, user);
                        AutoUpdateThread autoUpdateThread = new AutoUpdateThread(tmpRequestid, userid, auto);
                        autoUpdateThread.start();
                    }
                }
            } else if (operation.equals("changestatus")) {
                String status = Util.null2String(params.get("status"));
                // The status text is reduced to an int by Util.getIntegerPart before it is placed
                // in the SQL.
                int integerPart = Util.getIntegerPart(status);
                // Unlike doUpdate, this touches every listed row whatever its current status, and
                // it also blanks the create, finish and error columns.
                String sql = "UPDATE uf_CE_AutoUpdateList SET status = " + integerPart + ",createdate = '',createtime = '',finishdate = '',finishtime = '',errormsg = '' WHERE requestid IN(" + requestid + ")";
                log.error("cmsql:{}", sql);
                cmDataQueryUtil.ebExecute(sql);
            }
            return res;
        } catch (Exception e) {
            log.error("cmException:{}", e);
            // Any failure, including a database error after the first UPDATE has already run, is
            // logged and reported as "0".
            res.put("message", "0");
            return res;
        }
    }

    /**
     * Returns packhrmid from the uf_CE_BaseSetting row, or the literal id above when the query
     * gives null or an empty map.
     */
    private String getPacker() {
        String userid = "6491435402723968937";
        String sql2 = "SELECT packhrmid,concurrentNum FROM uf_CE_BaseSetting ";
        Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(sql2);
        if (dataMap != null && !dataMap.isEmpty()) {
            userid = Util.null2String(dataMap.get("packhrmid"));
        }
        return userid;
    }


}
