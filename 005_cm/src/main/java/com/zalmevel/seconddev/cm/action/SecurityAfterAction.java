/*
 * Runs as the second half of a check paired with SecurityBeforeAction. It resolves the workflow
 * form data id from requestid and reads the main formtable_main_969 row with its stored uuid_code.
 * It then marks the detail row with that form_data_id and code as confirmed (uuid_status 1),
 * stamping it with the current time. message is true only when the update statement ran without
 * throwing.
 */
package com.zalmevel.seconddev.cm.action;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("esbRpcRemoteImpl_securityAfterAction")
public class SecurityAfterAction implements EsbRpcRemoteInterface {

  @Autowired
  private CmDataQueryUtil cmDataQueryUtil;

  private final static Logger log = LoggerFactory.getLogger(SecurityAfterAction.class);

  @Override
  public Map<String, Object> execute(Map<String, Object> params) {

    // The cast requires requestid to be a String. Any other type throws ClassCastException, which
    // nothing in this method catches.
    long requestid = Util.getLongValue((String)params.get("requestid"));

    String sql1 = "select dataid from wfc_form_data where requestid = " + requestid;
    Map<String, Object> data = cmDataQueryUtil.workflowQueryOne(sql1);
    boolean result = false;
    if (null != data) {
      Long dataId =  Util.getLongValue(data.get("dataid") + "");
      // Detail rows link to the main row through its id, so mainId rather than dataId is used to
      // match them below.
      Map<String, Object> d1 = cmDataQueryUtil.workflowQueryOne("select id,uuid_code from formtable_main_969 where form_data_id = " + dataId);
      if(null != d1){
        long mainId = Util.getLongValue(d1.get("id") + "") ;
        // 使用前置动作写入的 uuid_code
        String uuidCode = Util.null2String(d1.get("uuid_code"));
        // An update that matches no detail row still counts as success, because only an exception
        // leaves result false.
        String sql = "update formtable_main_969_dt1 set uuid_status = 1, update_date = ? where form_data_id = ? and uuid_code = ?";
        try {
          cmDataQueryUtil.workflowExecute(sql, new Object[]{TimeUtil.getCurrentTimeString(), mainId, uuidCode});
          result = true;
        } catch (Exception e) {
          log.error("系统异常：", e);
        }
      }
    }


    Map<String, Object> res = new HashMap<>();
    res.put("message", result);

    return res;
  }
}
