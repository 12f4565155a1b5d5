/*
 * Translates the numeric field type codes of the table dictionary in two ways: into Java type
 * names for entity generation, and into column type names for each database kind. getDbFieldType
 * resolves the database through DbTypeEnum.getDbTypeByName, then sorts it into one of three
 * groups: Oracle-like (ORACLE, DM, ST, JC), SQL Server, or any other. It picks the spelling from
 * that group and the type code.
 */
package com.zalmevel.seconddev.cm.constants.tool;

import com.zalmevel.seconddev.cm.constants.DbTypeEnum;

/**
 * 表字典的字段类型编号（data_type）：1 字符串、2 整数、3 长整数、4 小数、5 日期时间、6 大文本、13 定长字符
 */
public class DbFieldTypeConstant {

    public static final int VARCHAR = 1;
    public static final int INT = 2;
    public static final int BIGINT = 3;
    public static final int DECIMAL = 4;
    public static final int DATETIME = 5;
    public static final int TEXT = 6;
    public static final int CHAR = 13;

    /** 数字类型的默认值不加引号 */
    public static boolean isNumberType(int dataType) {
        return dataType == INT || dataType == BIGINT || dataType == DECIMAL;
    }

    /** 生成实体类时的 java 类型 */
    public static String getJaveType(int dataType) {
        // Every code without its own case falls to String, including VARCHAR, TEXT and CHAR.
        switch (dataType) {
            case INT:
                return "Integer";
            case BIGINT:
                return "Long";
            case DECIMAL:
                return "BigDecimal";
            case DATETIME:
                return "Date";
            default:
                return "String";
        }
    }

    /** 字段在各库的类型名，dbtype 为 DbTypeEnum 的名称或目录名；未知编号为空串 */
    public static String getDbFieldType(String dbtype, int dataType) {
        // If db matches none of the listed constants, each choice below takes its last branch and
        // gives the generic spelling; for example, VARCHAR gives varchar.
        DbTypeEnum db = DbTypeEnum.getDbTypeByName(dbtype);
        boolean oracleLike = db == DbTypeEnum.ORACLE || db == DbTypeEnum.DM || db == DbTypeEnum.ST || db == DbTypeEnum.JC;
        boolean sqlserver = db == DbTypeEnum.SQLSERVER;
        switch (dataType) {
            case VARCHAR:
                return oracleLike ? "varchar2" : sqlserver ? "nvarchar" : "varchar";
            case INT:
                return oracleLike ? "number(10)" : "int";
            case BIGINT:
                return oracleLike ? "number(19)" : "bigint";
            case DECIMAL:
                return oracleLike ? "number" : "decimal";
            case DATETIME:
                // Example: DATETIME gives timestamp for PG or GS, date for the Oracle-like group,
                // and datetime for SQL Server and every other kind.
                return oracleLike ? "date" : db == DbTypeEnum.PG || db == DbTypeEnum.GS ? "timestamp" : "datetime";
            case TEXT:
                return oracleLike ? "clob" : sqlserver ? "nvarchar(max)" : "text";
            case CHAR:
                // CHAR has no Oracle-like branch, so Oracle-like databases also get char.
                return sqlserver ? "nchar" : "char";
            default:
                return "";
        }
    }
}
