/*
 * Calls methods by name through reflection and caches the host's channel listener as the default
 * target. ReflectCall gathers the object, name, parameter types and arguments through chained
 * setters. invoke searches the target's class, then each superclass, for a declared method with
 * those types, makes it accessible and returns its result. getTarget reuses the cached listener
 * and fetches it again while it is null; reset clears it so the next getTarget asks anew.
 */
package com.draletro.core.reflect;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.helper.APPListenerHelper;

import java.lang.reflect.Method;

/**
 * Calls the host's gamepad UI by method name (show / dismiss the input box, rotate the
 * activity), so the core needs no compile-time link to it. The target is the channel listener the
 * host registered.
 */
public class Reflector {
    private static final String TAG = "Reflector";
    private static final Reflector instance = new Reflector();
    private Object target;

    /** A method call: the object, the method name, its parameter types and arguments. */
    public static class ReflectCall {
        final Object target;
        final String method;
        /**
         * The empty arrays describe a no-argument method. Parameter types must match the declared
         * types exactly, because getDeclaredMethod does no widening or boxing.
         */
        Class<?>[] paramTypes = new Class<?>[0];
        Object[] args = new Object[0];

        public ReflectCall(Object target, String method) {
            this.target = target;
            this.method = method;
        }

        public ReflectCall withParamTypes(Class<?>[] types) {
            this.paramTypes = types == null ? new Class<?>[0] : types;
            return this;
        }

        public ReflectCall withArgs(Object... values) {
            this.args = values == null ? new Object[0] : values;
            return this;
        }
    }

    public static Reflector getInstance() {
        return instance;
    }

    /** The registered channel listener, which holds the input box methods; null when none. */
    public synchronized Object findInputTarget() {
        target = APPListenerHelper.getInstance().getOnChannelListener();
        return target;
    }

    public synchronized Object getTarget() {
        return target != null ? target : findInputTarget();
    }

    /** Calls the method; returns its result, or null when the call could not be made. */
    public Object invoke(ReflectCall call) {
        if (call == null || call.target == null) {
            return null;
        }
        try {
            // getDeclaredMethod also finds non-public methods but sees only the class's own
            // declarations, which is why findMethod walks the superclasses.
            Method method = findMethod(call.target.getClass(), call.method, call.paramTypes);
            method.setAccessible(true);
            return method.invoke(call.target, call.args);
        } catch (Exception e) {
            VIULogger.water(VIULogger.ERROR, TAG, "invoke " + call.method + " failed: " + e);
            return null;
        }
    }

    private static Method findMethod(Class<?> cls, String name, Class<?>[] types) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }

    public synchronized void reset() {
        target = null;
    }
}
