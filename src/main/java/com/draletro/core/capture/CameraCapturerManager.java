/*
 * Streams the device camera to the server: captured frames are encoded to H264, and each encoded
 * frame is wrapped by PacketCreator.createMediaPacket and sent through the PlayerManager input
 * sender. init must run first to store the context. startCapture then validates RequestParams,
 * prepares the EGL context, texture helper and encoder factory, and either starts the capturer or
 * asks for camera permission, whose outcome returns through onPermissionResult. The encoder is
 * built when the camera reports that it is opening. Every create, encode and release of the
 * encoder is queued on one shared single-thread executor.
 */
package com.draletro.core.capture;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.helper.LightPermissionManager;
import com.draletro.play.api.PermissionRequest;
import com.draletro.player.PlayerManager;

import io.welvilio.CameraVideoCapturer;
import io.welvilio.CapturerObserver;
import io.welvilio.DefaultVideoEncoderFactory;
import io.welvilio.EglBase;
import io.welvilio.EncodedImage;
import io.welvilio.SurfaceTextureHelper;
import io.welvilio.VideoCapturer;
import io.welvilio.VideoCodecInfo;
import io.welvilio.VideoEncoder;
import io.welvilio.VideoFrame;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraCapturerManager {
    private  final static  String TAG = "CameraCapturerManager";

    private Context context;
    private EglBase eglBase;
    private VideoEncoder videoEncoder;

    private VideoCapturer videoCapturer;
    private SurfaceTextureHelper surfaceTextureHelper;
    private DefaultVideoEncoderFactory encoderFactory;

    /**
     * Frame id carried in each media packet. It is reset to 0 at each start and, being a short,
     * wraps from 32767 to -32768 after 32768 frames.
     */
    private short frameCounter;
    private RequestParams requestParams;
    /**
     * A single background thread handles all work on videoEncoder, so tasks run in submission
     * order. For example, an encoder release queued by stopCapturing runs after frames that were
     * queued before it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private static CameraCapturerManager instance;
    private CameraCapturerManager() {
    }

    public static CameraCapturerManager getInstance() {
        if (instance == null) {
            synchronized (CameraCapturerManager.class) {
                if (instance == null) {
                    instance = new CameraCapturerManager();
                }
            }
        }

        return instance;
    }

    /**
     * Camera lifecycle callbacks; all of them only log except onCameraOpening, which also builds
     * the encoder.
     */
    private CameraVideoCapturer.CameraEventsHandler cameraEventsHandler = new CameraVideoCapturer.CameraEventsHandler() {

        @Override
        public void onCameraError(String errorDescription) {
            CaptureLogger.info(TAG, "onCameraError: " + errorDescription);
        }

        @Override
        public void onCameraDisconnected() {
            CaptureLogger.info(TAG, "onCameraDisconnected");
        }

        @Override
        public void onCameraFreezed(String errorDescription) {
            CaptureLogger.info(TAG, "onCameraFreezed errorDescription: " + errorDescription);
        }

        @Override
        public void onCameraOpening(String cameraName) {
            CaptureLogger.info(TAG, "onCameraOpening cameraName: " + cameraName);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor, so encoder creation cannot interleave with encode
                    // tasks for captured frames. requestParams must already have been set by
                    // startCapture.
                    VideoCodecInfo[] codecInfos = encoderFactory.getSupportedCodecs();
                    CaptureLogger.info(TAG, "VideoCodecInfo： " + Arrays.toString(codecInfos));
                    VideoEncoder.Settings encoderSettings = new VideoEncoder.Settings(0, requestParams.width, requestParams.height, requestParams.bitrate, requestParams.fps, 0, false, null);
                    for (VideoCodecInfo info : codecInfos) {
                        // Every codec whose name contains "H264" is created and initialised in
                        // turn; each releases the one before, so only the last is kept.
                        if (info.name.contains("H264")) {
                            if (videoEncoder != null) {
                                videoEncoder.release();
                            }
                            videoEncoder = encoderFactory.createEncoder(info);
                            videoEncoder.initEncode(encoderSettings, new VideoEncoder.Callback() {
                                @Override
                                public void onEncodedFrame(EncodedImage encodedImage, VideoEncoder.CodecSpecificInfo codecSpecificInfo) {
                                    // The image reference is held while its buffer is copied and
                                    // the packet sent, and is dropped afterwards.
                                    encodedImage.retain();
                                    boolean isConfigFrame = encodedImage.frameType == EncodedImage.FrameType.VideoFrameKey;
                                    //send to server
                                    long ts = System.currentTimeMillis();
                                    ByteBuffer byteBuffer = encodedImage.buffer;
                                    // Copies exactly the bytes remaining from the buffer's current
                                    // position; the get advances that position.
                                    byte[] data = new byte[byteBuffer.remaining()];
                                    byteBuffer.get(data);
                                    // Key frames are flagged 1 and all others 0. Width, height and
                                    // rotation are narrowed to short, so for example a 1280x720
                                    // frame with rotation 90 is sent as 1280, 720 and 90.
                                    final byte[] sendData = PacketCreator.createMediaPacket(ts, (byte) (isConfigFrame ? 1 : 0),
                                            nextFrameId(), (short) encodedImage.encodedWidth, (short) encodedImage.encodedHeight,
                                            (byte) 0, (short) encodedImage.rotation, (short) 0, data);

                                    PlayerManager.getInstance().getInputSender().send(sendData);
                                    encodedImage.release();
                                }
                            });
                        }
                    }
                }
            });
        }

        @Override
        public void onFirstFrameAvailable() {
            CaptureLogger.info(TAG, "onFirstFrameAvailable");
        }

        @Override
        public void onCameraClosed() {
            CaptureLogger.info(TAG, "onCameraClosed");
        }
    };

    /**
     * Returns the current id and then increments it, so the first frame after a start gets 0.
     */
    private short nextFrameId() {
        return frameCounter++;
    }

    /**
     * Reuses an existing capturer and builds and initialises one only when none exists. context,
     * requestParams and surfaceTextureHelper must already be set.
     */
    private void startCapturing() {
        if (videoCapturer == null) {
            // facingType 1 selects the front camera
            videoCapturer = CameraCapturerFactory.createCapturer(context, requestParams.facingType == 1, cameraEventsHandler);
            videoCapturer.initialize(surfaceTextureHelper, context, new CapturerObserver() {
                @Override
                public void onCapturerStarted(boolean b) {
                    CaptureLogger.info(TAG, "onCapturerStarted");
                }

                @Override
                public void onCapturerStopped() {
                    CaptureLogger.info(TAG, "onCapturerStopped");
                }

                @Override
                public void onFrameCaptured(VideoFrame videoFrame) {
                    // The frame is retained before the hand-off so it stays valid until the
                    // executor task releases it. Frames that arrive before the encoder exists are
                    // released without being encoded.
                    videoFrame.retain();
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (videoEncoder != null) {
                                // Each frame is submitted with a delta frame type request.
                                videoEncoder.encode(videoFrame, new VideoEncoder.EncodeInfo(new EncodedImage.FrameType[]{EncodedImage.FrameType.VideoFrameDelta}));
                            }
                            videoFrame.release();
                        }
                    });
                }
            });
        }

        frameCounter = 0;
        // Capture runs at the requested size and frame rate; the bitrate reaches only the encoder
        // settings.
        videoCapturer.startCapture(requestParams.width, requestParams.height, requestParams.fps);
    }

    /**
     * Stops capture first and then frees the EGL context, so the next startCapture creates a fresh
     * one.
     */
    public void release() {
        stopCapturing();
        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }
    }

    /**
     * Keeps the application context rather than the one passed in. It is used for the permission
     * checks and for creating the capturer, so init must come before startCapture.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        new VideoDumpHandler(this.context, "H264");
    }

    public void startCapture(RequestParams params) {
        CaptureLogger.info(TAG, "startCapture..params=" + params.toString());
        // Invalid parameters return before any state changes, which leaves the requestParams from
        // an earlier call in place.
        if(!params.isValid()) {
            CaptureLogger.error(TAG, "StartCapture failed because of the requestParams is no valid");
            return;
        }
        requestParams = params;
        try {
            // Loading WelviLio by name forces its class and native library to load before EglBase
            // is used; a failure is only printed.
            Class<?> welviLioClass = Class.forName("io.welvilio.WelviLio");
            CaptureLogger.info(TAG, "welviLio libLoad" + welviLioClass.getSimpleName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Each start reuses the EGL context kept from an earlier start and creates a new texture
        // helper without releasing the old one, so stopCapturing should precede a repeated start.
        if (eglBase == null) {
            eglBase = EglBase.create(null, EglBase.CONFIG_PLAIN);
        }
        surfaceTextureHelper = SurfaceTextureHelper.create("video_capturer", eglBase.getEglBaseContext());
        encoderFactory = new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), false, true);

        // 判断是否授权以及申请权限
        int perm = context.checkPermission(Manifest.permission.CAMERA, Process.myPid(), Process.myUid());
        // With permission already granted, capture starts at once; otherwise the start waits until
        // onPermissionResult reports a grant.
        if (perm == PackageManager.PERMISSION_GRANTED) {
            startCapturing();
        } else {
            // 未获得授权，申请相机权限
            CaptureLogger.info(TAG, "Request Camera permission!!");
            // The grand and deny methods of the request object call back into onPermissionResult
            // with the matching result code.
            PermissionRequest request = new CameraPermissionRequest(new String[]{Manifest.permission.CAMERA}, 21000003);
            LightPermissionManager.requestOrDispatchPermission(request);
        }
    }

    /**
     * Even after a granted result, the permission is checked again for this process, and only a
     * confirmed grant starts capture. Every other path only logs.
     */
    public void onPermissionResult(String[] permissions, int grandResults) {
        if (grandResults == PackageManager.PERMISSION_GRANTED) {
            int perm = context.checkPermission(Manifest.permission.CAMERA, Process.myPid(), Process.myUid());
            if (perm == PackageManager.PERMISSION_GRANTED) {
                startCapturing();
            } else {
                CaptureLogger.error(TAG, "onRequestPermissionsResult checkPermission no grand");

            }
        } else {
            // 用户不允许申请权限访问相机
            CaptureLogger.error(TAG, "onRequestPermissionsResult the user denied CameraCapture");
        }

    }

    /**
     * The capturer is stopped and disposed on the calling thread, while the encoder release is
     * queued behind any pending encode tasks. The texture helper is disposed at once. With nothing
     * started, the queued task runs and finds no encoder.
     */
    public void stopCapturing() {
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            videoCapturer.dispose();
            videoCapturer = null;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (videoEncoder != null) {
                    videoEncoder.release();
                    videoEncoder = null;
                }
            }
        });

        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }
    }

    /**
     * Capture request. facingType is not validated: only 1 selects the front camera, and any other
     * value passes false to the capturer factory.
     */
    public static class RequestParams {
        public int width;
        public int height;
        public int fps;
        public int bitrate;
        public int facingType;

        /**
         * The ranges are inclusive. For example, 1280x720 at 30 fps with bitrate 2000 passes,
         * while fps 0 or width 4097 fails.
         */
        public boolean isValid() {
            return width > 0 && width <= 4096 &&
                    height > 0 && height <= 4096 &&
                    fps > 0 && fps <= 60 &&
                    bitrate > 0 && bitrate <= 10000;
        }

        @Override
        public String toString() {
            return "RequestParams{" +
                    "width=" + width +
                    ", height=" + height +
                    ", fps=" + fps +
                    ", bitrate=" + bitrate +
                    ", facingType=" + facingType +
                    '}';
        }
    }

}
