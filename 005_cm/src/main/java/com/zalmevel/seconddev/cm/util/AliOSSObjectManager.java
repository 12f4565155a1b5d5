/*
 * Answers whether Aliyun OSS storage can or must be used, based on two checks: whether
 * weaver.alioss.AliOSSObjectUtil can be loaded, and isEnable(). canUseAliOSS needs both checks to
 * pass. isonlyAliOSS needs the class to be present, isEnable() to be false and the alioss property
 * onlyAliOSS to equal "1".
 */
package com.zalmevel.seconddev.cm.util;

/**
 * 阿里云OSS文件存储工具类
*/
public class AliOSSObjectManager {

    /**
     * Inclusive range test: 5 lies inside 1 to 5, and 6 does not.
     */
    private static boolean isInner(long userIp, long begin, long end) {
        return (userIp >= begin) && (userIp <= end);
    }

    /**
     * 判断是否引用包含aliOSS文件存储的jar包
     */
    public static boolean isexistAliOSSObjectUtil() {
        // Any load failure counts as absent, including a ClassNotFoundException or an error thrown
        // while the class initializes.
        boolean isexist = true;
        try {
            Class.forName("weaver.alioss.AliOSSObjectUtil");
        } catch (ExceptionInInitializerError e) {
            isexist = false;
        } catch (IllegalArgumentException e) {
            isexist = false;
        } catch (NoClassDefFoundError e) {
            isexist = false;
        } catch (Exception e) {
            isexist = false;
        }
        return isexist;
    }

    /**
     * 判断是否只能使用阿里云OSS文件存储
     */
    public static boolean isonlyAliOSS() {
        boolean isonlyAliOSS = false;

        try {
            if (!isexistAliOSSObjectUtil()) {
                return isonlyAliOSS;
            }
            if (isEnable()) {
                return isonlyAliOSS;
            }
            String onlyAliOSS = Util.null2String(Prop.getPropValue("alioss",
                    "onlyAliOSS"));

            if (onlyAliOSS.trim().equals("1")) {
                isonlyAliOSS = true;
            }
        } catch (Exception e) {
            isonlyAliOSS = false;
        }
        return isonlyAliOSS;
    }

    /**
     * 是否可以使用阿里云OSS文件存储
     */
    public static boolean canUseAliOSS() {
        boolean canUseAliOSS = false;
        try {
            if (!isexistAliOSSObjectUtil()) {
                return canUseAliOSS;
            }
            if (!isEnable()) {
                return canUseAliOSS;
            }
            canUseAliOSS = true;
        } catch (Exception e) {
            canUseAliOSS = false;
        }

        return canUseAliOSS;
    }

    /**
     * Compares two fixed strings that differ, so it returns false. As a result, canUseAliOSS
     * returns false and isonlyAliOSS goes on to read the property.
     */
    public static boolean isEnable() {
        return "0".equalsIgnoreCase("1");
    }


}
