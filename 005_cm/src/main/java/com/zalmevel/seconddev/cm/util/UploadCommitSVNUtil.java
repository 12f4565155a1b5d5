/*
 * Supports checking and forwarding SVN code submissions. getFilterInfo loads exclusion rules from
 * uf_wf_codeapply into file and directory sets, and getPahtInfoCheck tests a submitted path
 * against those sets and against location rules for .java and .class files. getCustomerSVNPath
 * picks one SVN path for a customer from uf_CE_CustomerSystemRecord. The three getExecute methods
 * post a JSON content field and a token as GBK form data to the configured datasystem URL, with a
 * 5 s connect timeout and a 20 s read timeout. They differ in their error text and in how they use
 * the reply; getExecute11 writes it into a status column of formtable_main_367.
 */
package com.zalmevel.seconddev.cm.util;

import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadCommitSVNUtil {
	
	private static final Logger logger = LoggerFactory.getLogger(UploadCommitSVNUtil.class);
	
	/**
	 * 获取排除文件
	 */
	 public static Map<String, HashSet<String>> getFilterInfo(CmDataQueryUtil cmDataQueryUtil){
		//文件
		HashSet<String> fileSet = new HashSet<String>();
		//文件夹
		HashSet<String> dirSet = new HashSet<String>();
		Map<String,HashSet<String>> map = new HashMap<String, HashSet<String>>();

		String sqlCA = "select pathinfo from uf_wf_codeapply";
		List<Map<String, Object>> maps = cmDataQueryUtil.ebQueryList(sqlCA);
		for (Map<String, Object> rs : maps) {
			String pathInfo = Util.null2String(rs.get("pathinfo"));
			pathInfo = pathInfo.trim();
			// Blank entries and entries starting with # are skipped.
			if(!"".equals(pathInfo) && !pathInfo.startsWith("#")){
				// Backslashes become slashes so stored rules compare with the slash-normalised
				// paths built in getPahtInfoCheck.
				pathInfo = pathInfo.replace("\\", "/");
				// A *text* entry is a fuzzy directory rule, anything with a dot that does not end
				// in / is a file, and the rest are directory prefixes; /src/a/B.java is a file,
				// /src/a/ is a directory.
				if(pathInfo.startsWith("*") && pathInfo.endsWith("*")){
		    		dirSet.add(pathInfo);
		    	}else if(!pathInfo.endsWith("/") && pathInfo.contains(".")){
	    			fileSet.add(pathInfo);
		    	}else{
		    		dirSet.add(pathInfo);
		    	}
			}
		}
		map.put("file", fileSet);
		map.put("dir", dirSet);
		return map;
	}
	
	/**
	 * Returns an empty string when the path passes, otherwise an error message or the rule that
	 * matched; a null or blank path always passes.
	 */
	public static String getPahtInfoCheck(String path,
			HashSet<String> filterDirSet,
			HashSet<String> filterFileSet){
		
		String result = "";
		if(path!=null && !"".equals(path.trim())){
			String tempPath = path;
			path = path.trim();
			// A path without a leading separator gets one, so a/b.jsp becomes /a/b.jsp before
			// backslashes are turned into slashes.
			if((path.contains("/") || path.contains("\\")) && (path.startsWith("/") || path.startsWith("\\"))){
			}else{
				path = File.separatorChar + path;
			}
			path = path.replaceAll("\\\\", "/");
			if(path.startsWith("/ecology")){
				// Removes the 8 characters of /ecology, so /ecology/src/X.java is checked as
				// /src/X.java.
				path = path.substring(8);
			}
			// .java files must sit under /src/, and .class files under /classbean/ or
			// /WEB-INF/classes/.
			if(path.endsWith(".java") && !path.startsWith("/src/")){
				result = "文件路径不存在，.java后缀文件必须正确包含src目录,路径："+tempPath;
				return result;
			}
			if(path.endsWith(".class") && !path.startsWith("/classbean/")
					&& !path.startsWith("/WEB-INF/classes/")){
				result = "文件路径不存在，.class后缀文件必须正确包含classbean目录或WEB-INF/classes目录,路径："+tempPath;
				return result;
			}
			
			//排除目录情况检查
			for(String  excludeDir : filterDirSet){
				if(excludeDir.startsWith("*") && excludeDir.endsWith("*") && 
						path.contains(excludeDir.substring(1, excludeDir.length() - 1))){
					result =  excludeDir.substring(1,excludeDir.length() - 1)+"(模糊匹配目录)";
					break;
				}
				if(path.indexOf(excludeDir)==0){
					result =  excludeDir + "(目录)";
					break;
				}
			}
			if(!"".equals(result)){
				return result;
			}
			//文件情况检查
			if(path.substring(path.lastIndexOf("/")).contains(".") && filterFileSet.contains(path)){
				result = path + "(文件)";
			}
		}
		return result;
	}
	
	//根据客户获取对应的svn路径
	public static String getCustomerSVNPath(String xgkh,CmDataQueryUtil cmDataQueryUtil){
		String svnpath = "";
		String sql = 
				"select svnpath1 from uf_CE_CustomerSystemRecord where (deleted1 = 0 or deleted1 is null) " +
				"and customerId1 = ?";
		// Only the first live row is used; a null deleted1 counts as live.
		Map<String, Object> customerSvn = cmDataQueryUtil.ebQueryOne(sql, new Object[]{xgkh});
		if(!customerSvn.isEmpty()){
			//svn可能会加mobile;重复等情况，去掉
			svnpath = Util.null2String(customerSvn.get("svnpath1"));
			if(!"".equals(svnpath)){
				if(svnpath.contains("\\")){
					svnpath = svnpath.replaceAll("\\\\", "/");
				}
				// Splitting happens only when /svn/ appears at least twice and an ASCII or
				// full-width semicolon is present. The first non-empty part not containing mobile
				// in any case wins, trimmed. If every part is skipped, the joined value is kept.
				if(svnpath.indexOf("/svn/") != svnpath.lastIndexOf("/svn/")
						&& (svnpath.contains(";") || svnpath.contains("；"))){
					String[] svnpaths = new String[]{};
					if(svnpath.contains(";")){
						svnpaths = svnpath.split(";");
					}else if(svnpath.contains("；")){
						svnpaths = svnpath.split("；");
					}
					for(String s : svnpaths){
						if(!"".equals(s) && !s.toLowerCase().contains("mobile")){
							svnpath = s.trim();
							break;
						}
					}
				}
				//判断最后一个
				if(svnpath.endsWith("/")){
					// Drops one trailing slash, so .../trunk/ becomes .../trunk.
					svnpath = svnpath.substring(0,svnpath.lastIndexOf("/"));
				}
			}
		}
		return svnpath;
	}
	
	/**
	 * Returns an empty string for a missing key or when reading the value throws.
	 */
	public String getJSONValue(JSONObject json,String key){
		try {
			return json.has(key) ? Util.null2String(json.getString(key)) : "";
		} catch (Exception e) {
		}
		return "";
	}
	
	/**
	 * Static form that returns the trimmed reply, or a fixed retry message if the request fails;
	 * the outcome is logged at error level either way.
	 */
	public static String getExecuteCheck11(JSONObject params) {
		String result = "";
		PostMethod postMethod = null;
		try {
			// Target comes from the cm.datasystemUrl setting, with the inline local URL as
			// default.
			postMethod = new PostMethod(CmConstants.setting("cm.datasystemUrl", "http://127.0.0.1:8091/apply/datasystem/deal.jsp"));
			// 填入各个表单域的值
			NameValuePair[] param = { new NameValuePair("content", params.toString()),
					new NameValuePair("token", "YOUR_TOKEN")};
			// 将表单的值设置到postMethod中
			postMethod.setRequestBody(param);
			// Form values are sent in GBK, so the receiving page has to decode that charset.
			postMethod.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "GBK");
			HttpClient http = new HttpClient();
			http.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
			http.getHttpConnectionManager().getParams().setSoTimeout(20000);
			http.executeMethod(postMethod);
			result = postMethod.getResponseBodyAsString();
		} catch (Exception e) {
			logger.error("校验总部请求执行异常:"+e);
			result = "访问1.11服务器异常，请10分钟后重试，如果还存在问题请联系总部备案处理人员排查...";
		}finally{
			// Releasing in finally frees the connection even when executing or reading the reply
			// failed.
			try{
				if(postMethod!=null)
					postMethod.releaseConnection();
			}catch(Exception e){
				logger.error(e.getMessage());
			}
		}
		logger.error("校验11服务器和215服务器返回结果："+result.trim());
		return result.trim();
	}

	/**
	 * Posts like getExecuteCheck11, then stores the outcome in the statusField column of
	 * formtable_main_367. A reply of 1 becomes a success text, and any other reply or error text
	 * is stored as it is. Nothing is written when tablename names another table.
	 */
	public void getExecute11(JSONObject params, String tablename,
                             String requestid, String statusField,
                             CmDataQueryUtil cmDataQueryUtil) {
		String result = "";
		PostMethod postMethod = null;
		try {
			postMethod = new PostMethod(CmConstants.setting("cm.datasystemUrl", "http://127.0.0.1:8091/apply/datasystem/deal.jsp"));
			// 填入各个表单域的值
			NameValuePair[] param = { new NameValuePair("content", params.toString()),
					new NameValuePair("token", "YOUR_TOKEN")};
			// 将表单的值设置到postMethod中
			postMethod.setRequestBody(param);
			postMethod.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "GBK");
			HttpClient http = new HttpClient();
			http.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
			http.getHttpConnectionManager().getParams().setSoTimeout(20000);
			http.executeMethod(postMethod);
			result = postMethod.getResponseBodyAsString();
		} catch (Exception e) {
			logger.error("总部请求执行异常1:"+e);
			result = "访问1.11服务器异常，传参失败；请10分钟后重试，如果还存在问题请联系总部备案处理人员排查...";
		}finally{
			try{
				if(postMethod!=null)
					postMethod.releaseConnection();
			}catch(Exception e){
				logger.error(e.getMessage());
			}
		}
		logger.error("11服务器返回结果1："+result);
		if("1".equals(result.trim())){
			result = "传输参数成功，请等待提交svn...";
		}
		
		EtodoFileOrganizationUtil etodoFileOrganizationUtil =
				new EtodoFileOrganizationUtil();
		// The form row id is resolved from requestid through EtodoFileOrganizationUtil.
		String fmId = etodoFileOrganizationUtil.getFormTableMain367Id(requestid, cmDataQueryUtil);
		if("formtable_main_367".equals(tablename)){
			String sql = "update formtable_main_367 set " + statusField + " = ? where id = ?";
			cmDataQueryUtil.workflowExecute(sql, new Object[]{result,fmId});
		}
	}
	
	/**
	 * Returns the reply untrimmed, or a failure message without the retry advice, and does not
	 * write to any table.
	 */
	public String getExecuteResult11(JSONObject params) {
		String result = "";
		PostMethod postMethod = null;
		try {
			postMethod = new PostMethod(CmConstants.setting("cm.datasystemUrl", "http://127.0.0.1:8091/apply/datasystem/deal.jsp"));
			// 填入各个表单域的值
			NameValuePair[] param = { new NameValuePair("content", params.toString()),
					new NameValuePair("token", "YOUR_TOKEN")};
			// 将表单的值设置到postMethod中
			postMethod.setRequestBody(param);
			postMethod.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "GBK");
			HttpClient http = new HttpClient();
			http.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
			http.getHttpConnectionManager().getParams().setSoTimeout(20000);
			http.executeMethod(postMethod);
			result = postMethod.getResponseBodyAsString();
		} catch (Exception e) {
			logger.error("总部请求执行异常2："+e);
			result = "访问1.11服务器失败，请联系总部备案处理人员排查...";
		}finally{
			try{
				if(postMethod!=null)
					postMethod.releaseConnection();
			}catch(Exception e){
				logger.error(e.getMessage());
			}
		}
		logger.error("11服务器返回结果2："+result);
		return result;
	}
	
}
