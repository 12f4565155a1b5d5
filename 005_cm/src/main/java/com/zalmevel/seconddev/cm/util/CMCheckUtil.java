/*
 * Accepts a code only when its text after the first eight characters equals getMD5ofStr of those
 * eight characters plus a configured salt.
 */
package com.zalmevel.seconddev.cm.util;

import com.zalmevel.seconddev.cm.constants.CmConstants;

public class CMCheckUtil {

    public static boolean checkCode(String code){
        // Blank codes and codes of eight characters or fewer fail without hashing.
        if(org.apache.commons.lang.StringUtils.isNotBlank(code) && code.length()>8){
            String randomStr = code.substring(0,8);
            String md5Str = code.substring(8);
            MD5 m = new MD5();
            String md5Str2 = m.getMD5ofStr(randomStr+CmConstants.setting("cm.checkCode.salt", "weaver@"));
            // The comparison is case-sensitive.
            if(md5Str.equals(md5Str2)){
                return true;
            }
        }
        return false;
    }
}
