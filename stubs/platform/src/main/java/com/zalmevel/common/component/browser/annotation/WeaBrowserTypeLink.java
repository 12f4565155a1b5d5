// Stands in for the host platform.
package com.zalmevel.common.component.browser.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the host platform: names the module and browser type that a browser bean serves.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface WeaBrowserTypeLink {

    String module();

    String type();
}
