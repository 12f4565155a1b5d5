// Stands in for the host platform.
package com.zalmevel.common.i18n.tool.autotrans;

/**
 * Stand-in for the host platform: simplified Chinese text into traditional Chinese, through the ICU
 * library's "Hans-Hant" transliterator (icu4j, a run-time dependency of the stand-in; it is
 * reached by reflection so that the stand-in compiles without it).
 */
public class TransTW {

    public static String transToTW(String text) {
        if (text == null) {
            return null;
        }
        try {
            Class<?> transliterator = Class.forName("com.ibm.icu.text.Transliterator");
            Object hansToHant = transliterator.getMethod("getInstance", String.class).invoke(null, "Hans-Hant");
            return (String) transliterator.getMethod("transliterate", String.class).invoke(hansToHant, text);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no simplified to traditional transliterator", e);
        }
    }
}
