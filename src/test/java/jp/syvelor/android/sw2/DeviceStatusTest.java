/*
 * Checks that DeviceStatus's static fields follow system broadcasts and its poll methods under
 * Robolectric, where a freshly created ExtService supplies the context. Each test either sends a
 * broadcast or calls an update method directly, then reads the fields. The fields are static and
 * keep their values between tests, so a test sets any field whose earlier value matters before it
 * polls.
 */
package jp.syvelor.android.sw2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/** Broadcasts, status polls and the data toggle. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatusTest {
	/**
	 * The created service itself, used as the Context for broadcasts and system services.
	 */
	private Context context;

	@Before
	public void startService() {
		// Creating the service is what registers its receivers, which the battery and ringer
		// broadcasts below depend on.
		context = Robolectric.buildService(ExtService.class).create().get();
		AppHolder.init(context);
		// The controller is replaced by a toggle over Robolectric's ConnectivityManager, which is
		// the toggle checked by the last test.
		AppHolder.controller = new MobileDataToggle(
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	private void broadcast(Intent intent) {
		context.sendBroadcast(intent);
		// Receivers run on the main looper, which Robolectric keeps paused; idling it delivers the
		// broadcast before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void batteryAndRingerBroadcastsUpdateTheStatus() {
		// Level 45 of scale 50 is stored as 45 * 100 / 50 = 90 percent. Plugged and status are
		// both expected as the code 1, and the temperature passes through unchanged as 300.
		broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
				.putExtra(BatteryManager.EXTRA_SCALE, 50)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 300));
		assertEquals(90, DeviceStatus.batteryLevelPercent);
		assertEquals(1, DeviceStatus.batteryPlugged);
		assertEquals(1, DeviceStatus.batteryStatus);
		assertEquals(300, DeviceStatus.batteryTemperature);

		// A broadcast with no scale, plug or status extras resets the fields to 0 instead of
		// keeping the earlier 90 and 1, and the missing scale ends in 0 percent, not an exception.
		broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45));
		assertEquals(0, DeviceStatus.batteryLevelPercent);
		assertEquals(0, DeviceStatus.batteryPlugged);

		// The ringer mode is stored as the broadcast gives it.
		broadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE,
				AudioManager.RINGER_MODE_VIBRATE));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, DeviceStatus.ringerMode);
	}

	@Test
	public void wifiPollReadsStateLevelNameSpeedAndMobileData() {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is enabled and given a connection whose SSID carries the quotes Android puts
		// around it, with a link speed of 54.
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("\"home\"");
		shadowOf(info).setLinkSpeed(54);
		shadowOf(wifi).setConnectionInfo(info);
		// It is set true so that the false read after polling shows updateWifiInfo refreshes the
		// mobile data flag, here from a toggle that reports off.
		DeviceStatus.isMobileDataEnabled = true;
		// Robolectric gives level percent * 19 of 20 levels: 19, 12 and 0 fold to 8, 4 and 0
		float[][] levels = { { 1f, 8 }, { 0.66f, 4 }, { 0f, 0 } };
		// Each signal percentage is polled on its own, and the message names the failing
		// percentage.
		for (float[] level : levels) {
			ShadowWifiManager.setSignalLevelInPercent(level[0]);
			DeviceStatus.updateWifiInfo();
			assertEquals("level for " + level[0], (int) level[1], DeviceStatus.wifiSignalLevel);
		}
		assertEquals(WifiManager.WIFI_STATE_ENABLED, DeviceStatus.wifiState);
		// The surrounding quotes are stripped from the SSID.
		assertEquals("home", DeviceStatus.wifiSsid);
		assertEquals(54, DeviceStatus.wifiLinkSpeed);
		assertFalse(DeviceStatus.isMobileDataEnabled);

		// With Wi-Fi off the poll updates the state but leaves the link speed at 54, ignoring the
		// 11 now in the connection info.
		wifi.setWifiEnabled(false);
		shadowOf(info).setLinkSpeed(11);
		DeviceStatus.updateWifiInfo();
		assertEquals(WifiManager.WIFI_STATE_DISABLED, DeviceStatus.wifiState);
		assertEquals(54, DeviceStatus.wifiLinkSpeed);
	}

	@Test
	public void storagePollCountsOneFilesystemOnce() {
		String external = Environment.getExternalStorageDirectory().getPath();
		String internal = Environment.getDataDirectory().getPath();
		// ShadowStatFs uses 4096-byte blocks. Internal therefore has 1024 * 4096 bytes = 4 MB in
		// total and 256 * 4096 = 1 MB available. External has 2048 blocks = 8 MB and 768 blocks =
		// 3 MB. The middle number is the free block count, which the expected values don't use.
		ShadowStatFs.registerStats(internal, 1024, 512, 256);
		ShadowStatFs.registerStats(external, 2048, 1024, 768);
		DeviceStatus.updateStorageInfo();
		assertEquals(4, DeviceStatus.internalTotalMb);
		assertEquals(1, DeviceStatus.internalAvailableMb);
		assertEquals(8, DeviceStatus.externalTotalMb);
		assertEquals(3, DeviceStatus.externalAvailableMb);

		// Giving external the same stats as internal makes the poll report external as 0 total and
		// 0 available, so one filesystem seen under both paths is counted once. Internal keeps its
		// 4 MB.
		ShadowStatFs.registerStats(external, 1024, 512, 256);
		DeviceStatus.updateStorageInfo();
		assertEquals(4, DeviceStatus.internalTotalMb);
		assertEquals(0, DeviceStatus.externalTotalMb);
		assertEquals(0, DeviceStatus.externalAvailableMb);
	}

	@Test
	public void memoryAndDatePolls() throws Exception {
		DeviceStatus.updateMemoryInfo();
		// The expected total is the number after the first label in /proc/meminfo, index 1 once
		// the line is split on runs of spaces. This test therefore needs a machine that has that
		// file.
		try (BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"))) {
			assertEquals(Integer.parseInt(meminfo.readLine().split(" +")[1]), DeviceStatus.totalMemoryKb);
		}
		assertTrue(DeviceStatus.availableMemoryKb > 0);

		// It is set true first so that the later check can show the date poll left it alone.
		DeviceStatus.isHoliday = true;
		Calendar now = Calendar.getInstance();
		DeviceStatus.updateDateAndHoliday();
		assertEquals(now.get(Calendar.YEAR), DeviceStatus.year);
		// Calendar counts months from 0 and weekdays from 1 for Sunday. The stored month is
		// therefore one higher, and the weekday one lower, with 0 for Sunday.
		assertEquals(now.get(Calendar.MONTH) + 1, DeviceStatus.month);
		assertEquals(now.get(Calendar.DAY_OF_WEEK) - 1, DeviceStatus.dayOfWeek);
		// Outside 2013 to 2016 the holiday flag is left as it is
		assertTrue(DeviceStatus.isHoliday);
	}

	@Test
	public void dataToggleWithoutTheHiddenMethodChangesNothing() {
		// The toggle's enable and disable must not throw under Robolectric, and the state still
		// reads as off after both.
		AppHolder.controller.enable();
		AppHolder.controller.disable();
		assertFalse(AppHolder.controller.isEnabled());
	}
}
