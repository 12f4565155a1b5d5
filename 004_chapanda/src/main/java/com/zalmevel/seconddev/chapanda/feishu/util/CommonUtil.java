package com.zalmevel.seconddev.chapanda.feishu.util;

import org.springframework.stereotype.Component;

@Component
public class CommonUtil {
    /**
     * Any text that Long.valueOf rejects, including null and empty, comes back as 0, so 0 cannot
     * be told apart from a failed parse.
     */
    public Long convertStringToLong(String str) {
        try {
            return Long.valueOf(str);
        } catch (NumberFormatException e) {
            // Handle the case when the string cannot be converted to Long
            return 0L; // Returning 0 as the default value
        }
    }
}
