/*
 * Returns the table name a bean class declares through its TableRef annotation, read from the
 * annotation's e10 value, and throws a RuntimeException when the class lacks the annotation.
 */
package com.zalmevel.seconddev.cm.util;

import com.zalmevel.seconddev.cm.annotation.TableRef;

public class AnnotationUtil {
	
	/**
	 * @description 获取Bean对应的表名称
	 * @param cls
	 * @return String
	 */
	public static String getTableName(Class cls){
		boolean isTableAnnotation = cls.isAnnotationPresent(TableRef.class);
		if(!isTableAnnotation){
			throw new RuntimeException("没有配置[TableRef]注解");
		}
		
		TableRef table=(TableRef) cls.getAnnotation(TableRef.class);			
		return table.e10();
	}
}
