/*
 * Sends JSON payloads to a remote data system as form POSTs with Commons HttpClient, each made of
 * a token field and a content field in the GBK charset, and returns the reply as trimmed text or
 * as raw bytes. The execute variants differ in where their settings come from, what timeouts they
 * use and what they return on failure: an empty string, "2", or null. getPropValue supplies the
 * URL, token and timeouts for both setting groups. buildFile2 uploads returned bytes, trying gzip
 * decompression first and falling back to the raw bytes. generateSvnPassword builds short random
 * passwords from a shared SecureRandom.
 */
package com.zalmevel.seconddev.cm.util;

import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.param.RemoteUploadParam;
import com.zalmevel.file.ud.api.FileUploadService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataUtil {
	private final Logger logger  = LoggerFactory.getLogger(DataUtil.class);

	/**
	 * Single generator shared by every generateSvnPassword call.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	public static Map<String, String>  cutorkeyrecordmap = new HashMap<String, String>();


	/**
	 *
	 * @description  调用生成key的系统接口
	 * @param json
	 * @return String
	 */
	public static String execute(JSONObject json){
		// The settings are written inline here instead of coming through getPropValue; the timeout
		// strings are parsed by Util.getIntValue, with 3000 and 8000 as the fallback arguments.
		String systemurl = CmConstants.setting("cm.datasystemUrl", "http://127.0.0.1:8091/apply/datasystem/deal.jsp");
		String token = "YOUR_TOKEN";
		String ctimeout = "5000";
		String stimeout = "20000";
		String result = "";

		PostMethod postMethod = null;
		try {

			postMethod = new PostMethod(systemurl);



			NameValuePair[] param = new NameValuePair[2];
			param[0] = new NameValuePair("token", token);

			param[1] = new NameValuePair("content", json.toString());

			postMethod.setRequestBody(param);
			postMethod.getParams().setParameter("http.protocol.content-charset", "GBK");
			HttpClient http = new HttpClient();
			http.getHttpConnectionManager().getParams().setConnectionTimeout(Util.getIntValue(ctimeout, 3000));
			http.getHttpConnectionManager().getParams().setSoTimeout(Util.getIntValue(stimeout, 8000));
			http.executeMethod(postMethod);


			result = postMethod.getResponseBodyAsString();
		}catch(Exception e){
			return "";
		}

		return result.trim();
	}

	/**
	 *
	 * @description  调用cm系统接口，失败时可切换到备用系统重试一次
	 * @return String
	 */
	public String execute(JSONObject json ,String defsys  ,boolean usebak){
		String result = "";

		PostMethod postMethod = null;
		try {

			// The URL and token come from the datasystem group, while the timeouts come from
			// datasystem106; getPropValue gives the same values for both groups.
			postMethod = new PostMethod(getPropValue("datasystem","systemurl"));



			NameValuePair[] param = new NameValuePair[2];
			param[0] = new NameValuePair("token", getPropValue("datasystem","token"));

			params:{
				// The labelled block only scopes this assignment. The JSON text passes through
				// Util.formatMultiLang with "7" before it is sent.
				param[1] = new NameValuePair("content", Util.formatMultiLang(json.toString(),"7"));

			}




			postMethod.setRequestBody(param);
			postMethod.getParams().setParameter("http.protocol.content-charset", "GBK");
			HttpClient http = new HttpClient();
			http.getHttpConnectionManager().getParams().setConnectionTimeout(Util.getIntValue(getPropValue("datasystem106","ctimeout"), 5000));
			http.getHttpConnectionManager().getParams().setSoTimeout(Util.getIntValue(getPropValue("datasystem106","stimeout"), 8000));
			http.executeMethod(postMethod);

			result = postMethod.getResponseBodyAsString();



		}catch(Exception e){
			String SystemIp = defsys.equals("2") ? "192.168.0.99" : "192.168.1.11";
			// With usebak true, a failure flips defsys between "1" and "2" and makes one more call
			// with usebak false, so there are at most two attempts; e.g. defsys "1" retries as
			// "2", and any other value retries as "1". The URL still comes from getPropValue, not
			// from defsys. Without a retry, result stays empty and "" is returned.
			if(usebak){
				// 切换到另一个系统，且不再继续重试
				defsys = defsys.equals("1") ? "2" : "1";
				return execute(json, defsys, false);
			}
		}
		finally {
			// On the retry path the nested call finishes before this block releases the first
			// request's connection.
			try{
				if(postMethod!=null){
					postMethod.releaseConnection();
				}
			}catch(Exception e1){
			}
		}
		return result.trim();
	}



	/**
	 *
	 * @description 返回字节流的
	 * @param json
	 * @return
	 */
	public byte[] execute2(JSONObject json){
		InputStream result = null;
		PostMethod postMethod = null;
		byte[] content = new byte[1];

		try {
			/*****对名称进行一次转码****/
			 String encode = URLEncoder.encode((String)json.get("customername106"), "UTF-8");
			 json.put("customername106", encode);
			 postMethod = new PostMethod(getPropValue("datasystem","systemurl"));
			 NameValuePair[] param = new NameValuePair[2];
			 param[0] = new NameValuePair("token", getPropValue("datasystem","token"));
			 param[1] = new NameValuePair("content", json.toString().trim());
			 postMethod.setRequestBody(param);
			 postMethod.getParams().setParameter("http.protocol.content-charset", "GBK");
			 HttpClient http = new HttpClient();
			 // Both timeouts are 60*60*1000 = 3,600,000 ms, that is one hour.
			 http.getHttpConnectionManager().getParams().setConnectionTimeout(60*60*1000);
			 http.getHttpConnectionManager().getParams().setSoTimeout(60*60*1000);
			 writeLog("远程调用开始==================获取result,当前时间为"+(new Date()));
			 http.executeMethod(postMethod);
			 result = postMethod.getResponseBodyAsStream();
			 writeLog("远程调用结束==================获取result,当前时间为"+(new Date()));
			 if(null==result){
				writeLog("远程调用结果为null");
			 	return null;
			 }

			 ByteArrayOutputStream os = new ByteArrayOutputStream();

			 int len = 0;
			 byte[] b = new byte[1024];
			 // The body is copied in 1024-byte chunks until read returns -1. The one-byte starting
			 // array is replaced, so a successful call returns exactly the bytes received, and an
			 // empty body gives an empty array.
			 while((len = result.read(b, 0, b.length)) != -1)
			 {
				 os.write(b, 0, len);
			 }
			 content = os.toByteArray();
			 
			 result.close();
			 os.close();

		}catch(Exception e){
			e.printStackTrace();
			writeLog("调用生成key交互系统接口异常---参数："+json.toString()+" 异常信息："+e);
			// Any failure, whether in encoding, the request or reading the stream, returns null.
			return null;
		}finally {
			try{
				if(postMethod!=null){
					postMethod.releaseConnection();
				}
			}catch(Exception e1){
			}
		}

		return content;
	}



	/**
	 *
	 * @description 根据字节流生成文件附件
	 * @param filestr             字节流
	 * @param filename            文件名
	 * @param employeid           员工id
	 * @param fileUploadService   文件服务
	 * @return
	 */
	  public FileObj buildFile2(byte[] filestr,String filename, long employeid,FileUploadService fileUploadService){
		  ByteArrayInputStream bytestream = null;

	    FileObj fileObj = null;
	    try{

		     bytestream = new ByteArrayInputStream(filestr );


		    RemoteUploadParam remoteUploadParam = new RemoteUploadParam(filename, String.valueOf(System.currentTimeMillis()), "document");
		    try{
				// The GZIPInputStream constructor reads the gzip header at once, so non-gzip bytes
				// usually fail here and the raw array is uploaded instead; an exception during the
				// decompressed upload also leads to the raw upload.
				GZIPInputStream gunzip = new GZIPInputStream(bytestream);
				fileObj = fileUploadService.uploadLocalFile(gunzip,Long.valueOf(employeid),"application/octet-stream", remoteUploadParam);
			}catch(Exception e){
				// 解压失败时直接上传原始字节
				writeLog("使用GZIPInputStream尝试解压发生异常，该异常可能是由于httpclient版本不同导致的，再次尝试使用BufferedInputStream直接写文件");
				fileObj = fileUploadService.uploadLocalFile(filestr,Long.valueOf(employeid),"application/octet-stream", remoteUploadParam);
			}
		}catch(Exception e){
		         e.printStackTrace();
                 writeLog(e.toString());
		}
		return fileObj;
	}



	  private String getPropValue(String propname,String key ){
			// Both groups answer the same four keys, compared ignoring case, with identical
			// values: the URL from the cm.datasystemUrl setting with a default, a token, and the
			// timeouts "5000" and "20000" in milliseconds. Any other group or key gives null.
			if(propname.equals("datasystem106")){
				if(key.equalsIgnoreCase("systemurl")){
					return CmConstants.setting("cm.datasystemUrl", "http://127.0.0.1:8091/apply/datasystem/deal.jsp");
				}
				if(key.equalsIgnoreCase("token")){
					return "YOUR_TOKEN";
				}
				if(key.equalsIgnoreCase("ctimeout")){
					return "5000";
				}
				if(key.equalsIgnoreCase("stimeout")){
					return "20000";
				}
			}else if(propname.equals("datasystem")){

				    if(key.equalsIgnoreCase("systemurl")){
						return CmConstants.setting("cm.datasystemUrl", "http://127.0.0.1:8091/apply/datasystem/deal.jsp");
					}
					if(key.equalsIgnoreCase("token")){
						return "YOUR_TOKEN";
					}
					if(key.equalsIgnoreCase("ctimeout")){
						return "5000";
					}
					if(key.equalsIgnoreCase("stimeout")){
						return "20000";
					}

			}

			return null;

	    }


   public String execute106(JSONObject json ){
		String result = "";

		PostMethod postMethod = null;
		try {

			// Every value comes from the datasystem106 group. Any failure is logged and returned
			// as "2", the same text a remote reply of "2" would give.
			postMethod = new PostMethod(getPropValue("datasystem106","systemurl"));

			NameValuePair[] param = new NameValuePair[2];
			param[0] = new NameValuePair("token", getPropValue("datasystem106","token"));

			params:{
				param[1] = new NameValuePair("content", Util.formatMultiLang(json.toString(),"7"));
			}


			postMethod.setRequestBody(param);
			// The content charset is GBK, as in the other request methods.
			postMethod.getParams().setParameter("http.protocol.content-charset", "GBK");
			HttpClient http = new HttpClient();
			http.getHttpConnectionManager().getParams().setConnectionTimeout(Util.getIntValue(getPropValue("datasystem106","ctimeout"), 5000));
			http.getHttpConnectionManager().getParams().setSoTimeout(Util.getIntValue(getPropValue("datasystem106","stimeout"), 8000));
			http.executeMethod(postMethod);

			result = postMethod.getResponseBodyAsString();

		}catch(Exception e){
			writeLog("请求执行异常:"+e);
			result="2";
		}finally {
			try{
				if(postMethod!=null){
					postMethod.releaseConnection();
				}
			}catch(Exception e1){
				writeLog(e1.toString());
			}
		}

		return result.trim();
	}


  /**
   * 生成6位不含重复字符的svn密码
   * @return
   */
   public  String generateSvnPassword(){
	   int num = 6;
	   char array[] = {'a', 'b', 'c', 'd', 'e', 'f', 'g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z','0','1','2','3','4','5','6','7','8','9'};
	   boolean bo[]=new boolean[array.length];
	   StringBuffer stringBuffer = new StringBuffer();

	   int i = 0;
	   // Draws indexes into the 36 letters and digits and redraws any index already marked in bo,
	   // so the 6 characters are all distinct. Repeats only cost extra draws, and the loop ends
	   // because 6 is below 36.
	   while(i<num){
		   int randoIndex = RANDOM.nextInt(array.length);
		   if(bo[randoIndex]){
			   continue;
		   }
		   stringBuffer.append(array[randoIndex]);
		   bo[randoIndex]= true;
		   i++;
	   }
	   return stringBuffer.toString();
   }

	/**
	 * Every message, including the exception text from the request methods, is logged at INFO
	 * level.
	 */
	public void writeLog(String str) {
		logger.info(str);
	}

}
