/*
 * Provides HTTP and signing helpers for the e-sign service: a GET for seal queries, a POST to the
 * template query endpoint, and the HMAC-SHA256 signer for the signature header. The caller
 * computes the signature, for example with encryptionHmacSHA256, and passes it in. Both requests
 * send the project id and signature headers. Each returns an empty string unless the status is
 * 200, and wraps an IOException in a RuntimeException.
 */
package com.zalmevel.seconddev.chapanda.esign.util;

import com.zalmevel.seconddev.chapanda.esign.constant.Constants;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class Esb2EsignUtil {

	private static final Logger log = LoggerFactory.getLogger(Esb2EsignUtil.class);

	/**
	 * querySealsUrl is a path appended directly to eSignHost, so any query string must already be
	 * part of it. GET sends no body.
	 */
	public String doGetEsignQuerySeals(String xTimevaleSignature, String querySealsUrl) {
		String msg = "";
		OkHttpClient client = new OkHttpClient().newBuilder().build();
		try {
			Request request = new Request.Builder()
					.url(Constants.eSignHost + querySealsUrl)
					.method("GET", null)
					.addHeader("x-timevale-project-id", Constants.xTimevaleProjectId)
					.addHeader("x-timevale-signature", xTimevaleSignature)
					.addHeader("Content-Type", "application/json")
					.build();
			Response response = client.newCall(request).execute();
            int code = response.code();
            log.error("code:"+code);
            // Only a 200 reply has its body read; any other status returns "" with just the code
            // logged.
            if (code == 200){
                msg = response.body().string();
                log.error("msg:"+msg);
            }
            log.error("msg:"+msg);
			return msg;
		} catch (IOException e) {
			log.error("e:"+e.getMessage());
			throw new RuntimeException(e);
		}
	}

	/**
	 * Takes the body first and the signature second, the reverse of doPostHttp in the
	 * template-position helper. The request goes to Constants.queryTemplateUrl.
	 */
	public String doPostEsignSealsTemplate(String bodyData, String xTimevaleSignature) {
		String msg = "";
		OkHttpClient client = new OkHttpClient().newBuilder().build();
		MediaType mediaType = MediaType.parse("application/json");
		RequestBody body = RequestBody.create(mediaType, bodyData);
		try {
			Request request = new Request.Builder()
					.url(Constants.eSignHost + Constants.queryTemplateUrl)
					.method("POST", body)
					.addHeader("x-timevale-project-id", Constants.xTimevaleProjectId)
					.addHeader("x-timevale-signature", xTimevaleSignature)
					.addHeader("Content-Type", "application/json")
					.build();
			Response response = client.newCall(request).execute();
			int code = response.code();
			log.error("code:"+code);
			if (code == 200){
				msg = response.body().string();
			}
			log.error("msg:"+msg);
			return msg;
		} catch (IOException e) {
			log.error("e:"+e.getMessage());
			throw new RuntimeException(e);
		}
	}

	/**
	 * hmacSHA256加密
	 */
	public String encryptionHmacSHA256(String bodyData)  {
		// Performs the same computation as the template-position helper: lowercase hex HMAC-SHA256
		// of the UTF-8 body keyed by Constants.secretKey, always 64 characters long.
		String encryptionData = "";
		try {
			Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
			SecretKeySpec secretKeySpec = new SecretKeySpec(Constants.secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
			sha256_HMAC.init(secretKeySpec);
			byte[] result = sha256_HMAC.doFinal(bodyData.getBytes(StandardCharsets.UTF_8));
			encryptionData = Hex.encodeHexString(result);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (InvalidKeyException e) {
			throw new RuntimeException(e);
		}
		return encryptionData;
	}

}
