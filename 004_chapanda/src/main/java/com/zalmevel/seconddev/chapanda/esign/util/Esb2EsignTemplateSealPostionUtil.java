/*
 * Fetches an e-sign template definition and turns its signing flows into sign-position lists for
 * one document. Each builder puts only the template id in a JSON body and signs that text with
 * encryptionHmacSHA256. It then posts the same text with doPostHttp and walks
 * data.template.templateFlows in the reply. A flow is picked by its flowName, and each of its
 * predefine.positions becomes one signPos entry, with any templateSignTimeInfos copied into
 * signDateInfos. Each party object is always wrapped in a one-element array, so a failed or
 * unmatched reply still yields the party keys, holding empty objects.
 */
package com.zalmevel.seconddev.chapanda.esign.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean; the class holds no instance fields, and each call builds its own
 * JSON objects and HTTP client.
 */
@Component
public class Esb2EsignTemplateSealPostionUtil {

	private static final Logger log = LoggerFactory.getLogger(Esb2EsignTemplateSealPostionUtil.class);

	/**
	 * Builds positions for two flows: "甲方" signs as ORGANIZE with the caller's sealId, and "乙方"
	 * signs as PERSON with sealType "0" and no sealId. The result has partyA and partyB, and a
	 * party whose flow is absent stays an empty object. If two flows share a name, the later one
	 * overwrites the earlier signPos and docFilekey.
	 */
	public JSONObject getTemplateFormData(String templateId, String sealId, String docFilekey) {
		JSONObject detailJson = new JSONObject();
        JSONObject partyA = new JSONObject();
        JSONObject partyB = new JSONObject();
		JSONObject bodyJson = new JSONObject();
		bodyJson.put("templateId", templateId);
		// The signature header is an HMAC of the body text, so the same serialized string is
		// signed here and posted on the next call.
		String xTimevaleSignature = encryptionHmacSHA256(bodyJson.toJSONString());
		log.error("xTimevaleSignature:"+xTimevaleSignature);
		String msg = doPostHttp(xTimevaleSignature,bodyJson.toJSONString());
		log.error("msg:"+msg);
		// A blank reply, a missing errCode, an errCode other than "0", or a missing data, template
		// or templateFlows key skips all parsing and leaves both parties empty.
		if (StringUtils.isNotBlank(msg)){
	    	JSONObject msgJson = JSONObject.parseObject(msg);
	    	if (msgJson.containsKey("errCode")){
				String errCode = msgJson.getString("errCode");
				// getString turns a numeric 0 into "0", so both a numeric and a string code pass
				// this check.
				if ("0".equals(errCode) && msgJson.containsKey("data")){
					JSONObject dataJson = msgJson.getJSONObject("data");
					if (dataJson.containsKey("template")){
						JSONObject templateJson = dataJson.getJSONObject("template");
						if (templateJson.containsKey("templateFlows")){
							JSONArray templateFlows = templateJson.getJSONArray("templateFlows");
							for (int i = 0; i < templateFlows.size(); i++) {
								JSONObject templateFlowJson = templateFlows.getJSONObject(i);
								if (templateFlowJson.containsKey("flowName")){
									String flowName = templateFlowJson.getString("flowName");
									// Flows with any other name are skipped; the name must match
									// exactly.
									if ("甲方".equals(flowName)){
										JSONObject predefineJson = templateFlowJson.getJSONObject("predefine");
										// addSignTime is read once per flow and copied onto every
										// position of that flow.
										boolean addSignTime = predefineJson.getBoolean("addSignTime");
										JSONArray positionsArray = predefineJson.getJSONArray("positions");
										System.out.println("positionsArray:"+positionsArray);
										JSONArray signPos = new JSONArray();
										// Each template position yields exactly one signPo; posX,
										// posY and pageNo are copied as strings, and pageNo is
										// renamed posPage.
										for (int k = 0; k < positionsArray.size(); k++) {
											JSONObject positionsJson = positionsArray.getJSONObject(k);
											String posX = positionsJson.getString("posX");
											String posY = positionsJson.getString("posY");
											String pageNo = positionsJson.getString("pageNo");
											JSONArray signDateInfos = new JSONArray();
											if (positionsJson.containsKey("templateSignTimeInfos")){
												// The text form of an empty list is "[]", so this
												// skips empty lists. Entries of a non-empty list are
												// rebuilt field by field, keeping only dateFormat,
												// fontSize, posPage, posX and posY.
												if(!"[]".equals(positionsJson.getString("templateSignTimeInfos").trim())){
													JSONArray templateSignTimeInfosArray = positionsJson.getJSONArray("templateSignTimeInfos");
													for (int n = 0; n < templateSignTimeInfosArray.size(); n++) {
														JSONObject templateSignTimeInfosJson = templateSignTimeInfosArray.getJSONObject(n);
														JSONObject signDateInfo = new JSONObject();
														signDateInfo.put("dateFormat",templateSignTimeInfosJson.getString("dateFormat"));
														signDateInfo.put("fontSize",templateSignTimeInfosJson.getString("fontSize"));
														signDateInfo.put("posPage",templateSignTimeInfosJson.getString("posPage"));
														signDateInfo.put("posX",templateSignTimeInfosJson.getString("posX"));
														signDateInfo.put("posY",templateSignTimeInfosJson.getString("posY"));
														signDateInfos.add(signDateInfo);
													}
												}
											}
											JSONObject signPo = new JSONObject();
											signPo.put("addSignTime",addSignTime);
											// edgePosition 1, edgeScope 0 and signType 2 are fixed
											// for every position and are not read from the
											// template.
											signPo.put("edgePosition",1);
											signPo.put("edgeScope",0);
											signPo.put("posX",posX);
											signPo.put("posY",posY);
											signPo.put("posPage",pageNo);
											// In this branch signDateInfos is always set, even as
											// an empty array.
											signPo.put("signDateInfos",signDateInfos);
											signPo.put("sealId",sealId);
											signPo.put("signIdentity","ORGANIZE");
											signPo.put("signType",2);
											signPos.add(signPo);
										}
										// docFilekey comes from the caller, not from the reply, so
										// both parties carry the same key.
										partyA.put("signPos",signPos);
										partyA.put("docFilekey",docFilekey);
									}else if ("乙方".equals(flowName)){
										JSONObject predefineJson = templateFlowJson.getJSONObject("predefine");
										boolean addSignTime = predefineJson.getBoolean("addSignTime");
										JSONArray positionsArray = predefineJson.getJSONArray("positions");
										System.out.println("positionsArray:"+positionsArray);
										JSONArray signPos = new JSONArray();
										for (int k = 0; k < positionsArray.size(); k++) {
											JSONObject positionsJson = positionsArray.getJSONObject(k);
											String posX = positionsJson.getString("posX");
											String posY = positionsJson.getString("posY");
											String pageNo = positionsJson.getString("pageNo");
											JSONArray signDateInfos = new JSONArray();
											if (positionsJson.containsKey("templateSignTimeInfos")){
												if(!"[]".equals(positionsJson.getString("templateSignTimeInfos").trim())){
													JSONArray templateSignTimeInfosArray = positionsJson.getJSONArray("templateSignTimeInfos");
													for (int n = 0; n < templateSignTimeInfosArray.size(); n++) {
														JSONObject templateSignTimeInfosJson = templateSignTimeInfosArray.getJSONObject(n);
														JSONObject signDateInfo = new JSONObject();
														signDateInfo.put("dateFormat",templateSignTimeInfosJson.getString("dateFormat"));
														signDateInfo.put("fontSize",templateSignTimeInfosJson.getString("fontSize"));
														signDateInfo.put("posPage",templateSignTimeInfosJson.getString("posPage"));
														signDateInfo.put("posX",templateSignTimeInfosJson.getString("posX"));
														signDateInfo.put("posY",templateSignTimeInfosJson.getString("posY"));
														signDateInfos.add(signDateInfo);
													}
												}
											}
											JSONObject signPo = new JSONObject();
											signPo.put("addSignTime",addSignTime);
											signPo.put("edgePosition",1);
											signPo.put("edgeScope",0);
											signPo.put("posX",posX);
											signPo.put("posY",posY);
											signPo.put("posPage",pageNo);
											// The key is left out when no time entries exist,
											// unlike the "甲方" branch, which always sends the
											// array.
											if (signDateInfos.size()>0){
												signPo.put("signDateInfos",signDateInfos);
											}
											signPo.put("signIdentity","PERSON");
											signPo.put("sealType","0");
											signPo.put("signType",2);
											signPos.add(signPo);
										}
										partyB.put("signPos",signPos);
										partyB.put("docFilekey",docFilekey);
								}
								}
							}
						}
					}
				}
			}
		}
		// This wrapping runs even when nothing matched. Callers therefore always get partyA and
		// partyB as arrays of size one and must check the inner object for signPos.
		JSONArray signDocPartyA = new JSONArray();
	    signDocPartyA.add(partyA);
	    JSONArray signDocPartyB = new JSONArray();
	    signDocPartyB.add(partyB);
	    detailJson.put("partyA",signDocPartyA);
	    detailJson.put("partyB",signDocPartyB);
		return detailJson;
	}

