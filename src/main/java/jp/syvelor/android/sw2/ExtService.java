/*
 * Runs the extension as a service. It registers the device-status receiver, creates the shared
 * signal listener, loads preferences into Prefs, and on each preference change reloads Prefs and
 * notifies the renderer held in AppHolder.drawThread. It hands out a ConfigurationProvider for
 * registration and a new SmartWatchControl for each host. onDestroy() unregisters what onCreate()
 * registered, so onCreate() must have run first.
 */
package jp.syvelor.android.sw2;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

public class ExtService extends ExtensionService implements SharedPreferences.OnSharedPreferenceChangeListener {
	public static int changeFlags = 0;
	
	private static final String EXTENSION_KEY = "jp.syvelor.android.sw2.key";
	private IntentFilter eventFilter = null;
	public static PhoneStateListener signalListener = null;
	int signalStrength;
	
	public ExtService() {
		super(EXTENSION_KEY);
	}
	@Override
	protected final RegistrationInformation getRegistrationInformation() {
		return new ConfigurationProvider(this);
	}
	@Override
	public final ControlExtension createControlExtension(final String hostAppPackageName) {
		return new SmartWatchControl(this, hostAppPackageName);
	}
	public void onCreate() {
		super.onCreate();
		// The filter is built and the receiver registered only while the filter field is still
		// null, so a second onCreate() on the same instance does not register the receiver twice.
		if(eventFilter == null)
		{
			eventFilter = new IntentFilter();
			eventFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			eventFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
			registerReceiver(DeviceStatus.batteryReceiver, eventFilter);
		}
		// The static listener is created once and shared by all service instances.
		// SmartWatchControl.onResume() subscribes it to signal strengths.
		if(signalListener == null)
			signalListener = new SignalListener(this);
		AppHolder.prefs = PreferenceManager.getDefaultSharedPreferences(super.getApplicationContext());
		Prefs.load(AppHolder.prefs);
		AppHolder.prefs.registerOnSharedPreferenceChangeListener(this);
	}
	public void onDestroy() {
		unregisterReceiver(DeviceStatus.batteryReceiver);
		AppHolder.prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Each watched key sets one bit, so a single call sets at most one bit: key "life" gives
		// flags 2, and only resetIdle() runs. Prefs is reloaded before the renderer is notified so
		// it reads the new values, and with no renderer the action is skipped.
		int flags = 0;
		Prefs.load(prefs);
		if(key.equals("skin"))
			flags |= 1;
		if(key.equals("life"))
			flags |= 2;
		if(key.equals("bWarn"))
			flags |= 4;
		if(key.equals("hour"))
			flags |= 8;
		if((flags & 1) != 0 && AppHolder.drawThread != null)
			AppHolder.drawThread.requestReload();
		if((flags & 2) != 0 && AppHolder.drawThread != null)
			AppHolder.drawThread.resetIdle();
		if((flags & 4) != 0 && AppHolder.drawThread != null)
			AppHolder.drawThread.clearLowWarning();
		if((flags & 8) != 0 && AppHolder.drawThread != null)
			AppHolder.drawThread.resetDisplay();
	}

}
