/*
 * Rounds numeric strings for display and sends form-encoded POST requests. doHttp takes the target
 * from the map's url entry, adds an encryptKey derived from the user plus its encryptText, and
 * passes the rest to sendPost. sendPost turns each entry into a name-value pair for httpPost.
 * httpPost returns the joined body lines of a 200 response, an empty string otherwise, and "408"
 * when the socket times out.
 */
package com.zalmevel.seconddev.cm.util;

import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CommonTransUtil {

    @Autowired
    private Encrypt encrypt;

    private static final Logger log = LoggerFactory.getLogger(CommonTransUtil.class);

    /**
     * Formats the number with len digits after the point, using DecimalFormat's default half-even
     * rounding. For example, ("3.14159", 2) gives "3.14" and ("2.5", 0) gives "2". Text that is
     * not a number makes parseDouble throw.
     */
    public String myRound(String s, int len) {
        if ((s == null) || (s.length() < 1)) {
            return "";
        }
        NumberFormat formater = null;
        double num = Double.parseDouble(s);
        if (len == 0) {
            formater = new DecimalFormat("##0");
        } else {
            // For len 3 this builds the pattern ##0.000, which always prints three decimals and at
            // least one integer digit.
            StringBuffer buff = new StringBuffer();
            buff.append("##0.");
            for (int i = 0; i < len; i++) {
                buff.append("0");
            }
            formater = new DecimalFormat(buff.toString());
        }
        return formater.format(num);
    }

    /**
     * 接口调用
     *
     * @param map
     * @param user
     * @return
     */
    public String doHttp(Map<String, Object> map, SimpleEmployee user) {
        String url = (String) map.get("url");
        // url is removed so it is not sent as a form field; the caller's map is changed in place.
        map.remove("url");
        long encryptKey = encrypt.getUniqueKey(user);
        String encryptText = Encrypt.getEncryptText(encryptKey);
        map.put("encryptKey", encryptKey);
        map.put("encryptText", encryptText);
        String msg = "";
        try {
            // On an exception the empty string is returned.
            msg = Util.null2String(sendPost(url, map));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    public String sendPost(String url, Map<String, Object> params) throws Exception {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            StringBuffer buffer = new StringBuffer();
            // Appending to a StringBuffer turns a null value into the text "null" instead of
            // failing.
            buffer.append(entry.getValue());
            BasicNameValuePair nameValue = new BasicNameValuePair(entry.getKey(), buffer.toString());
            nameValuePairs.add(nameValue);
        }
        return httpPost(url, nameValuePairs);
    }


    public String httpPost(String url, List nameValuePairs) {
            log.info("url:{}",url);
        // A new client is built on each call.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        String result = "";
        HttpPost method = new HttpPost(url);
        HttpResponse response;
        try {
            if (null != nameValuePairs) {
                // With no pairs, the POST is sent without a body.
                method.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            }
            // The socket timeout is 7200000 milliseconds, that is two hours, so a slow server can
            // hold the calling thread that long on each read.
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 7200000);
            response = httpClient.execute(method);
            // Any status other than 200 returns an empty string without reading the body.
            if (response.getStatusLine().getStatusCode() == 200) {
                try {
                    HttpEntity entity = response.getEntity();
                    entity.getContentLength();

                    BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"));


                    String temp = "";
                    // readLine drops line breaks, so a multi-line body comes back joined into one
                    // line.
                    while ((temp = br.readLine()) != null) {
                        result = result + temp;
                    }
                } catch (Exception localException) {

                }
            }
        } catch (IOException e) {
            // Other IO errors fall through and return result. result is still empty there, because
            // read errors are caught in the inner try.
            if (e instanceof SocketTimeoutException) {
                return "408";
            }
        }
        return result;
    }

}
