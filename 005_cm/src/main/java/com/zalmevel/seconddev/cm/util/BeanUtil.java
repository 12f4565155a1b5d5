package com.zalmevel.seconddev.cm.util;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

/**
 * Bean 转 Map 工具
 */
public class BeanUtil {

    /**
     * 将 bean 的各属性转为 属性名 -> 字符串值（null 为空串）；bean 为 null 时返回空 map
     */
    public static Map<String, String> Bean2MapString(Object bean) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (bean == null) {
            return map;
        }
        // Stopping at Object leaves out getClass, so no class entry appears in the map.
        BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass(), Object.class);
        for (PropertyDescriptor pd : beanInfo.getPropertyDescriptors()) {
            // Properties without a getter are skipped. A getter that throws makes the whole call
            // fail.
            if (pd.getReadMethod() != null) {
                map.put(pd.getName(), Util.null2String(pd.getReadMethod().invoke(bean)));
            }
        }
        return map;
    }
}
