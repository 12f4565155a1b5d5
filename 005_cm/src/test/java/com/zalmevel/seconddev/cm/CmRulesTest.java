/*
 * Plain unit tests with no Spring context: each calls a utility or converter directly and compares
 * its output with a literal expected string or value. The mapper tests share one MyBatis mapper
 * text and turn it into one mapper per database dialect. Only the date-group test depends on the
 * current date, and only the main-program test touches global state, swapping System.out and
 * putting it back in a finally block.
 */
package com.zalmevel.seconddev.cm;

import com.zalmevel.seconddev.cm.biz.tool.SqlManageBiz;
import com.zalmevel.seconddev.cm.constants.DbTypeEnum;
import com.zalmevel.seconddev.cm.sqlSyntaxConverter.dialect.MapperReplace;
import com.zalmevel.seconddev.cm.constants.tool.TodoFrontPubModifyTypeEnum;
import com.zalmevel.seconddev.cm.util.DateGroupUtil;
import com.zalmevel.seconddev.cm.util.DateUtil;
import com.zalmevel.seconddev.cm.util.DuoYinDictionary;
import com.zalmevel.seconddev.cm.util.E10ProjectPubUtil;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.seconddev.cm.util.Util;


import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.LocalDate;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules that 005_cm's jobs rest on: SQL dialect conversion, database types, dates and the
 * text conversions of the common utilities.
 */
class CmRulesTest {


    /**
     * One select uses the MySQL functions IFNULL, NOW, SUBSTR and CONCAT, and the delete uses
     * none; the expected strings below depend on this exact spacing, e.g. "SUBSTR(code, 2)".
     */
    private static final String MAPPER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<mapper namespace=\"cm.Test\">\n"
            + "  <select id=\"find\" resultType=\"map\">\n"
            + "    select IFNULL(name,'') n, NOW() t, SUBSTR(code, 2) c from t where CONCAT(a, IFNULL(b,'x')) = #{v}\n"
            + "  </select>\n"
            + "  <delete id=\"drop\">delete from t where id = #{id}</delete>\n"
            + "</mapper>\n";

    @org.junit.jupiter.api.Test
    void mapperWithMysqlFunctionsGetsOneMapperPerDialect() {
        // mapperCheck returns one mapper text per dialect name; six entries come back when a MySQL
        // function is found, though only four of those keys are inspected.
        Map<String, String> mappers = MapperReplace.mapperCheck(MAPPER);
        assertEquals(6, mappers.size());
        String oracle = mappers.get("oracle");
        // Traced for Oracle: IFNULL becomes NVL, NOW() becomes SYSDATE, CONCAT(a, IFNULL(b,'x'))
        // becomes (a||NVL(b,'x')), and the space after the comma in SUBSTR is dropped.
        assertTrue(oracle.contains("select NVL(name,'') n, SYSDATE t, SUBSTR(code,2) c from t where (a||NVL(b,'x')) = #{v}"), oracle);
        // The Oracle copy is tagged databaseId="oracle" and must not contain the delete, which has
        // no MySQL function to convert.
        assertTrue(oracle.contains("databaseId=\"oracle\"") && !oracle.contains("<delete"), oracle);
        String sqlserver = mappers.get("sqlserver");
        // SQL Server's SUBSTRING needs a length, so the two-argument SUBSTR gains LEN(code) as its
        // third argument.
        assertTrue(sqlserver.contains("ISNULL(name,'') n, GETDATE() t, SUBSTRING(code,2,LEN(code)) c"), sqlserver);
        assertTrue(mappers.get("postgresql").contains("COALESCE(name,'') n, NOW() t"));
        String mysql = mappers.get("mysql");
        // The mysql entry keeps the original functions and the unconverted delete, and carries no
        // databaseId, unlike the converted copies.
        assertTrue(mysql.contains("select IFNULL(name,'') n, NOW() t") && mysql.contains("<delete id=\"drop\">"), mysql);
        assertFalse(mysql.contains("databaseId"));
    }

    @org.junit.jupiter.api.Test
    void mapperWithoutMysqlFunctionsStaysAsItIs() {
        // The column lengthy begins with the letters of LENGTH but has no bracket; the single
        // unchanged result shows it is not taken for a function call.
        String mapper = "<mapper namespace=\"cm.Test\">\n<select id=\"a\">select name from t where lengthy = 1</select>\n</mapper>\n";
        Map<String, String> mappers = MapperReplace.mapperCheck(mapper);
        assertEquals(1, mappers.size());
        assertEquals(mapper, mappers.get("mysql"));
    }

