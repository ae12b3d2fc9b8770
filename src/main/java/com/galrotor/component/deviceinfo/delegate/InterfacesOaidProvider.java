/*
 * Provider that starts MdidSdkHelper directly, with no InitEntry or certificate step, and uses the
 * listener interface from the interfaces package. Its proxy stores the supplier on the owning
 * provider when OnSupport fires, and any exception yields 0.
 */
package com.galrotor.component.deviceinfo.delegate;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class InterfacesOaidProvider extends AbstractOaidProvider {
    @Override
    public int initSdk(final Context context, String cert, Callback2 callback) {
        try {
            Class<?> MdidSdkHelper = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class<?> IIdentifierListener = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Method InitSdk = MdidSdkHelper.getMethod("InitSdk", Context.class, boolean.class, IIdentifierListener);

            Object mIdListener = Proxy.newProxyInstance(
                    context.getClassLoader(), new Class[]{IIdentifierListener}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object object, Method method, Object[] objects) throws Throwable {
                            // Takes the supplier from the second argument; calls to any method
                            // other than OnSupport fall through and return null.
                            if (TextUtils.equals(method.getName(), "OnSupport")) {
                                IdentifierSupplier supplier = new IdentifierSupplier(objects[1]);
                                ((CallbackHolder) callback).provider.supplier = supplier;
                            }
                            return null;
                        }
                    });
            // The SDK's return is unboxed as the result code; a null return leaves the method to
            // return 0 below.
            Object handle = InitSdk.invoke(null, context, false, mIdListener);
            if (handle != null) {
                return (int) handle;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
