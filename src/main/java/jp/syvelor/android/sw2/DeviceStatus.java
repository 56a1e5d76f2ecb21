/*
 * Keeps a snapshot of device state in public static fields that other code reads after calling an
 * update method. Each update method refreshes one group of fields (Wi-Fi, storage, date with
 * holiday flag, or memory) by querying system services, the filesystem or /proc, and returns
 * nothing. The battery and ringer fields are written by the shared receiver that is created when
 * the class loads. updateWifiInfo needs AppHolder.context to be set before it is called.
 */
package jp.syvelor.android.sw2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;

public final class DeviceStatus {
	public static Calendar calender;
	/**
	 * Only totalMemoryKb gets an initial value here (1); every other field in this list starts at
	 * 0.
	 */
	public static int
		year,
		month,
		dayOfMonth,
		dayOfWeek,
		hour,
		minute,
		second,
		millisecond,
		batteryLevelPercent,
		wifiState,
		wifiSignalLevel,
		wifiLinkSpeed,
		availableMemoryKb,
		totalMemoryKb = 1;

	// 0:Unknown 1:Charging 2:Discharging 3:Not charging 4:Full.
	public static int batteryStatus = 0;

	// 0:unplugged 1:AC Charger 2:USB Charger
	public static int batteryPlugged = 0;

	// Temperature * 10
	public static int batteryTemperature = 0;

	public static boolean isMobileDataEnabled;

	public static String wifiSsid;
	public static boolean isHoliday;

	public static int
		internalAvailableMb,
		externalAvailableMb,
		internalTotalMb,
		externalTotalMb;

	public static int spareIntT, spareIntU;

	// Mobile signal level 0..8, and 1 when that level was parsed from the text form
	public static int signalLevel, signalLevelParsed;

	// 0:Silent 1:Vibrate 2:Sound
	public static int ringerMode;

	public static int yearOffset;

	public static BroadcastReceiver batteryReceiver;

	// Month/day pairs per year, padded with zeros to 20 pairs
	private static final byte[][] holidayDates = new byte[][] {
		new byte[] { // 2013
			1,1,1,14,2,11,3,20,4,29,5,3,5,4,5,5,5,6,7,15,9,16,9,23,10,14,11,3,
			11,4,11,23,12,23,0,0,0,0,0,0
		},
		new byte[] { // 2014
			1,1,1,13,2,11,3,21,4,29,5,3,5,4,5,5,5,6,7,21,9,15,9,23,10,13,11,3,
			11,24,12,23,0,0,0,0,0,0,0,0
		},
		new byte[] { // 2015
			1,1,1,12,2,11,3,21,4,29,5,3,5,4,5,5,5,6,7,20,9,21,9,22,9,23,10,12,
			11,3,11,23,12,23,0,0,0,0,0,0
		},
		new byte[] { // 2016
			1,1,1,11,2,11,3,20,3,21,4,29,5,3,5,4,5,5,7,18,9,19,9,22,10,10,11,3,
			11,23,12,23,0,0,0,0,0,0,0,0
		}
	};

	static {
		batteryReceiver = new SystemEventReceiver();
	}

	public static void updateWifiInfo() {
		WifiManager wifiManager =
			(WifiManager) AppHolder.context.getSystemService(
				Context.WIFI_SERVICE);

		// Signal level, SSID and link speed change only while Wi-Fi is enabled; otherwise they
		// keep their previous values, and only wifiState is refreshed.
		if ((DeviceStatus.wifiState = wifiManager.getWifiState()) ==
			WifiManager.WIFI_STATE_ENABLED)
		{
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			int level =
				WifiManager.calculateSignalLevel(connectionInfo.getRssi(), 20);

			// Folds the 0..19 level into 0..8 with uneven steps: for example, level 16 gives 6 and
			// level 3 gives 1.
			wifiSignalLevel =
				(level >= 19)? 8:
				(level >= 17)? 7:
				(level >= 15)? 6:
				(level >= 13)? 5:
				(level >= 11)? 4:
				(level >= 8)? 3:
				(level >= 4)? 2:
				(level > 0)? 1: 0;

			String ssid = connectionInfo.getSSID();
			if (ssid == null) {
				wifiSsid = "";
			} else {
				// Removes any double quotes around the SSID, so a quoted name is stored bare.
				wifiSsid = ssid.replaceAll("\"", "");
			}

			wifiLinkSpeed = connectionInfo.getLinkSpeed();
		}

		// Without a controller, isMobileDataEnabled keeps its last value.
		if (AppHolder.controller != null) {
			isMobileDataEnabled = AppHolder.controller.isEnabled();
		}
	}

