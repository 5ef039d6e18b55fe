/*
 * Test bean that intercepts its own calls and records lifecycle callbacks in static fields that
 * tests reset and read. Its around-invoke method sits above any the subclass adds, on top of what
 * BaseSelfInterceptBean defines.
 */
package com.bea.core.repackaged.springframework.jee.intercept;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

public class SelfInterceptBean extends BaseSelfInterceptBean {

    public static int selfCount = 0;
    public static boolean preDestroy = false;
    public static boolean postConstruct = false;

    /**
     * Counts each interception, then proceeds so the rest of the chain and the target still run.
     */
    @AroundInvoke
    public Object selfAroundInvoke(InvocationContext ic) throws Throwable
    {
        selfCount++;
        return ic.proceed();
    }

    /**
     * Private lifecycle methods still get called. The flags are static, so the getters report
     * whether any instance ran them since the last reset.
     */
    @PreDestroy
    private void childPreDestroy() {
        preDestroy = true;
    }

    @PostConstruct
    private void childPostConstruct() {
        postConstruct = true;
    }

    public boolean isPostConstruct() {
        return postConstruct;
    }

    public boolean isPreDestroy() {
        return preDestroy;
    }
}
