package com.zalmevel.seconddev.cm.util;

/**
 * 读取类路径下 文件名.properties 中的配置（UTF-8）；无此文件或此项时为 null
 */
public class Prop {

    public static String getPropValue(String filename, String key) {
        // The file is always read with UTF-8 as its charset, whatever the platform default is.
        return TodoPropUtil.getPropValue(filename, key, "UTF-8");
    }
}
