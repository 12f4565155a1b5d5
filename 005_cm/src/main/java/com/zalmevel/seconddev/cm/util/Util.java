/*
 * General conversions used across the module: null to empty text, number parsing that returns a
 * default instead of throwing, comma and token splitting, quote doubling for SQL text, HTML
 * escaping and stripping, and picking one language out of multi-language text. fill populates
 * I18nLabel and I18nLabelIndex from a row map by reflection, using the same number and boolean
 * parsers. Many helpers call null2String and the getXxxValue parsers, so changing their fallbacks
 * changes every caller.
 */
package com.zalmevel.seconddev.cm.util;

import com.zalmevel.seconddev.cm.entity.tool.I18nLabel;
import com.zalmevel.seconddev.cm.entity.tool.I18nLabelIndex;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用转换工具：空值、数字、文本与 HTML 的转换
 */
public class Util {

    /** 多语言文本的分隔格式：~`~`7 中文`~`8 English`~`~ */
    private static final Pattern MULTI_LANG = Pattern.compile("~`~`(.*?)`~`~", Pattern.DOTALL);

    /**
     * Any other object gives its toString, so the number 5 becomes "5".
     */
    public static String null2String(Object s) {
        return s == null ? "" : s.toString();
    }

    public static String null2String(Object s, String def) {
        String v = null2String(s);
        // Only an empty result falls back to def; whitespace such as " " is kept.
        return v.isEmpty() ? def : v;
    }

    /** 与 null2String 相同，但数据库里的文本 "null" 也当作空 */
    public static String null2String2(Object s) {
        String v = null2String(s).trim();
        // Also trims, so " NULL " and "null" both give "", and " a " gives "a".
        return "null".equalsIgnoreCase(v) ? "" : v;
    }

    public static int getIntValue(String v) {
        // Null, blank and non-integer text give -1.
        return getIntValue(v, -1);
    }

