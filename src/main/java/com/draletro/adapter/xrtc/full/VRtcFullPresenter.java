/*
 * Runs a real-time session that only receives media, with a "control" data channel for two-way
 * bytes. A signaling client connects over wss, and its events become endpoint work on one shared
 * single-thread executor, where the router is also built and disposed. Endpoint observer callbacks
 * send local descriptions and ICE candidates back through signaling, decode encoded video frames
 * with a locally held decoder, report stats, and pass control bytes to ControlDataChannel. The
 * expected call order is init, setRender, start, then pause/resume, stop or changeEncodeFormat,
 * and finally release. The flags roomConnected, needReconnect and changingEncode decide whether
 * this side offers or answers, and whether a disconnect reaches the listener.
 */
package com.draletro.adapter.xrtc.full;

import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.draletro.adapter.contract.StreamConfig;
import com.draletro.adapter.xrtc.base.RtcEventListener;
import com.draletro.adapter.xrtc.base.RtcPresenter;
import com.draletro.adapter.xrtc.base.VideoRenderer;
import com.draletro.adapter.xrtc.base.datachannel.ControlDataChannel;
import com.draletro.adapter.xrtc.base.datachannel.ControlSender;
import com.draletro.adapter.xrtc.base.datachannel.DataListener;
import com.draletro.adapter.xrtc.base.impl.ProxyVideoSink;
import com.draletro.adapter.xrtc.base.impl.VRtcEngineMediator;
import com.draletro.adapter.xrtc.base.signal.SignalingEvents;
import com.draletro.adapter.xrtc.base.signal.VrtcSignalClient;
import com.draletro.adapter.xrtc.base.stat.CodecBlockParser;
import com.draletro.adapter.xrtc.base.stat.RTParams;
import com.draletro.adapter.xrtc.base.util.DecoderInfoHelper;
import com.draletro.adapter.xrtc.base.util.XrtcLog;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.eventsystem.ConnectStateEvent;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.exception.GameDataMonitor;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.binding.audio.AudioManager2;
import com.telderex.micro.tools.AppExecutors;

import io.welvilio.CallProfile;
import io.welvilio.DefaultVideoDecoderFactory;
import io.welvilio.EglBase;
import io.welvilio.EncodedImage;
import io.welvilio.Endpoint;
import io.welvilio.EndpointObserver;
import io.welvilio.HardwareVideoEncoderFactory;
import io.welvilio.Logging;
import io.welvilio.VRtcContext;
import io.welvilio.VideoCodecInfo;
import io.welvilio.VideoCodecStatus;
import io.welvilio.VideoDecoder;
import io.welvilio.VideoDecoderFactory;
import io.welvilio.VideoSink;
import io.welvilio.WelviLio;
import io.welvilio.audio.AudioDeviceModule;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

public class VRtcFullPresenter implements RtcPresenter, DataListener<byte[]> {

	private static final String TAG = "VRTCFullPresenter";
	
	/**
	 * Static, so every instance queues on the same single thread. Router creation, endpoint
	 * creation and deletion, remote descriptions, candidates, data sends and disposal run in
	 * submission order, so work queued after init finds router set.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	private VrtcSignalClient signaling;
	private RtcEventListener callback;
	private String remotePeerId;

	private VideoRenderer renderer;
	private ProxyVideoSink renderManager;
	private ControlDataChannel dataChannel;
	/**
	 * Written by the observer's open and close callbacks and read on the executor in sendData,
	 * hence volatile.
	 */
	private volatile boolean dataOpened;
	private WelviLio router;
	private AudioDeviceModule audioDeviceModule;
	private HardwareVideoEncoderFactory videoEncoderFactory;
	private VideoDecoderFactory videoDecoderFactory;
	private EglBase eglBase;

	/**
	 * Owned here and replaced on each onVideoDecodeInit. Its size is kept so that stats with a
	 * zero frame width can fall back to it.
	 */
	private VideoDecoder videoDecoder;
	private int decodeWidth;
	private int decodeHeight;

	private CodecBlockParser statsCollector;

	/**
	 * Only Opus is advertised for audio. Video advertises both H.264 and H.265, while the codec
	 * actually requested is picked per call from h265Enabled.
	 */
	private int[] audioCodecs = {CallProfile.AUDIO_CODEC_TYPE_OPUS};
	private int[] videoCodecs = {CallProfile.VIDEO_CODEC_TYPE_H264, CallProfile.VIDEO_CODEC_TYPE_H265}; // 支持的编码类型

