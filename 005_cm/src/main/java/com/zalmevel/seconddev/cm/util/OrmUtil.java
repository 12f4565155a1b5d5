/*
 * Builds an object of a given class from one record held as a map from column name to value, and
 * maps a Java value to an SQL type name. getRecordSetObject creates the instance through its
 * no-argument constructor. It then fills each field the class itself declares, looking up the map
 * entry with the field's name and converting it with a helper chosen by the field's type string.
 */
package com.zalmevel.seconddev.cm.util;

import java.lang.reflect.Field;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Map;

/**
 * ORM 相关的工具类，目前实现了把 recordset将每条查询的数据转换成用户自定义的对象（类似hibernate）
 *
 */
public class OrmUtil {

    /**
     * Each constant is the text Type.toString gives for a field's type: class types print as
     * "class " plus the qualified name, and a primitive prints its bare name, as with "int".
     */
    public static final String FIELD_TYPE_CLASS_OF_STRING  = "class java.lang.String";

    public static final String FIELD_TYPE_CLASS_OF_LONG  = "class java.lang.Long";

    public static final String FIELD_TYPE_CLASS_OF_INTEGER  = "class java.lang.Integer";

    public static final String FIELD_TYPE_CLASS_OF_INT  = "int";

    public static final String FIELD_TYPE_CLASS_OF_SHORT  = "class java.lang.Short";

    public static final String FIELD_TYPE_CLASS_OF_DOUBLE  = "class java.lang.Double";

    public static final String FIELD_TYPE_CLASS_OF_FLOAT  = "class java.lang.Float";

    public static final String FIELD_TYPE_CLASS_OF_BOOLEAN  = "class java.lang.Boolean";

    public static final String FIELD_TYPE_CLASS_OF_DATE  = "class java.util.Date";

    private static String dbtype = null;

    public static String getDBType() {
        return dbtype;
    }

    /**
     * 将 recordset 里的一条记录转成 Class cls 的示例
     *
     * @param cls 需要转成的类
     * @param rs  Map<String, Object>记录集遍历时的当前对象
     * @return 返回转好后的对象
     */
    public static Object getRecordSetObject(Class cls,
                                             Map<String, Object> rs) throws
            InstantiationException, IllegalAccessException {

        Object retObj = cls.newInstance();
        // getDeclaredFields leaves out inherited fields, so superclass fields keep their defaults.
        // Fields whose type matches no constant, such as primitive long or double, are also left
        // untouched.
        Field[] fields = cls.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {

            String name = fields[i].getName();
            String type = fields[i].getGenericType().toString();

            // A missing column gives null here, and that null is passed through Util.null2String
            // before each conversion, so every matched field is assigned even when the record has
            // no such column.
            Object valObject = rs.get(name);
            if (FIELD_TYPE_CLASS_OF_STRING.equals(type)) {
                fields[i].setAccessible(true);
                fields[i].set(retObj, Util.null2String(valObject));
            } else if (FIELD_TYPE_CLASS_OF_LONG.equals(type)) {
                fields[i].setAccessible(true);
                fields[i].set(retObj,
                              Util.getLongValue(Util.null2String(valObject)));
            } else if (FIELD_TYPE_CLASS_OF_INTEGER.equals(type) ||
                       FIELD_TYPE_CLASS_OF_INT.equals(type)) {
                // The primitive int branch works because Field.set unboxes the Integer into the
                // int field.
                fields[i].setAccessible(true);
                fields[i].set(retObj, Util.getIntValue(Util.null2String(valObject)));
            } else if (FIELD_TYPE_CLASS_OF_SHORT.equals(type)) {
                fields[i].setAccessible(true);
                // getIntValue returns an int, which Field.set cannot store into a Short field,
                // so it is narrowed to short first.
                fields[i].set(retObj,
                              (short) Util.getIntValue(Util.null2String(valObject)));
            } else if (FIELD_TYPE_CLASS_OF_DOUBLE.equals(type)) {
                fields[i].setAccessible(true);
                fields[i].set(retObj, Util.getDoubleValue(Util.null2String(valObject)));
            } else if (FIELD_TYPE_CLASS_OF_FLOAT.equals(type)) {
                fields[i].setAccessible(true);
                fields[i].set(retObj, Util.getFloatValue(Util.null2String(valObject)));
            } else if (FIELD_TYPE_CLASS_OF_BOOLEAN.equals(type)) {
                fields[i].setAccessible(true);
                fields[i].set(retObj, Util.getBoolean(Util.null2String(valObject)));
            }
            else if (FIELD_TYPE_CLASS_OF_DATE.equals(type)) {
                fields[i].setAccessible(true);
                // Date fields are filled by turning the value into text and parsing it with the
                // pattern yyyy-MM-dd HH:mm:ss.
                fields[i].set(retObj, DateUtil.parseToDate(Util.null2String(valObject),"yyyy-MM-dd HH:mm:ss"));
            }

        }

        return retObj;
    }


    public static String getDataType(Object value) {
        // Checks run in order and the first match wins: null gives "NULL", and Byte, Short and
        // Integer all map to "INTEGER".
        if (value == null) return "NULL";
        if (value instanceof String) return "VARCHAR";
        if (value instanceof Byte || value instanceof Short || value instanceof Integer) return "INTEGER";
        if (value instanceof Long) return "BIGINT";
        if (value instanceof Float || value instanceof Double) return "FLOAT";
        if (value instanceof Boolean) return "BOOLEAN";
        // Time 和 Timestamp 都是 java.util.Date 的子类，需先判断
        if (value instanceof Time) return "TIME";
        if (value instanceof Timestamp) return "TIMESTAMP";
        // Only dates that are neither Time nor Timestamp get this far, so java.sql.Date and plain
        // java.util.Date both give "DATE".
        if (value instanceof Date || value instanceof java.util.Date) return "DATE";
        if (value instanceof byte[]) return "BLOB";
        return "UNKNOWN"; // 其他未识别的类型
    }
	
	
}
