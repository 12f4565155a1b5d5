/*
 * Routes a function keyword to one of three dialect handlers by exact, case-sensitive match. Keys
 * include the opening parenthesis, such as "NOW(". The chosen handler's map is returned as is.
 */
package com.zalmevel.seconddev.cm.sqlSyntaxConverter.simple;

import com.zalmevel.seconddev.cm.sqlSyntaxConverter.common.BaseCommonFunctionDialect;
import com.zalmevel.seconddev.cm.sqlSyntaxConverter.complex.BaseComplexFunctionDialect;

import java.util.Map;

/**
 * FunctionHandler 处理中心控制
 */
public class FunctionHandler {

  public static Map<String, String> functionHandle(String key, String sql, String databaseId) {
    // A literal is on the left of each equals, so a null key raises no exception here and falls
    // through to the common handler. "now(" in lower case also goes to the common handler.
    if ("NOW(".equals(key)
        || "SUBSTRING(".equals(key)
        || "SUBSTR(".equals(key)
        || "LENGTH(".equals(key)
        || "CHAR_LENGTH(".equals(key)
        || "UUID(".equals(key)
        || "IFNULL(".equals(key)
        || "DATABASE(".equals(key)
        || "CURDATE(".equals(key)
        || "CURTIME(".equals(key)
    )
      return BaseSimpleFunctionDialect.functionSimpleHandle(key,sql,databaseId);

    // These four keys go to the complex handler.
    if ("CURRENT_TIMESTAMP(".equals(key)
        || "INSTR(".equals(key)
        || "CONCAT(".equals(key)
        || "CONCAT_WS(".equals(key)
    )
      return BaseComplexFunctionDialect.functionComplexHandle(key,sql,databaseId);


    // Any key not listed above is handled by the common handler.
    return BaseCommonFunctionDialect.functionCommonHandle(key,sql,databaseId);


  }

}
