// Stands in for the host platform.
package com.zalmevel.framework.rpc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the host platform: marks a field or setter that the platform fills with its
 * service. Here {@link com.zalmevel.host.RpcReferenceInjector} hands in the context's bean of the
 * type; group and timeout are kept but not used.
 */
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RpcReference {

    String group() default "";

    int timeout() default 0;
}
