/*
 * Subclasses implement initSdk with the cert. The public fields mirror IdentifierSupplier's
 * getters and stay null until a subclass sets them. What the int result means is left to the
 * implementation.
 */
package com.galrotor.component.deviceinfo.reflection;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * MSA SDK reached by reflection: initSdk stores the supplier and its getters when the SDK
 * answers.
 */
public abstract class OaidReflector {
    public Object mIdSupplierInstance;
    public Method isSupportedMethod;
    public Method isLimitedMethod;
    public Method getOaidMethod;
    public Method getVaidMethod;
    public Method getAaidMethod;

    public abstract int initSdk(Context context, String cert);
}
