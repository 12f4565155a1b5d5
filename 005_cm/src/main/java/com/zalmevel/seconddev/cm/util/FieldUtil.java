/*
 * Describes an entity's columns by reflection. It collects the class's own declared fields that
 * carry @Column, orders them by the annotation's sort value, and maps each one to a FieldInfoVO
 * holding the Java property name and the annotation's fieldName and des.
 */
package com.zalmevel.seconddev.cm.util;

import com.zalmevel.seconddev.cm.annotation.Column;
import com.zalmevel.seconddev.cm.vo.FieldInfoVO;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 实体字段说明：取自字段上的 @Column
 */
public class FieldUtil {

    /** 带 @Column 的字段，按 sort 排序（相同 sort 保持声明顺序） */
    public static List<FieldInfoVO> getFieldInfoList(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // Inherited fields are not seen, and a class without annotated fields yields an empty
        // list.
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                fields.add(field);
            }
        }
        // List.sort is stable, so fields with equal sort values keep the order returned by
        // getDeclaredFields.
        fields.sort(Comparator.comparingInt(f -> f.getAnnotation(Column.class).sort()));
        List<FieldInfoVO> list = new ArrayList<>();
        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            FieldInfoVO vo = new FieldInfoVO();
            vo.setPropName(field.getName());
            vo.setFieldName(column.fieldName());
            vo.setDesc(column.des());
            list.add(vo);
        }
        return list;
    }
}
