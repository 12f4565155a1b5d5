package com.zalmevel.seconddev.cm.util;

/**
 * SKELETON
 */
public class BeanUtil {
}
