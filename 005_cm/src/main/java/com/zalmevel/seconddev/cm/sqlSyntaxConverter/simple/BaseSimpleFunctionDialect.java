package com.zalmevel.seconddev.cm.sqlSyntaxConverter.simple;

import com.zalmevel.seconddev.cm.sqlSyntaxConverter.common.BaseCommonFunctionDialect;

import java.util.Map;

import static com.zalmevel.seconddev.cm.sqlSyntaxConverter.common.BaseCommonFunctionDialect.isOracleLike;

/**
 * 一对一即可换名的 MySQL 函数：NOW、SUBSTRING、SUBSTR、LENGTH、CHAR_LENGTH、UUID、IFNULL、
 * DATABASE、CURDATE、CURTIME
 */
public class BaseSimpleFunctionDialect {

    public static Map<String, String> functionSimpleHandle(String key, String sql, String databaseId) {
        boolean oracle = isOracleLike(databaseId);
        boolean sqlserver = "sqlserver".equals(databaseId);
        // Any databaseId that isOracleLike rejects and that is not sqlserver gets the last form in
        // each case.
        return BaseCommonFunctionDialect.replaceFunction(sql, key, args -> {
            String a = String.join(",", args);
            switch (key) {
                case "NOW(":
                    return oracle ? "SYSDATE" : sqlserver ? "GETDATE()" : "NOW()";
                case "SUBSTRING(":
                case "SUBSTR(":
                    if (sqlserver) {
                        // SQL Server's SUBSTRING needs a length, so the two-argument form gets LEN
                        // of the string: SUBSTRING(s,3) becomes SUBSTRING(s,3,LEN(s)).
                        return args.size() == 2 ? "SUBSTRING(" + a + ",LEN(" + args.get(0) + "))" : "SUBSTRING(" + a + ")";
                    }
                    return "SUBSTR(" + a + ")";
                case "LENGTH(":
                    return sqlserver ? "LEN(" + a + ")" : "LENGTH(" + a + ")";
                case "CHAR_LENGTH(":
                    // Oracle's LENGTH counts characters, so it replaces CHAR_LENGTH there.
                    return sqlserver ? "LEN(" + a + ")" : oracle ? "LENGTH(" + a + ")" : "CHAR_LENGTH(" + a + ")";
                case "UUID(":
                    return oracle ? "SYS_GUID()" : sqlserver ? "NEWID()" : "gen_random_uuid()";
                case "IFNULL(":
                    // NVL, ISNULL and COALESCE take the value and its fallback in the same order,
                    // so the arguments pass through unchanged.
                    return (oracle ? "NVL(" : sqlserver ? "ISNULL(" : "COALESCE(") + a + ")";
                case "DATABASE(":
                    return oracle ? "SYS_CONTEXT('USERENV','CURRENT_SCHEMA')" : sqlserver ? "DB_NAME()" : "CURRENT_DATABASE()";
                case "CURDATE(":
                    // Each result is a date with no time part, like CURDATE.
                    return oracle ? "TRUNC(SYSDATE)" : sqlserver ? "CONVERT(DATE,GETDATE())" : "CURRENT_DATE";
                case "CURTIME(":
                    // On Oracle the result is text in HH24:MI:SS form, not a time value.
                    return oracle ? "TO_CHAR(SYSDATE,'HH24:MI:SS')" : sqlserver ? "CONVERT(TIME,GETDATE())" : "CURRENT_TIME";
                default:
                    return null;
            }
        });
    }
}
