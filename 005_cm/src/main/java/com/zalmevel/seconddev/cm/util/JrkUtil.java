/*
 * Static helpers that turn loosely typed input into usable values without throwing: JSON text and
 * JSONObject/JSONArray lookups, numeric parsing with defaults, comma-separated and JSON-array id
 * lists, entity and tag stripping for display text, and date-string parsing. Most helpers catch
 * the failure, log it through the shared class logger and return a fallback such as null, "", -1
 * or 0, so callers must check for that fallback. Many methods build on null2String and
 * getLongValue, and delHtml runs its input through toExcel and toScreen before stripping tags.
 */
package com.zalmevel.seconddev.cm.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 提供约定的实用函数
 */
public class JrkUtil{
	private static final Logger log = LoggerFactory.getLogger(JrkUtil.class);

	/**
	 * 转化json字符串到JSONObject
	 */
	public static JSONObject toJSON(String data){
		// Null or empty text gives null without parsing, and malformed JSON is logged and also
		// gives null, so a null result does not tell the two apart.
		if (!StringUtils.isEmpty(data)) {
			try {
				return JSONObject.parseObject(data);
			} catch (Throwable t){
				log.error(t.getMessage(),t);
				return null;
			}
		}else{
			return null;
		}
	}
	/**
	 * 获取长整数
	 */
	public static Long getJSONLong(JSONObject json, String key) {
        // A null object, a missing key and a value that cannot be read as a long all give null.
        if (json == null || !json.containsKey(key)) {
        	return null;
        }else{
	        try {
	            return json.getLong(key);
	        } catch (Throwable e) {
	        	log.error(e.getMessage(),e);
	            return null;
	        }
        }
	}
    public static Integer getJSONInteger(JSONObject json, String key){
        // Unlike getJSONLong, this falls through to -1 for a null object, a missing key or an
        // unconvertible value, so -1 cannot be a meaningful value for callers.
        if (json != null && json.containsKey(key)) {
            try {
                return json.getInteger(key);
            } catch (Throwable e) {
            	log.error(e.getMessage(),e);
            }
        }
        return -1;
    }
	public static String getJSONString(JSONObject json, String key) {
        // A missing key or a failed read gives "" rather than null, and null2String turns a null
        // stored value into "" as well.
        if (json == null || !json.containsKey(key)) {
        	return "";
        }else{
	        try {
	            return JrkUtil.null2String(json.getString(key));
	        } catch (Throwable e) {
	        	log.error(e.getMessage(),e);
	            return "";
	        }
        }
	}
	//支持对json对象追述
	public static JSONObject getJSONObject(JSONObject json, String key) {
		if (json == null || !json.containsKey(key)) {
        	return null;
        }else{
	        try {
	            return json.getJSONObject(key);
	        } catch (Throwable e) {
	        	log.error(e.getMessage(),e);
	            return null;
	        }
        }
	}
	
	
	public static JSONArray getJSONArray(JSONObject json, String key) {
		if (json == null || !json.containsKey(key)) {
        	return null;
        }else{
	        try {
	            return json.getJSONArray(key);
	        } catch (Throwable e) {
	        	log.error(e.getMessage(),e);
	            return null;
	        }
        }
	}
    public static JSONObject getJSONObject(JSONArray json,int idx){
        // An index at or past the size returns null here, and a negative index reaches the array
        // lookup, whose exception is caught and logged, so it also returns null.
        if (json == null || json.size() <= idx) {
            return null;
        }else{
            try {
                return json.getJSONObject(idx);
            } catch (Throwable e) {
                log.error(e.getMessage(),e);
                return null;
            }
        }
    }
	//把map转换成要求格式的数据
	public static String mapToStrData(Map<String, Object> para){
		// A null map gives "" rather than the text "null".
		if (para != null) {
			return JSONObject.toJSON(para).toString();
		} else {
			return "";
		}
	}
	
    public static void strToLongList(List<Long> list, String strs) {
        // This overload always removes duplicate ids.
        strToLongList(list, strs, true);
    }

