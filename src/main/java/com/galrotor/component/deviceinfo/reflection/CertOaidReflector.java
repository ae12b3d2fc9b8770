/*
 * Certificate-mode SDK starter for the reflection path. It loads native libraries when the class
 * initializes, registers the certificate, and starts the SDK with a proxy listener. When onSupport
 * fires, it stores the supplier object in fields inherited from OaidReflector. It also looks up
 * the supplier's isSupported, isLimited and three ID getter methods into those fields. Any failure
 * returns -37.
 */
package com.galrotor.component.deviceinfo.reflection;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 使用证书模式的MSA
 */

public class CertOaidReflector extends OaidReflector {
    static {
        // load failures are ignored
        try {
            // Same load-and-ignore sequence as CertOaidProvider; catching Throwable covers the
            // link Error raised for an absent library.
            System.loadLibrary("nllvm1623827671");
        } catch (Throwable ex) {
        }
        try {
            System.loadLibrary("nllvm1630571663641560568");
        } catch (Throwable ex) {
        }
        try {
            System.loadLibrary("nllvm1632808251147706677");
        } catch (Throwable ex) {
        }
        try {
            System.loadLibrary("msaoaidsec");
        } catch (Throwable ex) {
        }
    }

    /**
     * Not used by initSdk here, whose failure value is -37.
     */
    public static final int DEFAULT_CODE = 0;

    public int initSdk(final Context context, String cert) {
        try {
            Class<?> MdidSdkHelper = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");

            Method InitCert = MdidSdkHelper.getMethod("InitCert", Context.class, String.class);
            InitCert.invoke(null, context, cert);

            Class<?> IIdentifierListener = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Method InitSdk = MdidSdkHelper.getMethod("InitSdk", Context.class, boolean.class, IIdentifierListener);

            Object mIdListener = Proxy.newProxyInstance(context.getClassLoader(), new Class[]{IIdentifierListener}, new InvocationHandler() {
                @Override
                public Object invoke(Object object, Method method, Object[] objects) throws Throwable {
                    // The instance field is assigned before the method lookups. If one getMethod
                    // call throws, the instance is already set while the method fields after it
                    // keep their previous values.
                    if (TextUtils.equals(method.getName(), "onSupport")) {
                        Object mIdSupplier = objects[0];
                        mIdSupplierInstance = mIdSupplier;
                        Class<?> mIdSupplierClass = mIdSupplier.getClass();
                        isSupportedMethod = mIdSupplierClass.getMethod("isSupported");
                        // Only this reflector resolves isLimited; the interfaces and supplier
                        // reflectors leave isLimitedMethod untouched.
                        isLimitedMethod = mIdSupplierClass.getMethod("isLimited");
                        getOaidMethod = mIdSupplierClass.getMethod("getOAID");
                        getVaidMethod = mIdSupplierClass.getMethod("getVAID");
                        getAaidMethod = mIdSupplierClass.getMethod("getAAID");
                    }
                    return null;
                }
            });

            // InitSdk is static, so the class receiver is ignored; a null result or any caught
            // exception ends at -37.
            Object handle = InitSdk.invoke(MdidSdkHelper, context, false, mIdListener);
            if (handle != null) {
                return (int) handle;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -37;
    }
}
