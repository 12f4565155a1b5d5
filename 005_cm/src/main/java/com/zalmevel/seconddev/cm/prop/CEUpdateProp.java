package com.zalmevel.seconddev.cm.prop;

import com.zalmevel.seconddev.cm.util.TodoPropUtil;

/**
 * 升级打包的配置，取自类路径下的 CEUpdate.properties
 */
public class CEUpdateProp {

    public static String get(String key) {
        return TodoPropUtil.getPropValue("CEUpdate", key, "UTF-8");
    }
}
