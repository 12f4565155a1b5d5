package com.zalmevel.seconddev.cm.schedule;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.CommonTransUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("cm_autoSynchE10PrjListToDataSystem")
public class AutoSynchE10PrjListToDataSystem implements EsbRpcRemoteInterface {

	@Autowired
	private CmDataQueryUtil cmDataQueryUtil;
	@Autowired
	private HrmCommonRpcUtil hrmCommonRpcUtil;
	@Autowired
	private CommonTransUtil commonTransUtil;
	@Autowired
	private TodoToolService todoToolService;
	private static final Logger log = LoggerFactory.getLogger(AutoSynchE10PrjListToDataSystem.class);
		
	private static final String token = "YOUR_TOKEN";


	@Override
	public Map<String, Object> execute(Map<String, Object> params) {
		
		//获取E10项目信息
		List<Map<String, Object>> mapList = exportE10Data("", true);
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("operation", "synchE10ProjectList");
			jsonObject.put("data", mapList);
			log.info("jsonObject:{}",JSON.toJSONString(jsonObject));
			sendPost(jsonObject);
		} catch (Exception e) {
			log.error("synchE10ProjectList:{}", e);
			e.printStackTrace();
		}

		try {
			//同步项目经理信息到系统
			String dataStr = JSON.toJSONString(mapList);
			synchProjectCharger(dataStr);
		} catch (Exception e) {
			log.error("synchProjectCharger:{}", e);
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * withJarInfo 参数未使用
	 */
	public List<Map<String, Object>> exportE10Data(String projectName, boolean withJarInfo) {
		return todoToolService.exportE10Data(projectName);
	}

	/**
	 * 同步项目经理信息到系统
	 * @param data
	 * @return
	 */
	public String synchProjectCharger(String data){
		String localurl = CmConstants.localpublicurl;
		String url = localurl + "/apply/cs/E10/ProjectOperation.jsp";
		
		/**
		 * 参数
		 */
		Map<String, Object> map = new HashMap<>();
		map.put("url", url);
		map.put("operation", "synchProjectCharger");
		map.put("data", data);
		
		// The request runs as the employee looked up by this fixed id rather than as any
		// caller-supplied user.
		SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(6491435405281069364L);
		
		return commonTransUtil.doHttp(map, user);
	}

	/**
	 * 调用数据系统接口
	 *
	 * @param jsonObject
	 * @return
	 */
	public String sendPost(JSONObject jsonObject) {

		String result = null;
		PostMethod postMethod = null;
		try {
			//创建PostMethod对象
			postMethod = new PostMethod(CmConstants.setting("cm.datasystemUrl", "http://127.0.0.1:8091/apply/datasystem/deal.jsp"));

			// The body is form-encoded with two fields: the token constant, and the JSON text
			// under content.
			NameValuePair[] nameValuePairs= {new NameValuePair("token",token),new NameValuePair("content",jsonObject.toString())};
			postMethod.setRequestBody(nameValuePairs);
			//设置请求编码
			postMethod.getParams().setParameter("http.protocol.content-charset", "GBK");
			HttpClient httpClient = new  HttpClient ( );//1.构造HttpClient 的实例
			// Connect timeout is 30 seconds and read timeout 50 seconds, both given in
			// milliseconds.
			httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(30000); //设置连接时间
			httpClient.getHttpConnectionManager().getParams().setSoTimeout(50000); //设置读取数据时间
			// The HTTP status is not checked; whatever body comes back is logged and returned.
			httpClient.executeMethod(postMethod);
			result = postMethod.getResponseBodyAsString();
			log.info("result:{}",result);
			if (result != null) {
				return result;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (postMethod != null) {
					// Releasing in finally returns the connection whether the call succeeded or
					// threw; a failure while releasing is ignored.
					postMethod.releaseConnection();
				}
			} catch (Exception ex) {
			}
		}
		// Reached only when the request threw or the body was null, so callers get null for any
		// failure.
		return null;


	}
}