	/**
	 * True from onConnected until a disconnect is reported. While true, signaling channel errors
	 * are not reported, because signaling is closed on purpose once media connects.
	 */
	private volatile boolean needReconnect;
	/**
	 * Set by changeEncodeFormat so the disconnect caused by reconnecting is not passed to the
	 * listener. Cleared on the next onConnected.
	 */
	private boolean changingEncode;
	private Context context;
	/**
	 * Also picks offer or answer in onLocalDescription: true sends an offer, false sends an
	 * answer.
	 */
	private boolean roomConnected;
	private boolean started;
	private VRtcEngineMediator mediaEngine;
	/**
	 * Latch so the codec-block report is posted at most once. It is also set up front when
	 * VRtcContext forces dropped decoding.
	 */
	private boolean decodeDisabled;

	private SignalingEvents signalingEvents = new SignalingEvents() {
		@Override
		public void onChannelClose() {
			XrtcLog.warn(TAG, "SignalingEvents.onChannelClose");
		}

		@Override
		public void onChannelError(String description) {
			XrtcLog.warn(TAG, "SignalingEvents.onChannelError: " + description);
			// After onConnected, needReconnect is true, so a signaling error then does not count
			// as losing the session.
			if (!needReconnect) {
				callback.onDisconnected();
			}
		}

		@Override
		public void onConnectedToRoom(boolean success) {
			XrtcLog.warn(TAG,"SignalingEvents.onConnectedToRoom");
			// True means this side starts the call itself. False means it waits for a remote offer
			// in onRemoteDescription.
			roomConnected = success;
			if (success) {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						if (router == null) {
							return;
						}
						// An endpoint left over for the local user id is deleted first, so a
						// reconnect, for example after changeEncodeFormat, always starts from a
						// fresh endpoint.
						Endpoint endpoint = router.getEndpoint(signaling.getLocalUserId());
						if (endpoint != null) {
							router.deleteEndpoint(signaling.getLocalUserId());
						}
						endpoint = router.newEndpoint(signaling.getLocalUserId(), endpointObserver);
						endpoint.setSupportAudioCodecs(audioCodecs);//添加支持的音频编码类型
						endpoint.setSupportVideoCodecs(videoCodecs);//添加支持的视频编码类型
						// Audio and video are receive-only, and stats are enabled with interval
						// 1000. Without alt render, encoded frames come to onVideoDecodeFrame;
						// with it, decoded frames go to renderManager. No remote description is
						// passed here, unlike the offer-answering branch below.
						endpoint.callOrAnswer(new CallProfile.Builder()
								.setStatsEnable(true, 1000)
								.setDataEnable(true)
								.setDataLabel("control")
								//音频配置
								.setAudioEnable(true)
								.setAudioSendEnable(false)
								.setAudioRecvEnable(true)
								.setAudioCaptureSupport(false)
								.setAudioCodecType(CallProfile.AUDIO_CODEC_TYPE_OPUS)
								//视频配置
								.setVideoEnable(true)
								.setVideoSendEnable(false)
								.setVideoRecvEnable(true)
								// 是否输出编码帧，true时只给编码帧，由客户端解码
								.setVideoRecvEncoded(!StreamConfig.isAltRender())
								.setVideoCaptureSupport(false)
								.setVideoPrerendererSmoothing(false)
								.setVideoCodecType(
										DataCenter.getInstance().getCoreData().h265Enabled
												? CallProfile.VIDEO_CODEC_TYPE_H265 // 接收hevc数据格式
												: CallProfile.VIDEO_CODEC_TYPE_H264 // 接收H264数据格式
								).setVideoLocalSink(null)
								.setVideoRemoteSink(
										StreamConfig.isAltRender()  // 统一的离屏渲染开关
												? renderManager
												: null
								)
								.setVideoScreencastEnable(true)
								.setDisableEncryption(StreamConfig.isEnabled())
								.setMediaSync(false)
								.build(), null, null);
					}
				});
			}
		}

		@Override
		public void onRemoteDescription(String remotePeer, String sdp, String type) {
			XrtcLog.warn(TAG,"SignalingEvents.onRemoteDescription remotePeer=" + remotePeer + ", type=" + type);
			remotePeerId = remotePeer;
			// With the room joined, the incoming description answers our offer and is added to the
			// existing endpoint. Otherwise it is treated as a remote offer, and a fresh endpoint
			// answers it.
			if (roomConnected) {
				// Only this branch drops an empty type or sdp; the answering branch passes them on
				// as received.
				if (TextUtils.isEmpty(type) || TextUtils.isEmpty(sdp)) {
					return;
				}
				executor.execute(new Runnable() {
					@Override
					public void run() {
						if (router == null) {
							return;
						}
						Endpoint endpoint = router.getEndpoint(signaling.getLocalUserId());
						if (endpoint != null) {
							endpoint.addRemoteDescription(type, sdp);
						}
					}
				});
			} else {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						if (router == null) {
							return;
						}
						Endpoint endpoint = router.getEndpoint(signaling.getLocalUserId());
						if (endpoint != null) {
							router.deleteEndpoint(signaling.getLocalUserId());
						}
						endpoint = router.newEndpoint(signaling.getLocalUserId(), endpointObserver);
						endpoint.setSupportAudioCodecs(audioCodecs);//添加支持的音频编码类型
						endpoint.setSupportVideoCodecs(videoCodecs);//添加支持的视频编码类型
						endpoint.callOrAnswer(new CallProfile.Builder()
								.setStatsEnable(true, 1000)
								.setDataEnable(true)
								.setDataLabel("control")
								//音频配置
								.setAudioEnable(true)
								.setAudioSendEnable(false)
								.setAudioRecvEnable(true)
								.setAudioCaptureSupport(false)
								.setAudioCodecType(CallProfile.AUDIO_CODEC_TYPE_OPUS)
								//视频配置
								.setVideoEnable(true)
								.setVideoSendEnable(false)
								.setVideoRecvEnable(true)
								// 是否输出编码帧，true时只给编码帧，由客户端解码
								.setVideoRecvEncoded(!StreamConfig.isAltRender())
								.setVideoCaptureSupport(false)
								.setVideoPrerendererSmoothing(false)
								.setVideoCodecType(
										DataCenter.getInstance().getCoreData().h265Enabled
												? CallProfile.VIDEO_CODEC_TYPE_H265 // 接收hevc数据格式
												: CallProfile.VIDEO_CODEC_TYPE_H264 // 接收H264数据格式
								).setVideoLocalSink(null)
								.setVideoRemoteSink(
										StreamConfig.isAltRender()  // 统一的离屏渲染开关
												? renderManager
												: null
								)
								.setVideoScreencastEnable(true)
								.setDisableEncryption(StreamConfig.isEnabled())
								.setMediaSync(false)
								.build(), type, sdp);
					}
				});
			}
		}

		@Override
		public void onRemoteIceCandidate(final String mid, final String sdpMLineIndex, final int sdpMLineIndex2, final String sdp) {
			XrtcLog.warn(TAG,"onRemoteIceCandidate remotePeer=" + mid + ", sdpMid=" + sdpMLineIndex + ", candidateSdp=" + sdp);
			// The first parameter is only logged. A candidate is dropped when its second or fourth
			// argument is empty, and the rest go to the endpoint on the executor.
			if (TextUtils.isEmpty(sdpMLineIndex) || TextUtils.isEmpty(sdp)) {
				return;
			}
			executor.execute(new Runnable() {
				@Override
				public void run() {
					if (router == null) {
						return;
					}
					Endpoint endpoint = router.getEndpoint(signaling.getLocalUserId());
					if (endpoint != null) {
						endpoint.addRemoteIceCandidate(sdpMLineIndex, sdpMLineIndex2, sdp);
					}
				}
			});
		}
	};

	private EndpointObserver endpointObserver = new EndpointObserver() {
		@Override
		public void onDataClosed(String remotePeer, String label) {
			XrtcLog.warn(TAG,"onDataClosed:" + remotePeer + " lable:" + label);
			// Later sendData tasks see this flag and drop their bytes with an error log.
			dataOpened = false;
		}

		@Override
		public void onDataMessage(String remotePeer, String label, ByteBuffer data, boolean binary) {
			if (dataChannel != null) {
				try {
					((Buffer) data).clear();
					byte[] buffer = new byte[data.remaining()];
					data.get(buffer);
					GameDataMonitor.getInstance().onDataReceived(buffer);
					dataChannel.handleMessage(buffer);
				} catch (Exception e) {
					// Exceptions are handed to VRtcContext rather than thrown back into the
					// library callback.
					VRtcContext.onException(e);
				}
			}
		}

		@Override
		public void onDataOpened(String remotePeer, String label) {
			XrtcLog.warn(TAG,"onDataOpened:" + remotePeer + " lable:" + label);
			dataOpened = true;
			// Startup packets go only on the channel labelled "control", the label set in the call
			// profile, compared case-insensitively.
			if ("control".equalsIgnoreCase(label)) {
				try {
					sendStartupMessages();
				} catch (Exception e) {
					VRtcContext.onException(e);
				}
			}
		}

		@Override
		public void onConnected(String remotePeer) {
			try {
				XrtcLog.warn(TAG,"VRtcObserver.onConnected remotePeer=" + remotePeer);
				remotePeerId = remotePeer;
				// The media path is up, so signaling is closed below. needReconnect lets a later
				// ConnectStateEvent report the loss, and clearing changingEncode lets later
				// disconnects reach the listener again.
				needReconnect = true;
				changingEncode = false;
				if (callback != null) {
					callback.onConnected();
				}
				if (signaling != null) {
					signaling.disconnectFromRoom();
				}
				ReportEventQueue.getInstance().postReport(ReportCode.CODE_RTC_RENDER_TYPE, "RenderType: " + StreamConfig.getRenderMode());
			} catch (Exception e) {
				VRtcContext.onException(e);
			}
		}

		@Override
		public void onDisconnected(String remotePeer) {
			XrtcLog.warn(TAG,"VRtcObserver.onDisConnected remotePeer=" + remotePeer
					+ ", mIsChangingEncode = " + changingEncode);
			try {
				// Cleared so that a following ConnectStateEvent does not report the same loss a
				// second time.
				needReconnect = false;
				if (callback != null && !changingEncode) {
					callback.onDisconnected();
				}
			} catch (Exception e) {
				VRtcContext.onException(e);
			}
		}

		@Override
		public void onError(String peerId, int errorCode, String errorMessage) {
			String errMessage = "remotePeer=" + peerId
					+ ", error_code=" + errorCode
					+ ", error_message=" + errorMessage;
			XrtcLog.warn(TAG,"VRtcObserver.onError " + errMessage);
			// Errors are only logged and reported; session flags and the endpoint are left
			// unchanged.
			ReportEventQueue.getInstance().postReport(ReportCode.CODE_RTC_PEER_ONERROR, "WebRTC onError " + errMessage);
		}

		@Override
		public void onIceCandidate(String remotePeer, String sdpMid, int sdpMLineIndex, String candidateSdp) {
			XrtcLog.warn(TAG, "VRtcObserver.onIceCandidate remotePeer=" +  remotePeer + ", sdpMid=" + sdpMid
					+ ", sdpMLineIndex=" + sdpMLineIndex + ", sdp=" + candidateSdp);
			if (signaling != null) {
				try {
					signaling.sendLocalIceCandidate(remotePeer, sdpMid, sdpMLineIndex, candidateSdp);
				} catch (Exception e) {
					VRtcContext.onException(e);
				}
			}
		}

		@Override
		public void onLocalDescription(String mid, String type, String sdp) {
			try {
				XrtcLog.warn(TAG,"VRtcObserver.onLocalDescription remotePeer=" + mid + ", type=" + type);
				if (signaling != null) {
					// Example: onConnectedToRoom(true) built the endpoint without a remote
					// description, so the local description produced here goes out as an offer.
					if(roomConnected) {
						signaling.sendOffer(mid, sdp, type);
					} else {
						signaling.sendAnswer(mid, sdp, type);
					}
				}
			} catch (Exception e) {
				VRtcContext.onException(e);
			}
		}

		@Override
		public void onStatsReady(String remotePeer, String statsReport) {
			try {
				RTParams params = null;
				try {
					if (statsCollector != null) {
						params = statsCollector.parseStats(statsReport);
						// A parsed frame width of 0 is replaced with the size from
						// onVideoDecodeInit, for example 1280 x 720, so listeners still get a
						// resolution.
						if(params.frameWidth == 0){
							params.frameWidth = decodeWidth;
							params.frameHeight = decodeHeight;
						}
					}
				} catch (JSONException e) {
					// A stats report that fails to parse is skipped; params stays null, and no
					// stats are dispatched for it.
					e.printStackTrace();
				}
				if (params != null) {
					callback.onStats(params);
					APPListenerHelper.getInstance().dispatchOnPlayStatusListener(
							ReportCode.CODE_RTC_RTT_STAT.errCode(),
							params.nowRtt,
							params.totalRtt,
							ReportCode.CODE_RTC_RTT_STAT.reportCode(),
							"RTT Stat");
					if (params.isCodecBlock) {
						XrtcLog.debug(TAG,
								(statsCollector == null
										? ""
										: statsCollector.describeWindows()));

						// Only the first codec block is reported; later blocks are only logged.
						if (!decodeDisabled){
							ReportEventQueue.getInstance().postReport(ReportCode.CODE_PLAYER_CODEC_BLOCK, "WebRTC Codec may be blocked!!!");
							decodeDisabled = true;
						}
					}
				}
			} catch (Exception e) {
				VRtcContext.onException(e);
			}
		}

		@Override
		public VideoCodecStatus onVideoDecodeFrame(String remotePeer, EncodedImage frame) {
			// With no decoder, frames are accepted as OK and dropped. A decode exception maps to
			// ERROR.
			VideoCodecStatus status = VideoCodecStatus.OK;
			if (videoDecoder != null) {
				try {
					status = videoDecoder.decode(frame, null);
				} catch (Exception e) {
					status = VideoCodecStatus.ERROR;
					VRtcContext.onException(e);
				}
			}
			return status;
		}

		@Override
		public VideoCodecStatus onVideoDecodeInit(String remotePeer, int width, int height, VideoCodecInfo codecInfo) {
			XrtcLog.debug(TAG,"onVideoDecodeInit");
			try {
				// Any previous decoder is released before a new one is created for the new size or
				// codec.
				if (videoDecoder != null) {
					videoDecoder.release();
					videoDecoder = null;
				}
				decodeWidth = width;
				decodeHeight = height;
				videoDecoder = videoDecoderFactory.createRenderDecoder(codecInfo);
				VideoDecoder.Settings settings = new VideoDecoder.Settings(0, width, height);
				return videoDecoder.initDecode(settings, null);
			} catch (Exception e) {
				VRtcContext.onException(e);
				return VideoCodecStatus.ERROR;
			}
		}

		@Override
		public VideoCodecStatus onVideoDecodeRelease(String remotePeer) {
			XrtcLog.debug(TAG,"onVideoDecodeRelease");
			VideoCodecStatus status = VideoCodecStatus.OK;
			if (videoDecoder != null) {
				try {
					status = videoDecoder.release();
				} catch (Exception e) {
					VRtcContext.onException(e);
				}
                // The reference is cleared even when release threw, so the next init always builds
                // a new decoder.
                videoDecoder = null;
			}
			return status;
		}
	};


	@Override
	public void init(Context context, RtcEventListener rtcEventListener) {
		XrtcLog.debug(TAG,  "init->");
		AppExecutors.diskIO().execute(new Runnable() {
			@Override
			public void run() {
				XrtcLog.debug(TAG,  "Read all decoder: " + DecoderInfoHelper.dumpCodecs());
			}
		});

		// The existing comment marks the forced dropped-decoding case; setting the latch here
		// means no codec-block report is ever posted.
		if (VRtcContext.isDisableDecode()) {// 强制解码掉帧的场景
			decodeDisabled = true;
		}

		// The application context is stored and also passed to the media engine; the original
		// context goes to the audio device and dependencies.
		this.context = context.getApplicationContext();
		this.callback = rtcEventListener;
		// ConnectStateEvent is delivered to onEvent until release unregisters it.
		EventBusManager.getInstance().register(ConnectStateEvent.class, this);

		mediaEngine = new VRtcEngineMediator();
		mediaEngine.init();
		mediaEngine.setContext(this.context);
		mediaEngine.setDumpEnabled(DataCenter.getInstance().getDisplayState().dumpEnabled);
		mediaEngine.setRenderType(StreamConfig.isAltRender());

		// An EGL context exists only in alt-render mode; otherwise both codec factories below get
		// null.
		if (StreamConfig.isAltRender()) { // 统一的离屏渲染开关
			eglBase = EglBase.create(null, EglBase.CONFIG_PLAIN);
		}

		signaling = new VrtcSignalClient(StreamConfig.getCodecEnabled(), signalingEvents);
		// init render
		renderManager = new ProxyVideoSink();

		// init control
        dataChannel = new ControlDataChannel();
        dataChannel.setListener(this);
		// Control bytes given to ControlSender go to dataChannel, whose listener is this
		// presenter's onData.
		ControlSender.getInstance().setSink(dataChannel);

		statsCollector = new CodecBlockParser();
		mediaEngine.setStatListener(statsCollector);

		videoEncoderFactory = new HardwareVideoEncoderFactory(eglBase != null
				? eglBase.getEglBaseContext()
				: null, false, true);

		videoDecoderFactory = new DefaultVideoDecoderFactory(eglBase != null
				? eglBase.getEglBaseContext()
				: null);

		audioDeviceModule = WelviLio.createMediaStreamAudioDevice(context);

		// Dependencies must be initialised before an WelviLio is built. Both run on the executor so
		// that queued endpoint work finds router set.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The dependencies are built from fields assigned above on the calling thread.
				// Logging is at LS_INFO or off, depending on getEglEnabled.
				WelviLio.initDependencies(
						WelviLio.getDependencies()
								.enableLogThreads() // 可以打印每个日志的线程名称
								.enableLogTimeStamps() // 可以控制是否打印日志时间戳
								.enableLoggingSeverity(StreamConfig.getEglEnabled()
										? Logging.Severity.LS_INFO
										: Logging.Severity.LS_NONE)
								.setContext(context)
								.setAudioDeviceModule(audioDeviceModule)
								.setVideoEncoderFactory(videoEncoderFactory)
								.setVideoDecoderFactory(videoDecoderFactory)
				);
				router = new WelviLio();
			}
		});

		AudioManager2.getInstance().setSpeakerStateListener(new AudioManager2.SpeakerStateListener() {
			@Override
			public void onSpeakerState(final boolean enable) {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						// Speaker changes are queued on the same executor as session work.
						audioDeviceModule.setSpeakerMute(!enable);
					}
				});
			}
		});
	}

	@Override
	public void setRender(VideoRenderer r, SurfaceView surfaceView) {
		XrtcLog.warn(TAG,  "setRender->" + surfaceView);
		this.renderer = r;
		// r must be non-null, since it is used before any check.
		r.setPresenter(this);
		if (surfaceView != null) {
			renderer.setSurfaceView(surfaceView);
			if (renderManager != null) {
				// In alt-render mode, frames from the proxy sink are forwarded to the renderer's
				// sink.
				renderManager.setSink(renderer.getVideoSink());
			}
			AppExecutors.mainThread().execute(new Runnable() {
				@Override
				public void run() {
					// Passed to the renderer on the main thread; this is null unless alt render
					// created it in init.
					renderer.setEglBase(eglBase);
				}
			});
			SurfaceHolder holder = surfaceView.getHolder();
			XrtcLog.warn(TAG,  "setRender->" + " renderView: " + surfaceView.getClass().getSimpleName() + ", holder: " + holder);
			if (mediaEngine != null) {
				mediaEngine.setTargetSurface(holder);
			}
		} else {
			// A null surface detaches the proxy sink and releases the renderer.
			renderManager.setSink((VideoSink) null);
			if (renderer != null) {
				renderer.release();
			}
		}
	}

	@Override
	public void resume() {
		XrtcLog.debug(TAG,  "resume->");
		if (renderManager != null) {
            renderManager.resumeSink();
		}
		if (mediaEngine != null) {
			mediaEngine.setForeground(true);
		}
		// Only resume touches the decoder; pause leaves it alone.
		if (videoDecoder != null) {
            videoDecoder.startRender();
		}
	}

	@Override
	public void pause() {
		XrtcLog.debug(TAG,  "pause->");
		if (renderManager != null) {
            renderManager.pauseSink();
		}
		if (mediaEngine != null) {
			mediaEngine.setForeground(false);
		}
	}

	@Subscribe
	public void onEvent(ConnectStateEvent event) {
		// Reports at most once per connection, because the flag is cleared right after.
		if (needReconnect) {
			if (callback != null) {
				callback.onDisconnected();
			}
			needReconnect = false;
		}
	}

	@Override
	public void start() {
		XrtcLog.debug(TAG,  "start->");
		// Guards against connecting twice; resetSession clears started, so start after stop
		// connects again.
		if (!started) {
			if (signaling != null) {
				signaling.connect(createSignalingUri());
			}
			started = true;
		}
	}

	@Override
	public void stop() {
		XrtcLog.debug(TAG,  "stop->");
		resetSession();
	}

	@Override
	public void changeEncodeFormat(boolean hevc) {
		XrtcLog.warn(TAG,  "changeEncodeFormat-> isHevc = " + hevc);
		// The hevc argument is only logged. The new endpoint takes its codec from h265Enabled, and
		// changingEncode hides the resulting disconnect.
		changingEncode = true;
		if (signaling != null) {
			signaling.disconnectFromRoom();
			signaling.connect(createSignalingUri());
		}
	}

	@Override
	public void sendData(final byte[] data) {
		// The bytes are copied on the caller's thread and flipped: for 5 bytes, position 0 and
		// limit 5, ready for deliverData.
		final ByteBuffer buffer = ByteBuffer.allocate(data.length);
		buffer.put(data);
		((Buffer) buffer).flip();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Data queued before the channel opens, or after it closes, is dropped rather than
				// buffered.
				if (!dataOpened) {
					XrtcLog.error(TAG, "mIsDataOpened has not been opened..");
					return;
				}

				if (router == null) {
					return;
				}
				Endpoint endpoint = router.getEndpoint(signaling.getLocalUserId());
				if (endpoint != null) {
					GameDataMonitor.getInstance().checkPacket(data);
					endpoint.deliverData("control", buffer);
				}
			}
		});

	}

	/**
	 * Outgoing control bytes from the data channel go out over the endpoint.
	 */
	@Override
	public void onData(byte[] data) {
		sendData(data);
	}

	@Override
	public void release() {
		XrtcLog.debug(TAG,  "release->");
		EventBusManager.getInstance().unregister(ConnectStateEvent.class, this);
		if (renderer != null) {
            renderer.release();
		}
		// Endpoint deletion from resetSession is queued before router disposal on the same
		// executor, so it runs first.
		resetSession();
		if (eglBase != null) {
			eglBase.release();
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (router != null) {
					router.dispose();
					router = null;
				}
				// Dependencies are released after the router is disposed, the reverse of the order
				// in init.
				WelviLio.releaseDependencies();
			}
		});

		if (mediaEngine != null) {
			mediaEngine.release();
		}

		AudioManager2.getInstance().release();
	}

	private void resetSession() {
		// Signaling is closed at once, while endpoint deletion waits on the executor behind any
		// work already queued.
		if (signaling != null) {
			signaling.disconnectFromRoom();
		}

		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (router == null) {
					return;
				}
				router.deleteEndpoint(signaling.getLocalUserId());
			}
		});
		if (renderManager != null) {
			renderManager.release();
		}
		if (statsCollector != null) {
			statsCollector.reset();
		}

		// Only started is reset; roomConnected, needReconnect and the decoder keep their values.
		started = false;
	}

	private URI createSignalingUri() {
		try {
			URI uri = new URI("wss",
					null,
					DataCenter.getInstance().getCoreData().getSignalHost(),
					DataCenter.getInstance().getCoreData().getSignalPort(),
							null,
					null,
					null);

			return uri;
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		// On a syntax error the trace is printed and null is returned, and start passes that to
		// connect.
		return null;
	}


	/**
	 * Sends through ControlSender, whose sink was set to dataChannel in init. The custom-info
	 * packet goes first, only when extra info is non-empty, then packet 0 and packet 1.
	 */
	private void sendStartupMessages() {
		byte[] customData   = null;
		String extraCustomInfo = DataCenter.getInstance().getCoreData().getExtraCustomInfo();// ! 发送自定义信息
		if (!TextUtils.isEmpty(extraCustomInfo)){
			customData = PacketCreator.createStringPacket(extraCustomInfo);
		}

		byte[] zeroPacket = PacketCreator.createZeroPayloadPacket();// ! 消息包0
		byte[] onePacket  = PacketCreator.createOnePayloadPacket(); // ! 消息包1

		if (customData != null) {
			ControlSender.getInstance().sendCommonData(customData, customData.length);
		}

		ControlSender.getInstance().sendCommonData(zeroPacket,   zeroPacket.length);
		ControlSender.getInstance().sendCommonData(onePacket,    onePacket.length);
	}

}
