/*
 * Helpers for a remote data-system call, a salted password-based encryption and two database
 * lookups. execute2 posts a JSON payload as a form field and returns the raw response bytes.
 * encrypt derives its salt from the key itself and returns salt and ciphertext as joined Base64
 * text. getSysModule maps system module ids to names, and getFormTableMain367Id resolves a
 * workflow request id to a form record id. Both lookups use a CmDataQueryUtil passed in by the
 * caller.
 */
package com.zalmevel.seconddev.cm.util;

import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.cm.general.Base64;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EtodoFileOrganizationUtil {

	private final Logger logger = LoggerFactory.getLogger(EtodoFileOrganizationUtil.class);
	
	/**
	 * 执行远程操作
	 * @param jsonobj
	 * @return
	 */
	public static byte[] execute2(JSONObject jsonobj) {
		InputStream result = null;
		PostMethod postMethod = null;
		byte[] content = new byte[1];
		try {
			// The customer name is URL-encoded and written back into the caller's JSONObject, so
			// the caller sees the encoded value afterwards. If the field is absent, encoding
			// throws and the method returns null.
			String encode = URLEncoder.encode((String) jsonobj.get("customername106"), "UTF-8");
			jsonobj.put("customername106", encode);
			// 远程服务器的方法
			postMethod = new PostMethod(CmConstants.setting("cm.datasystemUrl", "http://127.0.0.1:8091/apply/datasystem/deal.jsp"));
			// 参数
			NameValuePair[] param = new NameValuePair[2];
			param[0] = new NameValuePair("token", "YOUR_TOKEN");

			// The whole JSON object travels as one form parameter named "content", using the GBK
			// content charset set just below.
			param[1] = new NameValuePair("content", jsonobj.toString().trim());

			postMethod.setRequestBody(param);
			postMethod.getParams().setParameter("http.protocol.content-charset", "GBK"); // 请注意编码
			HttpClient http = new HttpClient();
			// 设置超时时间（1小时）
			http.getHttpConnectionManager().getParams().setConnectionTimeout(3600000);
			// The connect and read timeouts are both 3,600,000 ms (one hour), so a slow server can
			// hold the calling thread that long.
			http.getHttpConnectionManager().getParams().setSoTimeout(3600000);
			// 执行
			System.out.println("远程调用开始==================获取result,当前时间为"+(new Date()));
			http.executeMethod(postMethod);
			result = postMethod.getResponseBodyAsStream();
			System.out.println("远程调用结束==================获取result,当前时间为"+(new Date()));
			if (result == null) {
				System.out.println("远程调用结果为null");
				return null;
			}
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			int len;
			byte[] b = new byte[1024];
			// The body is copied in 1024-byte chunks until read returns -1, so a response of any
			// length ends up in one array.
			while ((len = result.read(b, 0, b.length)) != -1) {
				os.write(b, 0, len);

			}
			content = os.toByteArray();
			result.close();
			os.close();

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure yields null rather than a partial array, and the finally block still
			// releases the connection.
			return null;
		} finally {
			try {
				if (postMethod != null) {
					postMethod.releaseConnection();
				}
			} catch (Exception e) {

			}
		}
		return content;
	}

	/**
	 * 加密数据
	 *
	 * @param key
	 *            密匙(需要向接口提供方索要)
	 * @param plainText
	 *            需要加密的明文
	 * @return plainText密文,加盐8位
	 */
	public static String encrypt(String key, String plainText) {
		String encryptTxt = "";
		try {
			// Initialize PBE Cipher with key and parameters
			byte[] salt = new byte[8];
			// The salt is the first 8 bytes of the key's MD5 digest. So the same key always gives
			// the same salt, and the same key and plaintext always give the same output.
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(key.getBytes());
			byte[] digest = md.digest();

			for (int i = 0; i < 8; i++) {
				salt[i] = digest[i];
			}
			PBEKeySpec pbeKeySpec = new PBEKeySpec(key.toCharArray());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
			SecretKey skey = keyFactory.generateSecret(pbeKeySpec);
			// 20 is the PBE iteration count, and decryption needs the same key, salt and count.
			PBEParameterSpec paramSpec = new PBEParameterSpec(salt, 20);
			Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
			cipher.init(Cipher.ENCRYPT_MODE, skey, paramSpec);
			// Encrypt the cleartext
			byte[] cipherText = cipher.doFinal(plainText.getBytes("GBK"));
			/**
			 * 此处使用BASE64做转码功能。
			 */
			String saltString = new String(Base64.encode(salt));
			String ciphertextString = new String(Base64.encode(cipherText));
			// The salt's Base64 comes directly before the ciphertext's Base64 with no separator,
			// so a decoder must split them at the length of the salt's encoding.
			return saltString + ciphertextString;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The empty string is returned when any step of the encryption throws.
		return encryptTxt;
	}
	/**
	 * 获取系统模块信息
	 * 
	 * @return
	 */
	public Map<String, String> getSysModule(CmDataQueryUtil cmDataQueryUtil) {
		Map<String, String> map = new HashMap<String, String>();
		//E9取全部模块，E10只取zt为0或2的模块
		String sql = "SELECT  id,mudu,csfzr,xqfzr,fzr,'E9' AS sysVersion,100511330000000060 as sysversionId,0 as sysversionIdNEW,dsporder,0 as zt " +
				" FROM formtable_main_178 " +
				" UNION SELECT   id, CONCAT(mkmc, '(E10)') as mudu, csfzr AS csfzr, xqfzr AS xqfzr, mkfzr AS fzr, 'E10' AS sysVersion," +
				" 100511330000000063 as sysversionId,   100511330000000063 as sysversionIdNEW, 0 as dsporder, zt  FROM uf_mkfzr  where ( zt = 0 or zt = 2 )";


		logger.info("开始查询系统模块！！！======" + sql);
		List<Map<String, Object>> sysModuleList = cmDataQueryUtil.ebQueryList(sql);
		for (Map<String, Object> sysModule : sysModuleList) {
			String taskid = Util.null2String(sysModule.get("id"));
			String tasknum = Util.null2String(sysModule.get("mudu"));
			// Ids from both tables share one map, so a row whose id repeats replaces the earlier
			// entry. E10 module names carry the "(E10)" suffix added in the query.
			map.put(taskid, tasknum);
		}
		logger.info("系统模块查询结果======" + JSON.toJSONString(map));
		return map;
	}

	/**获取formtable_main_367表id
	 *
	 * @param requestId
	 * @param cmDataQueryUtil
	 * @return
	 */
	public String getFormTableMain367Id(String requestId, CmDataQueryUtil cmDataQueryUtil){
		//转义单引号，防止SQL注入
		String safeRequestId = requestId == null ? null : requestId.replace("'", "''");
		// Because of the left join, a request with no form row gives a null id, which passes
		// through Util.null2String before being returned. A null requestId makes the SQL compare
		// against the text 'null'.
		String selectSql = "select fm.id as id from wfc_form_data wfd left join formtable_main_367  fm on  wfd.dataid = fm.form_data_id where wfd.requestid = '" + safeRequestId + "'";
		logger.info("开始查询流程信息！！！======" + selectSql);
		Map<String, Object> fmMap = cmDataQueryUtil.workflowQueryOne(selectSql);
        logger.info("流程信息查询完毕======" + JSON.toJSONString(fmMap));
        //formtable_main_367表单数据id
        return Util.null2String(fmMap.get("id"));
	}
}
