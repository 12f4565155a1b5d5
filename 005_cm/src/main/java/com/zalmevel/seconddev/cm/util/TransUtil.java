package com.zalmevel.seconddev.cm.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.i18n.tool.autocheck.labelgenerator.SSLHttpClient;
import com.zalmevel.common.i18n.tool.autotrans.TransTW;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.seconddev.cm.biz.tool.TransBiz;
import com.zalmevel.seconddev.cm.constants.tool.E10LanguageEnum;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 翻译工具类
 */
public class TransUtil {
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String SECURITY_KEY = "YOUR_SECURITY_KEY";
    /**
     * Text equal to SKIP_STR is never sent for translation. transToTargetLang4Except copies it
     * unchanged between the translated pieces.
     */
    private static final String SKIP_STR = "微软雅黑";

    private static final Logger logger = LoggerFactory.getLogger(TransBiz.class);


    /**
     * Null or empty input returns "" before any request is made. Any exception from translating or
     * parsing is printed and also becomes "", so callers cannot tell a failure from empty input.
     */
    public static String transCNToTargetLang(String query, String targetLang) {
        try {
            if(query == null || "".equals(query)) return "";
            String result = new String();
            result = transToTargetLang4Except(query, targetLang);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Works left to right: each piece before an occurrence of SKIP_STR is translated and followed
     * by the marker, then the rest after the last marker is translated. For example,
     * "A"+SKIP_STR+SKIP_STR+"B" yields tr("A"), SKIP_STR, tr(""), SKIP_STR, tr("B"). The empty
     * piece returns "" from transToTargetLangNew without a translation request, so adjacent
     * markers stay adjacent.
     */
    private static String transToTargetLang4Except(String query, String targetLang) throws Exception {
        StringBuffer result = new StringBuffer();
        String tmp = "";
        while(query.indexOf(SKIP_STR) != -1){
            int pos = query.indexOf(SKIP_STR);
            tmp = query.substring(0, pos);
            result.append(transToTargetLangNew(tmp, targetLang)).append(SKIP_STR);
            // Cutting off the handled piece and its marker is what ends the loop, because each
            // pass removes one occurrence.
            query = query.substring(pos + SKIP_STR.length(), query.length());
        }
        if(query != null && query.length() > 0) {
            result.append(transToTargetLangNew(query, targetLang));
        }
        return result.toString();
    }

    public static String sendPostByJson(String url,String jsonParam){
        String result = "";
        HttpEntity httpEntity = null;
        HttpResponse httpResponse = null;
        SSLHttpClient httpClient = null;
        try{
            httpClient = new SSLHttpClient();
            //创建httppost对象
            HttpPost httpPost = new HttpPost(url);
            Header header = new BasicHeader("Accept-Encoding",null);
            httpPost.setHeader(header);
            StringEntity stringEntity = new StringEntity(jsonParam, "UTF-8");
            stringEntity.setContentEncoding("UTF-8");
            stringEntity.setContentType("application/json");
            httpPost.setEntity(stringEntity);
            httpResponse = httpClient.execute(httpPost);
            httpEntity = httpResponse.getEntity();
            // The body is read in the platform's default charset unless the response declares one.
            result = EntityUtils.toString(httpEntity);
        }catch (Exception e) {
            // On any exception the result becomes the exception message, so the return value is
            // either the response body or error text, and the two look alike to a caller.
            result = e.getMessage();
        }finally{
            // consume runs even after a failure and returns quietly for the null entity left when
            // execute threw. An IOException here also replaces the result with its message.
            try {
                EntityUtils.consume(httpEntity);
            } catch (IOException e) {
                result = e.getMessage();
            }
        }
        return result;
    }


    /**
     * Translates one piece that contains no SKIP_STR. The tenant key is read from TenantRpcContext
     * on the calling thread. An empty query skips both the loop and the tail branch and returns
     * "".
     */
    private static String transToTargetLangNew(String query, String targetLang) throws Exception {
        logger.error("transToTargetLangNew query:{}",query);
        logger.error("transToTargetLangNew targetLang:{}",targetLang);

        String tenantKey = TenantRpcContext.getTenantKey();
        logger.error("transToTargetLangNew tenantKey:{}",tenantKey);
        TransApi api = new TransApi();
        String tmp = "";
        StringBuffer result = new StringBuffer();
        JSONObject params = new JSONObject();
        params.put("tenantKey", tenantKey);
        params.put("content", query);
        params.put("sourceLanguageId", "7");
        params.put("targetLanguageId", "7");
        for (E10LanguageEnum value : E10LanguageEnum.values()){
            logger.error("transToTargetLangNew value.name():{}",value.name());
            logger.error("transToTargetLangNew value.getLanguageid():{}",value.getLanguageid());
            if(value.name().equals(targetLang)){
                logger.error("transToTargetLangNew value.getLanguageid2():{}",value.getLanguageid());
                params.put("targetLanguageId", String.valueOf(value.getLanguageid()));
            }
        }
        String str;
        logger.error("query.length():{},targetLang:{}",query.length(),targetLang);
        // 超长文本按6000字符分段翻译
        while(query.length() > 6000){
            logger.error("query.length()>6000");
            tmp = query.substring(0, 6000);
            logger.error("tmp:{}",tmp);
            // For "cht" the chunk is converted by TransTW.transToTW instead of TransApi, so no
            // response parsing or timeout handling applies.
            if("cht".equals(targetLang)){
                logger.error("\"cht\".equals(targetLang)");
                result.append(TransTW.transToTW(tmp));
                logger.error("TransTW.transToTW(tmp):{}",TransTW.transToTW(tmp));
            }else{
                // The source language is always "zh". The reply is a JSON string that parseResult
                // reads.
                str = api.getTransResult(tmp, "zh", targetLang);
                // A reply that contains the TIMEOUT error_msg is retried exactly once. A second
                // timeout throws, and the chunks already translated are discarded.
                if(str.indexOf("\"error_msg\":\"TIMEOUT\"") > -1){
                    str = api.getTransResult(tmp, "zh", targetLang);
                }
                if(str == null ||str.indexOf("\"error_msg\":\"TIMEOUT\"") > -1){
                    throw new Exception("翻译结果为空");
                }
                logger.error("str:{}",str);
                result.append(parseResult(str));
            }

            // Drops the 6000 characters just handled. The loop ends once 6000 or fewer remain.
            query = query.substring(6000, query.length());
        }
        logger.error("========fenge========");
        // The remainder of at most 6000 characters follows the same "cht", single-retry and abort
        // rules as the chunks in the loop.
        if(query != null && query.length() > 0) {

            logger.error("query!=null&&query.length()>0,targetLang:{}",targetLang);
            if("cht".equals(targetLang)){
                result.append(TransTW.transToTW(query));
                logger.error("TransTW.transToTW(tmp):{}",TransTW.transToTW(query));
            }else{
                str = api.getTransResult(query, "zh", targetLang);
                if(str.indexOf("\"error_msg\":\"TIMEOUT\"") > -1){
                    str = api.getTransResult(query, "zh", targetLang);
                }
                logger.error("transToTargetLangNew str:{}",str);
                if(str == null ||str.indexOf("\"error_msg\":\"TIMEOUT\"") > -1){
                    throw new Exception("翻译结果为空");
                }
                result.append(parseResult(str));
            }
        }
        logger.error("result:{}",result);
        return result.toString();
    }


    /**
     * Expects a JSON object whose trans_result array has at least one element, and returns only
     * the dst of element 0. A non-JSON reply, a missing trans_result or an empty array raises a
     * RuntimeException whose message ends with the raw reply.
     */
    public static String parseResult(String str){
        try{
            String jsonData = toUTF8(str);
            JSONObject jsonObject1 = JSONObject.parseObject(jsonData);
            JSONArray jsonArray = (JSONArray)jsonObject1.get("trans_result");
            JSONObject jsonObject2 = jsonArray.getJSONObject(0);
            return (String) jsonObject2.get("dst");
        }catch (Exception e){
            throw new RuntimeException(e.getMessage() + ":"+str);
        }
    }


    public static String toUTF8(Object s) {
        String str = "";
        StringBuilder sb = new StringBuilder();

        if (s == null)
            return str;

        str = String.valueOf(s);

        Charset set = Charset.forName("UTF-16");
        Pattern p = Pattern.compile("\\\\u([0-9a-fA-F]{4})");
        Matcher m = p.matcher(str);
        int start = 0;
        int start2 = 0;
        int i;
        byte[] bb;
        ByteBuffer b;
        // find(start) resumes after the previous escape. Any text between two escapes is copied
        // verbatim first.
        while (m.find(start)) {
            start2 = m.start();
            if (start2 > start) {
                sb.append(str.substring(start, start2));
            }
            i = Integer.valueOf(m.group(1), 16);
            // Only the first two bytes carry the code unit. The trailing zeros decode to U+0000,
            // which trim removes. Because of trim, an escape for a space or a control character
            // (U+0020 or below) adds nothing to the output.
            bb = new byte[4];
            bb[0] = (byte) (i >> 8 & 0xFF);
            bb[1] = (byte) (i & 0xFF);
            b = ByteBuffer.wrap(bb);
            sb.append(String.valueOf(set.decode(b)).trim());
            start = m.end();
        }

        // Copies whatever follows the last escape, or the whole string when there were no escapes.
        start2 = str.length();
        if (start2 > start) {
            sb.append(str.substring(start, start2));
        }
        return sb.toString();
    }






    public static void main(String[] args){

        TransApi api = new TransApi();
        // The sample HTML contains SKIP_STR many times inside font-family style attributes.
        String query = "<p style=\"white-space: normal; font-family: 微软雅黑, &#39;\"><strong><span style=\"font-size: 14px; color: rgb(63, 63, 63);\">1、概述<br/></span></strong></p><p style=\"white-space: normal; font-family: 微软雅黑, \"><span style=\"font-size: 14px; color: rgb(63, 63, 63);\">门户是系统的门面，是用户登录系统后看到的第一个页面，他是由一个个的元素组成的，元素就是显示某一类信息的集成，这些信息可以是文档、流程、日程，也可以是天气、股市、外部网页等。<br/></span></p><p style=\"white-space: normal; font-family: 微软雅黑, &#39;Microsoft YaHei&#39;;\"><span style=\"font-size: 14px; color: rgb(63, 63, 63);\"><br/></span></p><p style=\"white-space: normal; font-family: 微软雅黑, &#39;Microsoft YaHei&#39;;\"><strong><span style=\"font-size: 14px; color: rgb(63, 63, 63);\">2、元素<br/></span></strong></p><p style=\"white-space: normal; font-family: 微软雅黑, &#39;Microsoft YaHei&#39;;\"><span style=\"font-size: 14px; color: rgb(63, 63, 63);\">在门户锁定情况下，用户在主页内容中只能被动查看内容，不能做任何设置，门户没有锁定可以进行以下操作：<br/></span></p><ul class=\" list-paddingleft-2\" style=\"list-style-type: disc;\"><li><p style=\"white-space: normal; font-family: 微软雅黑, &#39;Microsoft YaHei&#39;;\"><span style=\"font-size: 14px; color: rgb(63, 63, 63);\">在门户上拖动元素，根据自己的需要设置元素摆放位置；<br/></span></p></li><li><p style=\"white-space: normal; font-family: 微软雅黑, &#39;Microsoft YaHei&#39;;\"><span style=\"font-size: 14px; color: rgb(63, 63, 63);\">设置元素显示：<br/></span></p></li><ul class=\" list-paddingleft-2\" style=\"list-style-type: square;\"><li><p style=\"white-space: normal; font-family: 微软雅黑, &#39;Microsoft YaHei&#39;;\"><span style=\"font-size: 14px; color: rgb(63, 63, 63);\"><img src=\"/weaver/weaver.file.FileDownload?fileid=3739700\" alt=\"\"/>：元素的刷新按钮，点击后可以刷新一下当前的元素，其它元素不会刷新，刷新后如果有新的内容就会显示出来，对于待办流程元素来说此功能很重要，新到的流程必需点击此按钮才会显示出来；<br/></span></p></li><li><p style=\"white-space: normal; font-family: 微软雅黑, &#39;Microsoft YaHei&#39;;\"><span style=\"font-size: 14px; color: rgb(63, 63, 63);\"><img src=\"/weaver/weaver.file.FileDownload?fileid=3739702\" alt=\"\"/>：设置按钮，点击后用户可以对元素显示的内容进行设置，由于元素的不同，所以设置也会有所不同，在介绍元素的时候进行说明，注：如果门户被锁定，则不会显示此按钮；<br/></span></p></li><li><p style=\"white-space: normal; font-family: 微软雅黑, &#39;Microsoft YaHei&#39;;\"><span style=\"font-size: 14px; color: rgb(63, 63, 63);\"><img src=\"/weaver/weaver.file.FileDownload?fileid=3739703\" alt=\"\"/>：点击后从当前门户中删除此元素，注：如果门户被锁定，则不会显示此按钮；<br/></span></p></li><li><p style=\"white-space: normal; font-family: 微软雅黑, &#39;Microsoft YaHei&#39;;\">；<br/></span></p></li><li><p style=\"white-space: normal; font-family: 微软雅黑, &#39;Microsoft YaHei&#39;;\"><span style=\"font-size: 14px; color: rgb(63, 63, 63);\"><img src=\"/formmode/apps/upload/ktree/imgfile/3739703\" alt=\"\"/>：点击后从当前门户中删除此元素，注：如果门户被锁定，则不会显示此按钮；<br/></span></p></li><li><p style=\"white-space: normal; font-family: 微软雅黑, &#39;Microsoft YaHei&#39;;\"><span style=\"font-size: 14px; color: rgb(63, 63, 63);\"><img src=\"/formmode/apps/upload/ktree/imgfile/3739704\" alt=\"\"/>：每个元素显示的内容毕竟有限，如果我们要查看更多内容的话就需要点击这个按钮，会单独打开一个页面，将符合当前元素查询条件的结果以列表的方式展示出来。<br/></span></p></li></ul></ul><p style=\"white-space: normal; font-family: 微软雅黑, &#39;Microsoft YaHei&#39;;\"><span style=\"font-size: 14px; color: rgb(63, 63, 63);\"><img src=\"/formmode/apps/upload/ktree/imgfile/3739708\" alt=\"\"/></span></p><p style=\"white-space: normal; font-family: 微软雅黑, &#39;Microsoft YaHei&#39;;\"><span style=\"font-size: 14px; color: rgb(63, 63, 63);\">A2-1-1<br/></span></p><p style=\"white-space: normal; font-family: 微软雅黑, &#39;Microsoft YaHei&#39;;\"><span style=\"font-size: 14px; color: rgb(63, 63, 63);\"><br/></span></p><p style=\"white-space: normal; font-family: 微软雅黑, &#39;Microsoft YaHei&#39;;\"><strong><span style=\"font-size: 14px; color: rgb(63, 63, 63);\">3、门户菜单<br/></span></strong></p><p style=\"white-space: normal; font-family: 微软雅黑, &#39;Microsoft YaHei&#39;;\"><span style=\"font-size: 14px; color: rgb(63, 63, 63);\">与其他模块不同，门户的左侧菜单是完全自定义的，可在后台自定义内容并设置共享，在共享范围内的用户才能查看到，此菜单显示的是用户可见的门户列表。<br/></span></p><p style=\"white-space: normal; font-family: 微软雅黑, &#39;Microsoft YaHei&#39;;\"><span style=\"font-size: 14px; color: rgb(63, 63, 63);\"><img src=\"/formmode/apps/upload/ktree/imgfile/3739709\" alt=\"\"/></span></p><p><span style=\"font-size: 14px; color: rgb(63, 63, 63);\">A2-1-2</span></p><p><br/></p>";
    }


}
