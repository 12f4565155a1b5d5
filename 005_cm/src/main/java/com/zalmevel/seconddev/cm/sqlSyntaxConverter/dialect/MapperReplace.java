/*
 * Converts MyBatis-style mapper XML text by statement block and then splits the result by target
 * database. mapperCheck walks the file line by line. It gathers each select, update, delete,
 * insert or sql block and passes it to MapperReplaceInner.handleMapperReplace. It puts the
 * converted block back in place of the original. If any block reports a change, the rebuilt text
 * goes to spilit_single. That method separates the blocks by their databaseId attribute into one
 * mapper document per database. Both walks share the static keywords list and the same open/close
 * rule for blocks.
 */
package com.zalmevel.seconddev.cm.sqlSyntaxConverter.dialect;

import com.zalmevel.seconddev.cm.sqlSyntaxConverter.entity.ResultBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapperReplace {
	/**
	 * Opening-tag prefixes that start a block, checked in this order. The matching closing tag
	 * comes from swapping "<" for "</" and adding ">", so "<select" closes on "</select>" or
	 * "</select >".
	 */
	private static List<String> keywords = new ArrayList<String>();

	static {
		keywords.add("<select");
		keywords.add("<update");
		keywords.add("<delete");
		keywords.add("<insert");
		keywords.add("<sql");
	}

	/**
	 * Returns a map from database key to mapper text. When no block reports a change, the map
	 * holds only "mysql" with the input unchanged. An exception during the walk is printed, and
	 * the text gathered so far is still used.
	 */
	public static Map<String, String> mapperCheck(String mapperContent) {
		StringBuffer sb = new StringBuffer();
		boolean hasChange = false;
		try {

			// Trimming each line before the checks also removes a trailing carriage return, so
			// CRLF files still match their open and close tags.
			String[] textLines = mapperContent.split("\n");
			String tempString = "";
			String tempString_trim = "";
			String method = null;
			// sb2 holds the block exactly as written. sb3 holds the same lines, each wrapped in
			// one space on both sides. Both are handed to handleMapperReplace.
			StringBuffer sb2 = new StringBuffer();
			StringBuffer sb3 = new StringBuffer();
			// A block opens on a line whose trimmed text starts with one of the keywords and
			// closes on the first line whose trimmed text, without comments, ends with the matching
			// closing tag (a space before '>' is accepted), so a
			// one-line statement opens and closes on the same line.
			for (int i = 1; i <= textLines.length; i++) {
				tempString = textLines[i - 1];
				tempString_trim = tempString.trim();

				// A null method means the walk is outside any block. Such lines are copied to the
				// output unchanged.
				if (method == null) {
					for (String key : keywords) {
						if (tempString_trim.startsWith(key)) {
							method = key;
							break;
						}
					}

					if (method == null) {
						sb.append(tempString).append("\n");
					} else {
						sb2.append(tempString).append("\n");
						sb3.append(" " + tempString + " ").append("\n");

						// subComment is applied first so that a trailing comment does not hide the
						// closing tag. For example, "</select> <!-- end -->" becomes "</select>".
						if (subComment(tempString_trim).trim().endsWith(method.replace("<", "</") + ">") || subComment(tempString_trim).trim().endsWith(method.replace("<", "</") + " >")) {
							method = null;

							String content = sb2.toString();
							String content_withtrim = sb3.toString();
							// Each call receives the whole mapper text together with the current
							// block. A hasChange value of "是" from any block marks the file as
							// changed.
							ResultBean rb = MapperReplaceInner.handleMapperReplace(mapperContent, content, content_withtrim, true);
							if ("是".equals(rb.getHasChange())) {
								hasChange = true;
							}
							// The converted block takes the place of the original lines in the
							// output. Both buffers are then reset for the next block.
							content = rb.getConvertedSql();

							sb.append(content);
							sb2 = new StringBuffer();
							sb3 = new StringBuffer();
						}

					}
				} else {
					// Lines inside an open block are only buffered. The block is converted once
					// its closing line is seen.
					sb2.append(tempString).append("\n");
					sb3.append(" " + tempString + " ").append("\n");

					if (subComment(tempString_trim).trim().endsWith(method.replace("<", "</") + ">") || subComment(tempString_trim).trim().endsWith(method.replace("<", "</") + " >")) {
						method = null;
						String content = sb2.toString();
						String content_withtrim = sb3.toString();

						ResultBean rb = MapperReplaceInner.handleMapperReplace(mapperContent, content, content_withtrim, true);

						if ("是".equals(rb.getHasChange())) {
							hasChange = true;
						}
						content = rb.getConvertedSql();
						sb.append(content);
						sb2 = new StringBuffer();
						sb3 = new StringBuffer();
					}

				}

			}

		} catch (Exception e) {

			e.printStackTrace();

		}
		Map<String, String> rst = new HashMap<String, String>();
		if (hasChange) {
			// The size is in whole kilobytes by integer division. For example, 3,000,000 bytes
			// gives 2929 KB, which is above 2048, so "2930KB" is logged. Both branches then call
			// spilit_single, so the size only affects the log.
			int content_KBsize = sb.toString().getBytes().length / (1024);
			if (content_KBsize > 1024 * 2) {
				System.err.println("===error File.size=" + (content_KBsize + 1) + "KB===");
				/**
				 * KEY 方言的数据库 ，value: 不包含方言(mysql) 和 包含方言 的mapper.xmls
				 */
				rst = MapperReplace.spilit_single(sb.toString());

			} else {
				rst = MapperReplace.spilit_single(sb.toString());
			}

		} else {
			rst.put("mysql", mapperContent);
		}
		return rst;
	}

	/**
	 * Removes each complete <!-- ... --> pair, one at a time from the left. If an opening marker
	 * has no closing "-->", it returns the original input, even if earlier pairs were already
	 * removed. For example, "a<!--x-->b<!--y" first becomes "ab<!--y", and then the original
	 * string is returned. More than 1000 removals also returns the original.
	 */
	private static String subComment(String sql) {
		int cnntr = 0;
		String ori_sql = sql;
		while (sql.contains("<!--")) {
			if (++cnntr > 1000) {
				return ori_sql;
			}
			int pos_11 = sql.indexOf("<!--");
			int pos_12 = sql.indexOf("-->", pos_11);
			if (pos_12 < 0) {
				return ori_sql;
			}
			try {
				sql = sql.substring(0, pos_11) + sql.substring(pos_12 + "-->".length(), sql.length());
			} catch (Exception e) {
				e.printStackTrace();
				sql = ori_sql;
				break;
			}

		}
		return sql;
	}

	/**
	 * Returns an empty map unless the text contains "<mapper", "</mapper" and "namespace".
	 */
	private static Map<String, String> spilit_single(String mapperContent) {
		StringBuffer sb_oracle = new StringBuffer();
		;
		StringBuffer sb_sqlserver = new StringBuffer();
		;
		StringBuffer sb_postgresql = new StringBuffer();
		;
		StringBuffer sb_dm = new StringBuffer();
		;
		StringBuffer sb_st = new StringBuffer();

		StringBuffer sb_mysql = new StringBuffer();

		String fileContent = "";
		String header = "";
		Map<String, String> rst = new HashMap<String, String>();
		try {
			String content = mapperContent;

			if (content.indexOf("<mapper") < 0 || content.indexOf("</mapper") < 0 || content.indexOf("namespace") < 0) {
				return rst;
			}
			// Comments are stripped from the whole file before the split, so text inside a comment
			// is never taken as a block or a databaseId.
			if (content.indexOf("<!--") > -1) {
				fileContent = subComment(content);
			} else {
				fileContent = content;
			}

			// The header is taken from the original text and runs through the first ">" after
			// "<mapper". It therefore includes everything before the mapper tag, plus the tag
			// itself with its namespace.
			int pos = content.indexOf("<mapper");
			int subpos = content.indexOf(">", pos);
			if (subpos > -1) {
				header = content.substring(0, subpos + 1);
			}
		} catch (Exception e) {

			e.printStackTrace();
			;
		}

		try {
			String[] textLines = fileContent.split("\n");
			String tempString = "";
			String tempString_trim = "";
			String method = null;
			StringBuffer sb2 = new StringBuffer();

			for (int i = 1; i <= textLines.length; i++) {
				tempString = textLines[i - 1];
				tempString_trim = tempString.trim();

				if (method == null) {
					for (String key : keywords) {
						if (tempString_trim.startsWith(key)) {
							method = key;
							break;
						}
					}

					if (method == null) {
						// Lines outside blocks, including the header and the closing mapper tag,
						// go only to the mysql buffer. The mysql result therefore keeps the file's
						// own skeleton.
						sb_mysql.append(tempString).append("\n");

					} else {
						sb2.append(tempString).append("\n");

						// This closing check also accepts a space before '>', as mapperCheck
						// does.
						if (tempString_trim.endsWith(method.replace("<", "</") + ">") || tempString_trim.endsWith(method.replace("<", "</") + " >")) {
							method = null;

							String sql = sb2.toString();

							// The attribute can appear anywhere in the block, and the first match
							// in the order oracle, sqlserver, postgresql, dm, st wins. A block
							// with no databaseId, or with any other value such as "mysql", goes to
							// the mysql buffer.
							if (sql.indexOf("databaseId=\"oracle\"") > 0) {
								sb_oracle.append(sql);
							} else if (sql.indexOf("databaseId=\"sqlserver\"") > 0) {
								sb_sqlserver.append(sql);
							} else if (sql.indexOf("databaseId=\"postgresql\"") > 0) {
								sb_postgresql.append(sql);
							} else if (sql.indexOf("databaseId=\"dm\"") > 0) {
								sb_dm.append(sql);
							} else if (sql.indexOf("databaseId=\"st\"") > 0) {
								sb_st.append(sql);
							} else {
								sb_mysql.append(sql);
							}
							sb2 = new StringBuffer();
						}

					}
				} else {
					sb2.append(tempString).append("\n");

					// Unlike in mapperCheck, no subComment call is made here, because the whole
					// file was already stripped of comments.
					if (tempString_trim.endsWith(method.replace("<", "</") + ">") || tempString_trim.endsWith(method.replace("<", "</") + " >")) {
						method = null;
						String sql = sb2.toString();

						if (sql.indexOf("databaseId=\"oracle\"") > 0) {
							sb_oracle.append(sql);
						} else if (sql.indexOf("databaseId=\"sqlserver\"") > 0) {
							sb_sqlserver.append(sql);
						} else if (sql.indexOf("databaseId=\"postgresql\"") > 0) {
							sb_postgresql.append(sql);
						} else if (sql.indexOf("databaseId=\"dm\"") > 0) {
							sb_dm.append(sql);
						} else if (sql.indexOf("databaseId=\"st\"") > 0) {
							sb_st.append(sql);
						} else {
							sb_mysql.append(sql);
						}
						sb2 = new StringBuffer();
					}

				}

			}

		} catch (Exception e) {

			e.printStackTrace();
			;
		}

		// Only non-empty buffers produce an entry. Each dialect entry is wrapped as header,
		// newline, blocks, newline, "</mapper>".
		String newFileContent = "";
		if (!"".equals(sb_oracle.toString())) {
			newFileContent = header + "\n" + sb_oracle.toString() + "\n" + "</mapper>";
			rst.put("oracle", newFileContent);
		}
		if (!"".equals(sb_sqlserver.toString())) {
			newFileContent = header + "\n" + sb_sqlserver.toString() + "\n" + "</mapper>";
			rst.put("sqlserver", newFileContent);
		}
		if (!"".equals(sb_postgresql.toString())) {
			newFileContent = header + "\n" + sb_postgresql.toString() + "\n" + "</mapper>";
			rst.put("postgresql", newFileContent);
		}
		if (!"".equals(sb_dm.toString())) {
			newFileContent = header + "\n" + sb_dm.toString() + "\n" + "</mapper>";
			rst.put("dm", newFileContent);
		}
		if (!"".equals(sb_st.toString())) {
			newFileContent = header + "\n" + sb_st.toString() + "\n" + "</mapper>";
			rst.put("st", newFileContent);
		}

		// The mysql entry is not wrapped, because its buffer already holds the file's own header
		// and closing tag.
		if (!"".equals(sb_mysql.toString())) {
			newFileContent = sb_mysql.toString();
			rst.put("mysql", newFileContent);
		}

		return rst;
	}

}
