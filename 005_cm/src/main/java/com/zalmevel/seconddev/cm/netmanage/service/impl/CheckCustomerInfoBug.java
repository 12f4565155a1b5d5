/*
 * Runs an on-demand security check for one record of the uf_cussecchecklist table. check refuses a
 * second concurrent request for the same id. It then builds the record and a customer contact
 * through queryData, encrypts the data and posts it to the check service through sendRequest. Next
 * it polls the shared cacheMap, where the HTTP callback puts the reply, for up to about a minute.
 * A 200 reply is decrypted and returned; every other outcome becomes code/msg JSON from getResult.
 * Both cache entries for the id are removed however check exits.
 */
package com.zalmevel.seconddev.cm.netmanage.service.impl;

import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.common.security.json.JSONArray;
import com.zalmevel.common.security.json.JSONObject;
import com.zalmevel.seconddev.cm.base.CustomerInfoComInfo;
import com.zalmevel.seconddev.cm.netmanage.httpclient.HttpClientUtil;
import com.zalmevel.seconddev.cm.netmanage.httpclient.callback.HttpCallback;
import com.zalmevel.seconddev.cm.netmanage.httpclient.entity.AsyncHttpResponseWrapper;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 基于uf_cussecchecklist表的数据，对其进行安全检测
 *
 */
@Component
public class CheckCustomerInfoBug {

    @Autowired
    CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    CustomerInfoComInfo customerInfoComInfo;

    /**
     * Shared by all instances. It holds a start time under customer<id> as a busy marker and the
     * reply JSON under cid_<id>. It is a concurrent map because the callback writes to it while
     * check reads it.
     */
    public static Map<String , Object> cacheMap = new ConcurrentHashMap<>();
    private static final Logger log = LoggerFactory.getLogger(CheckCustomerInfoBug.class);
    /**
     * The same key string goes to AES.encrypt for the request and to decrypt for the reply.
     */
    public static final String rnd = "<AES_PASSWORD>";
    private static final String checkAddr = CmConstants.setting("cm.bugCheckUrl", "http://127.0.0.1:8080/customerBugCheck/check_remote_request");