    public static void strToLongList(List<Long> list, String strs, boolean isDist) {
        if (list == null) {
            return;
        }
        if (strs == null || StringUtils.isEmpty(strs)) {
            return;
        }
        // StringUtils.split treats adjacent commas as one separator, so "3,,0,3,x" yields the
        // tokens 3, 0, 3 and x.
        String[] strList = StringUtils.split(strs, ",");
        for (String str : strList) {
            if (StringUtils.isEmpty(str)) {
                continue;
            }
            long id = JrkUtil.getLongValue(str);
            // Only positive ids are kept, so 0, negatives and unparseable tokens (which become -1)
            // are dropped. With isDist true, "3,0,3,x" adds just [3], and ids already in the list
            // count as duplicates; with isDist false it adds [3, 3].
            if (id > 0) {
                if (isDist) {
                    if (!list.contains(id))
                        list.add(id);
                } else {
                    list.add(id);
                }
            }
        }
    }
	
	
	public static long getLongValue(Object v){
		return getLongValue(null2String(v));
	}
	public static long getLongValue(String v){
		return getLongValue(v, -1);
	}
	public static long getLongValue(String v, long def){
		try{
			// Long.parseLong rejects surrounding spaces and decimals, so " 5" or "5.0" return def,
			// as does null.
			return Long.parseLong(v);
		}catch(Exception ex){
			return def;
		}
	}

	/**
	 * integer 转换
	 */
	public static int getIntValue(Object o){
		return getIntValue(null2String(o));
	}
	public static int getIntValue(String s){
		return getIntValue(s, -1);
	}
	public static int getIntValue(String s, int def){
		try {
			// NumberUtils.toInt already returns def for null or unparseable text, so "12.5" or
			// "abc" give def, which is -1 through the shorter overloads.
			return NumberUtils.toInt(s, def);
		}catch (Exception ex) {
			return def;
		}
	}
	/**
	 *  把空转换成空字符""
	 */
	public static String null2String(Object s){
		return null2String(s,"");
	}
	public static String null2String(Object s, String def){
        // A null s with a null def still gives "", so the result is never null.
        return s == null ? def==null?"":def : s.toString();
	}
    /**
     * 字符串替换函数
     *
     * @param sou 输入字符串
     * @param s1  要替换掉的子字符串
     * @param s2  替换成的字符串
     * @return 返回替换完毕的字符串
     */
    public static String stringReplace(String sou, String s1, String s2) {
        // Nulls become "" before replacing, so a null sou returns "" and the result is never null.
        sou = null2String(sou);
        s1 = null2String(s1);
        s2 = null2String(s2);
        try {
            sou = sou.replace(s1, s2);
        } catch (Exception e) {
        }
        return sou;
    }

	/**
	 *  字符串屏幕输出转换，去掉回车和换行
	 */
	public static String toScreen(String s) {
		char c[] = s.toCharArray();
		int i = 0;
		StringBuffer buf = new StringBuffer();
		// Carriage returns and line feeds are dropped, since appending "" adds nothing. s must not
		// be null because toCharArray is called on it directly.
		while (i < c.length) {
			char ch = c[i++];
				     if (ch=='\r') {
				         buf.append("");
				      } else if (ch=='\n') {
				         buf.append("");
				     } else {buf.append(ch);}
		}
		return buf.toString();
	}
    /**
     * 输出格式转换
     */
    public static String toExcel(String s) {
        if (s == null) return "";
        // The euro sign is swapped to its character here and turned back into "&euro;" at the end,
        // so the blanket & escaping never touches that entity.
        s=s.replaceAll("&euro;","\u20AC");
        // Line breaks are removed first, then named entities become characters, and the marker
        // "&dt;&at;" is parked as "<br>" so the blanket escaping of & below leaves it intact.
        String str = toScreen(s);
        str = stringReplace(str, "&ang;", "\u2220");
        str = stringReplace(str, "&phi;", "\u03C6");
        str = stringReplace(str, "&quot;", "\"");
        str = stringReplace(str, "&nbsp", "%nbsp");
        str = stringReplace(str, "&lt;", "<");
        str = stringReplace(str, "&gt;", ">");
        str = stringReplace(str, "&dt;&at;", "<br>");
        // Every remaining & is escaped, so "A &lt;B&gt; & C" ends as "A <B> &amp; C". A literal
        // "<br>" in the input is also turned into the marker by the next step.
        str = stringReplace(str, "&", "&amp;");
        str = stringReplace(str, "<br>", "&dt;&at;");
        // A value that held nothing but the line-break marker is treated as empty.
        if ("&dt;&at;".equals(str)) {
            str = "";
        }
        str=str.replaceAll("\u20AC","&euro;");
        return str;
    }
    /**
     * 传入字符串，转换成非HTML的字串，对于JS等信息需要处理
     * @param inputString 需要过滤标识的文本
     * @return 加工后的字段
     */
    public static String delHtml(final String inputString) {
        // Decoding entities first means escaped markup such as "&lt;b&gt;" becomes a real tag,
        // which the patterns below then remove.
        String htmlStr = toExcel(inputString); // 含html标签的字符串
        String textStr = "";
        Pattern p_script;
        java.util.regex.Matcher m_script;
        Pattern p_html;
        java.util.regex.Matcher m_html;

        try {
            String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式
            String regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?/[\\s]*?script[\\s]*?>";
            // 定义script的正则表达式
            p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
            // Script blocks are removed together with their bodies before the general tag pattern
            // runs; in the other order only the script tags would go and the script text would
            // stay.
            m_script = p_script.matcher(htmlStr);
            htmlStr = m_script.replaceAll(""); // 过滤script标签

            p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
            m_html = p_html.matcher(htmlStr);
            htmlStr = m_html.replaceAll(""); // 过滤html标签
            textStr = htmlStr;

        } catch (Exception e) {
            // On a failure textStr is still "", so the method returns "" rather than partly
            // stripped text.
            System.err.println("Html2Text: " + e.getMessage());
        }
        // 返回文本字符串
        return JrkUtil.htmlToTxt(textStr).trim();
    }

