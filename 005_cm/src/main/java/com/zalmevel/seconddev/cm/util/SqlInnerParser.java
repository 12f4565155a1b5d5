/*
 * Splits a SQL script into statements and parses each with JSqlParser, carrying on after failures.
 * parseSqlLines drops blank and whole-line comment lines, turns separator lines into breaks and
 * joins the rest with spaces. parse runs each resulting chunk through SqlTransferUtils.transferSQL
 * and then the parser. A chunk that fails becomes an ErrorStatement in the same list, so the
 * result mixes real statements and failures in script order, and checkSql throws on the first
 * failure.
 */
package com.zalmevel.seconddev.cm.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.sf.jsqlparser.parser.CCJSqlParser;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.StatementVisitor;
import net.sf.jsqlparser.statement.Statements;
import org.apache.commons.lang3.StringUtils;

public class SqlInnerParser {
    /**
     * Blank input gives an empty list; a chunk that is blank after transferSQL is skipped without
     * an entry.
     */
    public static List<Statement> parse(String sqlContent){
        if(StringUtils.isBlank(sqlContent)){
            return Collections.emptyList();
        }
        List<String> sqlLines = parseSqlLines(sqlContent);
        List<Statement> allStmts = new ArrayList<>();
        for (String sqlLine : sqlLines) {
            String _sqlLine = SqlTransferUtils.transferSQL(sqlLine);
            if(StringUtils.isBlank(_sqlLine)){
                continue;
            }
            try {
                CCJSqlParser parser = new CCJSqlParser(_sqlLine);
                // Lets the parser read bracketed identifiers such as [name] as quoted names.
                parser.withSquareBracketQuotation(true);
                Statements statements = CCJSqlParserUtil.parseStatements(parser);
                if(statements != null && statements.getStatements() != null){
                    allStmts.addAll(statements.getStatements());
                }
            }catch (Exception e){
                ErrorStatement errorStatement = new ErrorStatement();
                errorStatement.setError(e.getMessage());
                errorStatement.setE(e);
                // The chunk stored is the one before transferSQL, so messages show the text as
                // written.
                errorStatement.setSql(sqlLine);
                allStmts.add(errorStatement);
            }

        }
        return allStmts;
    }

    private static List<String> parseSqlLines(String sqlContent) {
        // Trimming each line below also removes a trailing \r left by Windows line ends.
        String[] oldSqlLines = sqlContent.split("\n");
        StringBuilder builder = new StringBuilder();

        for (String line : oldSqlLines) {
            line = line.trim();
            // Only whole-line comments are dropped; text after -- on a line that also holds SQL is
            // kept.
            if (StringUtils.isBlank(line) || line.startsWith("--") || line.startsWith("#")){
                continue;
            }
            // A line that is only "/", "GO" in any case, or ";" becomes a break marker; a line
            // such as "select 1;" is not a break and keeps its semicolon inside the chunk, where
            // parseStatements splits it.
            if (line.equals("/") || line.equalsIgnoreCase("GO") || line.equals(";")){
                builder.append(";\n");
            }else if(line.toLowerCase().contains(" default ")){
                // Lines containing " default " get every standalone word "column" removed and are
                // appended with a trailing space, like other lines.
                builder.append(line.replaceAll("\\bcolumn\\b", "")).append(" ");
            }else if(line.length()>1 && line.endsWith("/") && !line.endsWith("*/")){
                builder.append(line, 0, line.length() - 1).append(";\n");
            }else {
                builder.append(line).append(" ");
            }
        }

        List<String> sqlLineResult = new ArrayList<>();
        // For the script "select 1 from dual\n/\nselect 1 from dual\n/\n" the buffer holds "select
        // 1 from dual ;\n" twice, giving two chunks "select 1 from dual ".
        String[] newSqlLineArr = builder.toString().split(";\n");
        for (String newSqlLine : newSqlLineArr) {
            // Drops one leading semicolon, as from a line that starts with ";".
            String processedNewSqlLine = newSqlLine.replaceFirst("^;","");
            if(StringUtils.isBlank(processedNewSqlLine)){
                continue;
            }

            // Also splits on GO surrounded by whitespace inside a chunk, in any case: "select 1 go
            // select 2" gives "select 1" and "select 2".
            List<String> complexSqlItemList = Arrays.stream(processedNewSqlLine.split("\\s+(?i)GO\\s+")).collect(Collectors.toList());
            sqlLineResult.addAll(complexSqlItemList);


        }
        return sqlLineResult;
    }

    /**
     * Stands in for a chunk that failed to parse, keeping its text, the exception message and the
     * exception; accept does nothing, so visitors walking the list skip it.
     */
    public static class ErrorStatement implements Statement{
        private String sql;
        private String error;
        private Throwable e;

        @Override
        public void accept(StatementVisitor statementVisitor) {

        }

        public String getSql() {
            return sql;
        }

        public void setSql(String sql) {
            this.sql = sql;
        }

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

        public Throwable getE() {
            return e;
        }

        public void setE(Throwable e) {
            this.e = e;
        }
    }

    /***
     * 检测sql语句的合法性，如果不合法则抛出异常
     *
     * @param content
     * @param sqlType
     * @return
     */
    public static boolean checkSql(String content, String sqlType) {
        // Blank content passes; otherwise only the first ErrorStatement is reported, with the
        // database type added when sqlType is not blank.
        List<Statement> parse = parse(content);
        for (Statement statement : parse) {
            if (statement instanceof ErrorStatement){
                ErrorStatement errorStatement = (ErrorStatement) statement;
                String errorMsg = "语法解析不通过！如有疑问请找【李明（技术）】,";
                if(StringUtils.isNotBlank(sqlType)){
                    errorMsg+="数据库类型:"+sqlType+"。";
                }
                errorMsg += errorStatement.getError()+"。相关SQL:"+errorStatement.getSql();
                throw new RuntimeException(errorMsg);
            }
        }
        return true;
    }

    public static void main(String[] args) {
        String content = "select 1 from dual\n" +
                "/\n" +
                "select 1 from dual\n" +
                "/\n" +
                "";
        content = "1";
        List<Statement> parse = SqlInnerParser.parse(content);
        System.out.println(parse);
    }
}
