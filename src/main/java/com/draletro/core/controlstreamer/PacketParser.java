/*
 * Decodes binary control-channel messages from the stream peer and turns each one into a local
 * action: listener callbacks, reports, input-mode and IME changes, clipboard writes, vibration,
 * mic and camera capture, ping timing and quality statistics. onData is the single entry point. It
 * first offers the packet to parseGameData, which claims game-data events and hands their payload
 * to the app on the main thread. Otherwise it reads an 8-byte header: the first field picks a
 * message family and the 32-bit third field picks the message within it. Header fields and most
 * multi-byte values are read big-endian and then byte-swapped, so on the wire they are
 * little-endian. Work that touches UI, input managers or the clipboard is posted to the main
 * thread, while reports and state flags are set on the calling thread.
 */
package com.draletro.core.controlstreamer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.draletro.adapter.contract.StreamConfig;
import com.draletro.adapter.contract.StreamConnection;
import com.draletro.adapter.contract.StreamFactory;
import com.draletro.core.LightPlaySdk;
import com.draletro.core.capture.CameraCapturerManager;
import com.draletro.core.common.log.ConsoleLogger;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.controlstreamer.ControlDataListener;
import com.draletro.core.controlstreamer.ControlEventListener;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.datareport.qualityReport.QualityReportManager;
import com.draletro.core.datareport.qualityReport.helper.QualityReportHelper;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.helper.RttEstimator;
import com.draletro.core.inner.CloudFileHelper;
import com.draletro.core.inner.LocationHelper;
import com.draletro.core.record.RecordManager;
import com.draletro.core.reflect.Reflector;
import com.draletro.core.utils.ByteOrderUtils;
import com.draletro.play.binding.input.GamepadManager;
import com.draletro.play.binding.input.InputManager2;
import com.draletro.play.binding.input.VibrationHelper;
import com.draletro.play.binding.video.MediaClock;
import com.telderex.micro.tools.AppExecutors;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps a little state between messages: the input target found by a show-input message is what a
 * later hide-input message acts on, and one JSON object is reused for every rumble message.
 */
public class PacketParser implements ControlDataListener {

    /**
     * Reused for every rumble message; each message overwrites the same three keys before the
     * string is dispatched, so no value from an earlier message survives.
     */
    private JSONObject vibrateJson = new JSONObject();
    /**
     * Set only by the show-input branch and read by both the show and hide branches; a hide
     * message that arrives before any successful show finds this null, and the SDK IME path then
     * does nothing.
     */
    private Object inputTarget;
    /**
     * May stay null; every call on it is guarded, and the rotate branch does not even read its
     * byte when it is null.
     */
    private ControlEventListener listener;

    /**
     * Each matching statistics message replaces the list with a fresh one, which is then handed to
     * the quality collector.
     */
    private List<Integer> bitrateList;
    private List<Integer> sendFpsList;
    private List<Integer> renderFpsList;

    /**
     * Reads one statistic whose width in bytes comes from the message: 1, 2 or 4 bytes, in the
     * buffer's big-endian order with no swap, sign-extended to int, so a one-byte 0xFF gives -1.
     * Any other width falls back to a single byte, so the position still advances by one per
     * value.
     */
    private int readValue(byte valueType, ByteBuffer byteBuffer) {
        switch (valueType) {
            case 1:
                return byteBuffer.get();
            case 2:
                return byteBuffer.getShort();
            case 4:
                return byteBuffer.getInt();
            default:
                break;
        }
        return byteBuffer.get();
    }


