/*
 * Builds one SQL insert statement for an i18n_label row, in the dialect chosen by DbTypeEnum.
 * Numeric ids pass through toNumber and quotes in the module are doubled. In the label name,
 * quotes and &#39; entities are doubled, and the name then goes through EncodingUtil.toUTF8.
 * create_time holds epoch milliseconds as a string and is formatted with DateUtil.getFullDate. SQL
 * Server and the Oracle-family types get insert-if-absent statements without a trailing separator;
 * PG and all other types get plain VALUES inserts ending with lineSeparator.
 */
package com.zalmevel.seconddev.cm.biz;

import com.zalmevel.common.mybatis.crypto.handler.EncodingUtil;
import com.zalmevel.seconddev.cm.constants.DbTypeEnum;
import com.zalmevel.seconddev.cm.entity.tool.I18nLabel;
import com.zalmevel.seconddev.cm.util.DateUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TodoLabelSQLBiz {
    private static final Logger logger = LoggerFactory.getLogger(TodoLabelSQLBiz.class);

    public static String geneInsertLabelSQL(DbTypeEnum dbTypeEnum, String lineSeparator, I18nLabel i18nLabel) {

        // A null id becomes the SQL literal null. A non-numeric value throws
        // NumberFormatException; for example " 42 " becomes "42".
        String id = toNumber(i18nLabel.getId());
        String indexid = toNumber(i18nLabel.getIndexid());
        String languageid = toNumber(i18nLabel.getLanguageid());
        String module = escapeQuotes(i18nLabel.getModule());
        // create_time must hold epoch milliseconds. A null or non-numeric value makes
        // Long.parseLong throw before any SQL is built.
        String create_time = i18nLabel.getCreate_time();
        String labelName = i18nLabel.getLabelname();
        logger.info("######label_create_time:{}", create_time);
        logger.info("######label_FullDate:{}", DateUtil.getFullDate(new Date(Long.parseLong(create_time))));


        // Single quotes are doubled for SQL literals. The HTML entity &#39; is turned into a
        // doubled quote as well.
        labelName = labelName.replace("'", "''");
        // This runs after the plain-quote pass. In the reverse order, the quotes produced here
        // would be doubled again to four quotes.
        labelName = labelName.replace("&#39;", "''");

        String tempInsertLabelSQL = "";

        switch (dbTypeEnum) {
            // The N'' prefix makes the label a Unicode literal. The row is skipped if a row with
            // the same id, module, indexid and languageid already has a non-empty labelname_exp.
            case SQLSERVER:
                tempInsertLabelSQL = "insert into i18n_label(id,indexid,module,labelname,languageid,create_time) select * from " +
                        "(select " + id + " as id, " + indexid + " as indexid ," +
                        "'" + module + "' as module," +
                        "N'" + EncodingUtil.toUTF8(labelName) + "' " +
                        "labelname," + languageid + " as languageid,'" + DateUtil.getFullDate(new Date(Long.parseLong(create_time))) + "' as create_time) t where not exists " +
                        "(select id,indexid,module,labelname,languageid,create_time from i18n_label where id=" + id + " and module='" + module + "' and indexid = " + indexid + " " +
                        "and languageid=" + languageid + " and ( labelname_exp is not null and labelname_exp <> '' ))";
                break;
            case ORACLE:
            case DM:
            case ST:
                tempInsertLabelSQL = "insert into i18n_label(id,indexid,module,labelname,languageid,create_time) values(" + id + "," +
                        indexid + ",'" + module + "','" + EncodingUtil.toUTF8(labelName) + "'," + languageid +
                        ",to_date('" + DateUtil.getFullDate(new Date(Long.parseLong(create_time))) + "','yyyy-mm-dd hh24:mi:ss'))" + lineSeparator;

                // This replaces the VALUES form above. It selects the row from dual, uses the same
                // not-exists guard as SQL Server, and passes create_time as plain text.
                tempInsertLabelSQL = "insert into i18n_label(id,indexid,module,labelname,languageid,create_time) select * from " +
                        "(select " + id + " as id, " + indexid + " as indexid ," +
                        "'" + module + "' as module," +
                        "'" + EncodingUtil.toUTF8(labelName) + "' as " +
                        "labelname," + languageid + " as languageid,'" + DateUtil.getFullDate(new Date(Long.parseLong(create_time))) + "' as create_time from dual) t where not exists " +
                        "(select id,indexid,module,labelname,languageid,create_time from i18n_label where id=" + id + " and module='" + module + "' and indexid = " + indexid + " " +
                        "and languageid=" + languageid + " and ( labelname_exp is not null and labelname_exp <> '' ))";
                break;
            case PG:/** PG数据库的sql语句 */
                // For PG, the time string is cast to varchar and parsed with to_timestamp.
                tempInsertLabelSQL = "insert into i18n_label(id,indexid,module,labelname,languageid,create_time) values(" + id + "," +
                        indexid + ",'" + module + "','" + EncodingUtil.toUTF8(labelName) + "'," + languageid +
                        ",to_timestamp('" + DateUtil.getFullDate(new Date(Long.parseLong(create_time))) + "'::varchar,'YYYY-MM-DD HH24:MI:SS'))" + lineSeparator;
                break;
            default:
                // All other database types get create_time as a plain quoted string.
                tempInsertLabelSQL = "insert into i18n_label(id,indexid,module,labelname,languageid,create_time) values(" + id + "," +
                        indexid + ",'" + module + "','" + EncodingUtil.toUTF8(labelName) + "'," + languageid +
                        ",'" + DateUtil.getFullDate(new Date(Long.parseLong(create_time))) + "')" + lineSeparator;

        }


        return tempInsertLabelSQL;
    }

    private static String toNumber(Object value) {
        if (value == null) {
            return "null";
        }
        return String.valueOf(Long.parseLong(String.valueOf(value).trim()));
    }

    /**
     * Doubles single quotes, so "a'b" becomes "a''b". A null value becomes the text "null" through
     * String.valueOf.
     */
    private static String escapeQuotes(Object value) {
        return String.valueOf(value).replace("'", "''");
    }
}
