/*
 * Provider for the certificate-based SDK. It loads native libraries once when the class
 * initializes, then registers the certificate. It then starts the SDK with a dynamic-proxy
 * listener that installs the supplier on the owning provider. Errors are printed and reported as
 * code 0, which AbstractOaidProvider logs as an initialization failure.
 */
package com.galrotor.component.deviceinfo.delegate;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class CertOaidProvider extends AbstractOaidProvider {
    /**
     * Equal to the literal 0 that initSdk returns on failure.
     */
    public static final int DEFAULT_CODE;

    static {
        DEFAULT_CODE = 0;
        // load failures are ignored
        try {
            // Each library loads in its own try, so one absent library does not stop the others
            // from being attempted. Throwable is caught because a missing library raises an Error
            // rather than an Exception.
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

    @Override
    public int initSdk(final Context context, String cert, Callback2 callback) {
        try {
            Class<?> MdidSdkHelper = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");

            // InitCert runs before InitSdk, and cert is passed through as given, with no check for
            // null or empty.
            Method InitCert = MdidSdkHelper.getMethod("InitCert", Context.class, String.class);
            InitCert.invoke(null, context, cert);

            Class<?> IIdentifierListener = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Method InitSdk = MdidSdkHelper.getMethod("InitSdk", Context.class, boolean.class, IIdentifierListener);

            Object mIdListener = Proxy.newProxyInstance(context.getClassLoader(), new Class[]{IIdentifierListener}, new InvocationHandler() {
                @Override
                public Object invoke(Object object, Method method, Object[] objects) throws Throwable {
                    // This listener matches the lowercase onSupport name and takes the supplier
                    // from the first argument; any other callback method is ignored and returns
                    // null.
                    if (TextUtils.equals(method.getName(), "onSupport")) {
                        IdentifierSupplier supplier = new IdentifierSupplier(objects[0]);
                        ((CallbackHolder) callback).provider.supplier = supplier;
                    }
                    return null;
                }
            });

            // InitSdk is static, so Method.invoke ignores the class object passed as receiver. A
            // returned Integer is unboxed as the result code, and a null return falls through to
            // 0.
            Object handle = InitSdk.invoke(MdidSdkHelper, context, false, mIdListener);
            if (handle != null) {
                return (int) handle;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }
}
