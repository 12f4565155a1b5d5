/*
 * mapToBean builds a bean through its no-argument constructor and fills each non-static field
 * whose lower-cased name matches a key, including fields declared in superclasses, sending every
 * value through convert. mapsToObjects applies it to each map in turn, and beanToMap reads the
 * fields back into an ordered map.
 */
package com.zalmevel.seconddev.customerservice.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询结果（列名 -> 值）与实体对象之间的转换。列名与字段名按不分大小写匹配，值按字段类型转换。
 */
public class BeanMapTool {

    public static <T> List<T> mapsToObjects(List<Map<String, Object>> maps, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        // A null list yields an empty list; the order of the maps is kept.
        if (maps != null) {
            for (Map<String, Object> map : maps) {
                list.add(mapToBean(map, clazz));
            }
        }
        return list;
    }

    public static <T> T mapToBean(Map<String, ?> map, Class<T> clazz) {
        try {
            // Without an accessible no-argument constructor this call fails; every reflective
            // failure becomes an IllegalStateException naming the class.
            T bean = clazz.getDeclaredConstructor().newInstance();
            Map<String, Object> byName = new HashMap<>();
            for (Map.Entry<String, ?> e : map.entrySet()) {
                // Keys that differ only in case collapse to one entry, and which value survives
                // depends on HashMap order. Underscores are kept, so RECEIVER_EMAIL never matches
                // receiverEmail.
                byName.put(e.getKey().toLowerCase(), e.getValue());
            }
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    String key = field.getName().toLowerCase();
                    if (Modifier.isStatic(field.getModifiers()) || !byName.containsKey(key)) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(bean, convert(byName.get(key), field.getType()));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot fill " + clazz.getName(), e);
        }
    }

    public static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Subclass fields come first and win over superclass fields of the same name; a null bean
        // fails at getClass.
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || map.containsKey(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    map.put(field.getName(), field.get(bean));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) {
            // Null into a primitive becomes its zero, for example false for boolean.
            // int.class.isInstance never matches a boxed value, so primitive targets always take
            // the string path below.
            return value == null && type.isPrimitive() ? convert("0", type) : value;
        }
        String s = value.toString().trim();
        if (type == String.class) {
            // The untrimmed text is returned, not s.
            return value.toString();
        }
        if (type == Boolean.class || type == boolean.class) {
            // Only '1' or 'true' in any case gives true; 'yes' and '0' give false.
            return "1".equals(s) || "true".equalsIgnoreCase(s);
        }
        if (s.isEmpty()) {
            return type.isPrimitive() ? convert("0", type) : null;
        }
        // Non-numeric text throws NumberFormatException here. The narrowing calls drop decimals
        // and wrap around: '12.7' to int gives 12, and '3000000000' to int gives -1294967296.
        BigDecimal n = new BigDecimal(s);
        if (type == Long.class || type == long.class) {
            return n.longValue();
        }
        if (type == Integer.class || type == int.class) {
            return n.intValue();
        }
        if (type == Double.class || type == double.class) {
            return n.doubleValue();
        }
        if (type == Float.class || type == float.class) {
            return n.floatValue();
        }
        if (type == Short.class || type == short.class) {
            return n.shortValue();
        }
        if (type == BigDecimal.class) {
            return n;
        }
        // Types with no branch, such as dates, fail here unless the value already had that type.
        throw new IllegalArgumentException("cannot convert " + value + " to " + type.getName());
    }
}
