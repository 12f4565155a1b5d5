/*
 * Handles a workflow step that voids an upgrade package. It resolves the form data id from
 * requestid, reads that row's document from fto_49, and looks for an open operation row (status 0
 * or 1) for that document in uf_ce_customerupdateoperate. When one is found, it sets status1 to 4
 * and starts a thread that calls RestoreUtil.doRestore, then writes the outcome into the fto_49
 * subject. The reply is message "1" in every case, because exceptions are only logged.
 */
package com.zalmevel.seconddev.cm.action;

import cn.hutool.core.codec.Base64;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.RestoreUtil;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("esbRpcRemoteImpl_restoreAction")
public class RestoreAction implements EsbRpcRemoteInterface {
  @Autowired
  private RequestIdUtil requestIdUtil;
  @Autowired
  private CmDataQueryUtil cmDataQueryUtil;
  @Autowired
  private HrmCommonRpcUtil hrmCommonRpcUtil;
  @Autowired
  private RestoreUtil restoreUtil;

  private final static Logger log = LoggerFactory.getLogger(RestoreAction.class);

  /**
   * Base64-encodes the given string with Hutool's codec.
   */
  public static String base64(String sql) {
    return Base64.encode(sql);
  }

  @Override
  public Map<String, Object> execute(Map<String, Object> params) {
    Map<String, Object> res = new HashMap<>();
    try {

      // toString() throws NullPointerException when requestid is absent. The catch below logs it
      // and the method still answers "1".
      String requestid = Util.null2String(params.get("requestid").toString());
      String userid = Util.null2String(params.get("userid") + "");
      hrmCommonRpcUtil.getSimpleEmployee(userid);
      String dataId = requestIdUtil.getDataId(requestid);
      String ip = "127.0.0.1";
      String sql1 = "SELECT document FROM fto_49 WHERE id = ?";
      Map<String, Object> map = cmDataQueryUtil.workflowQueryOne(sql1, new Object[]{dataId});
      // Stays null when the form row is missing, and the operation lookup below then runs with a
      // null docId.
      String document = null;
      if (map != null) {
        document = Util.null2String((String) map.get("document"));
      }

      String sql = "SELECT  id FROM    uf_ce_customerupdateoperate WHERE   docId = ? AND status IN ( 0, 1 ) ";
      Map<String, Object> rowMap = cmDataQueryUtil.ebQueryOne(sql, new Object[]{document});

      // If no open operation exists for the document, nothing is changed.
      if (rowMap != null) {
        String id = Util.null2String(rowMap.get("id"));
        sql = "update uf_ce_customerupdateoperate set status1=4 where id= ?";
        cmDataQueryUtil.ebExecute(sql, new Object[]{id});
        String status = "2";
        Thread t = new Thread(new Runnable() {
          @Override
          public void run() {
            // The restore result is trimmed and compared with "0". "0" writes the success subject,
            // and any other value writes the failure subject.
            String msg = Util.null2String(restoreUtil.doRestore(id, "2", userid + "", "127.0.0.1"));
            msg = msg.trim();
            String sql = null;
            if (msg.equals("0")) {
              String subject = "已成功作废该升级包";
              sql = "UPDATE fto_49 SET subject = ? WHERE id = ? ";
              cmDataQueryUtil.workflowExecute(sql, new Object[]{subject, dataId});
            } else {
              String subject = "自动作废升级包失败！";
              sql = "UPDATE fto_49 SET subject = ? WHERE id = ? ";
              cmDataQueryUtil.workflowExecute(sql, new Object[]{subject, dataId});
            }
          }
        });
        // execute returns without waiting, so the caller sees "1" before the restore has run or
        // its subject has been written.
        t.start();
      }
    } catch (Exception e) {
      log.error("==e:{}", e);
    }

    res.put("message", "1");
    return res;
  }
}
