/*
 * Sends a list of texts and translation options as one UTF-8 form POST to a configured endpoint
 * and returns the response body as a string. The endpoint comes from the cm.deeplUrl setting, with
 * a local default. Errors are not thrown: the exception message is returned in place of a body, so
 * callers cannot tell the two apart by type.
 */
package com.zalmevel.seconddev.cm.biz.tool;

import com.zalmevel.seconddev.cm.constants.CmConstants;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {

    /**
     * The endpoint is resolved once, when the class loads, so later changes to the setting are not
     * seen.
     */
    public static final String deeplurl = CmConstants.setting("cm.deeplUrl", "http://127.0.0.1:8080/systeminfo/languagecloud/ai/exchange.jsp");


    public static String sendPostByForm(List<String> cntrans,
                                        String targetLanguage,
                                        String sceneId,
                                        String groupId,
                                        String mode,
                                        String tone,
                                        String device,
                                        String limitWord) {
        String result = "";
        HttpEntity httpEntity = null;
        HttpResponse httpResponse = null;
        HttpClient httpClient = null;
        try {
            //创建HttpClient对象
            SSLHttpClient cstHttpClient = new SSLHttpClient();
            HttpPost httpPost = new HttpPost(deeplurl);
            //设置请求头的编码，防止乱码
            Header header = new BasicHeader("Accept-Encoding", null);
            httpPost.setHeader(header);
            //创建参数列表
            List<NameValuePair> list = new ArrayList<NameValuePair>();

            list.add(new BasicNameValuePair("targetLanguage", targetLanguage));
            list.add(new BasicNameValuePair("sceneId", sceneId));
            list.add(new BasicNameValuePair("groupId", groupId));
            list.add(new BasicNameValuePair("mode", mode));
            list.add(new BasicNameValuePair("tone", tone));
            list.add(new BasicNameValuePair("device", device));
            list.add(new BasicNameValuePair("limitWord", limitWord));

            // Each text becomes its own repeated "text" parameter in list order; two texts "a" and
            // "b" are sent as text=a&text=b.
            for (String cntran : cntrans) {
                list.add(new BasicNameValuePair("text", cntran));
            }

            // UTF-8 form encoding keeps non-ASCII text, such as Chinese source strings, intact in
            // the body.
            HttpEntity entity = new UrlEncodedFormEntity(list, "UTF-8");
            //使用Post方式提交参数
            httpPost.setEntity(entity);
            //发送post请求
            HttpResponse ret = cstHttpClient.execute(httpPost);

            httpResponse = ret;
            httpEntity = httpResponse.getEntity();

            //httpResponse可以获得返回的内容，流

            result = EntityUtils.toString(httpEntity);//使用EntityUtils


        } catch (Exception e) {

            // On any failure, whether in the request, the connection or reading the body, the
            // caller receives the exception message, which may be null.
            result = e.getMessage();
        } finally {
            try {
                // consume releases the response stream and returns quietly when the entity is
                // still null because the request failed before a response arrived.
                EntityUtils.consume(httpEntity);
            } catch (IOException e) {

            }
        }
        return result;
    }
}
