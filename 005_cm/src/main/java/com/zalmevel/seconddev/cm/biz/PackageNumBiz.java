/*
 * Builds install-package identifiers in two steps. packageNum turns the previous package number
 * into the next sequence number, at least three digits long. packageNumber builds a full
 * identifier from four parts: the customer's upgrade path from uf_CE_CustomerSystemRecord, that
 * path's first letters from DuoYinDictionary, the literal "ecology", and today's date without
 * hyphens. A hyphen and the given sequence number come last.
 */
package com.zalmevel.seconddev.cm.biz;

import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.DuoYinDictionary;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 安装包编号
 */
@Component
public class PackageNumBiz {

    @Autowired
    CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    private DuoYinDictionary duoYinDictionary;

    /**
     * 安装包编号序列号
     */
    public String packageNum(String oldpackageNumber) {
        String packageNumber = "";
        // oldpackageNumber must not be null. An empty value, or the literal "安装光盘", starts the
        // sequence at 001.
        if (oldpackageNumber.length() > 0 && !oldpackageNumber.equals("安装光盘")) {
            packageNumber = oldpackageNumber.substring(oldpackageNumber.lastIndexOf("-") + 1);
            if (packageNumber.equals("")) {
                packageNumber = "001";
            }
            // Worked example: "X-007" gives "007", then 7 + 1 = 8, padded to "008". A trailing "-"
            // gives "", which becomes "001" and then 2, so the result is "002".
            packageNumber = packageNumber.replaceAll("[^0-9]", "");
            packageNumber = (Util.getIntValue(packageNumber) + 1) + "";
        } else {
            packageNumber = "001";
        }
        while (packageNumber.length() < 3) {
            packageNumber = "0" + packageNumber;
        }
        String fw = "";
        // Drops leading characters that are not 1-9, but only while the value is longer than three
        // characters, so a three-character value such as "008" keeps its zeros.
        while (true) {
            fw = packageNumber.substring(0, 1);
            Pattern pattern = Pattern.compile("[1-9]");
            Matcher match = pattern.matcher(fw);
            if (match.matches()) {
                break;
            } else {
                if (packageNumber.length() > 3) {
                    packageNumber = packageNumber.substring(1);
                } else {
                    break;
                }
            }

        }
        // Keeps the sequence from ever being zero, for example when the parsed number plus one is
        // 0.
        if (packageNumber.equals("000")) {
            packageNumber = "001";
        }
        return packageNumber;
    }

    public String packageNumber(String packageNum, String customerId) {

        String upgradePath = "";
        Object[] params = {customerId};
        String querySQL = "SELECT upgradePath1 upgradePath FROM uf_CE_CustomerSystemRecord t WHERE (t.deleted1=0 or t.deleted1 is null) and t.is_delete= 0 and customerId1 = ? ";
        Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(querySQL, params);
        if (dataMap != null && !dataMap.isEmpty()) {
            upgradePath = Util.null2String(dataMap.get("upgradePath"));
        }
        String packageNumber = "";
        // The first character of the upgrade path is dropped, so "X10" becomes "10". A missing or
        // one-character path gives an empty prefix and an empty letter part.
        String upgradePathTemp = upgradePath.length() > 1 ? upgradePath.substring(1) : "";
        packageNumber = upgradePathTemp + duoYinDictionary.getFirstLetter(upgradePathTemp) + "ecology" + TimeUtil.getCurrentDateString().replace("-", "") + "-" + packageNum;
        return packageNumber;
    }
}
