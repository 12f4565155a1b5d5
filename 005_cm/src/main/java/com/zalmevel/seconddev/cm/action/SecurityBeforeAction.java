/*
 * Runs as the first half of the paired check. For the workflow request it generates a random UUID
 * and stores it as uuid_code on the main formtable_main_969 row. It also inserts a
 * formtable_main_969_dt1 row carrying that code with uuid_status 0 and creation and update times.
 * SecurityAfterAction later reads the stored code and sets the matching detail row to status 1.
 * message is true only when both statements ran without throwing.
 */
package com.zalmevel.seconddev.cm.action;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("esbRpcRemoteImpl_securityBeforeAction")
public class SecurityBeforeAction implements EsbRpcRemoteInterface {

  @Autowired
  private CmDataQueryUtil cmDataQueryUtil;

  private final static Logger log = LoggerFactory.getLogger(SecurityBeforeAction.class);

  @Override
  public Map<String, Object> execute(Map<String, Object> params) {

    long requestid = Util.getLongValue((String)params.get("requestid"));
    // A fresh code is created on each call. Running this step twice therefore leaves the main row
    // with the newer code and two detail rows, and the after step can match only the latest one.
    String uuidCode = UUID.randomUUID().toString();


    String sql1 = "select dataid from wfc_form_data where requestid = ?";
    Map<String, Object> data = cmDataQueryUtil.workflowQueryOne(sql1, new Object[]{requestid});
    boolean result = false;
    if (null != data) {
      Long dataId =  Util.getLongValue(data.get("dataid") + "");
      Map<String, Object> d1 = cmDataQueryUtil.workflowQueryOne("select id from formtable_main_969 where form_data_id = ?", new Object[]{dataId});
      if(null != d1){
        long mainId = Util.getLongValue(d1.get("id") + "") ;
        // The main row is matched by form_data_id = dataId, while the detail insert below links by
        // mainId.
        String sql = "update formtable_main_969 set uuid_code = ? where FORM_DATA_ID = ? ";
        try {
          cmDataQueryUtil.workflowExecute(sql, new Object[]{uuidCode, dataId});
          String sqli = "insert into formtable_main_969_dt1(id,form_data_id,uuid_code,uuid_status,create_date,update_date) values(?,?,?,?,?,?)";

          // If this insert throws after the update above succeeded, the main row keeps the new
          // code with no detail row, and that update is not undone here. The row id comes from
          // IdGenerator.
          cmDataQueryUtil.workflowExecute(sqli, new Object[]{IdGenerator.generate(), mainId, uuidCode, 0, TimeUtil.getCurrentTimeString(), TimeUtil.getCurrentTimeString()});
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
