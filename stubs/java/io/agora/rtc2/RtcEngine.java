// Stand-in for io.agora.rtc2.RtcEngine of the Agora RTC SDK 4.x, whose engine is native (camera,
// codecs, Agora's servers) and can't run on the JVM. Not the real SDK.
// Engines of one process meet here: an engine that joins a channel name is told of the others in it
// (onUserJoined, remote audio/video state) and they of it, leaving or destroy reports onUserOffline,
// and muting, enabling video/audio or changing role changes the remote states the others see. Local
// video reports CAPTURING/ENCODING as a camera would. No media flows: a registered video frame
// observer gets blank (black I420) frames, 10 a second, of the local camera while it captures and of
// each remote user whose video it decodes, on a thread of their own; no stats callbacks.
// Each create() makes a separate party (so a test can make its own), and destroy() releases every
// engine of the process, as the SDK's release does. Callbacks come on one background thread, in order.
package io.agora.rtc2;

import android.os.SystemClock;

import io.agora.base.VideoFrame;
import io.agora.rtc2.video.BeautyOptions;
import io.agora.rtc2.video.IVideoFrameObserver;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RtcEngine {

	private static final Object LOCK = new Object();
	private static final List<RtcEngine> ENGINES = new ArrayList<>();
	private static final Random RANDOM = new Random();
	private static final ExecutorService CALLBACKS = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "agora-rtc-callbacks");
		thread.setDaemon(true);
		return thread;
	});

	private static final Map<String, VideoFrame.I420Buffer> BLANK = new HashMap<>();
	private static final ScheduledExecutorService FRAMES = Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable, "agora-rtc-frames");
		thread.setDaemon(true);
		return thread;
	});

	static {
		// Frames tick every 100 ms whatever frame rate the encoder configuration asks for; the
		// SDK's frames follow the camera's capture rate.
		FRAMES.scheduleAtFixedRate(RtcEngine::deliverFrames, 100, 100, TimeUnit.MILLISECONDS);
	}

	private interface Event {
		void send(IRtcEngineEventHandler handler);
	}

	/** What this engine has reported about one remote user. */
	private static class Remote {
		int videoState = Constants.REMOTE_VIDEO_STATE_STOPPED;
		int videoStopReason = -1;
		int audioState = Constants.REMOTE_AUDIO_STATE_STOPPED;
		int audioStopReason = -1;
	}

	private final CopyOnWriteArrayList<IRtcEngineEventHandler> handlers = new CopyOnWriteArrayList<>();
	private volatile boolean destroyed;

	private int channelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING;
	private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
	private boolean videoEnabled;
	private boolean audioEnabled = true;
	private boolean localVideoEnabled = true;
	private boolean localAudioEnabled = true;
	private boolean previewing;
	private boolean frontCamera = true;
	private boolean speakerphone;
	private boolean defaultRouteSpeakerphone;
	private int audioProfile;
	private int audioScenario;
	private String parameters;
	private boolean beautyEnabled;
	private BeautyOptions beautyOptions;
	private VideoEncoderConfiguration encoderConfiguration;
	private VideoCanvas localCanvas;
	private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
	private IVideoFrameObserver videoFrameObserver;
	private IAudioFrameObserver audioFrameObserver;
	private final Set<Integer> mutedRemoteVideo = new HashSet<>();
	private final Set<Integer> mutedRemoteAudio = new HashSet<>();

	private String channel;
	private int uid;
	private long joinTimeMs;
	private int localVideoState = Constants.LOCAL_VIDEO_STREAM_STATE_STOPPED;
	private final Map<Integer, Remote> remotes = new HashMap<>();

	private RtcEngine() {
	}

	public static RtcEngine create(RtcEngineConfig config) throws Exception {
		if (config.mAppId == null || config.mAppId.isEmpty()) {
			throw new Exception("RtcEngine: invalid app id");
		}
		RtcEngine engine = new RtcEngine();
		if (config.mEventHandler != null) {
			engine.handlers.add(config.mEventHandler);
		}
		synchronized (LOCK) {
			ENGINES.add(engine);
		}
		return engine;
	}

	/** Releases every engine of the process; callbacks not yet delivered are dropped. */
	public static void destroy() {
		synchronized (LOCK) {
			for (RtcEngine engine : ENGINES) {
				engine.destroyed = true;
				engine.handlers.clear();
				engine.channel = null;
				engine.remotes.clear();
			}
			ENGINES.clear();
		}
	}

	public void removeHandler(IRtcEngineEventHandler handler) {
		handlers.remove(handler);
	}

	/**
	 * The token and optionalInfo are ignored here, so any token joins; the SDK passes the token to
	 * Agora's servers, and a join they reject fails.
	 */
	public int joinChannel(String token, String channelId, String optionalInfo, int optionalUid) {
		synchronized (LOCK) {
			if (destroyed) {
				return -Constants.ERR_NOT_INITIALIZED;
			}
			if (channelId == null || channelId.isEmpty()) {
				return -Constants.ERR_INVALID_ARGUMENT;
			}
			if (channel != null) {
				return -Constants.ERR_JOIN_CHANNEL_REJECTED;
			}
			channel = channelId;
			uid = optionalUid != 0 ? optionalUid : 1 + RANDOM.nextInt(Integer.MAX_VALUE - 1);
			joinTimeMs = SystemClock.elapsedRealtime();
			final int joinedUid = uid;
			post(h -> h.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTING, Constants.CONNECTION_CHANGED_CONNECTING));
			post(h -> h.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED, Constants.CONNECTION_CHANGED_JOIN_SUCCESS));
			final int elapsed = elapsed();
			post(h -> h.onJoinChannelSuccess(channelId, joinedUid, elapsed));
			syncAll();
			return 0;
		}
	}

	public int leaveChannel() {
		synchronized (LOCK) {
			if (destroyed) {
				return -Constants.ERR_NOT_INITIALIZED;
			}
			if (channel == null) {
				return 0;
			}
			// Only totalDuration (whole seconds) and users are filled; every other stats field
			// stays 0, while the SDK's onLeaveChannel reports the session's real byte counts, bit
			// rates and loss.
			final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
			stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinTimeMs) / 1000);
			stats.users = 1 + remotes.size();
			channel = null;
			remotes.clear();
			mutedRemoteVideo.clear();
			mutedRemoteAudio.clear();
			post(h -> h.onConnectionStateChanged(Constants.CONNECTION_STATE_DISCONNECTED, Constants.CONNECTION_CHANGED_LEAVE_CHANNEL));
			post(h -> h.onLeaveChannel(stats));
			syncAll();
			return 0;
		}
	}

	public int setChannelProfile(int profile) {
		return update(() -> channelProfile = profile);
	}

	public int setClientRole(int role) {
		return update(() -> clientRole = role);
	}

	public int enableVideo() {
		return update(() -> videoEnabled = true);
	}

	public int disableVideo() {
		return update(() -> videoEnabled = false);
	}

	public int enableAudio() {
		return update(() -> audioEnabled = true);
	}

	public int enableLocalVideo(boolean enabled) {
		return update(() -> localVideoEnabled = enabled);
	}

	public int enableLocalAudio(boolean enabled) {
		return update(() -> localAudioEnabled = enabled);
	}

	public int startPreview() {
		return update(() -> previewing = true);
	}

	public int stopPreview() {
		return update(() -> previewing = false);
	}

	public int muteRemoteVideoStream(int remoteUid, boolean muted) {
		return update(() -> {
			if (muted) {
				mutedRemoteVideo.add(remoteUid);
			} else {
				mutedRemoteVideo.remove(remoteUid);
			}
		});
	}

	public int muteRemoteAudioStream(int remoteUid, boolean muted) {
		return update(() -> {
			if (muted) {
				mutedRemoteAudio.add(remoteUid);
			} else {
				mutedRemoteAudio.remove(remoteUid);
			}
		});
	}

	public int switchCamera() {
		return update(() -> frontCamera = !frontCamera);
	}

	public int setupLocalVideo(VideoCanvas canvas) {
		return update(() -> localCanvas = canvas);
	}

	public int setupRemoteVideo(VideoCanvas canvas) {
		if (canvas == null) {
			return -Constants.ERR_INVALID_ARGUMENT;
		}
		return update(() -> remoteCanvases.put(canvas.uid, canvas));
	}

	public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
		return update(() -> encoderConfiguration = config);
	}

	public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
		return update(() -> {
			beautyEnabled = enabled;
			beautyOptions = options;
		});
	}

	public int setEnableSpeakerphone(boolean enabled) {
		return update(() -> speakerphone = enabled);
	}

	public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
		return update(() -> defaultRouteSpeakerphone = defaultToSpeaker);
	}

	public int setAudioProfile(int profile, int scenario) {
		return update(() -> {
			audioProfile = profile;
			audioScenario = scenario;
		});
	}

	public int setParameters(String parameters) {
		return update(() -> this.parameters = parameters);
	}

	public int registerVideoFrameObserver(IVideoFrameObserver observer) {
		return update(() -> videoFrameObserver = observer);
	}

	public int registerAudioFrameObserver(IAudioFrameObserver observer) {
		return update(() -> audioFrameObserver = observer);
	}

	/**
	 * Every setter ends here: unless destroyed, it stores the value and returns 0, whatever the
	 * value is. Nothing reaches a camera, encoder, speaker or audio route, where the SDK applies
	 * these settings to the device and its media.
	 */
	private int update(Runnable change) {
		synchronized (LOCK) {
			if (destroyed) {
				return -Constants.ERR_NOT_INITIALIZED;
			}
			change.run();
			syncAll();
			return 0;
		}
	}

	/**
	 * Only connection, join, leave, user, local video and remote state events are ever posted.
	 * onError and onNetworkQuality, which the SDK raises on failures and while in a channel, never
	 * come from this stub.
	 */
	private void post(Event event) {
		CALLBACKS.execute(() -> {
			if (destroyed) {
				return;
			}
			for (IRtcEngineEventHandler handler : handlers) {
				event.send(handler);
			}
		});
	}

	private int elapsed() {
		return channel == null ? 0 : (int) (SystemClock.elapsedRealtime() - joinTimeMs);
	}

	/** Whether the others in the channel see this engine as a user (audience in live broadcasting don't). */
	private boolean isVisible() {
		return channel != null && (channelProfile == Constants.CHANNEL_PROFILE_COMMUNICATION
				|| clientRole == Constants.CLIENT_ROLE_BROADCASTER);
	}

	/** Brings every engine's reports in line with the current state of all engines. Holds LOCK. */
	private static void syncAll() {
		for (RtcEngine engine : ENGINES) {
			engine.syncLocalVideo();
			if (engine.channel != null) {
				engine.syncRemotes();
			}
		}
	}

	private void syncLocalVideo() {
		boolean cameraOn = videoEnabled && localVideoEnabled && (previewing || isVisible());
		int wanted = !cameraOn ? Constants.LOCAL_VIDEO_STREAM_STATE_STOPPED
				: isVisible() ? Constants.LOCAL_VIDEO_STREAM_STATE_ENCODING : Constants.LOCAL_VIDEO_STREAM_STATE_CAPTURING;
		if (wanted == localVideoState) {
			return;
		}
		final Constants.VideoSourceType camera = Constants.VideoSourceType.VIDEO_SOURCE_CAMERA_PRIMARY;
		if (localVideoState == Constants.LOCAL_VIDEO_STREAM_STATE_STOPPED) {
			post(h -> h.onLocalVideoStateChanged(camera, Constants.LOCAL_VIDEO_STREAM_STATE_CAPTURING, Constants.LOCAL_VIDEO_STREAM_ERROR_OK));
			final int width = frameWidth();
			final int height = frameHeight();
			final int elapsed = elapsed();
			post(h -> h.onFirstLocalVideoFrame(camera, width, height, elapsed));
			localVideoState = Constants.LOCAL_VIDEO_STREAM_STATE_CAPTURING;
			if (wanted == localVideoState) {
				return;
			}
		}
		final int state = wanted;
		post(h -> h.onLocalVideoStateChanged(camera, state, Constants.LOCAL_VIDEO_STREAM_ERROR_OK));
		localVideoState = wanted;
	}

	private void syncRemotes() {
		Map<Integer, RtcEngine> present = new HashMap<>();
		Set<Integer> inChannel = new HashSet<>();
		for (RtcEngine other : ENGINES) {
			if (other != this && channel.equals(other.channel)) {
				inChannel.add(other.uid);
				if (other.isVisible()) {
					present.put(other.uid, other);
				}
			}
		}
		Iterator<Map.Entry<Integer, Remote>> gone = remotes.entrySet().iterator();
		while (gone.hasNext()) {
			Map.Entry<Integer, Remote> entry = gone.next();
			final int remoteUid = entry.getKey();
			if (present.containsKey(remoteUid)) {
				continue;
			}
			Remote remote = entry.getValue();
			final int elapsed = elapsed();
			if (remote.videoState != Constants.REMOTE_VIDEO_STATE_STOPPED) {
				post(h -> h.onRemoteVideoStateChanged(remoteUid, Constants.REMOTE_VIDEO_STATE_STOPPED, Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_OFFLINE, elapsed));
			}
			if (remote.audioState != Constants.REMOTE_AUDIO_STATE_STOPPED) {
				post(h -> h.onRemoteAudioStateChanged(remoteUid, Constants.REMOTE_AUDIO_STATE_STOPPED, Constants.REMOTE_AUDIO_REASON_REMOTE_OFFLINE, elapsed));
			}
			final int reason = inChannel.contains(remoteUid) ? Constants.USER_OFFLINE_BECOME_AUDIENCE : Constants.USER_OFFLINE_QUIT;
			post(h -> h.onUserOffline(remoteUid, reason));
			gone.remove();
		}
		for (RtcEngine sender : present.values()) {
			final int remoteUid = sender.uid;
			Remote remote = remotes.get(remoteUid);
			if (remote == null) {
				remote = new Remote();
				remotes.put(remoteUid, remote);
				final int elapsed = elapsed();
				post(h -> h.onUserJoined(remoteUid, elapsed));
			}
			syncRemoteVideo(sender, remote);
			syncRemoteAudio(sender, remote);
		}
	}

	private void syncRemoteVideo(RtcEngine sender, Remote remote) {
		final int remoteUid = sender.uid;
		boolean localSideOff = !videoEnabled || mutedRemoteVideo.contains(remoteUid);
		boolean on = sender.videoEnabled && sender.localVideoEnabled && !localSideOff;
		boolean shown = remote.videoState == Constants.REMOTE_VIDEO_STATE_DECODING;
		if (on == shown) {
			return;
		}
		final int elapsed = elapsed();
		if (on) {
			int reason;
			if (remote.videoStopReason == Constants.REMOTE_VIDEO_STATE_REASON_LOCAL_MUTED) {
				reason = Constants.REMOTE_VIDEO_STATE_REASON_LOCAL_UNMUTED;
			} else if (remote.videoStopReason == Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_MUTED) {
				reason = Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_UNMUTED;
			} else {
				post(h -> h.onRemoteVideoStateChanged(remoteUid, Constants.REMOTE_VIDEO_STATE_STARTING, Constants.REMOTE_VIDEO_STATE_REASON_INTERNAL, elapsed));
				reason = Constants.REMOTE_VIDEO_STATE_REASON_NETWORK_RECOVERY;
			}
			final int decodingReason = reason;
			post(h -> h.onRemoteVideoStateChanged(remoteUid, Constants.REMOTE_VIDEO_STATE_DECODING, decodingReason, elapsed));
			remote.videoState = Constants.REMOTE_VIDEO_STATE_DECODING;
		} else {
			final int reason = localSideOff ? Constants.REMOTE_VIDEO_STATE_REASON_LOCAL_MUTED : Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_MUTED;
			post(h -> h.onRemoteVideoStateChanged(remoteUid, Constants.REMOTE_VIDEO_STATE_STOPPED, reason, elapsed));
			remote.videoState = Constants.REMOTE_VIDEO_STATE_STOPPED;
			remote.videoStopReason = reason;
		}
	}

	private void syncRemoteAudio(RtcEngine sender, Remote remote) {
		final int remoteUid = sender.uid;
		boolean localSideOff = !audioEnabled || mutedRemoteAudio.contains(remoteUid);
		boolean on = sender.audioEnabled && sender.localAudioEnabled && !localSideOff;
		boolean heard = remote.audioState == Constants.REMOTE_AUDIO_STATE_DECODING;
		if (on == heard) {
			return;
		}
		final int elapsed = elapsed();
		if (on) {
			int reason;
			if (remote.audioStopReason == Constants.REMOTE_AUDIO_REASON_LOCAL_MUTED) {
				reason = Constants.REMOTE_AUDIO_REASON_LOCAL_UNMUTED;
			} else if (remote.audioStopReason == Constants.REMOTE_AUDIO_REASON_REMOTE_MUTED) {
				reason = Constants.REMOTE_AUDIO_REASON_REMOTE_UNMUTED;
			} else {
				post(h -> h.onRemoteAudioStateChanged(remoteUid, Constants.REMOTE_AUDIO_STATE_STARTING, Constants.REMOTE_AUDIO_REASON_INTERNAL, elapsed));
				reason = Constants.REMOTE_AUDIO_REASON_NETWORK_RECOVERY;
			}
			final int decodingReason = reason;
			post(h -> h.onRemoteAudioStateChanged(remoteUid, Constants.REMOTE_AUDIO_STATE_DECODING, decodingReason, elapsed));
			remote.audioState = Constants.REMOTE_AUDIO_STATE_DECODING;
		} else {
			final int reason = localSideOff ? Constants.REMOTE_AUDIO_REASON_LOCAL_MUTED : Constants.REMOTE_AUDIO_REASON_REMOTE_MUTED;
			post(h -> h.onRemoteAudioStateChanged(remoteUid, Constants.REMOTE_AUDIO_STATE_STOPPED, reason, elapsed));
			remote.audioState = Constants.REMOTE_AUDIO_STATE_STOPPED;
			remote.audioStopReason = reason;
		}
	}

	/**
	 * Local frames and onFirstLocalVideoFrame take the encoder dimensions, or 640 by 360 without a
	 * configuration; the SDK's frames come from the camera at the size it captures.
	 */
	private int frameWidth() {
		return encoderConfiguration != null ? encoderConfiguration.dimensions.width : 640;
	}

	private int frameHeight() {
		return encoderConfiguration != null ? encoderConfiguration.dimensions.height : 360;
	}

	/** One tick of every engine's frame observer: captured, pre-encode and remote rendered frames. */
	private static void deliverFrames() {
		List<Runnable> calls = new ArrayList<>();
		synchronized (LOCK) {
			for (RtcEngine engine : ENGINES) {
				final IVideoFrameObserver observer = engine.videoFrameObserver;
				if (observer == null) {
					continue;
				}
				final int camera = Constants.VideoSourceType.VIDEO_SOURCE_CAMERA_PRIMARY.getValue();
				if (engine.localVideoState != Constants.LOCAL_VIDEO_STREAM_STATE_STOPPED) {
					final VideoFrame local = blankFrame(engine.frameWidth(), engine.frameHeight());
					calls.add(() -> observer.onCaptureVideoFrame(camera, local));
					if (engine.localVideoState == Constants.LOCAL_VIDEO_STREAM_STATE_ENCODING) {
						calls.add(() -> observer.onPreEncodeVideoFrame(camera, local));
					}
				}
				for (RtcEngine sender : ENGINES) {
					Remote remote = engine.channel == null ? null : engine.remotes.get(sender.uid);
					if (sender != engine && remote != null && remote.videoState == Constants.REMOTE_VIDEO_STATE_DECODING
							&& engine.channel.equals(sender.channel)) {
						final String channelId = engine.channel;
						final int remoteUid = sender.uid;
						final VideoFrame rendered = blankFrame(sender.frameWidth(), sender.frameHeight());
						calls.add(() -> observer.onRenderVideoFrame(channelId, remoteUid, rendered));
					}
				}
			}
		}
		for (Runnable call : calls) {
			try {
				call.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/** A black frame of the given size; the buffers are shared, read-only and never released. */
	private static VideoFrame blankFrame(int width, int height) {
		VideoFrame.I420Buffer buffer = BLANK.computeIfAbsent(width + "x" + height, size -> new BlankI420Buffer(width, height));
		// Rotation is always 0 here; the SDK's camera frames carry the sensor's rotation, which
		// may be 90 or 270.
		return new VideoFrame(buffer, 0);
	}

	private static final class BlankI420Buffer implements VideoFrame.I420Buffer {
		private final int width;
		private final int height;
		private final ByteBuffer y;
		private final ByteBuffer u;
		private final ByteBuffer v;

		BlankI420Buffer(int width, int height) {
			this.width = width;
			this.height = height;
			y = plane(width * height, (byte) 16);
			u = plane(getStrideU() * ((height + 1) / 2), (byte) 128);
			v = plane(getStrideV() * ((height + 1) / 2), (byte) 128);
		}

		private static ByteBuffer plane(int size, byte value) {
			ByteBuffer plane = ByteBuffer.allocateDirect(size);
			for (int i = 0; i < size; i++) {
				plane.put(i, value);
			}
			return plane.asReadOnlyBuffer();
		}

		@Override
		public int getWidth() {
			return width;
		}

		@Override
		public int getHeight() {
			return height;
		}

		@Override
		public VideoFrame.I420Buffer toI420() {
			return this;
		}

		/**
		 * release does nothing and toI420 returns this buffer without retaining it, so an unpaired
		 * or repeated release goes unnoticed here; the SDK's buffers are reference-counted and
		 * freed on their last release.
		 */
		@Override
		public void release() {
		}

		@Override
		public ByteBuffer getDataY() {
			return y.duplicate();
		}

		@Override
		public ByteBuffer getDataU() {
			return u.duplicate();
		}

		@Override
		public ByteBuffer getDataV() {
			return v.duplicate();
		}

		@Override
		public int getStrideY() {
			return width;
		}

		@Override
		public int getStrideU() {
			return (width + 1) / 2;
		}

		@Override
		public int getStrideV() {
			return (width + 1) / 2;
		}
	}
}
