/*
 * Turns system broadcasts into DeviceStatus fields. A battery-changed intent updates level,
 * temperature, plug source and charge status using the app's own codes, and a ringer-mode change
 * stores the new mode. After every intent, the draw thread is asked to check for changes if it
 * exists.
 */
package jp.syvelor.android.sw2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;

final class SystemEventReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			DeviceStatus.batteryTemperature =
				intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

			// Scales level to a percentage with integer division: for example, level 45 of scale
			// 50 gives 90. A missing or zero scale yields 0 instead of dividing by zero.
			if (scale > 0) {
				DeviceStatus.batteryLevelPercent = level * 100 / scale;
			} else {
				DeviceStatus.batteryLevelPercent = 0;
			}

			// Any plug source other than AC or USB, including unplugged, maps to 0.
			switch (plugged) {
			case BatteryManager.BATTERY_PLUGGED_AC:
				DeviceStatus.batteryPlugged = 1;
				break;
			case BatteryManager.BATTERY_PLUGGED_USB:
				DeviceStatus.batteryPlugged = 2;
				break;
			default:
				DeviceStatus.batteryPlugged = 0;
			}

			// Status values without a case leave batteryStatus unchanged.
			switch (status) {
			case BatteryManager.BATTERY_STATUS_UNKNOWN:
				DeviceStatus.batteryStatus = 0;
				break;
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
				DeviceStatus.batteryStatus = 2;
				break;
			case BatteryManager.BATTERY_STATUS_CHARGING:
				DeviceStatus.batteryStatus = 1;
				break;
			case BatteryManager.BATTERY_STATUS_FULL:
				DeviceStatus.batteryStatus = 4;
				break;
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				DeviceStatus.batteryStatus = 3;
				break;
			}
		}

		if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
			// Stores -1 when the intent carries no ringer-mode extra.
			DeviceStatus.ringerMode =
				intent.getIntExtra(
					AudioManager.EXTRA_RINGER_MODE, -1);
		}

		// Notify the draw thread of the new state
		if (AppHolder.drawThread != null) {
			// This runs for every received action, not only the two handled above.
			AppHolder.drawThread.checkChanges();
		}
	}
}
