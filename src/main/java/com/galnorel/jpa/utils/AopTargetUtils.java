package com.galnorel.jpa.utils;

import cn.hutool.core.util.ReflectUtil;

import com.galnorel.jpa.exception.ColaJpaRuntimeException;

import java.lang.reflect.Proxy;

import org.springframework.aop.framework.Advised;

/*
 * @Description 取得代理背后的目标对象
 */
public class AopTargetUtils {

    /**
     * Spring AOP proxies hold the target in their target source; JDK proxies such as the shared
     * EntityManager's queries keep it in the handler's "target" field. Other objects come back as
     * they are.
     */
    public static Object getTarget(Object proxy) {
        if (proxy instanceof Advised) {
            try {
                return getTarget(((Advised) proxy).getTargetSource().getTarget());
            } catch (Exception e) {
                throw new ColaJpaRuntimeException(e);
            }
        }
        if (Proxy.isProxyClass(proxy.getClass())) {
            return getTarget(ReflectUtil.getFieldValue(Proxy.getInvocationHandler(proxy), "target"));
        }
        return proxy;
    }
}
