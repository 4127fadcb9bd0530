/*
 * Checks that a conversation thread sends photos, voice recordings and private videos to the fake
 * backend, charges the sender's coins for each, and plays received voice and video messages. Each
 * test creates two users, sets alice's coin balance, has bob send a text so a thread exists, then
 * opens it through openThread, which waits for that text to show. Uploads only reach the backend
 * when runStartedServices hands the started upload intents to the harness's services, so each
 * upload check polls it until the box holds a second message. deviceMicrophone must run before the
 * microphone button is pressed, since recording reads from the audio source and AAC encoder it
 * installs.
 */
package mobi.valremex.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import org.wysaid.view.CameraGLSurfaceViewWithTexture;
import org.wysaid.view.CameraRecordGLSurfaceView;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import backend.MessageEndpoints;
import backend.RandomCallEndpoints;
import backend.Store;
import mobi.valremex.R;
import mobi.valremex.nd.NdStoryCaptureActivity;

/** E-3, E-4, E-5: photo, voice and private video messages, each behind its price in coins. */
@RunWith(RobolectricTestRunner.class)
public class MediaMessagesTest extends MessagesHarness {

	@Test
	public void photoFromTheCameraReachesTheBackend() {
		Store.User me = user("alice");
		Store.User bob = user("bob");
		// A balance of exactly the price lets the final zero show that the full price was taken
		// once.
		RandomCallEndpoints.of(me).coins = MessageEndpoints.PHOTO_PRICE;
		// Bob's text gives the inbox a row for him and the thread a line for openThread to wait
		// on.
		box().send(bob, me, "text", "Show me your cat");
		NdMessageView thread = openThread(me, bob, "Show me your cat");

		// The refusal test shows the button stays inactive when the balance is short, so waiting
		// for activation means the coin check has passed before the click.
		waitUntil("the camera button", () -> thread.findViewById(R.id.attach_camera_button).isActivated());
		thread.findViewById(R.id.attach_camera_button).performClick();
		// The click asks a camera app for a result; its EXTRA_OUTPUT URI is where the app expects
		// the picture.
		Intent camera = shadowOf(thread).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The content resolver serves three bytes at that URI, so the app reads a non-empty
		// picture once the result arrives.
		shadowOf(thread.getContentResolver()).registerInputStreamSupplier(output, () -> new ByteArrayInputStream(new byte[]{1, 2, 3}));
		shadowOf(thread).receiveResult(camera, Activity.RESULT_OK, null);

		// Each round hands any started uploads to the services; two messages means bob's text plus
		// the photo.
		waitUntil("the upload", () -> { runStartedServices(); return box().between(me, bob).messages.size() == 2; });
		// Index 1 is the photo, because index 0 is bob's text.
		MessageEndpoints.Message photo = box().between(me, bob).messages.get(1);
		assertEquals("photo", photo.type);
		assertEquals(me, photo.from);
		assertTrue(photo.file.length > 0);
		assertEquals(0, RandomCallEndpoints.of(me).coins);
	}

	@Test
	public void photoWithoutTheCoinsIsRefused() {
		Store.User me = user("alice");
		Store.User bob = user("bob");
		// One coin short of the price.
		RandomCallEndpoints.of(me).coins = MessageEndpoints.PHOTO_PRICE - 1;
		box().send(bob, me, "text", "Show me your cat");
		NdMessageView thread = openThread(me, bob, "Show me your cat");
		View camera = thread.findViewById(R.id.attach_camera_button);
		// Visibility rather than activation is awaited, because with too few coins the button
		// shows but never activates.
		waitUntil("the camera button", () -> camera.getVisibility() == View.VISIBLE);

		camera.performClick();

		assertFalse(camera.isActivated());
		assertEquals("You need 10 coins to send a photo.", ShadowToast.getTextOfLatestToast());
		// started() drains the queue of started activities, so this covers every start since the
		// thread opened.
		assertFalse(started(MediaStore.ACTION_IMAGE_CAPTURE));
		// No upload token was requested, so the refusal happens in the app before any backend
		// call.
		assertFalse(backend.requests.contains("GET android/get_photo_upload_token"));
	}

