/*
 * Looks up each getter once, in the constructor, so later queries skip the lookup. Only public
 * no-argument methods of the supplier's runtime class are matched. A null instance leaves every
 * Method null and every boolean query at its default.
 */
package com.galrotor.component.deviceinfo.delegate;

import java.lang.reflect.Method;

/**
 * Wraps the MSA SDK's identifier supplier object with its getters found by reflection; a getter
 * the supplier lacks stays null.
 */
public final class IdentifierSupplier {
    /**
     * The object the cached Methods are invoked on.
     */
    public final Object instance;
    public final Method isSupportedMethod;
    public final Method isLimitedMethod;
    public final Method getOaidMethod;
    public final Method getVaidMethod;
    public final Method getAaidMethod;

    public IdentifierSupplier(Object instance) {
        this.instance = instance;
        Class<?> cls = instance == null ? null : instance.getClass();
        isSupportedMethod = find(cls, "isSupported");
        isLimitedMethod = find(cls, "isLimited");
        getOaidMethod = find(cls, "getOAID");
        getVaidMethod = find(cls, "getVAID");
        getAaidMethod = find(cls, "getAAID");
    }

    /**
     * getMethod also finds inherited public methods, but a getter that takes parameters is not
     * matched and stays null.
     */
    private static Method find(Class<?> cls, String name) {
        if (cls == null) {
            return null;
        }
        try {
            return cls.getMethod(name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Any failure yields defValue: a missing method, an exception inside the SDK, or a non-Boolean
     * return. For example, a getter returning null gives false.
     */
    private boolean call(Method method, boolean defValue) {
        if (method == null) {
            return defValue;
        }
        try {
            Object result = method.invoke(instance);
            return result instanceof Boolean ? (Boolean) result : defValue;
        } catch (Exception e) {
            return defValue;
        }
    }

    public boolean isSupported() {
        return call(isSupportedMethod, false);
    }

    /** True when the user has limited ad tracking; false when the SDK cannot tell. */
    public boolean isLimited() {
        return call(isLimitedMethod, false);
    }
}
