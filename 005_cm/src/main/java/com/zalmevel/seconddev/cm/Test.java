/*
 * Manual entry point that parses a fixed JSON sample into AutoUpdateVO with fastjson and prints
 * its currentPVName, to check that the JSON keys map onto the value object's properties.
 */
package com.zalmevel.seconddev.cm;

import com.alibaba.fastjson.JSON;
import com.zalmevel.seconddev.cm.vo.AutoUpdateVO;

public class Test {

    public static void main(String[] args) {
        testPrint();
    }

    public static void testPrint() {
        String jsonStr = "{\"asVersionId\":\"100513590000000009\",\"asVersionName\":\"Resin4\",\"currentPV\":\"100511340000000645\",\"currentPVName\":\"KB900221201\",\"currentSV\":\"100511330000000060\",\"currentSVName\":\"9.00\",\"fromRequestId\":\"0\",\"isAuth\":0,\"ispPatch\":0,\"needSrc\":0,\"personId\":\"6491435405316069370\",\"pmId\":\"6488080123018244508\",\"pmName\":\"张三\",\"requestId\":-1,\"service\":\"Resin4+JDK1.8\",\"signAdvice\":\"<div style='font-size:9pt;font-color:#000000;color:#000000;line-height: 18px;'>undefined</div>\",\"tenantKey\":\"t7akvdnf84\",\"updateId\":0,\"updatePV\":\"0\",\"updatePVName\":\"\",\"updateSV\":\"0\",\"updateSVName\":\"\",\"upgradePath\":\"A示例公司\",\"upgradeToolProvided\":-1,\"uuid\":\"a221630d-4b02-4b1e-63c3-2e16887ca5ee\"}";
        // Fastjson matches keys to the VO's properties by name, so a key whose name differs leaves
        // that field unset instead of failing the parse.
        AutoUpdateVO autoUpdateVO = JSON.parseObject(jsonStr, AutoUpdateVO.class);
        System.out.println(autoUpdateVO.getCurrentPVName());
    }
}
