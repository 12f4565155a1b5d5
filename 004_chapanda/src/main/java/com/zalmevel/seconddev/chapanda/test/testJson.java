/*
 * Parses an embedded template-query response with fastjson and turns its two signing flows into
 * per-party signature-position payloads, then prints both. The single main method walks data, then
 * template, then templateFlows, and picks each flow by its flowName. For every entry in that
 * flow's predefine.positions it builds one signPo object, which copies the seal coordinates and
 * page list and nests one signDateInfo per templateSignTimeInfos entry. A flow named 甲方 fills
 * partyA with organization-identity, coordinate-type entries, and a flow named 乙方 fills partyB
 * with person-identity entries. The response's templateForms list is parsed along with the rest
 * but never read.
 */
package com.zalmevel.seconddev.chapanda.test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only a static entry point, with no fields and no state kept between runs. Everything it
 * builds lives in local variables of main and leaves the program only through standard output.
 */
public class testJson {
   /**
    * Ignores args: the response text, the file key and the seal id are all local values, so every
    * run processes the same embedded text. The steps run in a fixed order: parse, descend the
    * nested objects, fill partyA and partyB inside the flow loop, then print. The two print calls
    * come after the loop, so they see the objects only once every flow has been handled. A party
    * whose flow never matches prints as an empty object, {}.
    */
   public static void main(String[] args) {
      // Sample response. It is an envelope of errCode, msg and errShow around a data object.
      // data.template holds metadata, a templateFlows array, a long templateForms array of field
      // boxes, and null templateTag and templateQrs. templateFlows has exactly two flows: 甲方 with
      // one position on pages "6,10", and 乙方 with one position whose page list has eleven pages.
      // Only templateFlows feeds the printed output. Editing form entries changes nothing printed,
      // while editing flows, positions or their time infos changes the payloads directly.
      String msg = "{\n" +
              "  \"errCode\": 0,\n" +
              "  \"msg\": \"success\",\n" +
              "  \"errShow\": true,\n" +
              "  \"data\": {\n" +
              "    \"success\": true,\n" +
              "    \"message\": \"执行成功\",\n" +
              "    \"template\": {\n" +
              "      \"templateId\": \"MB124\",\n" +
              "      \"templateName\": \"用工合同（测试）\",\n" +
              "      \"typeId\": 1,\n" +
              "      \"typeName\": \"默认类型\",\n" +
              "      \"modifyTime\": \"2025-07-31 17:57:01\",\n" +
              "      \"fileKey\": \"$59fc1115-29b1-46b2-a39a-691516e0cb94$3608310660\",\n" +
              "      \"lastFileKey\": null,\n" +
              "      \"templateFlows\": [\n" +
              "        {\n" +
              "          \"flowId\": 56,\n" +
              "          \"wordPredefineId\": null,\n" +
              "          \"flowName\": \"甲方\",\n" +
              "          \"routingOrder\": null,\n" +
              "          \"predefine\": {\n" +
              "            \"predefineId\": 94,\n" +
              "            \"signatureType\": \"Multi\",\n" +
              "            \"keyWord\": null,\n" +
              "            \"addSignTime\": true,\n" +
              "            \"positions\": [\n" +
              "              {\n" +
              "                \"posX\": 142,\n" +
              "                \"posY\": 171,\n" +
              "                \"pageNo\": \"6,10\",\n" +
              "                \"templateSignTimeInfos\": [\n" +
              "                  {\n" +
              "                    \"id\": null,\n" +
              "                    \"fontSize\": 12,\n" +
              "                    \"dateFormat\": \"YYYY-MM-DD\",\n" +
              "                    \"posPage\": \"6,10\",\n" +
              "                    \"posX\": 104.0,\n" +
              "                    \"posY\": 102.0\n" +
              "                  }\n" +
              "                ]\n" +
              "              }\n" +
              "            ]\n" +
              "          },\n" +
              "          \"signatory\": null,\n" +
              "          \"signDate\": null\n" +
              "        },\n" +
              "        {\n" +
              "          \"flowId\": 57,\n" +
              "          \"wordPredefineId\": null,\n" +
              "          \"flowName\": \"乙方\",\n" +
              "          \"routingOrder\": null,\n" +
              "          \"predefine\": {\n" +
              "            \"predefineId\": 95,\n" +
              "            \"signatureType\": \"Multi\",\n" +
              "            \"keyWord\": null,\n" +
              "            \"addSignTime\": true,\n" +
              "            \"positions\": [\n" +
              "              {\n" +
              "                \"posX\": 447,\n" +
              "                \"posY\": 182,\n" +
              "                \"pageNo\": \"6,7,10,11,13,14,15,18,19,67,68\",\n" +
              "                \"templateSignTimeInfos\": [\n" +
              "                  {\n" +
              "                    \"id\": null,\n" +
              "                    \"fontSize\": 12,\n" +
              "                    \"dateFormat\": \"YYYY-MM-DD\",\n" +
              "                    \"posPage\": \"6,7,10,11,13,14,15,18,19,67,68\",\n" +
              "                    \"posX\": 406.0,\n" +
              "                    \"posY\": 87.0\n" +
              "                  }\n" +
              "                ]\n" +
              "              }\n" +
              "            ]\n" +
              "          },\n" +
              "          \"signatory\": null,\n" +
              "          \"signDate\": null\n" +
              "        }\n" +
              "      ],\n" +
              "      \"templateForms\": [\n" +
              "        {\n" +
              "          \"formId\": 265,\n" +
              "          \"formName\": \"员工手册签收页-工号\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 3,\n" +
              "          \"validateStyle\": 9,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 67,\n" +
              "              \"posX\": 388,\n" +
              "              \"posY\": 120,\n" +
              "              \"width\": 162,\n" +
              "              \"height\": 23\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 264,\n" +
              "          \"formName\": \"廉洁自律-公司名称\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 16,\n" +
              "              \"posX\": 86,\n" +
              "              \"posY\": 687,\n" +
              "              \"width\": 351,\n" +
              "              \"height\": 36\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 263,\n" +
              "          \"formName\": \"社保公积金告知-身份证号\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 3,\n" +
              "          \"validateStyle\": 9,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 15,\n" +
              "              \"posX\": 403,\n" +
              "              \"posY\": 128,\n" +
              "              \"width\": 173,\n" +
              "              \"height\": 26\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 262,\n" +
              "          \"formName\": \"离职承诺书-身份证号\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 3,\n" +
              "          \"validateStyle\": 9,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 14,\n" +
              "              \"posX\": 404,\n" +
              "              \"posY\": 136,\n" +
              "              \"width\": 167,\n" +
              "              \"height\": 27\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 261,\n" +
              "          \"formName\": \"录用条件-公司名称2\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 13,\n" +
              "              \"posX\": 205,\n" +
              "              \"posY\": 227,\n" +
              "              \"width\": 339,\n" +
              "              \"height\": 36\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 260,\n" +
              "          \"formName\": \"录用条件-入职日期\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 2,\n" +
              "          \"validateStyle\": 7,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 13,\n" +
              "              \"posX\": 404,\n" +
              "              \"posY\": 365,\n" +
              "              \"width\": 120,\n" +
              "              \"height\": 30\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 259,\n" +
              "          \"formName\": \"录用条件-公司名称\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 13,\n" +
              "              \"posX\": 346,\n" +
              "              \"posY\": 393,\n" +
              "              \"width\": 191,\n" +
              "              \"height\": 53\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 258,\n" +
              "          \"formName\": \"录用条件-试用期结束日期\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 10.5,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 2,\n" +
              "          \"validateStyle\": 7,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 12,\n" +
              "              \"posX\": 132,\n" +
              "              \"posY\": 662,\n" +
              "              \"width\": 84,\n" +
              "              \"height\": 45\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 257,\n" +
              "          \"formName\": \"录用条件-试用期开始日期\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 10.5,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 2,\n" +
              "          \"validateStyle\": 7,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 12,\n" +
              "              \"posX\": 35,\n" +
              "              \"posY\": 674,\n" +
              "              \"width\": 99,\n" +
              "              \"height\": 29\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 256,\n" +
              "          \"formName\": \"录用条件-岗位\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 12,\n" +
              "              \"posX\": 301,\n" +
              "              \"posY\": 698,\n" +
              "              \"width\": 81,\n" +
              "              \"height\": 34\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 255,\n" +
              "          \"formName\": \"录用条件-姓名\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 12,\n" +
              "              \"posX\": 30,\n" +
              "              \"posY\": 717,\n" +
              "              \"width\": 66,\n" +
              "              \"height\": 37\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 254,\n" +
              "          \"formName\": \"申请亲属关系2\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 10.5,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 11,\n" +
              "              \"posX\": 480,\n" +
              "              \"posY\": 464,\n" +
              "              \"width\": 74,\n" +
              "              \"height\": 30\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 253,\n" +
              "          \"formName\": \"申报亲属入职日期2\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 2,\n" +
              "          \"validateStyle\": 7,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 11,\n" +
              "              \"posX\": 431,\n" +
              "              \"posY\": 491,\n" +
              "              \"width\": 120,\n" +
              "              \"height\": 30\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 252,\n" +
              "          \"formName\": \"申报亲属工号2\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 11,\n" +
              "              \"posX\": 300,\n" +
              "              \"posY\": 485,\n" +
              "              \"width\": 87,\n" +
              "              \"height\": 35\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 251,\n" +
              "          \"formName\": \"申报亲属姓名2\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 11,\n" +
              "              \"posX\": 196,\n" +
              "              \"posY\": 483,\n" +
              "              \"width\": 72,\n" +
              "              \"height\": 36\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 250,\n" +
              "          \"formName\": \"申报亲属岗位1\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 11,\n" +
              "              \"posX\": 383,\n" +
              "              \"posY\": 533,\n" +
              "              \"width\": 137,\n" +
              "              \"height\": 35\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 249,\n" +
              "          \"formName\": \"申报亲属部门1\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 11,\n" +
              "              \"posX\": 162,\n" +
              "              \"posY\": 534,\n" +
              "              \"width\": 141,\n" +
              "              \"height\": 31\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 248,\n" +
              "          \"formName\": \"申请亲属关系1\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 10.5,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 11,\n" +
              "              \"posX\": 481,\n" +
              "              \"posY\": 606,\n" +
              "              \"width\": 84,\n" +
              "              \"height\": 34\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 247,\n" +
              "          \"formName\": \"申报亲属入职日期1\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 2,\n" +
              "          \"validateStyle\": 7,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 11,\n" +
              "              \"posX\": 431,\n" +
              "              \"posY\": 642,\n" +
              "              \"width\": 120,\n" +
              "              \"height\": 30\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 246,\n" +
              "          \"formName\": \"申报亲属工号1\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 10.5,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 11,\n" +
              "              \"posX\": 299,\n" +
              "              \"posY\": 636,\n" +
              "              \"width\": 87,\n" +
              "              \"height\": 39\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 245,\n" +
              "          \"formName\": \"申报亲属姓名1\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 11,\n" +
              "              \"posX\": 197,\n" +
              "              \"posY\": 637,\n" +
              "              \"width\": 73,\n" +
              "              \"height\": 34\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 244,\n" +
              "          \"formName\": \"利益申报-申报日期\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 10.5,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 11,\n" +
              "              \"posX\": 430,\n" +
              "              \"posY\": 688,\n" +
              "              \"width\": 94,\n" +
              "              \"height\": 31\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 243,\n" +
              "          \"formName\": \"利益申报-入职日期\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 10.5,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 2,\n" +
              "          \"validateStyle\": 7,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 11,\n" +
              "              \"posX\": 300,\n" +
              "              \"posY\": 685,\n" +
              "              \"width\": 90,\n" +
              "              \"height\": 33\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 242,\n" +
              "          \"formName\": \"利益申报-申报人数\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 11,\n" +
              "              \"posX\": 162,\n" +
              "              \"posY\": 686,\n" +
              "              \"width\": 83,\n" +
              "              \"height\": 33\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 241,\n" +
              "          \"formName\": \"利益申报-工号\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 11,\n" +
              "              \"posX\": 431,\n" +
              "              \"posY\": 714,\n" +
              "              \"width\": 124,\n" +
              "              \"height\": 30\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 240,\n" +
              "          \"formName\": \"利益申报-部门\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 11,\n" +
              "              \"posX\": 300,\n" +
              "              \"posY\": 716,\n" +
              "              \"width\": 84,\n" +
              "              \"height\": 39\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 239,\n" +
              "          \"formName\": \"利益申报-姓名\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 11,\n" +
              "              \"posX\": 160,\n" +
              "              \"posY\": 716,\n" +
              "              \"width\": 91,\n" +
              "              \"height\": 32\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 238,\n" +
              "          \"formName\": \"保密协议-员工身份证号\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 8,\n" +
              "              \"posX\": 121,\n" +
              "              \"posY\": 678,\n" +
              "              \"width\": 304,\n" +
              "              \"height\": 28\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 237,\n" +
              "          \"formName\": \"保密协议-员工姓名\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 8,\n" +
              "              \"posX\": 136,\n" +
              "              \"posY\": 703,\n" +
              "              \"width\": 291,\n" +
              "              \"height\": 29\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 236,\n" +
              "          \"formName\": \"保密协议-公司名称\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 8,\n" +
              "              \"posX\": 137,\n" +
              "              \"posY\": 727,\n" +
              "              \"width\": 285,\n" +
              "              \"height\": 28\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 235,\n" +
              "          \"formName\": \"劳动合同-员工手机号\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 3,\n" +
              "          \"validateStyle\": 9,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 5,\n" +
              "              \"posX\": 117,\n" +
              "              \"posY\": 243,\n" +
              "              \"width\": 113,\n" +
              "              \"height\": 27\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 234,\n" +
              "          \"formName\": \"劳动合同-员工地址\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 5,\n" +
              "              \"posX\": 96,\n" +
              "              \"posY\": 269,\n" +
              "              \"width\": 473,\n" +
              "              \"height\": 28\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 233,\n" +
              "          \"formName\": \"劳动合同工时制度\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 2,\n" +
              "              \"posX\": 177,\n" +
              "              \"posY\": 352,\n" +
              "              \"width\": 55,\n" +
              "              \"height\": 34\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 232,\n" +
              "          \"formName\": \"劳动合同工作岗位\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 2,\n" +
              "              \"posX\": 236,\n" +
              "              \"posY\": 498,\n" +
              "              \"width\": 138,\n" +
              "              \"height\": 30\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 231,\n" +
              "          \"formName\": \"劳动合同工作地点3\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 2,\n" +
              "              \"posX\": 213,\n" +
              "              \"posY\": 729,\n" +
              "              \"width\": 130,\n" +
              "              \"height\": 31\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 230,\n" +
              "          \"formName\": \"劳动合同工作地点2\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 1,\n" +
              "              \"posX\": 142,\n" +
              "              \"posY\": 123,\n" +
              "              \"width\": 118,\n" +
              "              \"height\": 30\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 229,\n" +
              "          \"formName\": \"劳动合同工作地点1\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 1,\n" +
              "              \"posX\": 167,\n" +
              "              \"posY\": 150,\n" +
              "              \"width\": 156,\n" +
              "              \"height\": 28\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 228,\n" +
              "          \"formName\": \"劳动合同以完成一定任务结束\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 2,\n" +
              "          \"validateStyle\": 7,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 1,\n" +
              "              \"posX\": 345,\n" +
              "              \"posY\": 242,\n" +
              "              \"width\": 120,\n" +
              "              \"height\": 30\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 227,\n" +
              "          \"formName\": \"劳动合同以完成一定任务开始日期\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 10.5,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 2,\n" +
              "          \"validateStyle\": 7,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 1,\n" +
              "              \"posX\": 242,\n" +
              "              \"posY\": 238,\n" +
              "              \"width\": 120,\n" +
              "              \"height\": 30\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 226,\n" +
              "          \"formName\": \"劳动合同无固定期限开始日期\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 2,\n" +
              "          \"validateStyle\": 7,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 1,\n" +
              "              \"posX\": 164,\n" +
              "              \"posY\": 264,\n" +
              "              \"width\": 120,\n" +
              "              \"height\": 30\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 225,\n" +
              "          \"formName\": \"劳动合同试用期结束日期\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 10.5,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 2,\n" +
              "          \"validateStyle\": 7,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 1,\n" +
              "              \"posX\": 470,\n" +
              "              \"posY\": 285,\n" +
              "              \"width\": 98,\n" +
              "              \"height\": 30\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 224,\n" +
              "          \"formName\": \"劳动合同试用期开始日期\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 10.5,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 2,\n" +
              "          \"validateStyle\": 7,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 1,\n" +
              "              \"posX\": 388,\n" +
              "              \"posY\": 285,\n" +
              "              \"width\": 83,\n" +
              "              \"height\": 29\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 223,\n" +
              "          \"formName\": \"劳动合同固定期限结束日期\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 10.5,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 2,\n" +
              "          \"validateStyle\": 7,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 1,\n" +
              "              \"posX\": 229,\n" +
              "              \"posY\": 287,\n" +
              "              \"width\": 84,\n" +
              "              \"height\": 27\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 222,\n" +
              "          \"formName\": \"劳动合同固定期限开始日期\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 10.5,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 2,\n" +
              "          \"validateStyle\": 7,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 1,\n" +
              "              \"posX\": 137,\n" +
              "              \"posY\": 285,\n" +
              "              \"width\": 93,\n" +
              "              \"height\": 31\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 221,\n" +
              "          \"formName\": \"劳动合同期限类型\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 1,\n" +
              "              \"posX\": 367,\n" +
              "              \"posY\": 317,\n" +
              "              \"width\": 159,\n" +
              "              \"height\": 23\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 219,\n" +
              "          \"formName\": \"劳动合同-员工邮箱号\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 1,\n" +
              "              \"posX\": 93,\n" +
              "              \"posY\": 489,\n" +
              "              \"width\": 303,\n" +
              "              \"height\": 21\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 218,\n" +
              "          \"formName\": \"劳动合同-员工电话号码\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 3,\n" +
              "          \"validateStyle\": 9,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 1,\n" +
              "              \"posX\": 93,\n" +
              "              \"posY\": 514,\n" +
              "              \"width\": 307,\n" +
              "              \"height\": 23\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 217,\n" +
              "          \"formName\": \"劳动合同-员工家庭住址\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 1,\n" +
              "              \"posX\": 93,\n" +
              "              \"posY\": 531,\n" +
              "              \"width\": 436,\n" +
              "              \"height\": 30\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 216,\n" +
              "          \"formName\": \"劳动合同-员工身份证号码\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 1,\n" +
              "              \"posX\": 103,\n" +
              "              \"posY\": 561,\n" +
              "              \"width\": 302,\n" +
              "              \"height\": 21\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 215,\n" +
              "          \"formName\": \"劳动合同-员工姓名\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 1,\n" +
              "              \"posX\": 103,\n" +
              "              \"posY\": 582,\n" +
              "              \"width\": 306,\n" +
              "              \"height\": 21\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 214,\n" +
              "          \"formName\": \"劳动合同-公司地址\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 1,\n" +
              "              \"posX\": 69,\n" +
              "              \"posY\": 648,\n" +
              "              \"width\": 415,\n" +
              "              \"height\": 28\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 213,\n" +
              "          \"formName\": \"劳动合同-法定代表人\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 1,\n" +
              "              \"posX\": 103,\n" +
              "              \"posY\": 674,\n" +
              "              \"width\": 268,\n" +
              "              \"height\": 28\n" +
              "            }\n" +
              "          ]\n" +
              "        },\n" +
              "        {\n" +
              "          \"formId\": 212,\n" +
              "          \"formName\": \"劳动合同-公司名称\",\n" +
              "          \"font\": \"SimSun\",\n" +
              "          \"fontSize\": 12.0,\n" +
              "          \"fontColor\": \"BLACK\",\n" +
              "          \"fontStyle\": \"Normal\",\n" +
              "          \"textAlign\": \"Left\",\n" +
              "          \"formStyle\": 1,\n" +
              "          \"validateStyle\": 0,\n" +
              "          \"isRequired\": 0,\n" +
              "          \"instruction\": \"\",\n" +
              "          \"textFieldId\": null,\n" +
              "          \"positions\": [\n" +
              "            {\n" +
              "              \"pageNo\": 1,\n" +
              "              \"posX\": 119,\n" +
              "              \"posY\": 702,\n" +
              "              \"width\": 360,\n" +
              "              \"height\": 28\n" +
              "            }\n" +
              "          ]\n" +
              "        }\n" +
              "      ],\n" +
              "      \"templateTag\": null,\n" +
              "      \"templateQrs\": null\n" +
              "    }\n" +
              "  }\n" +
              "}";

      // 甲方文档流程
      JSONObject partyA=new JSONObject();
      // 乙方文档流程
      JSONObject partyB=new JSONObject();

      // Copied unchanged into both partyA and partyB under the key docFilekey, after each party's
      // positions are built. Nothing in main reassigns it, so both printed objects carry exactly
      // its initial value. It is independent of the template.fileKey field in the response, which
      // is never read.
      String docFilekey = "";
      // Written into every Party A signPo under the key sealId; the Party B branch never reads it.
      // It is never reassigned, so all Party A entries get the same value no matter how many
      // placements the flow lists.
      String sealId = "";

      // 解析模板数据
      if(StringUtils.isNotBlank(msg)){
         // Parses the whole text into a nested JSONObject tree in one call. Malformed text, or
         // text whose top level is an array rather than an object, makes fastjson throw instead of
         // returning. Nothing in main catches that exception, so it ends the run before anything
         // is printed.
         JSONObject msgJson = JSONObject.parseObject(msg);
         // containsKey only shows that the key exists, not that its value is an object. A present
         // "data": null passes this test, getJSONObject then yields null, and the next containsKey
         // call throws NullPointerException. A missing data key skips all parsing and leaves both
         // party objects empty.
         if(msgJson.containsKey("data")){
            // Descends into the payload. In the sample this object also carries success and
            // message fields. The code checks neither, so any data object that contains a template
            // is processed the same way whatever those fields say.
            JSONObject dataJson = msgJson.getJSONObject("data");
            // Same guard pattern as for data. If template is missing, the run ends quietly with
            // two empty party objects, not with an error.
            if (dataJson.containsKey("template")){
               // The template object holds id, name, type, modifyTime and fileKey beside the flow
               // and form arrays. Only templateFlows is taken from it below.
               JSONObject templateJson = dataJson.getJSONObject("template");
               // Guards only against the key being absent. A templateFlows whose value is null
               // would make the size() call in the loop header throw NullPointerException.
               if(templateJson.containsKey("templateFlows")){
                  // One signing flow per element, one per party in the sample. Each branch below
                  // ends with put on partyA or partyB, so a second flow with the same flowName
                  // replaces the signPos and docFilekey written by the first instead of adding to
                  // them.
                  JSONArray templateFlows = templateJson.getJSONArray("templateFlows");
                  // Visits flows in array order. An empty array runs zero times and both parties
                  // print as {}. Order matters only when two flows share a name, because the last
                  // one wins.
                  for (int i = 0; i < templateFlows.size(); i++) {
                     // Each element is expected to be an object. A null element would make the
                     // following containsKey call throw NullPointerException.
                     JSONObject templateFlowJson = templateFlows.getJSONObject(i);
                     // Skips a flow with no flowName entirely, and also a flow whose name matches
                     // neither literal below. Matching is exact string equality, so an added space
                     // or a different label produces no output for that flow and raises no error.
                     if(templateFlowJson.containsKey("flowName")){
                        // A flowName stored as JSON null yields null here. Both comparisons below
                        // put the literal on the left, so a null name simply fails them and causes
                        // no NullPointerException.
                        String flowName = templateFlowJson.getString("flowName");
                        // 如果节点是甲方
                        if("甲方".equals(flowName)){
                           // The predefine object carries this party's seal placements. It is read
                           // without a containsKey guard, so a flow without predefine gives null
                           // here and the next call throws NullPointerException.
                           JSONObject predefineJson = templateFlowJson.getJSONObject("predefine");
                           // getBoolean returns a boxed Boolean, and assigning it to a primitive
                           // unboxes it. A missing or null addSignTime therefore throws
                           // NullPointerException. The sample value is true, and this one value is
                           // copied into every signPo of the flow, so all placements of a party
                           // share one add-time setting.
                           boolean addSignTime = predefineJson.getBoolean( "addSignTime");
                           // One element per seal placement. Party A's sample has a single
                           // element, so signPos ends with exactly one entry. A flow listing three
                           // placements would give three entries in the same order.
                           JSONArray positionsArray = predefineJson.getJSONArray("positions");

                           // Prints the raw placements before conversion, once per matching flow,
                           // so the console shows each party's input ahead of the final output
                           // printed after the loop.
                           System.out.println("positionsArray:"+positionsArray);
                           // 印章位置
                           JSONArray signPos=new JSONArray();

                           //遍历签章位置及时间位置，在最上层封装
                           for(int k = 0; k < positionsArray.size(); k++){
                              // Each element holds integer posX and posY, a pageNo string that may
                              // list several pages separated by commas, and a list of date-stamp
                              // placements of its own.
                              JSONObject positionsJson = positionsArray.getJSONObject(k);
                              // getString turns the parsed number into text. For the sample's
                              // first flow, posX 142 becomes "142" and is later written into
                              // signPo as a quoted string, not a number.
                              String posX = positionsJson.getString("posX");
                              // Same conversion: the sample's 171 becomes "171". A missing posY
                              // yields null. fastjson's default serialization leaves a null-valued
                              // key out of the printed text, so that key would simply be absent.
                              String posY = positionsJson.getString("posY");
                              // Kept as the original string, so "6,10" passes through unsplit. A
                              // placement covering several pages stays one signPo; it is not
                              // expanded into one entry per page.
                              String pageNo = positionsJson.getString("pageNo");

                              // 签署时间
                              JSONArray signDateInfos=new JSONArray();

                              // Read without a guard. A placement without templateSignTimeInfos
                              // gives null, and the size() call in the loop header throws
                              // NullPointerException even when addSignTime is false.
                              JSONArray templateSignTimeInfosArray  = positionsJson.getJSONArray("templateSignTimeInfos");
                              // Index loop over the time infos. An empty array runs zero times and
                              // leaves signDateInfos as an empty array, which is still written
                              // into signPo.
                              for(int n = 0; n < templateSignTimeInfosArray.size(); n++){
                                 // Each element says where the signing date is drawn for this
                                 // placement: format, font size, page list and coordinates.
                                 JSONObject templateSignTimeInfosJson  = templateSignTimeInfosArray.getJSONObject(n);

                                 // A fresh object per time entry that keeps five of the input's
                                 // fields. The input's id field is not carried over.
                                 JSONObject signDateInfo=new JSONObject();
                                 // Copied as text; the sample's "YYYY-MM-DD" passes through
                                 // without being interpreted here.
                                 signDateInfo.put("dateFormat",templateSignTimeInfosJson.getString("dateFormat"));
                                 // Converted to text, so the sample's integer 12 becomes "12" in
                                 // the output.
                                 signDateInfo.put("fontSize",templateSignTimeInfosJson.getString("fontSize"));
                                 // The date stamp's page list, copied as the same comma-separated
                                 // string. In the sample it equals the placement's pageNo, but
                                 // nothing here requires or checks that.
                                 signDateInfo.put("posPage",templateSignTimeInfosJson.getString("posPage"));
                                 // The date stamp's own x coordinate, independent of the seal's.
                                 // In the first flow the seal sits at x 142 while the date sits at
                                 // 104. The parsed decimal is written as text by getString.
                                 signDateInfo.put("posX",templateSignTimeInfosJson.getString("posX"));
                                 // The date's y coordinate, also as text. For Party A it is 102
                                 // while the seal's y is 171, so the two marks land in different
                                 // spots.
                                 signDateInfo.put("posY",templateSignTimeInfosJson.getString("posY"));

                                 // Appended in input order, so signDateInfos mirrors
                                 // templateSignTimeInfos one to one.
                                 signDateInfos.add(signDateInfo);
                              }

                              // Output entry for one seal placement. It combines the placement's
                              // own fields, the flow-wide addSignTime and fixed values used only
                              // for Party A.
                              JSONObject signPo=new JSONObject();

                              // Stored as a JSON boolean, unlike the coordinates, and taken from
                              // the flow rather than from this placement.
                              signPo.put("addSignTime",addSignTime);  //是否添加签署时间
                              // The constant 1 on every entry; it does not depend on anything in
                              // the template.
                              signPo.put("edgePosition",1);  //页面对齐
                              // The constant 0 on every entry. It has no counterpart in the
                              // template response, and both branches write the same value.
                              signPo.put("edgeScope",0);
                              // The string from getString above, e.g. "142" in the sample.
                              signPo.put("posX",posX); //x坐标
                              // The string from getString above, e.g. "171" in the sample.
                              signPo.put("posY",posY); // y坐标
                              // Receives the unsplit list, e.g. "6,10", which already has the
                              // comma-separated multi-page form the receiver expects.
                              signPo.put("pageNo",pageNo);  //指定页为1；所有页为All；指定页多页时，以逗号分割,如:"1，2"
                              // The array from the inner loop. The same object is placed in
                              // signPo, so it is complete by the time it is attached.
                              signPo.put("signDateInfos",signDateInfos); //签署时间信息
                              // The same sealId on every Party A entry; Party B entries do not
                              // carry this key.
                              signPo.put("sealId",sealId);  //规划坐标或骑缝章或关键字签章时需传
                              // Party B writes PERSON here instead. This identity value and the
                              // key set that comes with it are the main differences between the
                              // two branches.
                              signPo.put("signIdentity","ORGANIZE"); //签章身份
                              // The integer 2 selects the coordinate mode from the listed options,
                              // which fits entries positioned by posX, posY and pageNo. Party B's
                              // entries carry no signType key.
                              signPo.put("signType",2); //签章方式  1关键字2坐标3骑缝

                              // Appended in placement order, so signPos ends with one entry per
                              // element of positions.
                              signPos.add(signPo);
                           }

                           // put replaces any earlier value. If the flow array held two Party A
                           // flows, only the later flow's placements would remain in partyA.
                           partyA.put("signPos",signPos);
                           // Written after signPos, with the same value that Party B receives.
                           partyA.put("docFilekey",docFilekey);
                        }else if("乙方".equals(flowName)){
                           // Read without a guard as in Party A's branch. A flow named 乙方 without
                           // predefine throws NullPointerException on the next line.
                           JSONObject predefineJson = templateFlowJson.getJSONObject("predefine");
                           // The sample value is true. It is shared by all Party B placements, and
                           // a missing value fails on unboxing.
                           boolean addSignTime = predefineJson.getBoolean( "addSignTime");
                           // Party B's sample has one placement whose pageNo lists eleven pages,
                           // so signPos again ends with a single entry even though the seal spans
                           // many pages.
                           JSONArray positionsArray = predefineJson.getJSONArray("positions");

                           // Debug print of Party B's raw placements, printed before the converted
                           // payload that appears after the loop.
                           System.out.println("positionsArray:"+positionsArray);
                           // 印章位置
                           JSONArray signPos=new JSONArray();

                           //遍历签章位置及时间位置，在最上层封装
                           for(int k = 0; k < positionsArray.size(); k++){
                              // Same placement shape as for Party A: coordinates, a page list and
                              // date-stamp infos.
                              JSONObject positionsJson = positionsArray.getJSONObject(k);
                              // Becomes text, e.g. "447" for the sample.
                              String posX = positionsJson.getString("posX");
                              // Becomes text, e.g. "182" for the sample.
                              String posY = positionsJson.getString("posY");
                              // The whole list "6,7,10,11,13,14,15,18,19,67,68" is kept as one
                              // string, not split per page.
                              String pageNo = positionsJson.getString("pageNo");

                              // 签署时间
                              JSONArray signDateInfos=new JSONArray();

                              // No guard here either; a missing key makes the size() call below
                              // throw NullPointerException.
                              JSONArray templateSignTimeInfosArray  = positionsJson.getJSONArray("templateSignTimeInfos");
                              // Runs once per date-stamp placement; the sample has one, so
                              // signDateInfos holds one object.
                              for(int n = 0; n < templateSignTimeInfosArray.size(); n++){
                                 // Same element shape as for Party A: format, size, page list and
                                 // coordinates.
                                 JSONObject templateSignTimeInfosJson  = templateSignTimeInfosArray.getJSONObject(n);

                                 // The same five-field projection as Party A. Changing the field
                                 // list in one branch but not the other would give the two parties
                                 // date entries of different shapes.
                                 JSONObject signDateInfo=new JSONObject();
                                 // Copied as text, unchanged.
                                 signDateInfo.put("dateFormat",templateSignTimeInfosJson.getString("dateFormat"));
                                 // The integer 12 becomes "12".
                                 signDateInfo.put("fontSize",templateSignTimeInfosJson.getString("fontSize"));
                                 // In the sample it matches the placement's eleven-page list,
                                 // though nothing enforces this.
                                 signDateInfo.put("posPage",templateSignTimeInfosJson.getString("posPage"));
                                 // In the sample 406, left of the seal at 447, written as text.
                                 signDateInfo.put("posX",templateSignTimeInfosJson.getString("posX"));
                                 // In the sample 87, against the seal's 182, written as text.
                                 signDateInfo.put("posY",templateSignTimeInfosJson.getString("posY"));

                                 // Keeps the input order, one output entry per time info.
                                 signDateInfos.add(signDateInfo);
                              }

                              // Party B's entry has no signType and no sealId keys, but carries a
                              // sealType key that Party A's entries lack.
                              JSONObject signPo=new JSONObject();

                              // A boolean taken from the flow, as in Party A.
                              signPo.put("addSignTime",addSignTime);  //是否添加签署时间
                              // The same constant 1 that Party A writes.
                              signPo.put("edgePosition",1);  //页面对齐
                              // The same constant 0 that Party A writes.
                              signPo.put("edgeScope",0);
                              // Text, e.g. "447".
                              signPo.put("posX",posX); //x坐标
                              // Text, e.g. "182".
                              signPo.put("posY",posY); // y坐标
                              // Receives the unsplit eleven-page list, so one entry covers all
                              // those pages.
                              signPo.put("pageNo",pageNo);  //指定页为1；所有页为All；指定页多页时，以逗号分割,如:"1，2"
                              // The list built for this placement in the inner loop.
                              signPo.put("signDateInfos",signDateInfos); //签署时间信息
                              // PERSON instead of Party A's ORGANIZE.
                              signPo.put("signIdentity","PERSON"); //签章身份
                              // Stored as the string "0", whereas Party A's signType is an
                              // integer, so consumers see different JSON types for these two
                              // mode-like fields.
                              signPo.put("sealType","0");//个人随机章
                              // Writes pageNo again with the same string. A JSONObject keeps one
                              // entry per key, so the printed entry still contains pageNo once.
                              signPo.put("pageNo",pageNo);

                              // Appended in placement order, one entry per element of positions.
                              signPos.add(signPo);
                           }

                           // Replaces any earlier value, so only the last flow named 乙方 determines
                           // partyB.
                           partyB.put("signPos",signPos);
                           // The same value already given to Party A.
                           partyB.put("docFilekey",docFilekey);
                        }
                     }
                  }
               }
            }
         }
      }
      // Printed after the flow loop, so partyA reflects the last Party A flow seen, or {} if none
      // matched. With the sample it holds a one-entry signPos and docFilekey. A JSONObject built
      // with the no-argument constructor need not print keys in the order they were put.
      System.out.println(partyA.toJSONString());
      // Printed second, after partyA. With the sample it holds one signPos entry covering the
      // eleven-page list, plus docFilekey.
      System.out.println(partyB.toJSONString());
   }
}