	@Test
	public void privateVideoIsRefusedOnceTheCoinsAreSpent() {
		Store.User me = user("alice");
		Store.User bob = user("bob");
		RandomCallEndpoints.of(me).coins = MessageEndpoints.VIDEO_PRICE;
		box().send(bob, me, "text", "Send me a video");
		NdMessageView thread = openThread(me, bob, "Send me a video");
		waitUntil("the video button", () -> thread.findViewById(R.id.attach_video_button).isActivated());
		// The coins go only after the button activated, so the check made at click time must be
		// the one that refuses.
		RandomCallEndpoints.of(me).coins = 0;

		thread.findViewById(R.id.attach_video_button).performClick();

		// The refusal comes asynchronously, hence polling for the toast instead of asserting at
		// once.
		waitUntil("the refusal", () -> "You need 20 coins to send a private video.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(started(NdStoryCaptureActivity.class.getName()));
		// Only bob's text is in the box; nothing was sent.
		assertEquals(1, box().between(me, bob).messages.size());
	}

	@Test
	public void heldMicrophoneRecordsAVoiceMessageForTheBackend() throws Exception {
		Store.User me = user("alice");
		Store.User bob = user("bob");
		RandomCallEndpoints.of(me).coins = MessageEndpoints.AUDIO_PRICE;
		box().send(bob, me, "text", "Say something");
		NdMessageView thread = openThread(me, bob, "Say something");
		// Installed before the press, since recording starts reading as soon as the button is
		// held.
		deviceMicrophone();
		View mic = thread.findViewById(R.id.attach_audio_button);
		waitUntil("the microphone button", mic::isActivated);

		long down = SystemClock.uptimeMillis();
		mic.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Advances the main looper's clock 150 ms so tasks the press scheduled run; the real sleep
		// then lets the recording thread, whose reads sleep in real time, gather about a second of
		// audio before the release.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		// The release's event time is 1200 ms after the press, matching the time the hold took.
		mic.dispatchTouchEvent(MotionEvent.obtain(down, down + 1200, MotionEvent.ACTION_UP, 0, 0, 0));

		waitUntil("the upload", () -> { runStartedServices(); return box().between(me, bob).messages.size() == 2; });
		MessageEndpoints.Message voice = box().between(me, bob).messages.get(1);
		assertEquals("audio", voice.type);
		assertTrue(voice.file.length > 0);
		assertEquals(0, RandomCallEndpoints.of(me).coins);
		// No toast at all appeared, so neither a refusal nor an error came with the send.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void receivedPrivateVideoPlaysFromTheBackend() {
		Store.User me = user("alice");
		Store.User bob = user("bob");
		box().send(bob, me, "text", "Watch this");
		MessageEndpoints.Message video = box().send(bob, me, "video", "");
		// The bytes are what the backend serves for this message when the player fetches it.
		video.file = new byte[]{0, 0, 0, 8, 'f', 'r', 'e', 'e'};
		// The URL points at the fake backend's media route for this message, which the player is
		// expected to request.
		video.url = backend.baseUrl() + "media/" + video.id;
		NdMessageView thread = openThread(me, bob, "Watch this");
		ListView list = thread.findViewById(R.id.message_list_view);
		// Waits until the second row is bound as a video row carrying its play button.
		waitUntil("the video message", () -> list.getChildCount() == 2 && list.getChildAt(1).findViewById(R.id.videoPlayButton) != null);

		list.getChildAt(1).findViewById(R.id.videoPlayButton).performClick();
		NdPrivateVideoPlayerActivity player = open(NdPrivateVideoPlayerActivity.class);

		// The player received exactly the URL stored on the backend message.
		assertEquals(video.url, player.videoUrl);
		// The request to media/<id> shows the player loads the video from that URL.
		waitUntil("the video loaded", () -> backend.requests.contains("GET media/" + video.id));
	}

	@Test
	public void playingAReceivedVoiceMessageMarksItListened() {
		Store.User me = user("alice");
		Store.User bob = user("bob");
		box().send(bob, me, "text", "Listen to this");
		MessageEndpoints.Message voice = box().send(bob, me, "audio", "");
		voice.url = backend.baseUrl() + "media/" + voice.id;
		NdMessageView thread = openThread(me, bob, "Listen to this");
		ListView list = thread.findViewById(R.id.message_list_view);
		waitUntil("the voice message", () -> list.getChildCount() == 2 && list.getChildAt(1).findViewById(R.id.playButton) != null);

		list.getChildAt(1).findViewById(R.id.playButton).performClick();

		// Polls the backend message's flag, which changes only once the app reports the message as
		// listened.
		waitUntil("listened", () -> voice.listened);
		assertEquals(View.VISIBLE, thread.findViewById(R.id.recording_overlay).getVisibility());
	}

	/** The device's microphone delivers silence in real time; its AAC encoder makes a 1 kB frame of each read. */
	static void deviceMicrophone() {
		// Each read blocks for as long as the requested bytes would take to record, so recording
		// time passes as on a device.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				try {
					// Time for that many bytes at 44100 frames a second of two bytes each; a
					// 4096-byte read sleeps 4096000 / 88200 = 46 ms after integer division.
					Thread.sleep(sizeInBytes * 1000L / (44100 * 2));
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the recording thread can still see it was
					// interrupted.
					Thread.currentThread().interrupt();
				}
				// Reports the whole request as read, leaving the buffer as it was passed.
				return sizeInBytes;
			}
		});
		// Every encode call consumes its whole input by moving the position to the limit and emits
		// 1000 zero bytes, so each input buffer yields one non-empty frame for the upload.
		ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(64 * 1024, 4096, (in, out) -> {
			in.position(in.limit());
			out.put(new byte[1000]);
		}));
	}

	@Test
	public void recordedPrivateVideoReachesTheBackend() throws Exception {
		Store.User me = user("alice");
		Store.User bob = user("bob");
		RandomCallEndpoints.of(me).coins = MessageEndpoints.VIDEO_PRICE;
		box().send(bob, me, "text", "Send me a video");
		NdMessageView thread = openThread(me, bob, "Send me a video");
		waitUntil("the video button", () -> thread.findViewById(R.id.attach_video_button).isActivated());

		// Registers camera "0" so the capture screen finds a camera to open.
		shadowOf(thread.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
		thread.findViewById(R.id.attach_video_button).performClick();
		NdStoryCaptureActivity capture = open(NdStoryCaptureActivity.class);
		// The Choreographer is paused during recording, and its previous state is put back in the
		// finally block so later tests start with the setting they expect.
		boolean paused = ShadowChoreographer.isPaused();
		ShadowChoreographer.setPaused(true);
		try {
			capture.findViewById(R.id.tv_recordNow).performClick();
			// Moves the main looper's clock 3.2 s so the tasks scheduled by the record tap run
			// before recording is checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
			CameraRecordGLSurfaceView camera = capture.findViewById(R.id.record_surface);
			waitUntil("the recording", camera::isRecording);
			// The backend's private-video settings turn filters off, so none is applied.
			Field filter = CameraGLSurfaceViewWithTexture.class.getDeclaredField("mFilterConfig");
			filter.setAccessible(true);
			assertEquals("", filter.get(camera));
			// The real sleep gives the recording threads time to write frames, and the looper's
			// clock then moves forward by the same 1.2 s.
			Thread.sleep(1200);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
			// The second tap on the same view stops recording, after which the recorded movie is
			// shown.
			capture.findViewById(R.id.tv_recordNow).performClick();
			waitUntil("the playback", () -> capture.findViewById(R.id.movie_player).getVisibility() == View.VISIBLE);
		} finally {
			ShadowChoreographer.setPaused(paused);
			// Runs tasks queued in the first 100 ms after the Choreographer is restored.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// This click closes the capture screen, and the upload checked below follows from it.
		capture.findViewById(R.id.linearLayout3).performClick();

		assertTrue(capture.isFinishing());
		waitUntil("the upload", () -> { runStartedServices(); return box().between(me, bob).messages.size() == 2; });
		MessageEndpoints.Message video = box().between(me, bob).messages.get(1);
		assertEquals("video", video.type);
		assertTrue(video.file.length > 0);
		// The balance was exactly the video price, so zero means it was charged once.
		assertEquals(0, RandomCallEndpoints.of(me).coins);
	}
}
