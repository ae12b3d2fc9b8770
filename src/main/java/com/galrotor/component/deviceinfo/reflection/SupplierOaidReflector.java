/*
 * Starts the supplier-package SDK: InitEntry runs first, then MdidSdkHelper.InitSdk with flag true
 * and a proxy of com.bun.supplier's listener interface. On OnSupport, it stores the supplier
 * instance, its isSupported method and its OAID, VAID and AAID getters in inherited fields. The
 * cert argument is unused.
 */
package com.galrotor.component.deviceinfo.reflection;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 使用供应商模式提供的oaid库
 */
public class SupplierOaidReflector extends OaidReflector {
    public int initSdk(final Context context, String cert) {
        try {
            // 初始化
            Class<?> JLibrary = Class.forName("com.bun.miitmdid.core.JLibrary");
            // InitEntry must succeed before InitSdk is reached; if it throws, the matching catch
            // prints the error and the method returns -37.
            Method mInit = JLibrary.getMethod("InitEntry", Context.class);
            mInit.invoke(null, context);

            // 调用SDK
            Class<?> MdidSdkHelper = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class<?> IIdentifierListener = Class.forName("com.bun.supplier.IIdentifierListener");
            Method InitSdk = MdidSdkHelper.getMethod("InitSdk", Context.class, boolean.class, IIdentifierListener);

            Object mIdListener = Proxy.newProxyInstance(context.getClassLoader(), new Class[]{IIdentifierListener}, new InvocationHandler() {
                @Override
                public Object invoke(Object object, Method method, Object[] objects) throws Throwable {
                    if (TextUtils.equals(method.getName(), "OnSupport")) {
                        // Supplier at index 1, and no isLimited lookup, as in the interfaces
                        // reflector.
                        Object mIdSupplier = objects[1];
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

        return -37;
    }
}
