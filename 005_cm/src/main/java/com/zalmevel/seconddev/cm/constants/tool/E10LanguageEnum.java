/*
 * Links each of three E10 languages to its numeric language id, a locale code and a native display
 * name; the lookup goes from the id, given as text, to the constant.
 */
package com.zalmevel.seconddev.cm.constants.tool;

import java.util.Arrays;

/**
 * E10 多语言：简体中文、英文、繁体中文，及其语言 id 与翻译配置文件的编码
 */
public enum E10LanguageEnum {
    zh(7, "zh_CN", "简体中文"), en(8, "en_US", "English"), cht(9, "zh_TW", "繁體中文");

    private int languageid;
    private String code;
    private String description;

    E10LanguageEnum(int languageid, String code, String description) {
        this.languageid = languageid;
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public int getLanguageid() {
        return languageid;
    }

    public String getCode() {
        return code;
    }

    public static E10LanguageEnum getLanguageEnumByLanguageId(String languageId) {
        // The id is compared as a string, so "7" matches zh, but "07", " 7" or a null argument
        // gives null.
        return Arrays.stream(values()).filter(item -> String.valueOf(item.getLanguageid()).equals(languageId)).findFirst().orElse(null);
    }
}
