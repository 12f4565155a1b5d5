package com.zalmevel.seconddev.cm.util;

/**
 * 字符串工具：判空、比较、拼接、拆分，沿用 commons-lang3 的规则
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
