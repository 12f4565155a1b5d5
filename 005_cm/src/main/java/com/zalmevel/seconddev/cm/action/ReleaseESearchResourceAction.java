/*
 * Releases an ESearch resource record back to an unused state. It reads the row by the "id"
 * parameter, blanks its customer, user and date fields, and sets its use status to 0. Those values
 * are then written back with a parameterized update. The previously linked customer is captured
 * before clearing and passed to a to-do follow-up on a separate thread, together with the cleared
 * entity and the employee looked up from "userid". The response starts with api_status true and
 * becomes false with an error message if any step before the thread start throws.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.entity.tool.ESearchResource;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.service.AutoPackService;
import com.zalmevel.seconddev.cm.service.TodoOrmService;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("cm_releaseESearchResourceAction")
public class ReleaseESearchResourceAction implements EsbRpcRemoteInterface {

  @Autowired AutoPackService autoPackService;
  @Autowired HrmCommonRpcUtil hrmCommonRpcUtil;
  @Autowired CmDataQueryUtil cmDataQueryUtil;
  @Autowired TodoOrmService todoOrmService;
  @Autowired TodoToolService todoToolService;

  private final static Logger log = LoggerFactory.getLogger(ReleaseESearchResourceAction.class);

  @Override
  public Map<String, Object> execute(Map<String, Object> params) {
    log.error("接受的参数信息 => {}", JSON.toJSONString(params));
    Map<String, Object> apidatas = new HashMap<>();
    apidatas.put("api_status", true);
    try {
      String resourceIds = Util.null2String(params.get("id"));
      String userid = Util.null2String(params.get("userid"));

      SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);

      // Long.parseLong throws NumberFormatException for a blank or non-numeric id, such as an
      // empty string. That exception lands in the catch below, so the caller gets api_status
      // false.
      String sql = "select * from uf_ESearchResource where id = " + Long.parseLong(resourceIds.trim());
      ESearchResource eSearchResource = (ESearchResource)todoOrmService.selectOne(sql, ESearchResource.class);
      log.error("ESearchResource:{}", JSON.toJSONString(eSearchResource));
      // The old customer has to be read before the setters clear it, because the background task
      // needs both the old value and the cleared entity.
      String relCustomer = eSearchResource.getRelCustomer();
      eSearchResource.setRelCustomer("");
      eSearchResource.setCustomerName("");
      eSearchResource.setLastUser("");
      eSearchResource.setUseStatus(0);
      eSearchResource.setApplyDate(null);
      eSearchResource.setPlanEndDate(null);

      // The bound values are read back from the cleared entity rather than written as literals, so
      // the update stores exactly what the setters above set. The id is bound as the raw string.
      sql = "update uf_ESearchResource set  relCustomer= ? ,customerName= ?, lastUser= ? ,useStatus = ? , applyDate = ? ,planEndDate = ? where id = ? ";
      Object[] updateParams = new Object[]{
              eSearchResource.getRelCustomer(),
              eSearchResource.getCustomerName(),
              eSearchResource.getLastUser(),
              eSearchResource.getUseStatus(),
              eSearchResource.getApplyDate(),
              eSearchResource.getPlanEndDate(),
              resourceIds
      };
      cmDataQueryUtil.ebExecute(sql, updateParams);

      // 待办处理
      new Thread(() -> {
        try {
          // An exception here is only printed. By then the response has already been returned with
          // api_status true, so it never reflects a to-do failure.
          todoToolService.doAfterChangeRelCus("", relCustomer, eSearchResource, user);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }).start();
      // Returns without waiting for the thread, so success means the update ran, not that the
      // to-do handling finished.
      return apidatas;
    } catch (Exception e) {
      apidatas.put("api_status", false);
      apidatas.put("api_errormsg", "catch exception : " + e.getMessage());
    }
    return apidatas;
  }
}