	public static void updateStorageInfo() {
		String
			externalPath =
				System.getenv("EXTERNAL_ALT_STORAGE");

		// The environment variables are tried in order. The fixed paths below are probed only when
		// the first two variables are unset, and each path that exists overrides the earlier ones,
		// so /ext_card wins when it is present.
		if (externalPath == null) {
			externalPath = System.getenv("EXTERNAL_STORAGE2");
			if (externalPath == null) {
				externalPath = System.getenv("EXTERNAL_STORAGE");
				if (externalPath == null) {
					externalPath =
						Environment.getExternalStorageDirectory().getPath();
				}

				File alt1 = new File("/ext_sd");
				if (alt1.exists()) {
					externalPath = alt1.getPath();
				}

				File alt2 = new File("/sdcard2");
				if (alt2.exists()) {
					externalPath = alt2.getPath();
				}

				File alt3 = new File("/ext_card");
				if (alt3.exists()) {
					externalPath = alt3.getPath();
				}
			}
		}

		File internal = Environment.getDataDirectory();
		StatFs
			externalStat = new StatFs(externalPath),
			internalStat = new StatFs(internal.getPath());

		// Casting to long before multiplying keeps large volumes from overflowing int: for
		// example, 4096-byte blocks times 1,000,000 blocks is 4,096,000,000.
		long
			externalTotal =
				(long) externalStat.getBlockSize() *
				externalStat.getBlockCount(),
			externalAvailable =
				(long) externalStat.getBlockSize() *
				externalStat.getAvailableBlocks(),
			internalTotal =
				(long) internalStat.getBlockSize() *
				internalStat.getBlockCount(),
			internalAvailable =
				(long) internalStat.getBlockSize() *
				internalStat.getAvailableBlocks();

		// When both volumes report identical figures, external storage is reported as 0 MB.
		if (internalTotal == externalTotal &&
			internalAvailable == externalAvailable)
		{
			// External storage is internal storage
			externalTotal = 0L;
			externalAvailable = 0L;
		}

		// 1048576B = 1MB
		internalAvailableMb = (int) (internalAvailable / 1048576L);
		// Integer division truncates: for example, 5,368,709,120 bytes gives 5120 MB.
		externalAvailableMb = (int) (externalAvailable / 1048576L);
		internalTotalMb = (int) (internalTotal / 1048576L);
		externalTotalMb = (int) (externalTotal / 1048576L);
	}

	public static void updateDateAndHoliday() {
		calender = Calendar.getInstance();
		year = calender.get(Calendar.YEAR);
		yearOffset = year - 1988;
		// Calendar months start at 0, so adding 1 gives 1..12. Subtracting 1 from DAY_OF_WEEK
		// gives 0 for Sunday through 6 for Saturday.
		month = calender.get(Calendar.MONTH) + 1;
		dayOfMonth = calender.get(Calendar.DAY_OF_MONTH);
		dayOfWeek = calender.get(Calendar.DAY_OF_WEEK) - 1;
		hour = calender.get(Calendar.HOUR_OF_DAY);
		minute = calender.get(Calendar.MINUTE);
		second = calender.get(Calendar.SECOND);
		millisecond = calender.get(Calendar.MILLISECOND);

		// Update holiday
		if (year < 2013 || year > 2016) {
			// For years outside the table, isHoliday keeps whatever value it last had.
			return;
		}

		DeviceStatus.isHoliday = false;
		// The row index is year - 2013, and each of the 20 pairs holds a month then a day; for
		// example, pair 1 of the 2014 row is bytes 2 and 3. The zero padding never matches,
		// because month is at least 1.
		for (int i = 0; i < 20; i++) {
			if (holidayDates[year - 2013][i * 2] == month &&
				holidayDates[year - 2013][i * 2 + 1] == dayOfMonth)
			{
				DeviceStatus.isHoliday = true;
				break;
			}
		}
	}

	public static void updateMemoryInfo() {
		try {
			RandomAccessFile reader =
				new RandomAccessFile("/proc/meminfo", "r");
			// Total is the second space-separated token of the first line. Available is the sum of
			// the second tokens of the second and fourth lines, with the third line skipped. All
			// values are taken as kilobytes.
			String line =
				reader.readLine();

			int totalMemoryKb =
				(int) Long.parseLong(
					line.split(" +")[1]);

			line = reader.readLine();
			long availableMemoryKb =
				Long.parseLong(
					line.split(" +")[1]);

			reader.readLine();
			line = reader.readLine();
			availableMemoryKb +=
				Long.parseLong(
					line.split(" +")[1]);

			reader.close();

			DeviceStatus.availableMemoryKb = (int) availableMemoryKb;
			DeviceStatus.totalMemoryKb = totalMemoryKb;
		} catch (IOException exception) {
			// On a read failure the fields fall back to 0 available and 1 total.
			availableMemoryKb = 0;
			totalMemoryKb = 1;
		}
	}
}
