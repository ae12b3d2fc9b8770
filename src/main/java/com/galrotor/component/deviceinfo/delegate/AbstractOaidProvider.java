/*
 * Base for OAID providers that start an identifier SDK through a subclass and then serve AAID,
 * VAID and OAID values to callbacks. initOaid passes the subclass a CallbackHolder that points
 * back at this object. The subclass's SDK listener stores an IdentifierSupplier into the shared
 * supplier field. Each getter reads that field: once it is set, the getter answers at once. Until
 * then, the getter posts its callback to the handler and retries every 200 ms.
 */
package com.galrotor.component.deviceinfo.delegate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.galrotor.component.deviceinfo.reflection.OaidApi;
import com.galrotor.component.deviceinfo.reflection.OaidCallback;

import java.lang.reflect.InvocationTargetException;

public abstract class AbstractOaidProvider implements OaidApi {
    /**
     * Null until the SDK listener installed by initSdk assigns it; every getter checks it to
     * decide between answering now and retrying later.
     */
    public IdentifierSupplier supplier;

    @Override
    public void initOaid(final Context context, final String cert) {
        // The return code is only logged; the getters depend solely on supplier being set later by
        // the listener, not on this code.
        int code = this.initSdk(context, cert, new CallbackHolder(this));
        switch (code) {
            case 1008610:
                Log.i("DeviceInfo", "OAID - 调用成功，获取接口是同步的");
                break;

            case 1008615:
                Log.e("DeviceInfo", "OAID - sdk 调用出错");
                break;

            case 1008612:
                Log.e("DeviceInfo", "OAID - 不支持的设备");
                break;

            case 1008611:
                Log.e("DeviceInfo", "OAID - 不支持的厂商");
                break;

            case 1008613:
                Log.e("DeviceInfo", "OAID - 加载配置文件出错");
                break;

            case 1008614:
                Log.i("DeviceInfo", "OAID - 调用成功，获取接口是异步的");
                break;

            case 1008616:
                Log.e("DeviceInfo", "OAID - 证书未初始化或证书无效");
                break;

            // The subclass initSdk implementations in this package return 0 when reflection or the
            // SDK call throws, so this branch reports failed initialization.
            case 0:
                Log.e("DeviceInfo", "OAID - 初始化异常");
                break;
            default:
                Log.e("DeviceInfo", "OAID - 未知错误码=" + code);
        }
    }

    /**
     * Implementations must hand the given callback to their SDK listener unchanged, because the
     * listener casts it to CallbackHolder to reach the provider.
     */
    public abstract int initSdk(Context context, String cert, Callback2 callback);

    // links the SDK listener back to the provider that started it
    static class CallbackHolder implements Callback2 {
        final AbstractOaidProvider provider;

        public CallbackHolder(AbstractOaidProvider provider) {
            this.provider = provider;
        }
    }

    /**
     * Empty marker type whose only role is to let CallbackHolder pass through initSdk's signature.
     */
    public interface Callback2 {
    }

    @Override
    public void getAaid(OaidCallback callback) {
        if (null != supplier) {
            String aaid = "";
            // A failed condition, a null result or a reflection error all leave the value as the
            // empty string, so once the supplier exists the callback never receives null.
            if (supplier.isSupported() && !supplier.isLimited() && supplier.getAaidMethod != null) {
                try {
                    Object result = supplier.getAaidMethod.invoke(supplier.instance);
                    if (result != null) {
                        aaid = (String) result;
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            callback.onResult(aaid);
            return;
        }

        // With no supplier yet, the callback rides in msg.obj with what=3. The handler calls
        // getAaid again after 200 ms, and this repeats with no limit until the listener sets
        // supplier.
        Log.w("DeviceInfo", "wait msa oaid init finish for aaid.");
        Message msg = Message.obtain(handler, 3, callback);
        handler.sendMessageDelayed(msg, 200L);
    }

    @Override
    public void getVaid(OaidCallback callback) {
        if (null != supplier) {
            String vaid = "";
            if (supplier.isSupported() && !supplier.isLimited() && supplier.getVaidMethod != null) {
                try {
                    Object result = supplier.getVaidMethod.invoke(supplier.instance);
                    if (result != null) {
                        vaid = (String) result;
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            callback.onResult(vaid);
            return;
        }

        Log.w("DeviceInfo", "wait msa oaid init finish for vaid.");
        // Same deferral as getAaid, tagged what=2 so the handler routes the retry back to getVaid.
        Message msg = Message.obtain(handler, 2, callback);
        handler.sendMessageDelayed(msg, 200L);
    }

    @Override
    public void getOaid(OaidCallback callback) {
        if (null != supplier) {
            String oaid = "";
            if (supplier.isSupported() && !supplier.isLimited() && supplier.getOaidMethod != null) {
                try {
                    Object result = supplier.getOaidMethod.invoke(supplier.instance);
                    if (result != null) {
                        oaid = (String) result;
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            callback.onResult(oaid);
            return;
        }

        Log.w("DeviceInfo", "wait msa oaid init finish for oaid.");
        // Tagged what=1 for getOaid; if the SDK never calls the listener, this retry cycle keeps
        // running every 200 ms.
        Message msg = Message.obtain(handler, 1, callback);
        handler.sendMessageDelayed(msg, 200L);
    }

    // retries pending requests until the supplier is available
    public final Handler handler = new Handler(Looper.myLooper()) {
        // The handler is bound to Looper.myLooper() of the thread that constructs the provider, so
        // that thread needs a Looper, and every retry runs on it.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // These what codes must match the ones the getters post: 1 for OAID, 2 for VAID, 3 for
            // AAID; any other code is dropped.
            switch (msg.what) {
                case 1:
                    getOaid((OaidCallback) msg.obj);
                    break;
                case 2:
                    getVaid((OaidCallback) msg.obj);
                    break;
                case 3:
                    getAaid((OaidCallback) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
}
