/*
 * Tests that opening the random-call entry screen as a host syncs the device's ids with the
 * backend. The advertising id comes from the ShadowAdvertisingIdClient shadow, and
 * instrumentedPackages lets Robolectric shadow that library's class. Setup resets DeviceSync's
 * static flags and Main.launched, since statics outlive a single test in the same JVM, and fixes
 * the ANDROID_ID that the first test compares with. A second entry must reuse the ids the first
 * sync stored and stay one backend device.
 */
package mobi.valremex.randomcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.provider.Settings;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.DeviceEndpoints;
import backend.Store;
import device.DeviceSync;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.main.Main;
import prefs.DeviceIdPrefs;

/** J-4: the entry screen of a host syncs the device's ids with the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdvertisingIdClient.class, instrumentedPackages = "com.google.android.gms.ads.identifier")
public class DeviceSyncTest extends RandomCallHarness {

	@Before
	public void resetSync() {
		DeviceSync.sendInFlight = false;
		DeviceSync.enabled = false;
		DeviceSync.gpsAdid = null;
		Main.launched = false;
		// A fixed ANDROID_ID, so the test can check the exact value the backend received.
		Settings.Secure.putString(ApplicationProvider.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
	}

	/**
	 * Marks onboarding as seen and sets whether the user is a host; only hosts sync.
	 */
	private Store.User user(String name, boolean host) {
		Store.User user = backend.store.createUser(name, "secret1");
		state(user).host = host;
		state(user).onboardingSeen = true;
		return user;
	}

	/**
	 * Asserts the backend holds exactly one device, so a second sync that made a new record would
	 * fail here.
	 */
	private DeviceEndpoints.Device onlyDevice() {
		assertEquals(1, DeviceEndpoints.devices(backend).size());
		return DeviceEndpoints.devices(backend).values().iterator().next();
	}

	@Test
	public void aHostsEntryScreenSendsTheIdsAndKeepsTheOnesTheBackendGives() {
		Store.User bob = user("bob", true);
		entry(bob);

		DeviceIdPrefs prefs = CoreApplication.getInstance().getDeviceIdData();
		// The backend's answer is kept in DeviceIdPrefs; a non-null device id means the first sync
		// finished.
		await("the stored ids", () -> prefs.getDeviceId() != null);
		DeviceEndpoints.Device device = DeviceEndpoints.devices(backend).get(prefs.getDeviceId());
		assertEquals("a1b2c3d4e5f60708", device.sent.get("android_id"));
		assertEquals(ShadowAdvertisingIdClient.ID, device.sent.get("gps_adid"));
		assertEquals(bob, device.user);
		assertNotNull(prefs.getGeneratedId1());
		assertNotNull(prefs.getGeneratedId2());
	}

	@Test
	public void theNextSyncSendsTheStoredIdsAndStaysTheSameDevice() {
		Store.User bob = user("bob", true);
		entry(bob);
		DeviceIdPrefs prefs = CoreApplication.getInstance().getDeviceIdData();
		await("the stored ids", () -> prefs.getDeviceId() != null);
		String deviceId = prefs.getDeviceId();
		String genId1 = prefs.getGeneratedId1();

		// These flags would stop a second sync in the same process, so they are reset before
		// entering again.
		DeviceSync.sendInFlight = false;
		Main.launched = false;
		entry(bob);

		// Only a sync that already has stored ids sends device_id, so its presence marks the
		// second request.
		await("the second update", () -> onlyDevice().sent.containsKey("device_id"));
		assertEquals(deviceId, onlyDevice().sent.get("device_id"));
		assertEquals(genId1, onlyDevice().sent.get("gen_id1"));
		assertEquals(prefs.getGeneratedId2(), onlyDevice().sent.get("gen_id2"));
	}

	@Test
	public void aUserWhoIsNotAHostSendsNothing() {
		entry(user("alice", false));
		// Nothing is awaited for a non-host, so the test gives the screen one wall-clock second
		// before checking no update request was sent.
		long shown = System.currentTimeMillis();
		await("a second on the entry screen", () -> System.currentTimeMillis() > shown + 1000);

		assertFalse(backend.requests.contains("POST app/device/update"));
	}
}
