/*
 * Exposes one endpoint that looks up the updateId stored for an update-result uuid in
 * uf_CE_CustomerUpdateResult and returns it as a whole-number string, or 0 when nothing applies.
 */
package com.zalmevel.seconddev.cm.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/secondev/cm/customerSystemOperation")
@WeaPermission(publicPermission = true)
public class CustomerSystemOperationController {

  private static final Logger log = LoggerFactory.getLogger(CustomerSystemOperationController.class);

  @Autowired
  CmDataQueryUtil cmDataQueryUtil;

  /**
   * 查询更新结果
   * @param uuid 更新结果记录的uuid
   * @return 更新记录的updateId，未找到时为"0"
   */
  @PostMapping("/updateResultCheck")
  public WeaResult UpdateResultCheck(String uuid) {
    log.info("uuid:{}", uuid);
    String updateId = "0";
    // An empty uuid skips the query, and 0 is returned.
    if (uuid.length() > 0 ) {
      // The updateId is cast to text in SQL, so it comes back as a string that may still carry a
      // decimal part.
      String sql = "SELECT CAST(updateId AS CHAR)   as updateId  FROM uf_CE_CustomerUpdateResult WHERE uuid = ?";
      Map<String,Object> dataMap = cmDataQueryUtil.ebQueryOne(sql, uuid);
      if (dataMap != null && !dataMap.isEmpty()) {
        updateId = Util.null2String(dataMap.get("updateId")) ;
        // For example, 12.00 becomes 12, and a value without a dot is left unchanged.
        updateId = updateId.replaceAll("\\..*", ""); // 移除小数点后的内容
        log.info("after updateID:{}", updateId);
      }
    }
    return WeaResult.success(updateId);
  }

}
