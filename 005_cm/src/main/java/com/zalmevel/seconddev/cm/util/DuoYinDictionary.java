package com.zalmevel.seconddev.cm.util;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.springframework.stereotype.Component;

/**
 * 汉字拼音首字母（用于环境编号、升级包名称）。多音字取第一个读音。
 */
@Component
public class DuoYinDictionary {

    /** 每个汉字取拼音首字母（小写），字母和数字保留，其它字符略去；如 "上海2" -> "sh2" */
    public String getFirstLetter(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : Util.null2String(text).toCharArray()) {
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            // The library answers null for characters that are not Chinese. Only the first letter
            // of the first reading is used.
            if (pinyin != null && pinyin.length > 0) {
                sb.append(pinyin[0].charAt(0));
            } else if (Character.isLetterOrDigit(c) && c < 128) {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }
}