    /**
     * Checks whether a packet is a game-data event and, if so, forwards its payload and returns
     * true so that onData stops. It uses its own buffer, so onData rereads the header from offset
     * zero whenever this returns false. Any exception is swallowed and yields false, such as a
     * packet too short for the header or a declared size larger than the bytes left, so malformed
     * packets fall through to the ordinary parser.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    private boolean parseGameData(byte[] controlData) {

        try {
            ByteBuffer controlInfo = ByteBuffer.wrap(controlData);
            controlInfo.order(ByteOrder.BIG_ENDIAN);
            short headType = controlInfo.getShort();
            // The type arrives little-endian: bytes 06 02 read big-endian give 0x0602, and the
            // swap turns that into 0x0206.
            headType = ByteOrderUtils.swapShort(headType);
            if (headType == 0x0206) {
                short payloadSize1 = controlInfo.getShort();
                payloadSize1 = ByteOrderUtils.swapShort(payloadSize1);
                // Here the 32-bit header field is taken as the length of what follows, including
                // the 4-byte event type; onData treats the same field as the message code.
                int payloadSize = controlInfo.getInt();
                payloadSize = ByteOrderUtils.swapInt(payloadSize);

                // The event type is compared without a byte swap, so 49 matches only the bytes 00
                // 00 00 31 at offset 8.
                int eventType = controlInfo.getInt();
                if (eventType == 49) {
                    // Example: a declared size of 20 leaves 16 payload bytes after the event type.
                    // A size below 4 makes the array length negative, and a size larger than the
                    // bytes left makes get throw; both end in the catch and return false.
                    payloadSize = payloadSize - 4;
                    byte[] payload = new byte[payloadSize];
                    controlInfo.get(payload);
                    // The payload is a fresh array filled by get, so the later main-thread
                    // dispatch does not depend on the caller's data array.
                    AppExecutors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            APPListenerHelper.getInstance()
                                    .dispatchGameDataListener(payload);
                        }
                    });
                    return true;
                }
            }
        } catch (Exception e) {

        }

        return false;
    }

    public void setListener(ControlEventListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void onData(byte[] data, int inputSize) {
        // Game-data packets are fully handled there, and returning keeps them from being decoded a
        // second time below.
        if (parseGameData(data)) {
            return;
        }

        ByteBuffer controlInfo = ByteBuffer.wrap(data);
        controlInfo.order(ByteOrder.BIG_ENDIAN);

        short headType = controlInfo.getShort();
        headType = ByteOrderUtils.swapShort(headType);

        // The 16-bit second field serves as the message length in the show-input and clipboard
        // branches.
        short payloadSize1 = controlInfo.getShort();
        payloadSize1 = ByteOrderUtils.swapShort(payloadSize1);

        // The 32-bit third field is the message code that each inner switch selects on, as the log
        // below labels it.
        int payloadSize = controlInfo.getInt();
        payloadSize = ByteOrderUtils.swapInt(payloadSize);

        VIULogger.water(Log.DEBUG, "PacketParserImpl", ByteOrderUtils.toHexString(data));
        VIULogger.water(Log.DEBUG, "PacketParserImpl", "Head.Type=" + headType + ", payloadSize1=" + payloadSize1);
        VIULogger.water(Log.DEBUG, "PacketParserImpl", "packetType=" + payloadSize);

        // Only the first 8 bytes have been consumed; each branch reads its own fields from offset
        // 8 onward.
        switch (headType) {
            case (short) 0x0801: {
                //控制通道信令交换
                switch (payloadSize) {
                    case 33:
                        //通知端上渲染
                        ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_GSM_NOTIFY_CONTROL_RENDER,
                                "", 0, 0, "", DataCenter.getInstance().getDisplayState().startTime);
                        // The ready flag is set before the listener is told, so code reacting to
                        // onReadyRender already sees it as true.
                        DataCenter.getInstance().getCoreData().setReadyRender(true);
                        VIULogger.water(Log.DEBUG, "PacketParserImpl", "GsmReadyRender");
                        ConsoleLogger.log("LS: receive ready render");
                        if (listener != null) {
                            listener.onReadyRender();
                        }
                        break;
                    case 34:
                        VIULogger.water(Log.DEBUG, "PacketParserImpl", "GsmEndStream.");
                        ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_GSM_NOTIFY_CONTROL_END_STREAM);
                        if (listener != null) {
                            listener.onEndStream();
                        }
                        break;
                    case 35:
                        //通知端上渲染
                        VIULogger.water(Log.DEBUG, "PacketParserImpl", "GsmReadyRender2.");
                        if (listener != null) {
                            listener.onSecondReadyRender();
                        }
                        break;
                    case 32: {
                        //显示输入框
                        String content = "";
                        //负载大于6字节时才带有文本
                        if (payloadSize1 > 6 && controlInfo.remaining() >= 2 + (payloadSize1 - 6)) {
                            controlInfo.getShort();
                            byte[] bytes = new byte[payloadSize1 - 6];
                            controlInfo.get(bytes, 0, bytes.length);
                            content = new String(bytes, Charset.forName("UTF-8"));
                        }
                        // With local input off the message is dropped after its text is read;
                        // returning here has the same effect as break, since nothing follows the
                        // switch.
                        if (!DataCenter.getInstance().getAuthSession().isLocalInputEnabled()) {
                            VIULogger.water(Log.ERROR, "PacketParserImpl", "in cloud IME , ignore show input message");
                            return;
                        }
                        VIULogger.water(Log.DEBUG, "InputTextDialog", "receive input show message");
                        // The target found here is kept in the field, so a later hide message
                        // reaches the same object.
                        inputTarget = Reflector.getInstance().findInputTarget();
                        if (inputTarget == null) {
                            VIULogger.water(Log.ERROR, "PacketParserImpl", "PacketParserImpl: null");
                            return;
                        }
                        // With the SDK IME the target is called reflectively on the main thread:
                        // game type 2 is passed the text, and other types open the PC input with
                        // no text. Without the SDK IME the app receives status 2025 carrying the
                        // text instead.
                        if (DataCenter.getInstance().getAuthSession().isEnableSdkIme()) {
                            final String finalContent = content;
                            AppExecutors.mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // The field is read again when the runnable runs, because a
                                    // later show message may have set it to null in between.
                                    if (PacketParser.this.inputTarget != null) {
                                        // 2 为安卓游戏
                                        if (DataCenter.getInstance().getAuthSession().getGameType() == 2) {
                                            Reflector.getInstance().invoke(new Reflector.ReflectCall(inputTarget, "showAndroidGameInputTextMsg").withParamTypes(new Class[] {String.class}).withArgs(finalContent));
                                        } else {
                                            Reflector.getInstance().invoke(new Reflector.ReflectCall(inputTarget, "showPcGameInput"));
                                        }
                                    }
                                }
                            });
                        } else {
                            APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2025, 0, 0, 0, content);
                        }
                    }
                    break;
                    case 36:
                        //隐藏输入框
                        VIULogger.water(Log.DEBUG, "InputTextDialog", "receive input dismiss message");
                        // Uses whatever target the last show message stored; unlike the show
                        // branch it does not look one up again.
                        if (DataCenter.getInstance().getAuthSession().isEnableSdkIme()) {
                            AppExecutors.mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (PacketParser.this.inputTarget != null) {
                                        // 2 为安卓游戏
                                        if (DataCenter.getInstance().getAuthSession().getGameType() == 2) {
                                            Reflector.getInstance().invoke(new Reflector.ReflectCall(inputTarget, "dismissAndroidGameInput"));
                                        } else {
                                            Reflector.getInstance().invoke(new Reflector.ReflectCall(inputTarget, "dismissPcGameInput"));
                                        }
                                    }
                                }
                            });
                        } else {
                            APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2098, 0, 0, 0, "隐藏输入框");
                        }
                        break;
                    case 38:
                        //通知旋转
                        if (listener != null) {
                            // The rotation byte is read only when a listener exists; with no
                            // listener the branch consumes nothing, and nothing else reads the
                            // buffer afterward.
                            byte rotate = controlInfo.get();
                            VIULogger.water(Log.DEBUG, "PacketParserImpl", "ScreenRotate, rotate: " + rotate);
                            listener.onScreenRotate(rotate);
                        }
                        break;
                    case 37: {
                        //触摸或者鼠标模式
                        byte mouseMode = controlInfo.get();
                        // A non-zero default TV mouse mode pins the mode, so the byte is read but
                        // the peer's request is ignored.
                        if (DataCenter.getInstance().getCoreData().getDefaultTvMouseMode() != 0) {
                            VIULogger.water(Log.INFO, "PacketParserImpl", "getDefault_tv_mouse_mode is "
                                    + DataCenter.getInstance().getCoreData().getDefaultTvMouseMode() + " ,so return ");
                            return;
                        }
                        // Only the value 1 selects mouse mode; any other byte means touch.
                        DataCenter.getInstance().getAuthSession().setMouseMode(mouseMode == 1);
                        break;
                    }
                    case 50: {
                        //剪贴板内容
                        if (payloadSize1 < 4 || payloadSize1 - 4 > controlInfo.remaining()) {
                            VIULogger.water(Log.ERROR, "PacketParserImpl", "invalid clipboard msg length " + payloadSize1);
                            break;
                        }
                        byte[] bytes = new byte[payloadSize1 - 4];
                        controlInfo.get(bytes, 0, bytes.length);
                        final String text = new String(bytes, Charset.forName("UTF-8"));
                        VIULogger.water(Log.INFO, "PacketParserImpl", "receive clipboard msg " + text);
                        // The app listener gets the text at once on this thread, while the system
                        // clipboard is written later on the main thread; with no app context only
                        // the clipboard write is skipped.
                        APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2097, 0, 0, 0, text);
                        AppExecutors.mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (DataCenter.getInstance().getAuthSession().appContext != null) {
                                    ClipboardManager clipboard = (ClipboardManager) DataCenter.getInstance().getAuthSession().appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clipData = ClipData.newPlainText("Label", text);
                                    clipboard.setPrimaryClip(clipData);
                                } else {
                                    VIULogger.water(Log.ERROR, "PacketParserImpl", "appContext error receive msg " + text);
                                }
                            }
                        });
                        break;
                    }
                    case 49: {
                        // Values other than 0, 2 and 3 are logged and otherwise ignored.
                        byte changeMode = controlInfo.get();
                        VIULogger.water(Log.INFO, "PacketParserImpl", "receive scene mode " + changeMode);
                        //切换鼠标模式
                        if (changeMode == 0x00) {
                            //切换为触屏模式
                            AppExecutors.mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    InputManager2.getInstance().switchToTouchMode();
                                    DataCenter.getInstance().getAuthSession().setTouchpadMode(false);
                                }
                            });
                        } else if (changeMode == 0x02) {
                            //切换为鼠标或者屏幕模式
                            byte level = controlInfo.get();
                            AppExecutors.mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    InputManager2.getInstance().switchToMouseMode((int) level);
                                    DataCenter.getInstance().getAuthSession().setTouchpadMode(false);
                                }
                            });
                        } else if (changeMode == 0x03) {
                            //切换为触控板模式
                            AppExecutors.mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    InputManager2.getInstance().switchToTouchMode();
                                    DataCenter.getInstance().getAuthSession().setTouchpadMode(true);
                                    // Touchpad mode is the only one that also shows the cursor;
                                    // the other two modes clear the touchpad flag.
                                    LightPlaySdk.getInstance().showCursor(true);
                                }
                            });
                        }
                        break;
                    }
                    case 39:
                        //端上收到了同意渲染的消息
                        VIULogger.water(9, "PacketParserImpl", "receive window readyRender");
                        ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_CONTROL_WINDOW_READY_RENDER);
                        APPListenerHelper.getInstance().dispatchOnPlayStatusListener(0, 0, 0, 1400008, "windowReadyRender");

                        // The show-view report is posted only when a launch-success report is
                        // already in the queue and no show-view report is.
                        if (ReportEventQueue.getInstance().containsReport(ReportCode.CODE_APP_LAUNCH_SUCCRSS) &&
                                !ReportEventQueue.getInstance().containsReport(ReportCode.CODE_APP_LAUNCH_SUCCESS_SHOW_VIEW)) {
                            ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_APP_LAUNCH_SUCCESS_SHOW_VIEW);
                        }
                        break;
                    case 42:
                        //是否处于极限模式
                        VIULogger.water(Log.INFO, "PacketParserImpl", "receive special mode flag");
                        byte isLimitedMode = controlInfo.get();
                        // Only the value 1 turns special mode on.
                        DataCenter.getInstance().getCoreData().setSpecialMode(isLimitedMode == 1);
                        break;
                    case 43:
                        // The level byte becomes the report's numeric parameter without any range
                        // check.
                        byte videoBitrateLevel = controlInfo.get();
                        ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_ESTIMATE_LEVEL,
                                "返回合适的码率档位", videoBitrateLevel, 0, "", 0L);
                        break;
                    case 46:
                        //1是h264，2是h265
                        byte encodeFormat = controlInfo.get();
                        // Any value other than 1 is logged as H265.
                        VIULogger.water(Log.INFO, "PacketParserImpl", "receive encode format change: " + (encodeFormat == 1 ? "H264" : "H265"));
                        // The h265 flag follows the message only under stream protocol 1, while
                        // the connection's muted state is set to encodeFormat == 2 whenever a
                        // connection exists.
                        if (StreamConfig.getStreamProtocol() == 1) {
                            DataCenter.getInstance().getCoreData().h265Enabled = encodeFormat == 2;
                        }
                        StreamConnection streamPeerConnection= StreamFactory.getStreamConnection();
                        if (streamPeerConnection != null) {
                            streamPeerConnection.setMuted(encodeFormat == 2);
                        }
                        break;
                    case 51:
                        //定位
                        byte gpsNum = controlInfo.get();
                        // gpsNum is a signed byte, so counts above 127 read as negative and the
                        // loop does not run; the remaining check stops early when fewer flags than
                        // announced were sent. Each flag of 4 posts its own start call.
                        for (int i = 0; i < gpsNum; i++) {
                            if (controlInfo.remaining() > 0) {
                                byte gpsFlag = controlInfo.get();
                                if (gpsFlag == 4) {
                                    //开启定位
                                    AppExecutors.mainThread().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            LocationHelper.getInstance().start();
                                        }
                                    });
                                }
                            }
                        }
                        break;
                    case 52: {

                        //是否打开mic
                        byte micFlag = controlInfo.get();
                        VIULogger.water(9, "PacketParserImpl", "receive mic flag " + micFlag);
                        // Any value other than 1 stops recording.
                        if (micFlag == 1) {
                            RecordManager.getInstance().startRecord(false);
                        } else {
                            RecordManager.getInstance().stopRecord();
                        }
                        // The camera part is optional; a message that ends after the mic byte
                        // leaves the camera untouched.
                        if (controlInfo.remaining() > 0) {
                            byte cameraFlag = controlInfo.get();
                            if (cameraFlag > 0) {
                                //cameraFlag 大于0说明打开摄像头
                                //根据收到的内容进行开启摄像头操作
                                CameraCapturerManager.RequestParams params = new CameraCapturerManager.RequestParams();
                                // Seven bytes cover three little-endian 16-bit fields and one fps
                                // byte. With fewer bytes the request goes out with default params,
                                // and facingType is then not set from the flag either.
                                if (controlInfo.remaining() >= 7) {
                                    params.width = ByteOrderUtils.swapShort(controlInfo.getShort());
                                    params.height = ByteOrderUtils.swapShort(controlInfo.getShort());
                                    params.bitrate = ByteOrderUtils.swapShort(controlInfo.getShort());
                                    params.fps = controlInfo.get();
                                    params.facingType = cameraFlag;
                                }
                                CameraCapturerManager.getInstance().startCapture(params);
                            } else {
                                //关闭摄像头操作
                                CameraCapturerManager.getInstance().stopCapturing();
                            }
                        }
                        break;
                    }
                    case 53: {
                        // Everything after the mode byte is the task text, decoded with the
                        // platform default charset rather than the UTF-8 the other text messages
                        // use.
                        byte mode = controlInfo.get();
                        int remaining = controlInfo.remaining();
                        byte[] messages = new byte[remaining];
                        controlInfo.get(messages);
                        String text = new String(messages, Charset.defaultCharset());
                        VIULogger.water(Log.DEBUG, "PacketParserImpl", "RemoteTask mode=" + mode + ", remaining=" + remaining + ", Bytes=" + ByteOrderUtils.toHexString(messages) + "text=" + text);
                        CloudFileHelper.dispatchCloudTask(mode, text);
                        break;
                    }
                    case 54:
                        // This message carries no body; it triggers cloud task mode 3 with empty
                        // text.
                        CloudFileHelper.dispatchCloudTask(3, "");
                        break;
                    case 55: {
                        byte cpuMode = controlInfo.get();
                        // The CPU mode byte reaches the app as the first numeric argument of
                        // status 2610.
                        APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2610, cpuMode, 0, 0, "切换成功");
                        break;
                    }
                    default:
                        break;
                }
            }
            break;
            case (short) 0x0206: {
                switch (payloadSize) {
                    case 31: {
                        // Three little-endian 16-bit fields follow the header: controller number,
                        // low-frequency motor and high-frequency motor.
                        short controllerNumber = controlInfo.getShort();
                        controllerNumber = ByteOrderUtils.swapShort(controllerNumber);

                        short lowFreqMotor = controlInfo.getShort();
                        lowFreqMotor = ByteOrderUtils.swapShort(lowFreqMotor);

                        short highFreqMotor = controlInfo.getShort();
                        highFreqMotor = ByteOrderUtils.swapShort(highFreqMotor);

                        // Device vibration, for a fixed 500, happens only when the low-frequency
                        // value is above 0x80 (128); the values reach the app and the gamepad
                        // either way.
                        if (lowFreqMotor > 0x80) {
                            //使用设备震动
                            VibrationHelper.getInstance().vibrate(500);
                        }

                        // 通知APP震动
                        try {
                            vibrateJson.put("controllerNumber", controllerNumber);
                            vibrateJson.put("lowFreqMotor", lowFreqMotor);
                            vibrateJson.put("highFreqMotor", highFreqMotor);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        APPListenerHelper.getInstance().dispatchOnVibrateDataListener(vibrateJson.toString());

                        // The gamepad gets all three values whether or not the device vibrated
                        // above.
                        GamepadManager.getInstance().rumble(controllerNumber, lowFreqMotor, highFreqMotor);
                        break;
                    }
                    default:
                        break;
                }
            }
            break;
            case (short) 0x0602:
                switch (payloadSize) {
                    case 0xA:
                        //键盘输入模式
                        final byte mode = controlInfo.get();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (mode == 0) {
                                    Toast.makeText(DataCenter.getInstance().getAuthSession().appContext, "当前是英文输入法", Toast.LENGTH_SHORT).show();
                                } else if (mode == 1) {
                                    Toast.makeText(DataCenter.getInstance().getAuthSession().appContext, "当前是中文输入法", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        break;
                    case 0xC:
                        //音量回调通知
                        controlInfo.get();
                        controlInfo.get();
                        controlInfo.get();
                        controlInfo.get();
                        controlInfo.get();
                        byte volume = controlInfo.get();
                        APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2099, volume, 0, 0, "音量回调通知");
                        break;
                    default:
                        break;
                }
                break;
            case (short) 0x0601:
                // A separate buffer rereads the packet from offset zero, and here the 16-bit field
                // at offset 2 is matched against 12, not the 32-bit field the other branches use.
                ByteBuffer controlInfo2 = ByteBuffer.wrap(data);
                controlInfo2.order(ByteOrder.BIG_ENDIAN);
                controlInfo2.getShort();
                short type = controlInfo2.getShort();
                if (ByteOrderUtils.swapShort(type) == 12) {
                    // Skips the 32-bit field at offset 4; the client timestamp is the
                    // little-endian 64-bit value at offset 8.
                    controlInfo2.getInt();
                    long clientTime = ByteOrderUtils.swapLong(controlInfo2.getLong());
                    long nowTime = MediaClock.currentTime();
                    // The delay is the current time minus the echoed client time, narrowed to int;
                    // for example, a stamp of 1000 answered at 1045 reports 45 in the clock's
                    // units.
                    RttEstimator.getInstance().reportDelay(clientTime, (int) (nowTime - clientTime));
                    QualityReportHelper.getInstance().onPing(clientTime, nowTime, inputSize);
                }
                break;
            case (short)0x0210:
                if (payloadSize == 54) {
                    // Body layout: one skipped byte, the stats type as a little-endian short, two
                    // skipped 64-bit fields, then a value-width byte, a little-endian count and
                    // the values themselves; with width 2 and count 3 the loop reads six bytes.
                    controlInfo.get();
                    // 统计类型：1 渲染帧率，2 发送帧率，3 发送码率
                    short statsType = ByteOrderUtils.swapShort(controlInfo.getShort());
                    controlInfo.getLong();
                    controlInfo.getLong();

                    // Unknown stats types are ignored and leave the stored lists unchanged.
                    switch (statsType) {
                        case 1:
                            byte bytesRenderSize = controlInfo.get();
                            // A count above 32767 becomes negative as a signed short and yields an
                            // empty list.
                            short numStatCnt = ByteOrderUtils.swapShort(controlInfo.getShort());
                            renderFpsList = new ArrayList<>();
                            for (int i = 0; i < numStatCnt; i++) {
                                Integer intValue = readValue(bytesRenderSize, controlInfo);
                                renderFpsList.add(intValue);
                            }
                            VIULogger.water(Log.DEBUG, "QUALITY_P_TYPE_QUALITY_STAT", "RenderFps " + renderFpsList.toString());
                            // The collector receives the list object itself, and the next message
                            // of this type replaces the field with a new list rather than clearing
                            // this one.
                            QualityReportManager.getInstance().getCollector().setRenderFps(renderFpsList);
                            break;
                        case 2:
                            byte bytesSendFpsSize = controlInfo.get();
                            short numStatSendFpsCnt = ByteOrderUtils.swapShort(controlInfo.getShort());
                            sendFpsList = new ArrayList<>();
                            for (int i = 0; i < numStatSendFpsCnt; i++) {
                                Integer intValue = readValue(bytesSendFpsSize, controlInfo);
                                sendFpsList.add(intValue);
                            }
                            VIULogger.water(Log.DEBUG, "QUALITY_P_TYPE_QUALITY_STAT", "SendFps " + sendFpsList.toString());
                            QualityReportManager.getInstance().getCollector().setSendFps(sendFpsList);
                            break;
                        case 3:
                            byte bytesBRSize = controlInfo.get();
                            short numStatBRCnt = ByteOrderUtils.swapShort(controlInfo.getShort());
                            bitrateList = new ArrayList<>();
                            for (int i = 0; i < numStatBRCnt; i++) {
                                Integer intValue = readValue(bytesBRSize, controlInfo);
                                bitrateList.add(intValue);
                            }
                            VIULogger.water(Log.DEBUG, "QUALITY_P_TYPE_QUALITY_STAT", "sendBitrate " + bitrateList.toString());
                            QualityReportManager.getInstance().getCollector().setSendBitrate(bitrateList);
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }
}
