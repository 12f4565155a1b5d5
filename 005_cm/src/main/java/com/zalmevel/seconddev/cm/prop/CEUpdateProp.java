/*
 * Reads one key from CEUpdate.properties, then fills in any placeholders in the value from the
 * settings.
 */
package com.zalmevel.seconddev.cm.prop;

import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.cm.util.TodoPropUtil;
import org.springframework.util.PropertyPlaceholderHelper;

/**
 * 升级打包的配置，取自类路径下的 CEUpdate.properties；值中的 ${name} 取设置 name（CmConstants.setting）
 */
public class CEUpdateProp {

    public static String get(String key) {
        String value = TodoPropUtil.getPropValue("CEUpdate", key, "UTF-8");
        // A missing key gives null; PropertyPlaceholderHelper built this way leaves a placeholder
        // as written when the resolver returns null, so ${x} with no value stays ${x}.
        return value == null ? null : new PropertyPlaceholderHelper("${", "}").replacePlaceholders(value, name -> CmConstants.setting(name, null));
    }
}
