/*
 * Checks under Robolectric that JJLine.watchPowerAndSignal passes battery, Wi-Fi and mobile signal
 * changes to the native side, and that JJLine.cleanPowerAndSignal stops them. Native calls are
 * seen as log messages under the "cocos2dcpp" tag: natives() filters them by prefix, and
 * nextNative() polls them through UpdateTest.waitFor. Broadcasts reach receivers only when the
 * main looper is idled, so each send is followed by idle() before any assertion.
 */
package com.jj.mobile;

import static com.jj.mobile.DeviceTest.network;
import static com.jj.mobile.UpdateTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.jj.mobile.common.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Battery and signal watching for the native game. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {

	private Application app;
	private JJLine game;

	@Before
	public void launch() {
		app = RuntimeEnvironment.getApplication();
		game = Robolectric.buildActivity(JJLine.class).setup().get();
		// Clears calls logged while the activity was launching, so they can't match the assertions
		// below.
		ShadowLog.clear();
	}

	@Test
	public void batteryLevelReachesTheGameUntilCleaned() throws Exception {
		JJLine.watchPowerAndSignal();
		idle();
		// Level 45 of scale 50 is expected as 45 * 100 / 50 = 90 percent, and the charging status
		// as "true".
		sendBattery(45, 50);
		// The call is waited for rather than read at once, because power notices come from a timer
		// tick.
		assertEquals("notifyPowerChange 90 true", nextNative("notifyPowerChange", "true"));
		sendBattery(30, 50);
		// 30 of 50 gives 60.
		assertEquals("notifyPowerChange 60 true", nextNative("notifyPowerChange 60", ""));
		// With a scale of 0 no percentage can be computed, so the next reports are expected to
		// keep the last good value, 60.
		sendBattery(10, 0);
		ShadowLog.clear();
		assertEquals("notifyPowerChange 60 true", nextNative("notifyPowerChange", ""));

		JJLine.cleanPowerAndSignal();
		idle();
		// Cleaning must unregister the battery receiver.
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
		Thread.sleep(200); // a tick already under way when the timer was cancelled may still finish
		ShadowLog.clear();
		// 1.5 s with no notice shows that the periodic reports have stopped.
		Thread.sleep(1500);
		assertTrue(natives("notifyPowerChange").isEmpty());
	}

	@Test
	public void wifiSignalLevelsByRssiUntilCleaned() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, true);
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
		CommonUtil.checkConectivity(game);
		JJLine.watchPowerAndSignal();
		idle();

		// Pairs of RSSI and expected level: -75 is the lowest RSSI for level 1 and -50 the lowest
		// for level 2. The leading 0 in the message is the Wi-Fi kind.
		int[][] levels = {{-76, 0}, {-75, 1}, {-51, 1}, {-50, 2}};
		for (int[] level : levels) {
			ShadowLog.clear();
			app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, level[0]));
			idle();
			assertEquals("updateSignalLevel 0 " + level[1], natives("updateSignalLevel").get(0));
		}
		// a Wi-Fi-only tablet has no mobile network info
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		ShadowLog.clear();
		// With no mobile info, a connectivity change must still give a Wi-Fi reading instead of
		// failing.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertTrue(natives("updateSignalLevel").get(0).startsWith("updateSignalLevel 0 "));

		JJLine.cleanPowerAndSignal();
		idle();
		ShadowLog.clear();
		// After cleaning, neither the RSSI broadcast nor the connectivity broadcast may reach the
		// game.
		app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -40));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertTrue(natives("updateSignalLevel").isEmpty());
	}

	@Test
	public void mobileSignalLevelsByStrengthUntilCleaned() {
		CommonUtil.checkConectivity(game);
		JJLine.watchPowerAndSignal();
		idle();
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		PhoneStateListener listener = telephony.getListener();
		// The listener is registered for signal strengths only.
		assertEquals(PhoneStateListener.LISTEN_SIGNAL_STRENGTHS, telephony.getEventFlags());

		// GSM strength in ASU: 8, 16 and 25 are the lowest values for levels 1, 2 and 3. The
		// listener is called directly, so no idling is needed.
		int[][] levels = {{7, 0}, {8, 1}, {15, 1}, {16, 2}, {24, 2}, {25, 3}};
		for (int[] level : levels) {
			ShadowLog.clear();
			listener.onSignalStrengthsChanged(new Mobile(true, level[0]));
			assertEquals("updateSignalLevel 1 " + level[1], natives("updateSignalLevel").get(0));
		}
		// CDMA reports Ec/Io in tenths of a dB
		int[][] cdmaLevels = {{-131, 0}, {-130, 1}, {-111, 1}, {-110, 2}, {-91, 2}, {-90, 3}};
		// The lowest values for levels 1, 2 and 3 are -130, -110 and -90.
		for (int[] level : cdmaLevels) {
			ShadowLog.clear();
			listener.onSignalStrengthsChanged(new Mobile(false, level[0]));
			assertEquals("updateSignalLevel 1 " + level[1], natives("updateSignalLevel").get(0));
		}

		JJLine.cleanPowerAndSignal();
		idle();
		// Cleaning must unregister the listener, which leaves the event flags at LISTEN_NONE.
		assertEquals(PhoneStateListener.LISTEN_NONE, telephony.getEventFlags());
	}

	/** A GSM signal strength, or a CDMA Ec/Io, as the phone reports it. */
	private static class Mobile extends android.telephony.SignalStrength {
		private final boolean gsm;
		private final int strength;

		/**
		 * One value serves as both the GSM strength and the CDMA Ec/Io, so only gsm decides which
		 * reading the watched code takes.
		 */
		Mobile(boolean gsm, int strength) {
			this.gsm = gsm;
			this.strength = strength;
		}

		@Override
		public boolean isGsm() {
			return gsm;
		}

		@Override
		public int getGsmSignalStrength() {
			return strength;
		}

		@Override
		public int getCdmaEcio() {
			return strength;
		}
	}

	/**
	 * The status is always charging, which is why each expected call ends in "true".
	 */
	private void sendBattery(int level, int scale) {
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
				.putExtra("scale", scale).putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
		idle();
	}

	/** Waits for a native call that starts with the prefix and ends with the suffix. */
	private static String nextNative(String prefix, String suffix) {
		// The lambda gives null until a matching call has been logged.
		return waitFor(() -> {
			for (String call : natives(prefix)) {
				if (call.endsWith(suffix)) {
					return call;
				}
			}
			return null;
		});
	}

	private static List<String> natives(String prefix) {
		List<String> calls = new ArrayList<String>();
		// Log items are read in the order they were logged, so get(0) is the earliest matching
		// call.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2dcpp")) {
			if (item.msg.startsWith(prefix)) {
				calls.add(item.msg);
			}
		}
		return calls;
	}

	private static void idle() {
		// Runs every task queued on the main looper, and this is how sent broadcasts reach their
		// receivers.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
