/*
 * Posts a JSON payload as a two-field form (token, content) to one of two data systems and records
 * each attempt in a local statistics table through DatabaseUtil. getDetailList and createData go
 * through the short execute, which reads the system choice "defsys" from params and calls the full
 * execute with backup enabled. The full execute writes a start row, posts, and on failure writes a
 * second row with the exception message and then retries once against the other system. The URL
 * defaults are static, so the values Spring injects are shared by every instance.
 */
package com.zalmevel.seconddev.fna.expense.util;

import cn.hutool.core.date.DateUtil;

import com.zalmevel.common.elog.util.Util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class DataUtil {

	Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * The two data systems' addresses, from the settings fna.datasystem.url1 and .url2; a call's
	 * params systemurl1 and systemurl2 still take precedence.
	 */
	private static String systemUrl1Default = "http://127.0.0.1:8091/apply/datasystem/deal.jsp";

	private static String systemUrl2Default = "http://127.0.0.1:8091/apply/datasystem/deal.jsp";

	public DataUtil() {} 

	/**
	 * Spring calls this setter with the setting's value and it writes the static field, so every
	 * DataUtil sees the new URL; until injection runs, the localhost default stands.
	 */
	@Value("${fna.datasystem.url1}")
	public void setSystemUrl1Default(String url) {
		DataUtil.systemUrl1Default = url;
	}

	@Value("${fna.datasystem.url2}")
	public void setSystemUrl2Default(String url) {
		DataUtil.systemUrl2Default = url;
	}
    
	public String getDetailList(Long objId, String requestId, String tenantKey, Long employeeId,JSONObject json,Map<String, Object> params) {
		
		return execute(objId, requestId, tenantKey, employeeId, json, params);
	}
	
	/**
	 * The response, already trimmed by execute, is trimmed again and passed to Util.getIntValue
	 * with 0 as the fallback, so a body of "15" gives 15.
	 */
	public int createData(Long objId, String requestId, String tenantKey,Long employeeId,JSONObject json,Map<String, Object> params) {
		
		return Util.getIntValue(execute(objId, requestId, tenantKey, employeeId, json, params).trim(),0);
		
	}

	/**
	 * 接口数据入库，组装推送请求
	 * @param json 推送的json
	 * @param params 参数
	 */
	public String execute(Long objId, String requestId, String tenantKey,Long employeeId, JSONObject json,
			Map<String, Object> params) {
		String defsys = FexsUtil.getString(params.get("defsys"), "1");
		// The blank check also turns an empty or whitespace-only "defsys" into "1".
		defsys = StringUtils.isBlank(defsys) ? "1" : defsys;

		// Passing usebak as true means one failed post here leads to exactly one retry on the
		// other system.
		return execute(objId, requestId, tenantKey,employeeId, json, defsys, true, params);
	}

	/**
	 * 接口数据入库，组装推送请求；失败时记录异常，usebak 为 true 时切换到另一系统重试一次
	 * @param json 推送的json
	 * @param params 参数
	 */
	public String execute(Long objId, String requestId, String tenantKey,Long employeeId, JSONObject json,
			String defsys, boolean usebak, Map<String, Object> params) {
		
		String SystemIp = null;
		// SystemIp is only a label stored with the statistics row; the post target comes from
		// systemurl1 or systemurl2 below.
		if(defsys.equals("2")){
			SystemIp ="192.168.0.99";
		}else{
			SystemIp ="192.168.1.11";
		}
		
		
		String json1= "";
		// The start row is written before any network call, with an empty dataId and no exception;
		// its return value is kept as dataId and handed to the failure write in the catch block.
		String dataId= writeToDB(objId, requestId, "", tenantKey, employeeId, SystemIp, json, "");
		
		// Per-call values in params override these defaults: 5000 ms connect timeout, 20000 ms
		// read timeout, GBK for system 1 and UTF-8 for system 2.
		String systemurl1 = FexsUtil.getString(params.get("systemurl1"), systemUrl1Default);
		String systemurl2 = FexsUtil.getString(params.get("systemurl2"), systemUrl2Default);
		String token = FexsUtil.getString(params.get("token"), "YOUR_TOKEN");

		String ctimeout = FexsUtil.getString(params.get("ctimeout"), "5000");
		String stimeout = FexsUtil.getString(params.get("stimeout"), "20000");
		String char1 = FexsUtil.getString(params.get("char1"), "GBK");
		String char2 = FexsUtil.getString(params.get("char2"), "UTF-8");
		FexsUtil.getString(params.get("isremote"), "1");

		String result = "";
		
		PostMethod postMethod = null;
		try{
			if(StringUtils.isEmpty(json1)){
				json1= Util.formatMultiLang(json.toString(), "7");
			}
			
			if ("1".equals(defsys)) {
				postMethod = new PostMethod(systemurl1);
			} else if ("2".equals(defsys)) {
				postMethod = new PostMethod(systemurl2);
			} 
			NameValuePair[] param = new NameValuePair[2];
			param[0] = new NameValuePair("token", token);
			param[1] = new NameValuePair("content", json1);
			
			postMethod.setRequestBody(param);// 将表单的值放入postMethod中
	
			if ("1".equals(defsys)) {
				postMethod.getParams().setParameter("http.protocol.content-charset", char1);
			} else if ("2".equals(defsys)) {
				postMethod.getParams().setParameter("http.protocol.content-charset", char2);
			}
			
			HttpClient http = new HttpClient();
			
			http.getHttpConnectionManager().getParams()
					.setConnectionTimeout(Util.getIntValue(ctimeout, 5000));// 链接超时
			// 1000 * 8 = 8000 ms is the fallback handed to Util.getIntValue with stimeout,
			// separate from the "20000" string default above.
			http.getHttpConnectionManager().getParams().setSoTimeout(Util.getIntValue(stimeout, 1000 * 8));// 读取超时
			int status = http.executeMethod(postMethod);
			// A status of 400 or more, for example 500, is turned into an exception so it takes
			// the same path as a network error: logged, written to the table, and retried.
			if (status >= 400) {
				throw new Exception("HTTP status " + status);
			}
			result = postMethod.getResponseBodyAsString();
		}catch (Exception e) {
			logger.error("推送失败", e);
			if(defsys.equals("2")){
				SystemIp ="192.168.0.99";
			}else{
				SystemIp ="192.168.1.11";
			}
			writeToDB(objId, requestId, dataId, tenantKey, employeeId, SystemIp, json, e.getMessage());
			if (usebak) {
				// The retry flips "1" to "2" and any other value to "1", and passes usebak as
				// false, so one execute call posts at most twice. If the first try on system 1
				// fails and system 2 answers, system 2's body is returned. If both fail, the
				// result is "".
				defsys = "1".equals(defsys) ? "2" : "1";
				return execute(objId, requestId, tenantKey,employeeId, json, defsys, false, params);
			}
		}finally {
			try {
				if (postMethod != null) {
					// Running in finally releases the connection after a success, a failure or a
					// finished retry. Any exception from the release is swallowed so it cannot
					// replace the result.
					postMethod.releaseConnection();
				}
			} catch (Exception fe) {
			}
		}
	// Control reaches this point when the post answered, or when it failed and usebak is false
	// (result is then "").
	return result.trim();

	}
	
	/**
	 * 进行本地入库统计表
	 */
	public String writeToDB(Long objId, String requestId, String dataId, String tenantKey,Long employeeId,
			String SystemIp, JSONObject json, String exception) {

		// Date and time come from two separate Date objects, formatted by hutool as a date string
		// and a time string for their own columns.
		String date = DateUtil.formatDate(new Date());
		String time = DateUtil.formatTime(new Date());
		 InetAddress addr = null;
	        String localIp = "";
		try {
			// If the local host cannot be resolved, localIp stays "" and the row is still written.
			addr = InetAddress.getLocalHost();
			localIp = addr.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
		// Whatever insertQCExceptionStatics returns becomes the caller's dataId.
		return DatabaseUtil.insertQCExceptionStatics(objId, requestId, dataId,tenantKey,employeeId, date, time,
				SystemIp, json.toString(), exception, localIp);
	}
	public String getJSONValue(JSONObject json,String key) {
		try {
			// Gives "" when the key is absent or getString throws for any reason; otherwise the
			// value goes through Util.null2String.
			return json.has(key) ? Util.null2String(json.getString(key)) : "";
		} catch (Exception e){
			return "";
		}
    	
    }
	private String convertInput2DB(String s){
	    int i = 0;
	    StringBuffer stringBuffer = new StringBuffer();
	    s = Util.null2String(s);
	    char[] c = s.toCharArray();
	    // Single quotes are doubled, double quotes become &quot;, \n becomes <br> and \r is
	    // dropped. For example, a'b"\r\n becomes a''b&quot;<br>.
	    while(i<c.length){
	      char ch = c[i++];
	      if (ch=='\''){
	        stringBuffer.append("''");
	        continue;
	      }
	      if (ch=='"'){
	        stringBuffer.append("&quot;");
	        continue;
	      }
	      if (ch=='\n'){
	        stringBuffer.append("<br>");
	        continue;
	      }
	      if (ch=='\r'){
	        stringBuffer.append("");
	        continue;
	      }
	      stringBuffer.append(ch);
	    }
	    return stringBuffer.toString();
	  }

	
}
