/*
 * Drives JJLine's static calls, the ones the native game makes, on a freshly launched activity.
 * Each test sets a fact on a Robolectric shadow (telephony, Wi-Fi, connectivity, power, vibrator,
 * screen size) and then reads back what JJLine reports, so the shadow must be set before the call.
 * Calls that post to the main thread are followed by an idle of the main looper.
 */
package com.jj.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.jj.mobile.common.AndroidUtil;
import com.jj.mobile.common.MD5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's lifecycle, device and network facts, orientation, vibration and the opening video,
 * through JJLine as the native game calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	private ActivityController<JJLine> launch;
	private JJLine game;
	/**
	 * Setting the subscriber ID, device ID or network type on this shadow changes what JJLine
	 * reads.
	 */
	private ShadowTelephonyManager telephony;

	@Before
	public void launch() {
		launch = Robolectric.buildActivity(JJLine.class).setup();
		game = launch.get();
		telephony = shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE));
	}

	@Test
	public void wakeLockIsHeldOnlyWhileResumed() {
		// The latest wake lock is the one the launch took. It must be held after setup, which
		// resumes the activity, and released by pause.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		launch.pause();
		assertFalse(lock.isHeld());
	}

	@Test
	public void deviceInfoForTheGame() {
		assertEquals("1001", JJLine.getPromoteId());
		assertEquals("1045", JJLine.getGameId());

		// Each pair is a subscriber ID and the provider name JJLine must return for it. A null ID
		// yields the string "null", not a null reference.
		String[][] providers = {{"460001234567890", "中国移动"}, {"460021234567890", "中国移动"},
				{"460011234567890", "中国联通"}, {"460031234567890", "中国电信"}, {null, "null"}};
		for (String[] provider : providers) {
			telephony.setSubscriberId(provider[0]);
			assertEquals(provider[1], JJLine.getProvidersName());
		}

		telephony.setDeviceId("356938035643809");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
		shadowOf((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// The special code is two MD5 digests joined: one of the device ID and one of the MAC in
		// upper case. The lower-case MAC set above is therefore upper-cased first.
		assertEquals(MD5Util.getMD5("356938035643809") + MD5Util.getMD5("0A:1B:2C:3D:4E:5F"),
				JJLine.getSpecialCode());
		// no MAC, as with Wi-Fi off: "null", as getMac gives
		shadowOf(wifi).setMacAddress(null);
		shadowOf((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertEquals(MD5Util.getMD5("356938035643809") + MD5Util.getMD5("null"), JJLine.getSpecialCode());
	}

	@Test
	public void madeUpMacAndImeiSurviveARestart() {
		// With neither a device ID nor a MAC, AndroidUtil has to make both up: a MAC of six
		// upper-case hex pairs and a 15-character IMEI.
		telephony.setDeviceId(null);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress(null);
		shadowOf((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		restartStatics();
		AndroidUtil.init(game);
		String mac = AndroidUtil.getMacAddr();
		String imei = AndroidUtil.getIMEI();
		assertTrue(mac, mac.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
		assertEquals(15, imei.length());

		// Clearing the cached statics and calling init again acts as a new process. The same
		// values must come back, so they outlive the statics.
		restartStatics();
		AndroidUtil.init(game);
		assertEquals(mac, AndroidUtil.getMacAddr());
		assertEquals(imei, AndroidUtil.getIMEI());
	}

	/**
	 * Nulls AndroidUtil's cached MAC and IMEI through reflection, so the next init works them out
	 * again.
	 */
	private static void restartStatics() {
		ReflectionHelpers.setStaticField(AndroidUtil.class, "macAddr", null);
		ReflectionHelpers.setStaticField(AndroidUtil.class, "IMEI", null);
	}

	@Test
	public void networkStateForTheGame() {
		ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, true));
		assertEquals("yes", JJLine.isNetworkConnected());
		// JJLine reports these codes: Wi-Fi gives 1 and mobile LTE gives 4. On EDGE the extra info
		// decides, with CMNET giving 3 and cmwap giving 2. No active network gives -1.
		assertEquals(1, JJLine.getAPNType());

		NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, true);
		shadowOf(connectivity).setActiveNetworkInfo(mobile);
		telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals(4, JJLine.getAPNType());
		telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		shadowOf(mobile).setExtraInfo("CMNET");
		assertEquals(3, JJLine.getAPNType());
		shadowOf(mobile).setExtraInfo("cmwap");
		assertEquals(2, JJLine.getAPNType());

		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals("no", JJLine.isNetworkConnected());
		assertEquals(-1, JJLine.getAPNType());

		// The network settings call opens the Wi-Fi settings screen.
		JJLine.invokeSystemNetSetting();
		assertEquals("android.settings.WIFI_SETTINGS", shadowOf(game).getNextStartedActivity().getAction());
	}

	/**
	 * Builds a NetworkInfo of the given type whose detailed and plain states are both connected or
	 * both disconnected.
	 */
	static NetworkInfo network(int type, boolean connected) {
		return ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	@Test
	public void screenDirectionTurnsTheGame() {
		// Direction "1" asks for landscape and "2" for portrait. The change is posted, so the
		// looper is idled before reading it back.
		JJLine.changeScreenDirection("1");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
		JJLine.changeScreenDirection("2");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
	}

	@Test
	public void vibrateRunsTheVibratorThatLong() {
		// The duration is in milliseconds, and the vibrator must be running it once the posted
		// call has run.
		JJLine.vebritePhone(300);
		shadowOf(Looper.getMainLooper()).idle();
		Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void openingVideoPlaysTheClipForTheScreenAndCloses() {
		assertNotNull(game.getResources().openRawResource(R.raw.opening));
		assertNotNull(game.getResources().openRawResource(R.raw.xiao));
		// playVedio only starts VedioActivity, so the test builds that activity from the started
		// intent to see which clip it picks.
		game.playVedio();
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(VedioActivity.class.getName(), started.getComponent().getClassName());

		// Robolectric's default screen is 320 pixels wide
		VedioActivity small = Robolectric.buildActivity(VedioActivity.class, started).setup().get();
		VideoView clip = (VideoView) ((ViewGroup) small.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("android.resource://com.jj.mobile/" + R.raw.xiao, shadowOf(clip).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(clip).getCurrentVideoState());
		shadowOf(clip).getOnCompletionListener().onCompletion(null);
		assertTrue(small.isFinishing());

		// A 640dp-wide screen makes the same intent pick the other clip. stopAndCloseVeido, called
		// on the game, must finish that video activity.
		RuntimeEnvironment.setQualifiers("w640dp-h360dp-mdpi");
		VedioActivity wide = Robolectric.buildActivity(VedioActivity.class, started).setup().get();
		clip = (VideoView) ((ViewGroup) wide.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("android.resource://com.jj.mobile/" + R.raw.opening, shadowOf(clip).getVideoURIString());
		game.stopAndCloseVeido();
		assertTrue(wide.isFinishing());
	}

}
