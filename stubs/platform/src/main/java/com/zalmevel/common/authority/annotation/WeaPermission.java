// Stands in for the host platform.
package com.zalmevel.common.authority.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the host platform: marks who may reach a route (publicPermission: anyone, also
 * without login). This host records the marking and does not enforce it.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface WeaPermission {

    boolean publicPermission() default false;
}
