/*
 * Sends a signed GET query for assessment data by email, using OAuth 1.0 style parameters.
 * queryAssessData reads the fixed credentials from Constants and creates a nonce with randomString
 * and a timestamp in seconds. It signs the sorted, encoded parameters with calculateHmacSha1, then
 * passes the encoded signature and emails to doHttpGet, which builds the query string and returns
 * the reply. The signed parameters and the sent ones must match exactly in name and value, so a
 * change to one list needs the same change to the other.
 */
package com.zalmevel.seconddev.chapanda.beisen.util;

import com.zalmevel.seconddev.chapanda.beisen.constant.Constants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * @Event 调用用人单位测评接口
 */
@Component
public class Esb2BeisenAssessUtil {
    private static final Logger log = LoggerFactory.getLogger(Esb2BeisenAssessUtil.class);

    /**
     * The values are concatenated raw into the query string, so the caller must pass them already
     * URL-encoded. queryAssessData encodes the emails before calling this method. Returns the
     * body regardless of status, or "" on
     * IOException.
     */
    public String doHttpGet(String emails,String beisen_account,String format,String consumer_key,String oauth_token,String oauth_signature_method,
                            String oauth_timestamp,String oauth_nonce,String oauth_version,String oauth_signature){
        String msg = "";
        //拼接接口地址
        String applyUrl = Constants.beishenAssessHost+Constants.queryAssessUrl + "?beisen_account=" + beisen_account
                +"&emails=" + emails + "&format=" + format + "&oauth_consumer_key=" + consumer_key
                +"&oauth_token=" + oauth_token +"&oauth_signature_method=" + oauth_signature_method
                + "&oauth_timestamp=" + oauth_timestamp + "&oauth_nonce=" + oauth_nonce + "&oauth_version=" + oauth_version
                +"&oauth_signature=" + oauth_signature;

        log.error("applyUrl:{}", applyUrl);
        //创建Client客户端
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        //声明数据类型为纯文本
        MediaType mediaType = MediaType.parse("text/plain");

        try {
            Request request = new Request.Builder()
                    .url(applyUrl)
                    .method("GET", null)
                    .build();
            // No headers are added; every credential travels in the query string.
            Response response = client.newCall(request).execute();

            int code = response.code();
            msg = response.body().string();
            log.error("code:{}", code);
            log.error("msg:{}", msg);
        } catch (IOException e) {
            // An I/O failure is logged and the method returns an empty string.
            log.error("e:{}", e);
        }
        return  msg;
    }

    /**
     * Signs and sends one OAuth 1.0 style request for the given emails and returns the response
     * body, or "" when no signature could be made.
     */
    public String queryAssessData(String emails){

        // This bare URL is used only in the signature base string; doHttpGet rebuilds the request
        // URL from the same constants.
        String applyUrl = Constants.beishenAssessHost+Constants.queryAssessUrl;
        String beisen_account= Constants.beisenAccount;
        String oauth_consumer_key = Constants.consumerKey;
        String oauth_token = Constants.accessToken;
        String oauth_version = Constants.oauthVersion;
        // The 11-character random nonce makes two requests differ even when they fall within the
        // same second.
        String oauth_nonce = randomString(11);
        String oauth_signature_method = Constants.oauthSignatureMethod;
        String format = Constants.format;
        String oauth_consumer_secret = Constants.consumerSecret;
        String oauth_token_secret = Constants.tokenSecret;
        String oauth_signature = "";
        // Divides milliseconds by 1000 to get whole seconds, e.g. 12345678 ms becomes 12345.
        long oauth_timestamp =  System.currentTimeMillis() / 1000L;;

        log.error("oauth_consumer_key:{}",oauth_consumer_key);
        log.error("oauth_nonce:{}",oauth_nonce);
        log.error("oauth_timestamp:{}",oauth_timestamp);
        log.error("oauth_version:{}",oauth_version);
        // The signing key joins the consumer secret and the token secret with an ampersand.
        String key = oauth_consumer_secret+"&"+oauth_token_secret;
        try {
            //1、对请求参数进行UTF-8编码
            //2、参数按字典序排序,如果有相同参数名就按字典序排序
            String paramData = "beisen_account=" + URLEncoder.encode(beisen_account, "UTF-8") +"&emails=" + URLEncoder.encode(emails, "UTF-8") +
                    "&format=" + URLEncoder.encode(format, "UTF-8") + "&oauth_consumer_key=" + URLEncoder.encode(oauth_consumer_key, "UTF-8") +
                    "&oauth_nonce=" + URLEncoder.encode(oauth_nonce, "UTF-8") + "&oauth_signature_method=" +
                    URLEncoder.encode(oauth_signature_method, "UTF-8") +   "&oauth_timestamp=" + URLEncoder.encode(oauth_timestamp+"", "UTF-8") +
                    "&oauth_token=" + URLEncoder.encode(oauth_token, "UTF-8") +   "&oauth_version=" + URLEncoder.encode(oauth_version, "UTF-8");

            log.error("paramData:{}",paramData);
            //3、参数字符串进行URL编码
            String encodeParamData = URLEncoder.encode(paramData, "UTF-8");
            log.error("encodeParamData:{}",encodeParamData);
            //4、构造源字符串
            String concatData = "GET&" + URLEncoder.encode(applyUrl, "UTF-8") + "&" + encodeParamData;

            //5、获取签名
            oauth_signature = calculateHmacSha1(key, concatData);
            log.error("oauth_signature:{}",oauth_signature);
            // The Base64 signature may contain +, / and =, which must be encoded for the query
            // string, e.g. + becomes %2B.
            oauth_signature = URLEncoder.encode(oauth_signature, "UTF-8");
            log.error("oauth_signature2:{}",oauth_signature);
            // Emails are encoded only now, after signing, because paramData encoded them inline;
            // encoding the variable earlier would double-encode them inside the signature.
            emails = URLEncoder.encode(emails, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            log.error("e:{}",e);
        }

        //进行Get接口调用
        if(StringUtils.isNotBlank(oauth_signature)){
            return doHttpGet(emails,beisen_account,format,oauth_consumer_key,oauth_token,oauth_signature_method,oauth_timestamp+"",oauth_nonce,oauth_version,oauth_signature);
        }
        return "";
    }

    /**
     * Computes HMAC-SHA1 over the message and returns it Base64 encoded, or an empty string if the
     * algorithm or key is rejected. The 20-byte digest encodes to 28 characters ending in one =.
     */
    public String calculateHmacSha1(String key, String message) {
        String data="";
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "HmacSHA1");
            mac.init(secretKeySpec);
            byte[] digest = mac.doFinal(message.getBytes());
            data = Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
            log.error("e:{}",e.getMessage());
        }
        return data;
    }

    public String randomString(int length) {
        String data = UUID.randomUUID().toString();
        String characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(62) picks an index from 0 to 61, so each position is drawn uniformly from
            // the 62 letters and digits.
            int index = ThreadLocalRandom.current().nextInt(characters.length());
            sb.append(characters.charAt(index));
        }
        data = sb.toString();
        return  data;
    }
}
