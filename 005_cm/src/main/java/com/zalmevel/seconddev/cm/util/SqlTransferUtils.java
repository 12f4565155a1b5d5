/*
 * Rewrites one SQL statement, mostly DDL from other databases, into simpler syntax, or returns an
 * empty string for statements to skip. transferSQL trims the text and asks ignore whether to drop
 * it. It then passes the text through a fixed chain of rewrite steps, each taking the previous
 * step's output. Most checks find a statement kind by deleting a regex match and comparing the
 * result with the input. The static replaceSqlMap supplies extra regex rewrites; while it is null,
 * that step returns its input.
 */
package com.zalmevel.seconddev.cm.util;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlTransferUtils {

	/**
	 * Type text that transferWithModify writes in place of a column type when a modify clause
	 * changes only null, not null or a default.
	 */
	public static final String NO_CHANGE_COLUMN_TYPE = "xchar (999)";

	/**
	 * Tested with String.contains on one token, so a match is case-sensitive and partial: "bigint"
	 * and "varchar(20)" match, "VARCHAR(20)" does not.
	 */
	public static final List<String> COLUMN_DATA_TYPE = Arrays.asList("char",
			"varchar",
			"tinytext",
			"text",
			"blob",
			"mediumtext",
			"mediumblob",
			"longtext",
			"longblob",
			"enum",
			"set",
			"tinyint",
			"smallint",
			"mediumint",
			"int",
			"bigint",
			"float",
			"double",
			"decimal",
			"date",
			"datetime",
			"timestamp",
			"time",
			"year"
	);



	private static Map<String, String> replaceSqlMap = null;

	/**
	 * Step order matters. transferWithWith and transferWithStorage cut off trailing clauses.
	 * transferWithChange turns change start/end into modify after transferWithModify has run, so
	 * that step does not rewrite them again. A null sql throws at trim.
	 */
	static String transferSQL(String sql) {
		// Trimming stops split from yielding an empty first token in the token-scanning steps, and
		// lets the $-anchored patterns see the real end.
		sql = sql.trim();
		if (ignore(sql)) {
			return "";
		}
		sql = transferWithSpecialCharacter(sql);
		sql = transferWithDefault(sql);
		sql = transferWithRename(sql);
		sql = transferWithFirst(sql);
		sql = transferWithWith(sql);
		sql = transferWithPrimaryKeyName(sql);
		sql = transferWithModify(sql);
		sql = transferWithDropIndex(sql);
		sql = transferWithCreateTable(sql);
		sql = transferWithChange(sql);
		sql = transferWithDBO(sql);
		sql = transferWithDeclare(sql);
		sql = transferWithStorage(sql);
		return sql;
	}

	/**
	 * Drops everything from the storage keyword to the end. isStorage matches case-insensitively,
	 * but the cut point is searched only in all-lowercase, then all-uppercase form.
	 */
	private static String transferWithStorage(String sql) {
		if (isStorage(sql)) {
			int index = sql.indexOf("storage");
			if (index < 0) {
				index = sql.indexOf("STORAGE");
			}
			sql = sql.substring(0, index);
		}
		return sql;
	}

	private static boolean isStorage(String sql) {
		String _sql = sql.replaceAll("(\\)\\s*|\\s+)(?i)storage\\s*\\(", "");
		return _sql.length() != sql.length();
	}

	private static String transferWithDeclare(String sql) {
		String _sql = sql.replaceFirst("(?i)declare\\s+", "");
		if (_sql.length() == sql.length()) {
			return sql;
		}
		return "";
	}

	private static String transferWithDBO(String sql) {
		return sql.replaceAll("\\s+(?i)dbo[.]", " ");
	}

	private static String transferWithChange(String sql) {
		if (isAlterTable(sql)) {
			// The old column name is removed along with change: "alter table t change start begin
			// datetime" becomes "alter table t modify begin datetime".
			sql = sql.replaceAll("\\s+(?i)change\\s+(?i)start\\s+", " modify ");
			sql = sql.replaceAll("\\s+(?i)change\\s+(?i)end\\s+", " modify ");
		}
		return sql;
	}

	private static String transferWithCreateTable(String sql) {
		if (isCreateTable(sql)) {
			sql = sql.replaceAll("\\s+(?i)number\\s*\\(\\*,0\\)", " number ");// 解决number(*,0)这种不标准的写法
			sql = sql.replaceAll("\\s+(?i)default\\s*\\(\\s*\\-\\d+\\s*\\)", " default(0)");// 解决default(-1)、default(-2)这种不标准的写法
			sql = sql.replaceAll("\\s+(?i)enable\\s*,", ",");
			sql = sql.replaceAll("\\s+(?i)index\\s+", " key ");// 解决key和index的互相替代
		}
		return sql;
	}

	/**
	 * Each pattern may match anywhere in the statement, not only at its start, so text such as
	 * "undeclare x" also makes the statement skipped.
	 */
	private static boolean ignore(String sql) {
		if (isAlterTable(sql)) {
			if (isAlterColumn(sql) && contains(sql, " using(")) {
				return true;
			}
			String _sql = sql.replaceAll("\\s+(?i)add\\s+(?i)default\\s+", "");
			if (_sql.length() != sql.length()) {
				return true;
			}
		}
		String _sql = sql.replaceFirst("(?i)declare\\s+", "");  // DECLARE @V_Exists
		if (_sql.length() != sql.length()) {
			return true;
		}
		_sql = sql.replaceFirst("(?i)exec\\s+", "");            // execute sp_addextendedproperty
		if (_sql.length() != sql.length()) {
			return true;
		}
		_sql = sql.replaceFirst("(?i)sp_rename\\s+", "");      // exec sp_rename 'T_WFLNODEDOC.FQ'
		if (_sql.length() != sql.length()) {
			return true;
		}
		if (isAddConstraintWithDefaultOrCheck(sql)) {  // 解决add constraint default和check的问题
			return true;
		}
		return false;
	}

	private static String transferWithDropIndex(String sql) {
		if (isDropIndex(sql) && contains(sql, " on ")) {
			return sql.replaceAll("\\s+(?i)on\\s+", " ");
		}
		return sql;
	}

	/**
	 * First it drops a trailing ";", " )" or enable and opens "modify (", then it splits the text
	 * on whitespace and checks each modify token. If the statement ends in "modify c null",
	 * "modify c not null" or "modify c default v", it is cut to the column name plus
	 * NO_CHANGE_COLUMN_TYPE. "modify c type default v" keeps the default but replaces the type.
	 * Other shapes return the original or the normalized text.
	 */
	private static String transferWithModify(String sql) {
		String _sql = sql;
		if (isAlterTable(_sql) && contains(_sql, " modify ")) {
			_sql = _sql.replaceAll(";$", "")
					.replaceAll("\\s+(?i)modify\\s+\\(", " modify ")
					.replaceAll("\\s\\)$", "")
					.replaceAll("\\s+(?i)enable$", "");// 解决alter语句modify后面不用跟()的问题

			String[] subSQLs = _sql.split("\\s+");
			for (int i = 0; i < subSQLs.length; i++) {
				if ("modify".equalsIgnoreCase(subSQLs[i])) {
					final int finalI = i;
					if (
							subSQLs.length - i <= 2  // 剩余不足3个
									|| (subSQLs[i + 1].equalsIgnoreCase("column") && i + 3 <= subSQLs.length - 1 &&
									COLUMN_DATA_TYPE.stream().filter(type -> subSQLs[finalI + 3].contains(type)).findFirst().isPresent())
					) {
						return sql;
					} else if (
								(i + 3 == subSQLs.length && subSQLs[i + 2].equalsIgnoreCase("null"))
									|| (i + 4 == subSQLs.length && subSQLs[i + 2].equalsIgnoreCase("default"))
									|| (i + 4 == subSQLs.length && subSQLs[i + 2].equalsIgnoreCase("not") && subSQLs[i + 3].equalsIgnoreCase("null"))
					) {
						// Example: "ALTER TABLE t MODIFY c NOT NULL;" becomes "ALTER TABLE t
						// MODIFY c xchar (999)", with the semicolon gone.
						StringBuilder sqlBuilder = new StringBuilder();
						for (int j = 0; j <= i + 1; j++) {
							sqlBuilder.append(subSQLs[j]).append(" ");
						}
						sqlBuilder.append(NO_CHANGE_COLUMN_TYPE); // 以占位类型代替字段类型，去掉其后的null/default部分
						return sqlBuilder.toString();
					} else if (
							i + 5 == subSQLs.length && subSQLs[i + 3].equalsIgnoreCase("default")
					) {
						StringBuilder sqlBuilder = new StringBuilder();
						for (int j = 0; j <= i + 1; j++) {
							sqlBuilder.append(subSQLs[j]).append(" ");
						}
						sqlBuilder.append(NO_CHANGE_COLUMN_TYPE).append(" ");
						for (int j = i + 3; j <= subSQLs.length - 1; j++) {
							sqlBuilder.append(subSQLs[j]).append(" ");
						}
						return sqlBuilder.toString();
					}
				}
			}
		}
		return _sql;

	}

	private static String transferWithWith(String sql) {
		// ALTER TABLE T_UNITSYNC_PAR ADD(optMode char(1)) ENABLE PRIMARY KEY USING     INDEX
//		INITRANS 50 PCTFREEE WITH MAXTRANS 255 STORAGE
//	   (INITIAL 64K NEXT 1M MINEXTENTS 1 MAXEXTENTS 2147483645
//			PCTINCREASE 0 FREELISTS 5)
		if (isWith(sql)) {
			// Same match as isWith, which guarantees that find succeeds. start(2) cuts just before
			// with, so "create table t (a int) with (x=1)" ends as "create table t (a int) ".
			Matcher matcher = Pattern.compile("(?i)(\\)\\s*|\\s+)(with)\\s*\\(").matcher(sql);
			matcher.find();
			int index = matcher.start(2);
			sql = sql.substring(0, index);
		}
		return sql;
	}

	private static boolean isWith(String sql) {
		String _sql = sql.replaceAll("(\\)\\s*|\\s+)(?i)with\\s*\\(", "");
		return _sql.length() != sql.length();
	}

	/**
	 * Drops a constraint name made only of letters: "PRIMARY KEY PKT (ID)" becomes " primary key
	 * (ID)". A name containing digits or underscores stays.
	 */
	private static String transferWithPrimaryKeyName(String sql) {// alter table XXX primary KEY XXX (xxxxx)
//		ALTER TABLE T_USERNOTVERIFY ADD (tokenkey varchar2(200)) CONSTRAINT XXX PRIMARY KEY (pkcol) using index
		return sql.replaceAll("\\s+(?i)primary\\s+(?i)key\\s+[a-zA-Z]+\\s*\\(", " primary key (");
	}

	private static String transferWithSpecialCharacter(String sql) {
		if (sql.contains("position")) {
			// Quotes the lowercase word position unless it is already quoted or part of a longer
			// identifier: "position int" is quoted, "job_position" is not.
			sql = sql.replaceAll("(?<![`\\w])position(?![`\\w])", "`position`");
		}
		return sql;
	}

	private static String transferWithFirst(String sql) {
		if (isAlterTable(sql)) {
			if (contains(sql, " first")) {
				sql = sql.replaceAll("\\s+(?i)first\\s*,", ",");
			}
		}
		return sql;
	}

	private static String transferWithDefault(String sql) {
		if (replaceSqlMap == null) {
			return sql;
		}
		for (Map.Entry<String, String> entry : replaceSqlMap.entrySet()) {
			sql = sql.replaceAll(entry.getKey(), entry.getValue());
		}
		return sql;
	}

	private static String transferWithRename(String sql) {

//		ALTER TABLE uf_meet_record RENAME start TO datas
		if (isAlterTable(sql) && contains(sql, " rename ")) {
			String[] subSQLs = sql.split("\\s+");
			for (int i = 0; i < subSQLs.length; i++) {
				if ("rename".equalsIgnoreCase(subSQLs[i])) {
					if (subSQLs.length >= i + 1 && !"column".equalsIgnoreCase(subSQLs[i + 1])) {
						// Adds column after every rename: "ALTER TABLE t RENAME start TO datas"
						// becomes "ALTER TABLE t  rename column start TO datas".
						sql = sql.replaceAll("(?i)rename\\s+", " rename column ");
						break;
					}
				}
			}
		}
		return sql;
	}

	private static boolean isAlterTable(String sql) {
		String _sql = sql.replaceAll("(?i)alter\\s+(?i)table\\s+", "");
		return !_sql.equals(sql);
	}

	/**
	 * add constraint default和check
	 */
	private static boolean isAddConstraintWithDefaultOrCheck(String sql) {
		String _sql = sql.replaceAll("(?i)add\\s+(?i)constraint\\s+", "");
		if (!_sql.equals(sql)) { // 真的有add constraint
			String __sql = _sql.replaceAll("\\s+(?i)default\\s+", "");
			__sql = __sql.replaceAll("\\s+(?i)check\\s+", "");
			return !__sql.equals(_sql);
		}

		return false;
	}

	private static boolean isDropIndex(String sql) {
		String _sql = sql.replaceAll("(?i)drop\\s+(?i)index\\s+", "");
		return !_sql.equals(sql);
	}

	private static boolean isAlterColumn(String sql) {
		String _sql = sql.replaceAll("(?i)alter\\s+(?i)column\\s+", "");
		return !_sql.equals(sql);
	}

	private static boolean isCreateTable(String sql) {
		String _sql = sql.replaceAll("(?i)create\\s+(?i)table\\s+", "");
		return !_sql.equals(sql);
	}

	private static boolean contains(String sql, String key) {
		// Matches only the all-lowercase or all-uppercase key, never mixed case.
		return sql.contains(key.toLowerCase()) || sql.contains(key.toUpperCase());
	}

}
