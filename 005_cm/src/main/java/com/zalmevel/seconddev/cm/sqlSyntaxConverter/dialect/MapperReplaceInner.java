package com.zalmevel.seconddev.cm.sqlSyntaxConverter.dialect;

import com.zalmevel.seconddev.cm.sqlSyntaxConverter.common.BaseCommonFunctionDialect;
import com.zalmevel.seconddev.cm.sqlSyntaxConverter.entity.ResultBean;
import com.zalmevel.seconddev.cm.sqlSyntaxConverter.simple.FunctionHandler;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 转换 mapper 中的一个语句块：块里用到 MySQL 函数时，保留原块，并为每种库追加一个带
 * databaseId 的转换后的副本；否则原样返回。hasChange 为 "是" 或 "否"。
 */
public class MapperReplaceInner {

    /** 要转换的 MySQL 函数 */
    static final List<String> FUNCTION_KEYS = Arrays.asList("NOW(", "SUBSTRING(", "SUBSTR(", "LENGTH(", "CHAR_LENGTH(",
            "UUID(", "IFNULL(", "DATABASE(", "CURDATE(", "CURTIME(", "CURRENT_TIMESTAMP(", "INSTR(", "CONCAT(",
            "CONCAT_WS(", "DATE_FORMAT(");

    /**
     * Converted copies are appended in this order, after the original block.
     */
    static final List<String> DATABASE_IDS = Arrays.asList("oracle", "sqlserver", "postgresql", "dm", "st");

    /**
     * @param mapperContent   整个 mapper 文件
     * @param content         语句块
     * @param content_withtrim 每行两侧各补一个空格的语句块，用于查找函数
     * @param addDialects     为 false 时只判断是否需要转换，不追加副本
     */
    public static ResultBean handleMapperReplace(String mapperContent, String content, String content_withtrim, boolean addDialects) {
        ResultBean rb = new ResultBean();
        rb.setConvertedSql(content);
        rb.setHasChange("否");
        // 已按库区分的块不再处理
        if (content.contains("databaseId=") || !usesMysqlFunction(content_withtrim)) {
            return rb;
        }
        rb.setHasChange("是");
        // With addDialects false, hasChange still reports whether conversion is needed, but
        // convertedSql stays the original block.
        if (!addDialects) {
            return rb;
        }
        StringBuilder sb = new StringBuilder(content);
        for (String databaseId : DATABASE_IDS) {
            // Each copy is converted from the untouched original, not from the previous copy.
            sb.append(withDatabaseId(convert(content, databaseId), databaseId));
        }
        rb.setConvertedSql(sb.toString());
        return rb;
    }

    /**
     * The search runs on upper-cased text, so lower-case calls such as now( are found too.
     */
    static boolean usesMysqlFunction(String sql) {
        String upper = sql.toUpperCase();
        for (String key : FUNCTION_KEYS) {
            if (BaseCommonFunctionDialect.indexOfKey(upper, key, 0) >= 0) {
                return true;
            }
        }
        return false;
    }

    /** 依次转换块中的每种函数 */
    static String convert(String sql, String databaseId) {
        // Each key is applied to the output of the previous key, so the order of FUNCTION_KEYS is
        // the order of rewriting.
        for (String key : FUNCTION_KEYS) {
            Map<String, String> rst = FunctionHandler.functionHandle(key, sql, databaseId);
            sql = rst.get(BaseCommonFunctionDialect.SQL);
        }
        return sql;
    }

    /** 在块的开始标签名后加上 databaseId 属性 */
    static String withDatabaseId(String block, String databaseId) {
        // The attribute goes right after the letters that follow the first '<', e.g. <select
        // id="a"> becomes <select databaseId="oracle" id="a">. The tag name ends at the first
        // character that is not a letter.
        int lt = block.indexOf('<');
        int end = lt;
        while (end + 1 < block.length() && Character.isLetter(block.charAt(end + 1))) {
            end++;
        }
        return block.substring(0, end + 1) + " databaseId=\"" + databaseId + "\"" + block.substring(end + 1);
    }
}
