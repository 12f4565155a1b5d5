package com.zalmevel.seconddev.cm.sqlSyntaxConverter.util;

/**
 * SKELETON
 */
public class MapperFileUtil {
}
