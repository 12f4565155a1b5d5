package com.zalmevel.seconddev.cm.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Pre-check of a jar replacement's condition: the condition is an expression over jar names
 * (joined by {@code &&}, {@code ||}, {@code !} and parentheses); each jar that it names must be one
 * of the condition's related jars, and each jar of the conditional delete map must be one too.
 * Answers {@code success} and, on failure, {@code msg}.
 */
public class JarUpgradeSemanticUtil {

    public static Map<String, Object> preCheckCondition(String condition, List<String> sourceJars, Map<String, String> deleteMap) {
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        if (StringUtils.isNotBlank(condition)) {
            // The condition is split on &&, ||, !, parentheses and whitespace, so only jar names
            // remain. For example, "a.jar && !(b.jar)" yields a.jar and b.jar.
            for (String jar : condition.split("&&|\\|\\||!|\\(|\\)|\\s+")) {
                // Names are trimmed and compared case-sensitively. The first unknown name ends the
                // check with a failure.
                if (StringUtils.isNotBlank(jar) && !sourceJars.contains(jar.trim())) {
                    return fail(result, "条件中的jar【" + jar.trim() + "】不在条件关联jar中！");
                }
            }
        }
        // A null deleteMap skips this check. A blank condition passes the first check.
        if (deleteMap != null) {
            for (String jar : deleteMap.keySet()) {
                if (!sourceJars.contains(jar)) {
                    return fail(result, "条件删除jar【" + jar + "】不在条件关联jar中！");
                }
            }
        }
        return result;
    }

    private static Map<String, Object> fail(Map<String, Object> result, String msg) {
        result.put("success", false);
        result.put("msg", msg);
        return result;
    }
}
