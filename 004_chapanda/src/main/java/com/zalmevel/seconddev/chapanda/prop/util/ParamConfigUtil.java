package com.zalmevel.seconddev.chapanda.prop.util;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Reads a parameter of the program's settings by its key.
 */
@Component
public class ParamConfigUtil {

    @Autowired
    private Environment environment;

    /** The setting's value, or "" when it is not set. */
    public String queryEnvironmentValue(String key) {
        // This never returns null. A missing key gives "", so an absent setting and an empty one
        // look the same.
        return environment.getProperty(key, "");
    }
}
