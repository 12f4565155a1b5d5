/*
 * Spring component that returns the name of a system from uf_TODO_TOOL_SqlManage_System by its id,
 * as text.
 */
package com.zalmevel.seconddev.cm.util;

import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TodoToolFrontMethodUtil {

  @Autowired
  private CmDataQueryUtil cmDataQueryUtil;

  /**
   * 根据id获取系统名称
   * @param systemId id
   * @return 系统名称
   */
  public String getSystemName(String systemId) {
    // Parsing to int with a default of 0 means the SQL only ever contains an integer. With no row
    // the result is "", and on a query error it is the id.
    int id = Util.getIntValue(systemId, 0);
    String sql = "select systemname from uf_TODO_TOOL_SqlManage_System where id =  " + id;
    String systemname = "";
    try {
      Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql);
      if (map != null) {
        systemname = map.get("systemname") + "";
      }
    }catch (Exception e){
      systemname = id + "";
      e.printStackTrace();
    }
    return systemname;
  }
}
