/*
 * Provider for the supplier-package SDK layout. It calls InitEntry, then starts MdidSdkHelper with
 * a proxy of com.bun.supplier's listener interface. When OnSupport fires, it stores the supplier
 * on the owning provider.
 */
package com.galrotor.component.deviceinfo.delegate;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class SupplierOaidProvider extends AbstractOaidProvider {
    @Override
    public int initSdk(final Context context, String cert, Callback2 callback) {
        try {
            // 初始化
            Class<?> JLibrary = Class.forName("com.bun.miitmdid.core.JLibrary");
            Method mInit = JLibrary.getMethod("InitEntry", Context.class);
            mInit.invoke(null, context);

            // 调用SDK
            Class<?> MdidSdkHelper = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            // Because this listener interface comes from a different package than in the other
            // providers, getMethod binds to the InitSdk overload whose third parameter is this
            // type.
            Class<?> IIdentifierListener = Class.forName("com.bun.supplier.IIdentifierListener");
            Method InitSdk = MdidSdkHelper.getMethod("InitSdk", Context.class, boolean.class, IIdentifierListener);

            Object mIdListener = Proxy.newProxyInstance(context.getClassLoader(), new Class[]{IIdentifierListener}, new InvocationHandler() {
                @Override
                public Object invoke(Object object, Method method, Object[] objects) throws Throwable {
                    if (TextUtils.equals(method.getName(), "OnSupport")) {
                        IdentifierSupplier supplier = new IdentifierSupplier(objects[1]);
                        ((CallbackHolder) callback).provider.supplier = supplier;
                    }
                    return null;
                }
            });

            // Passes true as the flag, as the core provider does.
            Object handle = InitSdk.invoke(null, context, true, mIdListener);
            if (handle != null) {
                return (int) handle;
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return 0;
    }
}
