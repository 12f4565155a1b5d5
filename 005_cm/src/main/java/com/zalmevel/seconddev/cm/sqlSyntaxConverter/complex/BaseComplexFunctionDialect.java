package com.zalmevel.seconddev.cm.sqlSyntaxConverter.complex;

import com.zalmevel.seconddev.cm.sqlSyntaxConverter.common.BaseCommonFunctionDialect;

import java.util.Map;

import static com.zalmevel.seconddev.cm.sqlSyntaxConverter.common.BaseCommonFunctionDialect.isOracleLike;

/**
 * 需要改写参数的 MySQL 函数：CURRENT_TIMESTAMP、INSTR、CONCAT、CONCAT_WS
 */
public class BaseComplexFunctionDialect {

    /**
     * Every call of key in sql is rewritten for databaseId. A null from the callback means this
     * call is not converted here: INSTR needs exactly two arguments and CONCAT_WS at least two.
     */
    public static Map<String, String> functionComplexHandle(String key, String sql, String databaseId) {
        boolean oracle = isOracleLike(databaseId);
        boolean sqlserver = "sqlserver".equals(databaseId);
        return BaseCommonFunctionDialect.replaceFunction(sql, key, args -> {
            switch (key) {
                case "CURRENT_TIMESTAMP(":
                    return oracle ? "SYSTIMESTAMP" : "CURRENT_TIMESTAMP";
                case "INSTR(":
                    if (args.size() != 2) {
                        return null;
                    }
                    if (sqlserver) {
                        // CHARINDEX takes the text to find first, so INSTR(str,sub) becomes
                        // CHARINDEX(sub,str).
                        return "CHARINDEX(" + args.get(1) + "," + args.get(0) + ")";
                    }
                    return (oracle ? "INSTR(" : "STRPOS(") + args.get(0) + "," + args.get(1) + ")";
                case "CONCAT(":
                    // SQL Server 的 CONCAT 至少两个参数
                    if (oracle || (sqlserver && args.size() < 2)) {
                        // Oracle always joins with ||. SQL Server uses + only below two arguments,
                        // e.g. CONCAT(a) becomes (a), because its CONCAT needs two.
                        return "(" + String.join(oracle ? "||" : "+", args) + ")";
                    }
                    return "CONCAT(" + String.join(",", args) + ")";
                case "CONCAT_WS(":
                    if (args.size() < 2) {
                        return null;
                    }
                    if (oracle || sqlserver) {
                        // The first argument is the separator and goes between the rest:
                        // CONCAT_WS('-',a,b) becomes (a||'-'||b) on Oracle and (a+'-'+b) on SQL
                        // Server.
                        String sep = oracle ? "||" + args.get(0) + "||" : "+" + args.get(0) + "+";
                        return "(" + String.join(sep, args.subList(1, args.size())) + ")";
                    }
                    return "CONCAT_WS(" + String.join(",", args) + ")";
                default:
                    return null;
            }
        });
    }
}