    public static int getIntValue(String v, int def) {
        try {
            // trim on null throws NullPointerException, which the catch turns into def just like a
            // format error; "3.0" is not an int and also gives def.
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** 非数字（含空）为 -1 */
    public static long getLongValue(String v) {
        return getLongValue(v, -1L);
    }

    public static long getLongValue(String v, long def) {
        try {
            // Works like getIntValue: null, blank and decimal text all yield def.
            return Long.parseLong(v.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static double getDoubleValue(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (Exception e) {
            // Bad input gives -1, while "NaN" and "Infinity" parse as ordinary doubles.
            return -1;
        }
    }

    public static float getFloatValue(String v) {
        try {
            return Float.parseFloat(v.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean getBoolean(String v) {
        v = null2String(v).trim();
        // Only "1", "true" and "y" in any letter case count as true; "yes" and null are false.
        return "1".equals(v) || "true".equalsIgnoreCase(v) || "y".equalsIgnoreCase(v);
    }

    /** 数值的整数部分："3.0" -> 3，空或非数字 -> -1 */
    public static int getIntegerPart(Object v) {
        // Works on the text form, so an Integer 7 and a BigDecimal 7.9 both give 7.
        return getIntegerPart(null2String(v), -1);
    }

    public static int getIntegerPart(String v, int def) {
        try {
            // The cast truncates toward zero ("-2.5" gives -2) and clamps values beyond the int
            // range to Integer.MAX_VALUE or Integer.MIN_VALUE.
            return (int) Double.parseDouble(v.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** 毫秒时间戳转 yyyy-MM-dd HH:mm:ss */
    public static String getDateTime(long millis) {
        // Uses the JVM's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** 逗号分隔的文本转列表，空文本得空列表 */
    public static List<String> getList(String s) {
        List<String> list = new ArrayList<>();
        // Items are trimmed and empty ones dropped, so " a,,b " gives [a, b] and null gives [].
        for (String item : null2String(s).split(",")) {
            if (!item.trim().isEmpty()) {
                list.add(item.trim());
            }
        }
        return list;
    }

    public static ArrayList TokenizerString(String s, String delim) {
        ArrayList<String> list = new ArrayList<>();
        // Every character of delim is a separator and empty tokens are skipped, so ("a;;b", ";")
        // gives [a, b].
        StringTokenizer st = new StringTokenizer(null2String(s), delim);
        while (st.hasMoreTokens()) {
            list.add(st.nextToken());
        }
        return list;
    }

    /** 拼存储过程参数时用的分隔符 */
    public static char getSeparator() {
        return (char) 2;
    }

    /** 输入文本存库：单引号成对，避免拼接的 SQL 断开 */
    public static String convertInput2DB(String s) {
        // Example: O'Neil becomes O''Neil, and null becomes an empty string.
        return null2String(s).replace("'", "''");
    }

    /** 库里文本还原为输入文本 */
    public static String convertDB2Input(String s) {
        // Reverses convertInput2DB: each doubled quote becomes one, so O''Neil is O'Neil again.
        return null2String(s).replace("''", "'");
    }

    /** 标签名存库：去掉首尾空白，单引号成对 */
    public static String formatLabelName(String s) {
        return convertInput2DB(null2String(s).trim());
    }

    /** 取多语言文本中指定语言的那一段；不是多语言格式的文本原样返回 */
    public static String formatMultiLang(String s, String languageId) {
        String v = null2String(s);
        Matcher m = MULTI_LANG.matcher(v);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String text = "";
            for (String part : m.group(1).split("`~`")) {
                int sp = part.indexOf(' ');
                // sp > 0 skips parts without a language prefix. For id 8, "~`~`7 中文`~`8
                // English`~`~" becomes "English"; when an id appears twice the later part wins,
                // and a block with no matching part becomes an empty string.
                if (sp > 0 && part.substring(0, sp).equals(languageId)) {
                    text = part.substring(sp + 1);
                }
            }
            // quoteReplacement keeps $ and \ in the chosen text literal, so they are not read as
            // group references.
            m.appendReplacement(sb, Matcher.quoteReplacement(text));
        }
        // Text outside the markers is copied unchanged, so text without markers comes back as it
        // was.
        m.appendTail(sb);
        return sb.toString();
    }

    /** 页面传来的文本：取该语言的文本，HTML 转义字符还原 */
    public static String fromScreen3(String s, int languageId) {
        // &amp; is unescaped last, so "&amp;lt;" becomes "&lt;" and not "<".
        return formatMultiLang(null2String(s), String.valueOf(languageId))
                .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    /** 去掉 HTML 标签，保留文本 */
    public static String HTMLtoTxt(String s) {
        // <br> is turned into a line break before the general tag strip, which would otherwise
        // remove it; the match ignores case, so <BR/> and <br /> count too.
        return null2String(s).replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    /** 文本按 HTML 显示：换行成 <br>，空格成 &nbsp; */
    public static String toHtmlMode(String s) {
        // & is escaped first so the entities added after it are not escaped again; "\r\n" is
        // replaced before "\n" so a Windows line end gives one <br> with no carriage return left
        // over.
        return null2String(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\r\n", "<br>").replace("\n", "<br>").replace(" ", "&nbsp;");
    }

    /** HTML 文本转为导出用的纯文本 */
    public static String toExcelData(String s) {
        // Drops any remaining carriage returns once <br> has become \n.
        return HTMLtoTxt(s).replace("\r", "").trim();
    }

    public static boolean isChinese(String s) {
        // True when at least one character lies in the range U+4E00 to U+9FA5; the pattern is
        // compiled on every call.
        return s != null && Pattern.compile("[\\u4e00-\\u9fa5]").matcher(s).find();
    }

    /** 十六进制文本转字节 */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.isEmpty()) {
            return null;
        }
        hex = hex.toUpperCase();
        // Two hex digits make one byte, and an odd trailing digit is ignored. "0aFF" gives 10 and
        // -1, since 255 cast to byte is -1, and a non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** 文本的 MD5 摘要，大写十六进制 */
    public static String getEncrypt(String s) {
        // Same digest as MD5.getMD5ofStr, so null hashes as empty text.
        return new MD5().getMD5ofStr(s);
    }

    public static I18nLabel convertMap2I18nLabel(Map<String, Object> map) {
        return fill(map, new I18nLabel());
    }

    public static I18nLabelIndex convertMap2I18nLabelIndex(Map<String, Object> map) {
        return fill(map, new I18nLabelIndex());
    }

    /** 按字段名（不分大小写）把一行数据填进对象 */
    private static <T> T fill(Map<String, Object> map, T obj) {
        // Only fields declared on the class itself are filled, not inherited ones.
        for (Field field : obj.getClass().getDeclaredFields()) {
            Object val = null;
            for (Map.Entry<String, Object> e : map.entrySet()) {
                // Matching ignores case, so a row key ID fills the field id; if two keys differ
                // only in case, the one seen last in the map's iteration wins.
                if (e.getKey().equalsIgnoreCase(field.getName())) {
                    val = e.getValue();
                }
            }
            // Fields with no matching key or a null value keep their initial value.
            if (val == null || java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            String s = val.toString();
            Class<?> t = field.getType();
            // setAccessible lets private fields be written; a field whose type is not one of the
            // five handled below is left unchanged.
            field.setAccessible(true);
            try {
                if (t == String.class) {
                    field.set(obj, s);
                } else if (t == int.class || t == Integer.class) {
                    // int and long fields fall back to 0 while double falls back to -1, so "abc"
                    // gives 0 in an int field and -1.0 in a double field; "3.9" gives 3 in an int
                    // field.
                    field.set(obj, getIntegerPart(s, 0));
                } else if (t == long.class || t == Long.class) {
                    field.set(obj, getLongValue(s, 0));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(obj, getBoolean(s));
                } else if (t == double.class || t == Double.class) {
                    field.set(obj, getDoubleValue(s));
                }
            } catch (IllegalAccessException e) {
                // Rethrown unchecked so callers need no catch.
                throw new IllegalStateException(e);
            }
        }
        return obj;
    }
}
