/*
 * Each constant holds its id, script folder, statement separator and row-limit fragments, and
 * builds SQL conditions in its own dialect for the column checks. Lookups go by id, by name or
 * folder, or by a free-text version name matched against the keywords, and each returns null when
 * nothing matches.
 */
package com.zalmevel.seconddev.cm.constants;

/**
 * 数据库类型：脚本目录、语句分隔符，以及各库生成标签脚本时用到的 SQL 片段。
 * 声明顺序即导出脚本的顺序。
 */
public enum DbTypeEnum {
    /**
     * SQLSERVER alone has a top 1 prefix and no suffix; the others have no prefix and a row-limit
     * suffix, such as limit 1 for MYSQL.
     */
    SQLSERVER("0", "sqlserver", "\r\nGO\r\n", "top 1", "", "sqlserver|sql server|mssql"),
    ORACLE("1", "oracle", "\r\n/\r\n", "", "and rownum=1", "oracle"),
    MYSQL("2", "mysql", "\r\n;\r\n", "", "limit 1", "mysql|mariadb"),
    DM("3", "dm", ";\r\n/\r\n", "", "and rownum=1", "dm|达梦"),
    ST("4", "st", ";\r\n/\r\n", "", "and rownum=1", "st|神通|oscar"),
    JC("5", "jc", ";\r\n/\r\n", "", "and rownum=1", "jc|金仓|kingbase"),
    GS("6", "gs", ";\r\n/\r\n", "", "limit 1", "gs|高斯|gauss"),
    PG("7", "pg", ";\r\n/\r\n", "", "limit 1", "pg|postgre");

    private final String id;
    private final String folder;
    private final String lineSeparator;
    private final String topOne4Sqlserver;
    private final String topOne4OracleMysqlDm;
    /** 版本名称里可辨认该库的关键字，| 分隔 */
    private final String keywords;

    DbTypeEnum(String id, String folder, String lineSeparator, String topOne4Sqlserver, String topOne4OracleMysqlDm, String keywords) {
        this.id = id;
        this.folder = folder;
        this.lineSeparator = lineSeparator;
        this.topOne4Sqlserver = topOne4Sqlserver;
        this.topOne4OracleMysqlDm = topOne4OracleMysqlDm;
        this.keywords = keywords;
    }

    public String getId() {
        return id;
    }

    public String getFolder() {
        return folder;
    }

    public String getLineSeparator() {
        return lineSeparator;
    }

    public String getTopOne4Sqlserver() {
        return topOne4Sqlserver;
    }

    public String getTopOne4OracleMysqlDm() {
        return topOne4OracleMysqlDm;
    }

    public String getIsNullOrEmpty4Indexdesc() {
        return isNullOrEmpty("indexdesc");
    }

    public String getIsNotNullAndEmpty4Indexdesc() {
        return isNotNullAndEmpty("indexdesc");
    }

    public String getIsNullOrEmpty4Labelname() {
        return isNullOrEmpty("labelname");
    }

    public String getIsNotNullAndEmpty4Labelname() {
        return isNotNullAndEmpty("labelname");
    }

    /** 英文标签里含中文的也算作待替换 */
    public String getOrContainCn() {
        return "or " + containCn("labelname");
    }

    public String getAndNotContainCn() {
        return "and not " + containCn("labelname");
    }

    /** Oracle 类的库把空串存为 null，只需判 null */
    private boolean emptyIsNull() {
        // ORACLE, DM, ST and JC take the null-only form of the checks below.
        return this == ORACLE || this == DM || this == ST || this == JC;
    }

    private String isNullOrEmpty(String column) {
        // For example, ORACLE gives indexdesc is null and MYSQL gives indexdesc is null or
        // indexdesc = ''. The fragment has no parentheses, so how it binds next to other and/or
        // terms is up to the caller.
        return emptyIsNull() ? column + " is null" : column + " is null or " + column + " = ''";
    }

    private String isNotNullAndEmpty(String column) {
        return emptyIsNull() ? column + " is not null" : column + " is not null and " + column + " <> ''";
    }

    private String containCn(String column) {
        // SQLSERVER, MYSQL, PG and GS test for Chinese characters with a character range; for
        // MYSQL, getOrContainCn returns or (labelname regexp '[一-龥]').
        switch (this) {
            case SQLSERVER:
                return "(" + column + " like N'%[吖-座]%')";
            case MYSQL:
                return "(" + column + " regexp '[一-龥]')";
            case PG:
            case GS:
                return "(" + column + " ~ '[一-龥]')";
            default:
                // The remaining four compare character length with byte length, which differ once
                // a value holds a multibyte character.
                return "(length(" + column + ") <> lengthb(" + column + "))";
        }
    }

    public static DbTypeEnum getDbTypeById(String id) {
        for (DbTypeEnum t : values()) {
            // A null id makes the comparison false for every constant, so null is returned.
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** 按枚举名或目录名（不分大小写）取类型 */
    public static DbTypeEnum getDbTypeByName(String name) {
        for (DbTypeEnum t : values()) {
            if (t.name().equalsIgnoreCase(name) || t.folder.equalsIgnoreCase(name)) {
                return t;
            }
        }
        return null;
    }

    /** 按数据库版本名称取类型，如 "MySQL 5.7"、"SQLServer2008"、"达梦8" */
    public static DbTypeEnum getDbTypeByDesc(String desc) {
        if (desc == null) {
            return null;
        }
        // The name is trimmed and lower-cased, so the lower-case keywords match any casing.
        String d = desc.trim().toLowerCase();
        for (DbTypeEnum t : values()) {
            for (String k : t.keywords.split("\\|")) {
                // Keywords of one or two characters must be the whole name or be followed by a
                // space, digit or dot: "达梦8" matches 达梦 and gives DM. Longer keywords match
                // anywhere: "postgresql 12" contains postgre and gives PG. Constants are tried in
                // declaration order, and the first hit wins.
                if (k.length() <= 2 ? d.equals(k) || d.matches(k + "[\\s\\d.].*") : d.contains(k)) {
                    return t;
                }
            }
        }
        return null;
    }
}
