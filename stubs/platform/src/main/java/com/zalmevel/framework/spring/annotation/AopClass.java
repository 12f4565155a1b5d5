// Stands in for the host platform.
package com.zalmevel.framework.spring.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the host platform: marks a bean whose methods the platform's aspects wrap. The
 * stand-in has no such aspects.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface AopClass {
}
