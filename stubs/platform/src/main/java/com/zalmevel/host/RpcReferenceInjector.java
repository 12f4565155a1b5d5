// Stands in for the host platform.
package com.zalmevel.host;

import com.zalmevel.framework.rpc.annotation.RpcReference;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

/**
 * Stand-in for the host platform: fills each {@link RpcReference} field and setter with the
 * context's bean of its type, the way the platform hands its services in.
 */
@Component
public class RpcReferenceInjector implements BeanPostProcessor, BeanFactoryAware {

    private BeanFactory beanFactory;

    @Override
    public void setBeanFactory(BeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        Class<?> type = org.springframework.aop.support.AopUtils.getTargetClass(bean);
        ReflectionUtils.doWithFields(type, field -> {
            ReflectionUtils.makeAccessible(field);
            field.set(java.lang.reflect.Modifier.isStatic(field.getModifiers()) ? null : bean,
                    beanFactory.getBean(field.getType()));
        }, field -> field.isAnnotationPresent(RpcReference.class));
        ReflectionUtils.doWithMethods(type, method -> {
            ReflectionUtils.makeAccessible(method);
            ReflectionUtils.invokeMethod(method, bean, beanFactory.getBean(method.getParameterTypes()[0]));
        }, method -> method.isAnnotationPresent(RpcReference.class) && method.getParameterCount() == 1);
        return bean;
    }
}