    /**
     * Return codes: 300 if this id is already being checked; 500 for no data, a failed send or a
     * non-200 reply; 200 with decrypted data on success; 200 without data when a minute passes
     * with no reply.
     */
    public JSONObject check(Long id){
        String secretKeyStr = rnd;
        String key = "customer" + id;
        String cacheKey = "cid_" + id;
        // This check sits outside the try on purpose. A duplicate that returned inside the try
        // would run the finally and remove the busy marker that belongs to the request still in
        // progress.
        if (cheackIsRepeatSub(key)) {
            return getResult(300 , "当前请求未结束，请稍后再次请求");
        }
        try {
            JSONArray queryData = queryData(id);
            if(queryData == null || queryData.size() == 0){
                return getResult(500 , "根据当前id，未在数据中查询到当前数据");
            }
            Map<String , String> dataMap = new HashMap<>();
            dataMap.put("data" , AES.encrypt(queryData.toString() , secretKeyStr));
            Boolean asyncResult = sendRequest(cacheKey , checkAddr , dataMap);
            if(!asyncResult){
                return getResult(500 , "请求检测接口失败");
            }
            long startTimeMillis  = new Date().getTime();
            long currentTimeMillis = new Date().getTime();
            // Polls every 2 seconds while no more than 60 seconds have passed. Looks at roughly 0,
            // 2, ... 60 s give about 31 checks before giving up.
            while (currentTimeMillis - startTimeMillis <= 60000){
                if (cacheMap.get(cacheKey) != null) {
                    JSONObject responseJson = (JSONObject)cacheMap.get(cacheKey);
                    String respStr = responseJson.get("respStr") != null ? String.valueOf(responseJson.get("respStr")) : "";
                    // statusCode is always present because the callback in sendRequest writes it
                    // together with respStr. A null respStr becomes empty text, and decrypt turns
                    // that into an empty string.
                    int statusCode = Integer.valueOf(responseJson.get("statusCode").toString());
                    if (statusCode == 200) {
                        return getResult(200 , "检测完成，请刷新页面查看检测结果" , decrypt(respStr , secretKeyStr , "UTF-8"));
                    }
                    return getResult(500, "检测完成，请求检测服务接口出现异常");
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                currentTimeMillis = new Date().getTime();
            }
            // If there is still no reply after the deadline, the caller gets the please-wait
            // message. A reply that arrived just after the last poll falls through to the empty
            // JSONObject at the end.
            if (cacheMap.get(cacheKey) == null) {
                return getResult (200, "当前信息正在检测，请再稍等30s刷新页面查看结果");
            }
        } finally {
            // Runs on every exit, early returns included, so the next check for this id is not
            // blocked and an old reply is never read again.
            cacheMap.remove(cacheKey);
            cacheMap.remove(key);
        }
        return new JSONObject();
    }

    /**
     * Returns true if the key is already present. Otherwise it stores the current time under the
     * key and returns false, which marks the key busy until the finally in check removes it.
     */
    public boolean cheackIsRepeatSub(String key) {
        if (cacheMap.get(key) != null) {
            return true;
        }
        cacheMap.put(key , System.currentTimeMillis());
        return false;
    }

    /**
     * Builds an array that has one element for the record, or none. The khmc column gives the
     * customer id, which is also used to read the name through customerInfoComInfo. One contact
     * for that customer is then looked up and written into the firstManager fields.
     */
    public JSONArray queryData(Long id) {
        JSONArray arrays = new JSONArray();
        List<Long> cIds = new ArrayList<>();
        // The sfty = 0 filter skips stopped records. A null result leaves the array empty and cIds
        // empty.
        Map<String, Object> rs = cmDataQueryUtil.ebQueryOne("select  id,khmc,sfdxtx,xtfwdz,xtlx,xtzx,sfty from uf_cussecchecklist WHERE sfty = 0 and id = " + id);
        if (rs != null) {
            JSONObject json = new JSONObject();
            json.put("dataId", rs.get("id"));
            cIds.add(Util.getLongValue(rs.get("khmc") + ""));
            json.put("customerId", Util.getLongValue(rs.get("khmc") + ""));
            json.put("customerName", customerInfoComInfo.getCustomerInfoname("" + rs.get("khmc")));
            json.put("isMsgRemind", Util.getIntValue(rs.get("sfdxtx") + ""));
            json.put("systemAccessAddr", rs.get("xtfwdz"));
            json.put("systemType", Util.getIntValue(rs.get("xtlx") + ""));
            json.put("systemAttribute", Util.getIntValue(rs.get("xtzx") + ""));
            json.put("isStopUse", Util.getIntValue(rs.get("sfty") + ""));
            // The contact fields start as null so the keys exist even when no contact is found.
            // The second-manager fields are never filled in this method.
            json.put("firstManager", null);
            json.put("firstManagerPhone", null);
            json.put("firstManagerEmail", null);
            json.put("secondManager", null);
            json.put("secondManagerPhone", null);
            json.put("secondManagerEmail", null);
            arrays.add(json);
        }

        // Gets at most one contact per customer id, because each lookup stops at the first source
        // that succeeds.
        List<Map<String, Object>> duringPerson = new ArrayList<>();
        for (Long cid : cIds) {
            // ok becomes true only after an employee is read and stored. A missing row, an id of
            // -1 or a failed RPC each moves on to the next source.
            boolean ok = false;
            rs = cmDataQueryUtil.ebQueryOne("select principalId from uf_CS_CustomerPrincipal where customerid = " + cid);
            if (rs != null) {
                Map<String, Object> map = new HashMap<>();
                long kffzrId = Util.getLongValue(rs.get("principalId") + "");
                if (kffzrId != -1) {
                    try {
                        SimpleEmployee rci = hrmCommonRpcUtil.getSimpleEmployee(kffzrId);
                        String mobile = rci.getMobile();
                        String name = rci.getName();
                        String email = rci.getEmail();
                        map.put("cid", cid);
                        map.put("mobile", mobile);
                        map.put("name", name);
                        map.put("email", email);
                        duringPerson.add(map);
                        ok = true;
                    } catch (Exception e) {
                        log.error("接口异常" , e);
                    }
                }
            }
            if (!ok) {
                // Second source: the manager of a mainline linked through its form data to a
                // project whose rel_custom is this customer.
                rs = cmDataQueryUtil.taskQueryOne("select m.manager manager from mainline m " +
                        "left join mainline_form_data  mfd on mfd.mainline_id = m.id " +
                        "left join proj_pms_base  ppb on ppb.form_data_id = mfd.form_data_id  " +
                        "where ppb.rel_custom =  '" + cid + "'");
                if (rs != null) {
                    Map<String, Object> map = new HashMap<>();
                    long kffzrId = Util.getLongValue(rs.get("manager") + "");
                    if (kffzrId != -1) {
                        try {
                            SimpleEmployee rci = hrmCommonRpcUtil.getSimpleEmployee(kffzrId);
                            String mobile = rci.getMobile();
                            String name = rci.getName();
                            String email = rci.getEmail();
                            map.put("cid", cid);
                            map.put("mobile", mobile);
                            map.put("name", name);
                            map.put("email", email);
                            duringPerson.add(map);
                            ok = true;
                        } catch (Exception e) {
                            log.error("系统异常" , e);
                        }
                    }
                }
            }
            if (!ok) {
                Object[] params = {cid};
                // Last source: the manager column of the customer row, queried with a bound
                // parameter.
                rs = cmDataQueryUtil.crmQueryOne("select manager from customer where id = ? ", params);
                if (rs != null) {
                    Map<String, Object> map = new HashMap<>();
                    long kffzrId = Util.getLongValue(rs.get("manager") + "");
                    if (kffzrId != -1) {
                        try {
                            SimpleEmployee rci = hrmCommonRpcUtil.getSimpleEmployee(kffzrId);
                            String mobile = rci.getMobile();
                            String name = rci.getName();
                            String email = rci.getEmail();
                            map.put("cid", cid);
                            map.put("mobile", mobile);
                            map.put("name", name);
                            map.put("email", email);
                            duringPerson.add(map);
                            ok = true;
                        } catch (Exception e) {
                            log.error("系统异常" , e);
                        }
                    }
                }
            }
        }
        // Copies each contact into every array entry with a matching customerId. For example,
        // contact cid 42 fills firstManager, firstManagerPhone and firstManagerEmail on the entry
        // with customerId 42.
        for (Map<String, Object> map : duringPerson) {
            Integer cId = Integer.valueOf(map.get("cid") + "");
            String mobile = String.valueOf(map.get("mobile"));
            String name = String.valueOf(map.get("name"));
            String email = String.valueOf(map.get("email"));

            for (int i = 0; i < arrays.size(); i++) {
                JSONObject jsonObject = arrays.getJSONObject(i);
                int customerid = Integer.valueOf(jsonObject.get("customerId") + "");
                if (customerid == cId) {
                    jsonObject.put("firstManager", name);
                    jsonObject.put("firstManagerPhone", mobile);
                    jsonObject.put("firstManagerEmail", email);
                }
            }
        }
        return arrays;
    }


    /**
     * Returns the Boolean from HttpClientUtil. The callback stores respStr, statusCode and the
     * arrival time under cacheKey, which the loop in check polls.
     */
    public Boolean sendRequest(String cacheKey , String checkAddr , Map<String, String> dataMap) {
        Boolean asyncResult = HttpClientUtil.executeAsyncPostParamForMap(checkAddr, dataMap, new HttpCallback() {
            @Override
            public boolean run(AsyncHttpResponseWrapper asyncHttpResponseWrapper) {
                JSONObject obj = new JSONObject();
                obj.put("respStr" , asyncHttpResponseWrapper.getRespStr());
                obj.put("statusCode" , asyncHttpResponseWrapper.getStatusCode());
                obj.put("time" , System.currentTimeMillis());
                cacheMap.put(cacheKey , obj);
                return true;
            }
        });
        return asyncResult;
    }

    public JSONObject getResult(int code , String msg){
        JSONObject returnResult = new JSONObject();
        returnResult.put("code" , code);
        returnResult.put("msg" , msg);
        return returnResult;
    }

    public JSONObject getResult(int code , String msg , Object data){
        JSONObject returnResult = new JSONObject();
        returnResult.put("code" , code);
        returnResult.put("msg" , msg);
        returnResult.put("data" , data);
        return returnResult;
    }

    /**
     * 对十六进制密文进行解密
     *
     * @param content
     *        密文
     * @param password
     *        密钥
     * @param charsetType
     *        明文编码
     */
    private static String decrypt(String content, String password, String charsetType) {
        if (content == null || "".equals(content)) {
            return "";
        }
        byte[] result = null;
        // Parsing happens before the try, so a NumberFormatException from a non-hex character is
        // not caught here and reaches check.
        byte[] decryptFrom = parseHexStr2Byte(content);
        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            // The key is derived from the password. SHA1PRNG seeded with the password bytes
            // (platform default charset) before first use gives the same stream every time, so
            // KeyGenerator gives the same 128-bit AES key for the same password.
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
            secureRandom.setSeed(password.getBytes());
            kgen.init(128, secureRandom);
            SecretKey secretKey = kgen.generateKey();
            byte[] enCodeFormat = secretKey.getEncoded();
            SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");
            // Plain "AES" on SunJCE defaults to ECB mode with PKCS5 padding, so no IV is passed.
            Cipher cipher = Cipher.getInstance("AES", "SunJCE");

            // 初始化
            cipher.init(Cipher.DECRYPT_MODE, key);
            result = cipher.doFinal(decryptFrom);
            return result == null ? "" : new String(result, charsetType);
        } catch (Exception e) {
            // Any failure, such as a wrong key, bad padding or an unknown charset name, is printed
            // and gives an empty string.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Turns hex text into bytes, two characters per byte. For "1aF0", "1a" gives 1*16+10 = 26 and
     * "F0" gives 15*16+0 = 240, stored as byte -16. A trailing odd character is ignored, and empty
     * text gives null.
     */
    private static byte[] parseHexStr2Byte(String hexStr) {
        if (hexStr.length() < 1) {
            return null;
        }
        byte[] result = new byte[hexStr.length() / 2];
        for (int i = 0; i < hexStr.length() / 2; i++) {
            int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2), 16);
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }



}