	/**
	 * Posts bodyData to eSignHost plus getTemplateInfoUrl with the project id and the given
	 * signature as headers. It returns the response text for any HTTP status; the status is only
	 * logged. A new OkHttpClient is built on each call, and an IOException is logged and rethrown
	 * unchecked.
	 */
	public String doPostHttp(String xTimevaleSignature,String bodyData) {
		OkHttpClient client = new OkHttpClient().newBuilder().build();
		MediaType mediaType = MediaType.parse("application/json");
		RequestBody body = RequestBody.create(mediaType, bodyData);
		try {
			Request request = new Request.Builder()
					.url(Constants.eSignHost + Constants.getTemplateInfoUrl)
					.method("POST", body)
					.addHeader("x-timevale-project-id", Constants.xTimevaleProjectId)
					.addHeader("x-timevale-signature", xTimevaleSignature)
					.addHeader("Content-Type", "application/json")
					.build();
			Response response = client.newCall(request).execute();
			int code = response.code();
			// The parameter is reused to hold the response text; string() reads the whole body.
			bodyData = response.body().string();
			log.error("code:{}", code);
			log.error("bodyData:{}", bodyData);
			return bodyData;
		} catch (IOException e) {
			log.error("e:"+e.getMessage());
			throw new RuntimeException(e);
		}
	}