    @org.junit.jupiter.api.Test
    void statementClosedWithASpaceBeforeItsBracketEndsThere() {
        // A closing tag written "</delete >" must still end the statement, and it is kept verbatim
        // in the mysql copy.
        Map<String, String> mappers = MapperReplace.mapperCheck(MAPPER.replace("</delete>", "</delete >"));
        assertEquals(6, mappers.size());
        assertTrue(mappers.get("mysql").contains("<delete id=\"drop\">delete from t where id = #{id}</delete >"), mappers.get("mysql"));
    }

    @org.junit.jupiter.api.Test
    void labelInsertOfSqlServerAndOracleSelectsTheLabelOnce() {
        com.zalmevel.seconddev.cm.entity.tool.I18nLabel label = new com.zalmevel.seconddev.cm.entity.tool.I18nLabel();
        label.setId("11");
        label.setIndexid(12);
        label.setModule("m");
        label.setLabelname("Save");
        label.setLanguageid("8");
        label.setCreate_time("1765500000000");
        // Built with "\n" as the line separator; the label is inserted from a derived table
        // guarded by "where not exists", so running the script twice adds no second row.
        String sqlserver = com.zalmevel.seconddev.cm.biz.TodoLabelSQLBiz.geneInsertLabelSQL(DbTypeEnum.SQLSERVER, "\n", label);
        assertTrue(sqlserver.contains(" as create_time) t where not exists "), sqlserver);
        String oracle = com.zalmevel.seconddev.cm.biz.TodoLabelSQLBiz.geneInsertLabelSQL(DbTypeEnum.ORACLE, "\n", label);
        // Oracle cannot select without a table, so the derived table selects from dual.
        assertTrue(oracle.contains(" as create_time from dual) t where not exists "), oracle);
    }

    @org.junit.jupiter.api.Test
    void scriptsAreRewrittenForTheTargetDatabase() {
        SqlManageBiz biz = new SqlManageBiz();
        String sql = "update t set d = '2024-01-02 03:04:05', e = now() from dual\n;";
        // Oracle: the date literal is wrapped in to_date with a 24-hour format, now() becomes
        // sysdate, and the closing ";" becomes "/".
        assertEquals("update t set d = to_date('2024-01-02 03:04:05','yyyy-mm-dd hh24:mi:ss'), e = sysdate from dual\n/",
                biz.covertAuthSql(sql, "mysql", "oracle"));
        // SQL Server keeps the literal, turns now() into getdate(), drops "from dual" and ends the
        // batch with GO in place of ";".
        assertEquals("update t set d = '2024-01-02 03:04:05', e = getdate()\nGO", biz.covertAuthSql(sql, "mysql", "sqlserver"));
        // filterSql strips "engine=innodb" but keeps the space before it, then appends "\n;".
        assertEquals("create table t (a int) \n;", biz.filterSql("create table t (a int) engine=innodb", "mysql"));
        // The source type is given as "SQLServer" here and "sqlserver" above; both are recognised,
        // and this one ends with "\nGO".
        assertEquals("drop table t\nGO", biz.filterSql("drop table t", "SQLServer"));
    }

    @org.junit.jupiter.api.Test
    void databaseTypesAreFoundByNameIdAndVersionName() {
        // Descriptions carrying a version, with or without a space, still resolve to their type.
        assertEquals(DbTypeEnum.SQLSERVER, DbTypeEnum.getDbTypeByDesc("SQLServer2008"));
        assertEquals(DbTypeEnum.MYSQL, DbTypeEnum.getDbTypeByDesc("MySQL 5.7"));
        assertEquals(DbTypeEnum.DM, DbTypeEnum.getDbTypeByDesc("达梦8"));
        assertEquals(DbTypeEnum.ST, DbTypeEnum.getDbTypeByDesc("ST"));
        // An unknown description yields null rather than an exception, so callers must check for
        // it.
        assertNull(DbTypeEnum.getDbTypeByDesc("Informix"));
        assertEquals(DbTypeEnum.ORACLE, DbTypeEnum.getDbTypeById("1"));
        assertEquals(DbTypeEnum.PG, DbTypeEnum.getDbTypeByName("pg"));
        // SQL Server's separator puts GO on a line of its own, with CRLF on both sides.
        assertEquals("\r\nGO\r\n", DbTypeEnum.getDbTypeByName("SQLServer").getLineSeparator());
    }

