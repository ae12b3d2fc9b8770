/*
 * Provider that first calls the SDK's InitEntry, then starts MdidSdkHelper with a proxy of the
 * core-package listener interface. When the SDK calls OnSupport, the supplier from the second
 * argument is wrapped and stored on the owning provider. The cert argument is not used.
 */
package com.galrotor.component.deviceinfo.delegate;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class CoreOaidProvider extends AbstractOaidProvider {
    @Override
    public int initSdk(final Context context, String cert, Callback2 callback) {
        try {
            // 初始化
            Class<?> JLibrary = Class.forName("com.bun.miitmdid.core.JLibrary");
            // InitEntry runs before the listener class is resolved or InitSdk is called; if any
            // reflection step throws, the catch prints it and the method returns 0.
            Method mInit = JLibrary.getMethod("InitEntry", Context.class);
            mInit.invoke(null, context);

            // 调用SDK
            Class<?> MdidSdkHelper = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class<?> IIdentifierListener = Class.forName("com.bun.miitmdid.core.IIdentifierListener");
            Method InitSdk = MdidSdkHelper.getMethod("InitSdk", Context.class, boolean.class, IIdentifierListener);

            Object mIdListener = Proxy.newProxyInstance(
                    context.getClassLoader(), new Class[]{IIdentifierListener}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object object, Method method, Object[] objects) throws Throwable {
                            // Capitalized OnSupport with the supplier at index 1, unlike the
                            // certificate provider's onSupport at index 0.
                            if (TextUtils.equals(method.getName(), "OnSupport")) {
                                IdentifierSupplier supplier = new IdentifierSupplier(objects[1]);
                                ((CallbackHolder) callback).provider.supplier = supplier;
                            }
                            return null;
                        }
                    });

            // Passes true as the boolean flag, where the interfaces and certificate providers pass
            // false.
            Object handle = InitSdk.invoke(null, context, true, mIdListener);
            if (handle != null) {
                return (int) handle;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }
}