	/**
	 * hmacSHA256加密
	 */
	public String encryptionHmacSHA256(String bodyData)  {
		// Returns the lowercase hex HMAC-SHA256 of the UTF-8 bytes of bodyData, keyed by the UTF-8
		// bytes of Constants.secretKey. The 32-byte digest becomes a 64-character string. Both
		// checked exceptions are rethrown as RuntimeException, so the method never returns the
		// initial empty string.
		String encryptionData = "";
		try {
			// A new Mac is created on each call, because a Mac holds key and digest state between
			// init and doFinal.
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

	/**
	 * Uses the same request and parsing as getTemplateFormData, but reads only the flow named
	 * "公司盖章处" and returns only partyA. Positions sign as ORGANIZE with the caller's sealId and
	 * signType 1 rather than 2. signDateInfos is included only when at least one time entry
	 * exists.
	 */
	public JSONObject getTemplateFormData4Orgainze(String templateId, String sealId, String docFilekey) {
		JSONObject detailJson = new JSONObject();
		JSONObject partyA = new JSONObject();
		JSONObject bodyJson = new JSONObject();
		bodyJson.put("templateId", templateId);
		String xTimevaleSignature = encryptionHmacSHA256(bodyJson.toJSONString());
		log.error("xTimevaleSignature:"+xTimevaleSignature);
		String msg = doPostHttp(xTimevaleSignature,bodyJson.toJSONString());
		log.error("msg:"+msg);
		if (StringUtils.isNotBlank(msg)){
			JSONObject msgJson = JSONObject.parseObject(msg);
			if (msgJson.containsKey("errCode")){
				String errCode = msgJson.getString("errCode");
				if ("0".equals(errCode) && msgJson.containsKey("data")){
					JSONObject dataJson = msgJson.getJSONObject("data");
					if (dataJson.containsKey("template")){
						JSONObject templateJson = dataJson.getJSONObject("template");
						if (templateJson.containsKey("templateFlows")){
							JSONArray templateFlows = templateJson.getJSONArray("templateFlows");
							log.error("templateFlows:{}",templateFlows);
							for (int i = 0; i < templateFlows.size(); i++) {
								JSONObject templateFlowJson = templateFlows.getJSONObject(i);
								if (templateFlowJson.containsKey("flowName")){
									String flowName = templateFlowJson.getString("flowName");
									log.error("flowName:{}",flowName);
									// If no flow has this name, partyA remains an empty object
									// inside its one-element array.
									if ("公司盖章处".equals(flowName)){
										JSONObject predefineJson = templateFlowJson.getJSONObject("predefine");
										boolean addSignTime = predefineJson.getBoolean("addSignTime");
										JSONArray positionsArray = predefineJson.getJSONArray("positions");
										log.error("positionsArray:{}",positionsArray.size());
										JSONArray signPos = new JSONArray();
										for (int k = 0; k < positionsArray.size(); k++) {
											JSONObject positionsJson = positionsArray.getJSONObject(k);
											String posX = positionsJson.getString("posX");
											String posY = positionsJson.getString("posY");
											String pageNo = positionsJson.getString("pageNo");
											log.error("posX:{}",posX);
											log.error("posY:{}",posY);
											log.error("pageNo:{}",pageNo);
											JSONArray signDateInfos = new JSONArray();
											if (positionsJson.containsKey("templateSignTimeInfos")){
												// A "[]" text means the template defined no
												// sign-time entries for this position, so nothing is
												// copied.
												if(!"[]".equals(positionsJson.getString("templateSignTimeInfos").trim())){
													JSONArray templateSignTimeInfosArray = positionsJson.getJSONArray("templateSignTimeInfos");
													for (int n = 0; n < templateSignTimeInfosArray.size(); n++) {
														JSONObject templateSignTimeInfosJson = templateSignTimeInfosArray.getJSONObject(n);
														JSONObject signDateInfo = new JSONObject();
														signDateInfo.put("dateFormat",templateSignTimeInfosJson.getString("dateFormat"));
														signDateInfo.put("fontSize",templateSignTimeInfosJson.getString("fontSize"));
														signDateInfo.put("posPage",templateSignTimeInfosJson.getString("posPage"));
														signDateInfo.put("posX",templateSignTimeInfosJson.getString("posX"));
														signDateInfo.put("posY",templateSignTimeInfosJson.getString("posY"));
														signDateInfos.add(signDateInfo);
													}
												}
											}
											log.error("signDateInfos:{}",signDateInfos.size());
											JSONObject signPo = new JSONObject();
											signPo.put("addSignTime",addSignTime);
											signPo.put("edgePosition",1);
											signPo.put("edgeScope",0);
											signPo.put("posX",posX);
											signPo.put("posY",posY);
											signPo.put("posPage",pageNo);
											// An empty signDateInfos is omitted rather than sent
											// as an empty array.
											if (signDateInfos.size()>0){
												signPo.put("signDateInfos",signDateInfos);
											}
											signPo.put("sealId",sealId);
											signPo.put("signIdentity","ORGANIZE");
											// signType is 1 here, against 2 in both branches of
											// getTemplateFormData.
											signPo.put("signType",1);
											signPos.add(signPo);
										}
										partyA.put("signPos",signPos);
										log.error("docFilekey:{}",docFilekey);
										// As in the two-party builder, the file key is the
										// caller's argument and is not taken from the template.
										partyA.put("docFilekey",docFilekey);
									}
								}
							}
						}
					}
				}
			}
		}
		JSONArray signDocPartyA = new JSONArray();
		signDocPartyA.add(partyA);
		detailJson.put("partyA",signDocPartyA);
		return detailJson;
	}

}