    public static String htmlToTxt(String input)
    {
        if (input == null || input.trim().equals("")) {
            return "";
        }
        // Removes opening tags whose names are letters, optionally followed by one digit from 1 to
        // 9, such as <h1 class=x>, along with closing tags like </h1>, and keeps the text between
        // them.
        String str =
            input.replaceAll("<[a-zA-Z]+[1-9]?[^><]*>", "")
                .replaceAll("</[a-zA-Z]+[1-9]?>", "");
        return str;
    }
    /**
     * integer 转换
     */
    public static int getIntValue(Object s, int def){
        return getIntValue(null2String(s), def);
    }
    public static List<Long> strToLongList(String strs) {
        // Returns a new list holding only positive ids with no duplicates, so null or empty input
        // gives an empty list.
        List<Long> list = new ArrayList<Long>();
        JrkUtil.strToLongList(list, strs);
        return list;
    }

    public static int dateInterval(String fromdate, String todate)
    {
        Calendar fromcalendar = getCalendar(fromdate);
        Calendar tocalendar = getCalendar(todate);

        // A string of unsupported length or format gives 0, which looks the same as two dates on
        // the same day.
        if(fromcalendar==null || tocalendar==null){
            return 0;
        }

        // Milliseconds are divided down to whole days and truncated toward zero, so a 47-hour gap
        // counts as 1 day and a reversed range gives a negative count.
        return (int) ((tocalendar.getTimeInMillis() - fromcalendar.getTimeInMillis()) / 3600 / 24 / 1000);
    }
    public static Calendar getCalendar(String datetime)
    {
        int datetimelength = datetime.length();

        // The format is chosen by length alone: 10 characters are read as a date, 19 as a date
        // with time, and any other length gives null.
        switch (datetimelength)
        {
            case 10:

                return getCalendar(datetime, "yyyy'-'MM'-'dd");
            case 19:

                return getCalendar(datetime, "yyyy'-'MM'-'dd' 'HH:mm:ss");
            default:
                return null;
        }
    }

    public static Calendar getCalendar(String datetime, String formart)
    {
        SimpleDateFormat SDF = new SimpleDateFormat(formart);
        Calendar calendar = Calendar.getInstance();
        try
        {
            // Text that does not parse gives null instead of an exception.
            calendar.setTime(SDF.parse(datetime));
            return calendar;
        }
        catch (ParseException e)
        {

        }
        return null;
    }

    public static String getCurrentDateString(){
        String timestrformart = "yyyy'-'MM'-'dd";
        SimpleDateFormat SDF = new SimpleDateFormat(timestrformart);
        Calendar calendar = Calendar.getInstance();
        return SDF.format(calendar.getTime());
    }

    public static String getMessage(String msgMode,String key,String val) {
        key=JrkUtil.null2String(key).trim();
        val=JrkUtil.null2String(val).trim();
        msgMode=JrkUtil.null2String(msgMode).trim();
        // key is used as a regular expression and val as a regex replacement, so characters such
        // as ., $ or \ keep their special meaning. An empty template or key returns the trimmed
        // template unchanged.
        if(!"".equals(msgMode)&&!"".equals(key)){
            msgMode = msgMode.replaceAll(key,val);
        }
        return msgMode;
    }
    public static List<Long> tranStrToLongList(Object idListObj){
        List<Long> docIds = new ArrayList();
        if(idListObj!=null){
            try {
                // The object's string form is parsed as a JSON array, so [1,"2",-3] gives [1, 2].
                // On an exception the error is logged and the ids added so far are returned.
                JSONArray idObjs=JSONArray.parseArray(JrkUtil.null2String(idListObj));
                for(Object idObj:idObjs){
                    long id=JrkUtil.getLongValue(idObj);
                    if(id>0){
                        docIds.add(id);
                    }
                }
            }catch (Exception e){
            	log.error("trans error :{}",idListObj);
                log.error(e.getMessage(),e);
            }
        }
        return docIds;
    }
}