    @org.junit.jupiter.api.Test
    void datesAndTimesAreCountedAcrossMidnightAndMonthEnds() {
        // Hours between two clock times; the end wraps past midnight: 22:00 to 24:00 is 2 and
        // 00:00 to 02:00 is 2, giving 4.0.
        assertEquals(4.0, DateUtil.subTime("22:00", "02:00"));
        assertEquals(1.5, DateUtil.subTime("08:30", "10:00"));
        // A null time gives 0.0 instead of throwing.
        assertEquals(0.0, DateUtil.subTime(null, "10:00"));
        // 2024 is a leap year, so the day after 29 February is 1 March; text that is not a date
        // yields "".
        assertEquals("2024-03-01", TimeUtil.dateAdd("2024-02-29", 1));
        assertEquals("", TimeUtil.dateAdd("not a date", 1));
        // Days counted from the first date to the second, so an earlier second date is negative: 2
        // January to 1 April is 30 + 29 + 31 = 90 days.
        assertEquals(-90, TimeUtil.dateInterval("2024-04-01", "2024-01-02"));
        // Seconds across midnight: 23:30 to 00:30 the next day is 3600.
        assertEquals(3600, TimeUtil.timeInterval("2024-01-01 23:30:00", "2024-01-02 00:30:00"));
        // With a leading code and two dates, the end date moves one day forward (29 February
        // becomes 1 March); a single date gives an empty end.
        assertArrayEquals(new String[]{"2024-01-30", "2024-03-01"}, DateGroupUtil.getDateGroupScope("[\"6\",\"2024-01-30\",\"2024-02-29\"]"));
        assertArrayEquals(new String[]{"2024-02-01", ""}, DateGroupUtil.getDateGroupScope("[\"2024-02-01\"]"));
        // The expected range for code 1 is computed from LocalDate.now(): today, then tomorrow.
        String today = LocalDate.now().toString();
        assertArrayEquals(new String[]{today, LocalDate.now().plusDays(1).toString()}, DateGroupUtil.getDateGroupScope("[1]"));
    }

    @org.junit.jupiter.api.Test
    void mainProgramsPrintWhatTheyReadFromTheirInput() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Output is captured in memory so the two main programs can be checked by what they print.
        System.setOut(new PrintStream(buf));
        try {
            Test.main(new String[0]);
            com.zalmevel.seconddev.cm.biz.tool.test.main(new String[0]);
        } finally {
            // Restored in finally so later tests print normally even if a main method throws.
            System.setOut(out);
        }
        // Carriage returns are removed and the ends trimmed so the comparison holds on any
        // line-ending convention; the two programs' output must be exactly these two lines, in
        // this order.
        assertEquals("KB900221201\n217566", buf.toString().trim().replace("\r", ""));
    }

    @org.junit.jupiter.api.Test
    void textConversionsOfTheCommonUtilities() {
        // Each ~`~ block is reduced to its segment for language "7", and the text between blocks
        // is kept.
        assertEquals("中文 and 简", Util.formatMultiLang("~`~`7 中文`~`8 English`~`~ and ~`~`7 简`~`~", "7"));
        // Text without markers is returned unchanged.
        assertEquals("plain", Util.formatMultiLang("plain", "8"));
        // "12.0" gives 12, and null gives the sentinel -1.
        assertEquals(12, Util.getIntegerPart("12.0"));
        assertEquals(-1, Util.getIntegerPart(null));
        // Text that is not a number also gives the sentinel -1L instead of throwing.
        assertEquals(-1L, Util.getLongValue("abc"));
        // A single quote is doubled so the text can sit inside an SQL string literal.
        assertEquals("it''s", Util.convertInput2DB("it's"));
        // A <br/> becomes a newline and the other tags are stripped.
        assertEquals("a\nb", Util.HTMLtoTxt("<p>a<br/>b</p>"));
        // Each Chinese character gives the lower-case first letter of its reading, and the digit
        // is kept: 上海2客户 becomes sh2kh.
        assertEquals("sh2kh", new DuoYinDictionary().getFirstLetter("上海2客户"));
    }

    @org.junit.jupiter.api.Test
    void publishedVersionsStepByTheKindOfChange() {
        E10ProjectPubUtil pub = new E10ProjectPubUtil();
        // The ".develop" suffix is dropped and a bug raises the last part: 1.2.3 becomes 1.2.4.
        assertEquals("1.2.4", pub.addVersion("1.2.3.develop", TodoFrontPubModifyTypeEnum.bug.getCode()));
        // A demand raises the middle part and resets the last to 0.
        assertEquals("1.3.0", pub.addVersion("1.2.3", TodoFrontPubModifyTypeEnum.demand.getCode()));
        // A destructive change raises the first part and resets the other two.
        assertEquals("2.0.0", pub.addVersion("1.2.3", TodoFrontPubModifyTypeEnum.destructive.getCode()));
        // An unparsable version with an unknown code falls back to 0.0.1.
        assertEquals("0.0.1", pub.addVersion("none", 99));
    }
}
