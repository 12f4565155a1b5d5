// Stands in for the host platform.
package com.zalmevel.common.component.browser.util;

import com.zalmevel.common.component.browser.annotation.WeaBrowserTypeLink;
import com.zalmevel.common.component.browser.service.Browser;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import org.springframework.aop.support.AopUtils;

/**
 * Stand-in for the host platform: finds the browser bean of a browser type.
 */
public class BrowserUtil {

    /** The Browser bean whose {@link WeaBrowserTypeLink} names this type, or null. */
    public static Browser getBrowser(String type) {
        for (Browser browser : I18nContextUtil.getContext().getBeansOfType(Browser.class).values()) {
            WeaBrowserTypeLink link = AopUtils.getTargetClass(browser).getAnnotation(WeaBrowserTypeLink.class);
            if (link != null && link.type().equals(type)) {
                return browser;
            }
        }
        return null;
    }
}
