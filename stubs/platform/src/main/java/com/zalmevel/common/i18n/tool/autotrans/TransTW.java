// Stands in for the host platform.
package com.zalmevel.common.i18n.tool.autotrans;

import com.ibm.icu.text.Transliterator;

/**
 * Stand-in for the host platform: simplified Chinese text into traditional Chinese, through the ICU
 * library's "Hans-Hant" transliterator.
 */
public class TransTW {

    public static String transToTW(String text) {
        return text == null ? null : Transliterator.getInstance("Hans-Hant").transliterate(text);
    }
}
