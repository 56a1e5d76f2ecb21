/*
 * Drives ExtService through WatchHost, which starts the service as Android would and collects the
 * broadcasts it sends back. It checks what a registration reply carries and which display sizes
 * are refused. It also checks what merely creating the service writes to the default preferences
 * and that the battery receiver is then live.
 */
package jp.syvelor.android.sw2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import watchhost.WatchHost;

/** Registration and service start. */
@RunWith(RobolectricTestRunner.class)
public class ExtServiceTest {

	@Test
	public void registrationSendsTheValuesForTheWatchDisplayOnly() throws Exception {
		// Passing null keeps the host from saving frame files.
		WatchHost host = new WatchHost(null);
		// Each registration is judged on its own size: 220 by 176 is accepted, and the following
		// 128 by 128 is refused, so exactly two replies arrive in that order.
		host.event("register 220 176");
		host.event("register 128 128");

		assertEquals(2, host.received.size());
		Intent registered = host.received.get(0);
		assertEquals(ExtensionService.ACTION_REGISTERED, registered.getAction());
		ContentValues values = registered.getParcelableExtra(ExtensionService.EXTRA_VALUES);
		assertEquals("jp.syvelor.android.sw2.key", values.getAsString("extension_key"));
		// The key inside the values must equal the key sent as the reply's own extra.
		assertEquals(registered.getStringExtra(ExtensionService.EXTRA_KEY), values.getAsString("extension_key"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.extension_name), values.getAsString("name"));
		assertEquals(PrefAct.class.getName(), values.getAsString("configurationActivity"));
		// The icon is addressed as an android.resource URI built from the package name and the
		// drawable's numeric id.
		assertEquals("android.resource://jp.syvelor.android.sw2/" + R.drawable.ic_e48,
				values.getAsString("extension48PxIconUri"));
		assertEquals(ExtensionService.ACTION_REFUSED, host.received.get(1).getAction());
	}

	@Test
	public void startStoresTheDefaultsAndListensToTheBattery() {
		// Only onCreate runs here; that alone must store the defaults and register the battery
		// receiver.
		Robolectric.buildService(ExtService.class).create();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The list settings are stored as strings and hour as a boolean, the same values the
		// settings screen shows in PrefActTest.
		assertEquals(1, prefs.getInt("wall_sprefver", 0));
		assertEquals("0", prefs.getString("skin", null));
		assertEquals("2", prefs.getString("life", null));
		assertEquals("20", prefs.getString("bWarn", null));
		assertFalse(prefs.getBoolean("hour", true));

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
		shadowOf(Looper.getMainLooper()).idle();
		// 45 of scale 50 again gives 90 percent, showing the receiver registered at creation.
		assertEquals(90, DeviceStatus.batteryLevelPercent);
		assertTrue(ExtService.signalListener instanceof SignalListener);
	}
}
