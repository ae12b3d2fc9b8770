/*
 * Starts the interfaces-package SDK with no InitEntry or certificate step. On OnSupport, it stores
 * the supplier instance, its isSupported method and its three ID getters in OaidReflector's
 * fields. It returns the SDK's result code, or -37 on failure, and ignores cert.
 */
package com.galrotor.component.deviceinfo.reflection;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 使用新接口的MSA
 */
public class InterfacesOaidReflector extends OaidReflector {
    public int initSdk(final Context context, String cert) {
        try {
            Class<?> MdidSdkHelper = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class<?> IIdentifierListener = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Method InitSdk = MdidSdkHelper.getMethod("InitSdk", Context.class, boolean.class, IIdentifierListener);

            Object mIdListener = Proxy.newProxyInstance(
                    context.getClassLoader(), new Class[]{IIdentifierListener}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object object, Method method, Object[] objects) throws Throwable {
                            // OnSupport with the supplier at index 1. isLimited is not looked up
                            // here, so isLimitedMethod keeps whatever value it already had.
                            if (TextUtils.equals(method.getName(), "OnSupport")) {
                                Object mIdSupplier = objects[1];
                                // Assigned before the lookups, so a missing method leaves the
                                // instance set while the method fields after it stay unchanged.
                                mIdSupplierInstance = mIdSupplier;
                                Class<?> mIdSupplierClass = mIdSupplier.getClass();
                                isSupportedMethod = mIdSupplierClass.getMethod("isSupported");
                                getOaidMethod = mIdSupplierClass.getMethod("getOAID");
                                getVaidMethod = mIdSupplierClass.getMethod("getVAID");
                                getAaidMethod = mIdSupplierClass.getMethod("getAAID");
                            }
                            return null;
                        }
                    });
            // A null return or any caught exception falls through to -37.
            Object handle = InitSdk.invoke(null, context, false, mIdListener);
            if (handle != null) {
                return (int) handle;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -37;
    }
}
