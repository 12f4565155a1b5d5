/*
 * Static helpers that pick a base URL by source. "workFlow" selects localpublicurl2; any other
 * value, null included, selects localpublicurl. getPackageServerUrl appends the
 * AutoPackOperation.jsp path to that base.
 */
package com.zalmevel.seconddev.cm.biz;

import com.zalmevel.seconddev.cm.constants.CmConstants;

import org.apache.commons.lang3.StringUtils;

public class PackageUrlBiz {

    public static String getPackageServerUrl(String source) {
        return getLocalDomain(source) + "/apply/cs/AutoPackOperation.jsp";
    }

    public static String getLocalDomain(String source) {
        String localDomain = StringUtils.equals(source, "workFlow") ? CmConstants.localpublicurl2 : CmConstants.localpublicurl;
        return localDomain;
    }
}
