/*
 * Builds a bean from a fastjson JSONObject by reflection. parse creates an instance with the
 * no-argument constructor, then fills each declared field whose type string matches one of the
 * constants below from the JSON value of the same name. Fields of any other type, and inherited
 * fields, keep their default values.
 */
package com.zalmevel.seconddev.cm.util;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;

public class BeanTransUtil {

	/**
	 * Field types are compared by Type.toString(), which gives "class java.lang.String" for a
	 * class but just "int" for the primitive int. Other primitives, such as long or boolean, match
	 * none of these constants.
	 */
	public final static String FIELD_TYPE_CLASS_OF_STRING = "class java.lang.String";
	public final static String FIELD_TYPE_CLASS_OF_LONG = "class java.lang.Long";
	public final static String FIELD_TYPE_CLASS_OF_INTEGER = "class java.lang.Integer";
	public final static String FIELD_TYPE_CLASS_OF_INT = "int";
	public final static String FIELD_TYPE_CLASS_OF_SHORT = "class java.lang.Short";
	public final static String FIELD_TYPE_CLASS_OF_DOUBLE = "class java.lang.Double";
	public final static String FIELD_TYPE_CLASS_OF_FLOAT = "class java.lang.Float";
	public final static String FIELD_TYPE_CLASS_OF_BOOLEAN = "class java.lang.Boolean";
	public final static String FIELD_TYPE_CLASS_OF_DATE = "class java.util.Date";	
	
	/**
	 * @description 解析Bean属性信息
	 * @param cls bean class
	 * @param rs 解析的Map
	 * */
	@SuppressWarnings("unused")
	private static Object parse(Class cls,JSONObject rs) throws InstantiationException, IllegalAccessException{
		Object retObj = cls.newInstance();
		Field[]			fields		= cls.getDeclaredFields();
		for(int i =0;i<fields.length; i++) {
			//解析字段名称
			String name = fields[i].getName();
			//字段类型
			String type = fields[i].getGenericType().toString();
			
			if(FIELD_TYPE_CLASS_OF_STRING.equals(type)) {
				fields[i].setAccessible(true);
				fields[i].set(retObj, rs.getString(name));
				
			}else if(FIELD_TYPE_CLASS_OF_LONG.equals(type)) {
				fields[i].setAccessible(true);
				// The getters ending in Value return 0 for a missing key. getString, getDouble,
				// getFloat and getBoolean return null instead.
				fields[i].set(retObj, rs.getLongValue(name));
				
			}else if(FIELD_TYPE_CLASS_OF_INTEGER.equals(type) || FIELD_TYPE_CLASS_OF_INT.equals(type)) {
				fields[i].setAccessible(true);
				fields[i].set(retObj, rs.getIntValue(name));
			
			}else if(FIELD_TYPE_CLASS_OF_SHORT.equals(type)) {
				fields[i].setAccessible(true);
				fields[i].set(retObj, rs.getShortValue(name));
			
			}else if(FIELD_TYPE_CLASS_OF_DOUBLE.equals(type)) {
				fields[i].setAccessible(true);
				fields[i].set(retObj, rs.getDouble(name));
			
			}else if(FIELD_TYPE_CLASS_OF_FLOAT.equals(type)) {	
				fields[i].setAccessible(true);
				fields[i].set(retObj, rs.getFloat(name));				
			
			}else if(FIELD_TYPE_CLASS_OF_BOOLEAN.equals(type)) {
				fields[i].setAccessible(true);
				fields[i].set(retObj, rs.getBoolean(name));
				
			}else if(FIELD_TYPE_CLASS_OF_DATE.equals(type)) {
				fields[i].setAccessible(true);
				// Date fields must hold text in the yyyy-MM-dd HH:mm:ss pattern, which DateUtil
				// parses.
				fields[i].set(retObj, DateUtil.parseToDate(rs.getString(name), "yyyy-MM-dd HH:mm:ss"));
				
			}
		}
		return retObj;
	}
}
