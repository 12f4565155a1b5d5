package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.service.AutoPackService;
import com.zalmevel.seconddev.cm.service.TodoOrmService;
import com.zalmevel.seconddev.cm.service.TodoToolService;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("cm_saveESearchResourceAction")
public class SaveESearchResourceAction implements EsbRpcRemoteInterface {

  @Autowired AutoPackService autoPackService;
  @Autowired HrmCommonRpcUtil hrmCommonRpcUtil;
  @Autowired CmDataQueryUtil cmDataQueryUtil;
  @Autowired TodoOrmService todoOrmService;
  @Autowired TodoToolService todoToolService;

  private final static Logger log = LoggerFactory.getLogger(SaveESearchResourceAction.class);

  @Override
  public Map<String, Object> execute(Map<String, Object> params) {
    log.error("接受的参数信息 => {}", JSON.toJSONString(params));
    Map<String, Object> apidatas = new HashMap<>();
    apidatas.put("api_status", true);
    try {
      // All validation and persistence happen inside saveESearchResource. Any exception it throws
      // becomes api_status false with "catch exception : " followed by the exception's message.
      todoToolService.saveESearchResource(params);
      // On success the map is returned exactly as first built, holding only api_status true.
      return apidatas;
    } catch (Exception e) {
      apidatas.put("api_status", false);
      apidatas.put("api_errormsg", "catch exception : " + e.getMessage());
    }
    return apidatas;
  }
}
