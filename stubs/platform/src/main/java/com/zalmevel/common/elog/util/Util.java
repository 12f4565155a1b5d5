// Stands in for the host platform.
package com.zalmevel.common.elog.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the host platform: value conversions.
 */
public class Util {

    /** A multi-language value: ~`~`7 text`~`8 text`~`~ (language id, space, text). */
    private static final Pattern MULTI_LANG = Pattern.compile("~`~`(.*?)`~`~", Pattern.DOTALL);

    public static String null2String(Object value) {
        return value == null ? "" : value.toString();
    }

    public static int getIntValue(String value) {
        return getIntValue(value, -1);
    }

    public static int getIntValue(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /** Text as stored (line breaks as <br>, HTML entities) back to the text that was typed. */
    public static String convertDB2Input(String value) {
        return null2String(value).replaceAll("(?i)<br\\s*/?>", "\n").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&");
    }

    /** Typed text for an HTML page: special characters escaped, line breaks as <br>. */
    public static String toHtml(String value) {
        return null2String(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("\r\n", "<br>").replace("\n", "<br>");
    }

    /**
     * Replaces each multi-language value in the text by its text in the given language, or by
     * its first text where that language is missing.
     */
    public static String formatMultiLang(String text, String languageId) {
        if (text == null) {
            return "";
        }
        Matcher matcher = MULTI_LANG.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String chosen = null;
            for (String part : matcher.group(1).split("`~`")) {
                String[] langAndText = part.split(" ", 2);
                String partText = langAndText.length > 1 ? langAndText[1] : "";
                if (chosen == null || langAndText[0].equals(languageId)) {
                    chosen = partText;
                }
                if (langAndText[0].equals(languageId)) {
                    break;
                }
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(chosen == null ? "" : chosen));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
