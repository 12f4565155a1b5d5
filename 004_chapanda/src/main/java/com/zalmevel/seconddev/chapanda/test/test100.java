/*
 * Parses a fixed JSON response text with fastjson and prints the templateId of each entry under
 * data.templateInfos. The checks run top-down: the text must be non-blank, it must carry an
 * errCode whose string form is "0", it must hold a data object, and that object must hold
 * templateInfos. If any check fails, nothing is printed and main returns. No state is kept beyond
 * local variables. The response is embedded as a literal, so a run needs no network or input.
 */
package com.zalmevel.seconddev.chapanda.test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only the entry point; it has no fields and the shown code never creates an instance of it.
 */
public class test100 {

    /**
     * Ignores its arguments; the input is the literal below, so changing what gets parsed means
     * editing that string.
     */
    public static void main(String[] args) {

        // The response is an envelope with errCode and msg at the top, then data holding
        // totalCount and a templateInfos array of objects. Each object carries creator,
        // organization, status and template fields. Only templateId is printed, so the other
        // fields can change without affecting output, and totalCount is never compared with the
        // array length.
        String msg = "{\"errCode\":0,\"msg\":\"success\"," +
                "\"errShow\":true,\"data\":{\"totalCount\":15," +
                "\"templateInfos\":[{\"creatorId\":\"8454adf2-eafc-11ec-8f54-000c29d7bce6\",\"creatorUniqueId\":\"admin\",\"creatorName\":\"超级管理员\",\"status\":1," +
                "\"organizeId\":\"39cf4103-eafc-11ec-8f54-000c29d7bce6\",\"organizeNo\":\"ROOT\",\"organizeName\":\"组织机构\",\"templateId\":\"ZBTZS001\",\"templateName\":\"中标通知书\",\"typeName\":\"默认类型\",\"useRange\":2,\"templateType\":0}," +
                "{\"creatorId\":\"62754b33-8ccf-48f6-b979-34abf401f3f9\",\"creatorUniqueId\":\"13800000000\",\"creatorName\":\"张三\",\"status\":1,\"organizeId\":\"969e620f-5064-4017-aa80-c9b15883024e\"," +
                "\"organizeNo\":\"186017da8074b0ef7092ba1416182cab\",\"organizeName\":\"示例机构\",\"templateId\":\"ABSXM001\",\"templateName\":\"门店小程序配送委托承诺书\",\"typeName\":\"默认类型\",\"useRange\":2,\"templateType\":0}," +
                "{\"creatorId\":\"8454adf2-eafc-11ec-8f54-000c29d7bce6\",\"creatorUniqueId\":\"admin\",\"creatorName\":\"超级管理员\",\"status\":2,\"organizeId\":\"139c7cce-1cd9-4ceb-b19b-41282d72cadc\"," +
                "\"organizeNo\":\"0204\",\"organizeName\":\"物流部\",\"templateId\":\"WLBWYJ001\",\"templateName\":\"物流部违约单\",\"typeName\":\"默认类型\",\"useRange\":2,\"templateType\":0}," +
                "{\"creatorId\":\"8454adf2-eafc-11ec-8f54-000c29d7bce6\",\"creatorUniqueId\":\"admin\",\"creatorName\":\"超级管理员\",\"status\":2,\"organizeId\":\"7abacaf9-c19b-48ae-b304-43b16dcb7007\",\"organizeNo\":\"01060901\",\"organizeName\":\"武汉招商部\",\"templateId\":\"WLBWYJ001\",\"templateName\":\"物流部违约单\",\"typeName\":\"默认类型\",\"useRange\":2,\"templateType\":0}," +
                "{\"creatorId\":\"8454adf2-eafc-11ec-8f54-000c29d7bce6\",\"creatorUniqueId\":\"admin\",\"creatorName\":\"超级管理员\",\"status\":2,\"organizeId\":\"b6b39cc9-9b88-4f02-a7cf-a40392d07f7a\",\"organizeNo\":\"100602\",\"organizeName\":\"审计部\",\"templateId\":\"WLBWYJ001\",\"templateName\":\"物流部违约单\",\"typeName\":\"默认类型\",\"useRange\":2,\"templateType\":0}," +
                "{\"creatorId\":\"8454adf2-eafc-11ec-8f54-000c29d7bce6\",\"creatorUniqueId\":\"admin\",\"creatorName\":\"超级管理员\",\"status\":2,\"organizeId\":\"d9e80aed-192b-4623-b3cf-c516ce6f9993\",\"organizeNo\":\"CBD1005\",\"organizeName\":\"市场传播中心\",\"templateId\":\"WLBWYJ001\",\"templateName\":\"物流部违约单\",\"typeName\":\"默认类型\",\"useRange\":2,\"templateType\":0}," +
                "{\"creatorId\":\"8454adf2-eafc-11ec-8f54-000c29d7bce6\",\"creatorUniqueId\":\"admin\",\"creatorName\":\"超级管理员\",\"status\":1,\"organizeId\":\"39cf4103-eafc-11ec-8f54-000c29d7bce6\",\"organizeNo\":\"ROOT\",\"organizeName\":\"组织机构\",\"templateId\":\"XLYZS001\",\"templateName\":\"训练营合格证书（技能培训）\",\"typeName\":\"默认类型\",\"useRange\":2,\"templateType\":0}," +
                "{\"creatorId\":\"8454adf2-eafc-11ec-8f54-000c29d7bce6\",\"creatorUniqueId\":\"admin\",\"creatorName\":\"超级管理员\",\"status\":1,\"organizeId\":\"39cf4103-eafc-11ec-8f54-000c29d7bce6\",\"organizeNo\":\"ROOT\",\"organizeName\":\"组织机构\",\"templateId\":\"JYZS001\",\"templateName\":\"结业证书1.0\",\"typeName\":\"默认类型\",\"useRange\":2,\"templateType\":0}," +
                "{\"creatorId\":\"8454adf2-eafc-11ec-8f54-000c29d7bce6\",\"creatorUniqueId\":\"admin\",\"creatorName\":\"超级管理员\",\"status\":2,\"organizeId\":\"969e620f-5064-4017-aa80-c9b15883024e\",\"organizeNo\":\"186017da8074b0ef7092ba1416182cab\",\"organizeName\":\"示例机构\",\"templateId\":\"MB116\",\"templateName\":\"发票\",\"typeName\":\"默认类型\",\"useRange\":2,\"templateType\":0}," +
                "{\"creatorId\":\"35967cde-be7e-4474-830d-0a590e3a8c01\",\"creatorUniqueId\":\"1000003464\",\"creatorName\":\"李四\",\"status\":2,\"organizeId\":\"39cf4103-eafc-11ec-8f54-000c29d7bce6\",\"organizeNo\":\"ROOT\",\"organizeName\":\"组织机构\",\"templateId\":\"JCXY-X\",\"templateName\":\"合同解除协议书（适用于新版《品牌授权及管理服务合同》）\",\"typeName\":\"默认类型\",\"useRange\":2,\"templateType\":0}," +
                "{\"creatorId\":\"35967cde-be7e-4474-830d-0a590e3a8c01\",\"creatorUniqueId\":\"1000003464\",\"creatorName\":\"李四\",\"status\":2,\"organizeId\":\"39cf4103-eafc-11ec-8f54-000c29d7bce6\",\"organizeNo\":\"ROOT\",\"organizeName\":\"组织机构\",\"templateId\":\"JCXY\",\"templateName\":\"合同解除协议书（适用于原版《品牌管理服务合同》）\",\"typeName\":\"默认类型\",\"useRange\":2,\"templateType\":0}," +
                "{\"creatorId\":\"35967cde-be7e-4474-830d-0a590e3a8c01\",\"creatorUniqueId\":\"1000003464\",\"creatorName\":\"李四\",\"status\":1,\"organizeId\":\"969e620f-5064-4017-aa80-c9b15883024e\",\"organizeNo\":\"186017da8074b0ef7092ba1416182cab\",\"organizeName\":\"示例机构\",\"templateId\":\"JMHT-ZXSJ\",\"templateName\":\"装修设计咨询服务合同\",\"typeName\":\"默认类型\",\"useRange\":2,\"templateType\":0}," +
                "{\"creatorId\":\"8454adf2-eafc-11ec-8f54-000c29d7bce6\",\"creatorUniqueId\":\"admin\",\"creatorName\":\"超级管理员\",\"status\":1,\"organizeId\":\"39cf4103-eafc-11ec-8f54-000c29d7bce6\",\"organizeNo\":\"ROOT\",\"organizeName\":\"组织机构\",\"templateId\":\"JMHT-WMTG\",\"templateName\":\"示例品牌-外卖平台全托管及基础管理合作协议\",\"typeName\":\"默认类型\",\"useRange\":2,\"templateType\":0}," +
                "{\"creatorId\":\"8454adf2-eafc-11ec-8f54-000c29d7bce6\",\"creatorUniqueId\":\"admin\",\"creatorName\":\"超级管理员\",\"status\":1,\"organizeId\":\"39cf4103-eafc-11ec-8f54-000c29d7bce6\",\"organizeNo\":\"ROOT\",\"organizeName\":\"组织机构\",\"templateId\":\"JMHT-GLPX\",\"templateName\":\"示例品牌—品牌管理培训协议\",\"typeName\":\"默认类型\",\"useRange\":2,\"templateType\":0}," +
                "{\"creatorId\":\"8454adf2-eafc-11ec-8f54-000c29d7bce6\",\"creatorUniqueId\":\"admin\",\"creatorName\":\"超级管理员\",\"status\":1,\"organizeId\":\"39cf4103-eafc-11ec-8f54-000c29d7bce6\",\"organizeNo\":\"ROOT\",\"organizeName\":\"组织机构\",\"templateId\":\"JMHT-TXJY\",\"templateName\":\"示例品牌—特许经营合同\",\"typeName\":\"默认类型\",\"useRange\":2,\"templateType\":0}," +
                "{\"creatorId\":\"8454adf2-eafc-11ec-8f54-000c29d7bce6\",\"creatorUniqueId\":\"admin\",\"creatorName\":\"超级管理员\",\"status\":1,\"organizeId\":\"39cf4103-eafc-11ec-8f54-000c29d7bce6\",\"organizeNo\":\"ROOT\",\"organizeName\":\"组织机构\",\"templateId\":\"MB14\",\"templateName\":\"示例品牌—品牌专属物料（设备）购销协议\",\"typeName\":\"默认类型\",\"useRange\":2,\"templateType\":0}," +
                "{\"creatorId\":\"8454adf2-eafc-11ec-8f54-000c29d7bce6\",\"creatorUniqueId\":\"admin\",\"creatorName\":\"超级管理员\",\"status\":1,\"organizeId\":\"39cf4103-eafc-11ec-8f54-000c29d7bce6\",\"organizeNo\":\"ROOT\",\"organizeName\":\"组织机构\",\"templateId\":\"MB12\",\"templateName\":\"解除协议\",\"typeName\":\"默认类型\",\"useRange\":2,\"templateType\":0}," +
                "{\"creatorId\":\"8454adf2-eafc-11ec-8f54-000c29d7bce6\",\"creatorUniqueId\":\"admin\",\"creatorName\":\"超级管理员\",\"status\":1,\"organizeId\":\"39cf4103-eafc-11ec-8f54-000c29d7bce6\",\"organizeNo\":\"ROOT\",\"organizeName\":\"组织机构\",\"templateId\":\"MB11\",\"templateName\":\"test\",\"typeName\":\"默认类型\",\"useRange\":2,\"templateType\":0}]}}";


        // isNotBlank is false for null, empty or whitespace-only text, so parseObject is never
        // handed text with no content at all.
        if (StringUtils.isNotBlank(msg)) {

            // parseObject builds a tree of JSONObject and JSONArray nodes. Text that is not valid
            // JSON makes it throw, and since main catches nothing, the run would end with that
            // exception.
            JSONObject msgJson = JSONObject.parseObject(msg);
            // A response without errCode is skipped rather than treated as success.
            if (msgJson.containsKey("errCode")) {
                // getString turns the number 0 in the sample into the text "0", so the comparison
                // below matches whether the code arrives as a number or as a quoted string.
                String errCode = msgJson.getString("errCode"); // 状态码
                // Putting the literal first means an errCode that is present but null simply fails
                // the test. Any other code, for example 1, skips the data entirely.
                if ("0".equals(errCode) && msgJson.containsKey("data")) {
                    // data is read as an object; in the sample it holds totalCount and
                    // templateInfos.
                    JSONObject dataJson = msgJson.getJSONObject("data");
                    // Without templateInfos the data object is ignored and nothing is printed.
                    if (dataJson.containsKey("templateInfos")) {
                        // The array keeps the element order of the response text, so templates
                        // print in the order they appear.
                        JSONArray templateArray = dataJson.getJSONArray("templateInfos");

                        // The index loop visits every element, and an empty array prints nothing.
                        // With the sample, the first line printed is templateId:ZBTZS001 and the
                        // last is templateId:MB11.
                        for (int i = 0; i < templateArray.size(); i++) {
                            // Each element is read as an object holding the template fields.
                            JSONObject templateJson = templateArray.getJSONObject(i);
                            // An entry lacking templateId yields null here, and the print below
                            // would then show templateId:null.
                            String templateId = templateJson.getString("templateId"); // 模板id
                            String templateName = templateJson.getString("templateName"); // 模板名称

                            // Writes one line per template to standard output, prefixed with
                            // templateId: so the output can be scanned by eye.
                            System.out.println("templateId:" + templateId);
                        }
                    }

                }
            }

        }

    }

}
