/*
 * Maps each signal-strength update to a level in DeviceStatus.signalLevel, using a GSM table or a
 * CDMA dBm table that both give 1 to 8, then asks the renderer to check for changes. Readings
 * outside the tables fall back to SignalUtil parsing the toString() text, and signalLevelParsed
 * records whether that fallback produced a positive level.
 */
package jp.syvelor.android.sw2;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

final class SignalListener extends PhoneStateListener {
	final ExtService service;

	SignalListener(ExtService service) {
		this.service = service;
	}

	@Override
	public final void onSignalStrengthsChanged(SignalStrength sst) {
		// A GSM value of 13 passes >= 12 but not >= 15, giving level 6. Values of 98 and above,
		// and of 0 and below, skip the table and use the parse fallback.
		if (sst.isGsm()) {
			DeviceStatus.signalLevelParsed = 0;
			service.signalStrength = sst.getGsmSignalStrength();
			if (service.signalStrength >= 98) {
				DeviceStatus.signalLevel = SignalUtil.signalLevel(sst.toString());
				if (DeviceStatus.signalLevel > 0)
					DeviceStatus.signalLevelParsed = 1;
			} else if (service.signalStrength >= 18)
				DeviceStatus.signalLevel = 8;
			else if (service.signalStrength >= 15)
				DeviceStatus.signalLevel = 7;
			else if (service.signalStrength >= 12)
				DeviceStatus.signalLevel = 6;
			else if (service.signalStrength >= 10)
				DeviceStatus.signalLevel = 5;
			else if (service.signalStrength >= 7)
				DeviceStatus.signalLevel = 4;
			else if (service.signalStrength >= 5)
				DeviceStatus.signalLevel = 3;
			else if (service.signalStrength >= 3)
				DeviceStatus.signalLevel = 2;
			else if (service.signalStrength > 0)
				DeviceStatus.signalLevel = 1;
			else {
				DeviceStatus.signalLevel = SignalUtil.signalLevel(sst.toString());
				if (DeviceStatus.signalLevel > 0)
					DeviceStatus.signalLevelParsed = 1;
			}
		} else {
			DeviceStatus.signalLevelParsed = 0;
			service.signalStrength = sst.getCdmaDbm();
			// A reading of -82 dBm fails >= -80 but passes >= -84, giving level 5. Readings of -10
			// and above, and below -100, take the parse fallback.
			if (service.signalStrength >= -10) {
				DeviceStatus.signalLevel = SignalUtil.signalLevel(sst.toString());
				if (DeviceStatus.signalLevel > 0)
					DeviceStatus.signalLevelParsed = 1;
			} else if (service.signalStrength >= -72)
				DeviceStatus.signalLevel = 8;
			else if (service.signalStrength >= -77)
				DeviceStatus.signalLevel = 7;
			else if (service.signalStrength >= -80)
				DeviceStatus.signalLevel = 6;
			else if (service.signalStrength >= -84)
				DeviceStatus.signalLevel = 5;
			else if (service.signalStrength >= -87)
				DeviceStatus.signalLevel = 4;
			else if (service.signalStrength >= -90)
				DeviceStatus.signalLevel = 3;
			else if (service.signalStrength >= -95)
				DeviceStatus.signalLevel = 2;
			else if (service.signalStrength >= -100)
				DeviceStatus.signalLevel = 1;
			else {
				DeviceStatus.signalLevel = SignalUtil.signalLevel(sst.toString());
				if (DeviceStatus.signalLevel > 0)
					DeviceStatus.signalLevelParsed = 1;
			}
		}
		// Runs for every update, whichever branch set the level.
		if(AppHolder.drawThread != null)
			AppHolder.drawThread.checkChanges();
	}
}
