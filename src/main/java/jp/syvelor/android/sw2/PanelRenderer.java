/*
 * Renders the watch screen on its own thread. run loads the sprite images, then about every 100 ms
 * refreshes DeviceStatus on staggered timers, compares the values with the last drawn snapshot and
 * calls draw, which paints a 220x176 frame and hands it to AppHolder.display. Three modes select
 * the picture: 0 is a status screen of clock, signals, battery, memory and ringer; 1 is a
 * four-quadrant panel whose taps toggle Wi-Fi, mobile data or the ringer; 2 is a wait image held
 * until deadline passes. onTouch and onEvent switch modes and reset idle timing, and setState,
 * draw and checkChanges share the object lock.
 */
package jp.syvelor.android.sw2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.wifi.WifiManager;

public final class PanelRenderer extends Thread {
	
	private Bitmap spriteSheet;
	private Bitmap panelBitmap;
	private Bitmap lowBitmap;
	private Bitmap waitBitmap;
	private Bitmap frameBitmap;
	private Canvas canvas;
	private Paint paint;

	private boolean reloadSkin = false;

	/**
	 * Snapshot of the twelve values drawn on the status screen, at indices 0 to 11; checkChanges
	 * compares against it, and writing -1 to index 0 forces a reported change unless the hour is
	 * itself -1.
	 */
	private int[] lastValues = new int[24];
	/**
	 * Last run times of the periodic refreshes: index 0 every 1.5 s, 1 every 5 s, 2 every 15 s;
	 * resetting an entry to 0 makes it due on the next loop pass.
	 */
	private long[] timers = new long[4];
	public boolean running = true;
	public boolean enabled = true;
	private int state = 0;
	/**
	 * 0 is the status screen, 1 the control panel, 2 the wait image until deadline; input methods
	 * write it and the render loop reads it.
	 */
	public int mode = 0;
	/**
	 * Stage value sent to the display with sendValue: 2 after input, 1 after 5 idle seconds, 0
	 * after the displayLife timeout.
	 */
	private int idleStage = 2;
	private long idleStart = System.currentTimeMillis();
	private long lastDrawn;
	/**
	 * Loop timestamp, taken once per pass; draw throttling and touch deadlines use it, so it can
	 * be up to one sleep (about 100 ms) old.
	 */
	private long now = System.currentTimeMillis();
	public long deadline;
	private boolean lowWarned = false;
	/**
	 * Position of the last action-0 touch; later touch actions act on this point, not on their own
	 * coordinates.
	 */
	private int touchX;
	private int touchY;

	// 0 = nothing to draw, 1 = values changed, 2 = redraw at once
	private synchronized void setState(int state) {
		// The wait screen ignores value changes, so periodic checks never resend it; only an
		// explicit 2 or 0 applies.
		if (this.mode == 2 && state == 1)
			return;
		// A pending immediate redraw is not downgraded to 1; only draw's own setState(0) clears
		// it.
		if (this.state == 2 && state != 0)
			return;
		this.state = state;
	}

	private synchronized void draw() {
	
		// changed values are drawn at most every 2 seconds
		if ((state == 0) || ((state == 1) && (lastDrawn > (now - 2000))))
			return;

		// The control panel is four 110x88 quadrants copied from panelBitmap; the source column
		// (0, 110 or 220) picks the variant and the source row picks the quadrant's kind.
		if (mode == 1) {
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			paint.setColor(0xFF000000);
			canvas.drawRect(new Rect(0, 0, 220, 176), paint);
			paint.setColor(0xFFFFFFFF);

			if (DeviceStatus.wifiState == WifiManager.WIFI_STATE_ENABLED) {
				canvas.drawBitmap(panelBitmap, new Rect(110, 0, 220, 88),
						new Rect(0, 0, 110, 88), paint);
				paint.setAntiAlias(true);
				paint.setTextSize(11);
				paint.setColor(0xFFFFFFFF);
				String s = DeviceStatus.wifiSsid;
				if (s == null)
					s = "";
				int sw = (int) paint.measureText(s);
				// Shortens the SSID to 96 px with a ".." suffix: for "ABCDEFG" the passes give
				// "ABCDEFG..", "ABCDEF..", "ABCDE.." and stop at the first that fits.
				if (sw > 96) {
					int i = s.length();
					while (sw > 96) {
						s = s.substring(0, i) + "..";
						sw = (int) paint.measureText(s);
						--i;
					}
				}
				// Centres the text in a 96 px box starting at x 7, so an 80 px SSID starts at x
				// 15.
				int sx = (96 - ((int) paint.measureText(s))) / 2;
				canvas.drawText(s, (7 + sx), (11 + 68), paint);
				if (DeviceStatus.wifiLinkSpeed <= 0) {
					s = "--";
				} else {
					s = (DeviceStatus.wifiLinkSpeed + "");
				}
				paint.setColor(0xFF809880);
				canvas.drawText("Mbps", 5 + 72, 11 + 54, paint);
				paint
						.setColor((DeviceStatus.wifiLinkSpeed <= 0) ? 0xFF808080
								: 0xFFC8FFC0);
				int kw = (int) paint.measureText(s);
				// Right-aligns the speed so it ends at x 76, just left of the "Mbps" label drawn
				// from x 77; a non-positive speed shows a grey "--".
				canvas.drawText(s, (71 - kw) + 5, 11 + 54, paint);
				paint.setColor(0xFFFFFFFF);
				paint.setAntiAlias(false);
			} else {
				canvas.drawBitmap(panelBitmap, new Rect(0, 0, 110, 88),
						new Rect(0, 0, 110, 88), paint);
			}
			// Mobile-data quadrant: source column 0 when off, 110 when on with signalLevelParsed
			// 0, and 220 otherwise.
			if (DeviceStatus.isMobileDataEnabled) {
				if (DeviceStatus.signalLevelParsed == 0) {
					canvas.drawBitmap(panelBitmap, new Rect(110, 88, 220, 176),
							new Rect(110, 0, 220, 88), paint);
				} else {
					canvas.drawBitmap(panelBitmap, new Rect(220, 88, 330, 176),
							new Rect(110, 0, 220, 88), paint);
				}
			} else {
				canvas.drawBitmap(panelBitmap, new Rect(0, 88, 110, 176),
						new Rect(110, 0, 220, 88), paint);
			}
			// Ringer quadrant: silent uses column 0, vibrate 110 and any other value 220; the
			// bottom-right quadrant stays black.
			switch (DeviceStatus.ringerMode) {
			case AudioManager.RINGER_MODE_SILENT:
				canvas.drawBitmap(panelBitmap, new Rect(0, 176, 110, 264),
						new Rect(0, 88, 110, 176), paint);
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				canvas.drawBitmap(panelBitmap, new Rect(110, 176, 220, 264),
						new Rect(0, 88, 110, 176), paint);
				break;
			default:
				canvas.drawBitmap(panelBitmap, new Rect(220, 176, 330, 264),
						new Rect(0, 88, 110, 176), paint);
				break;
			}
			// When disabled, the frame is still rendered and the state cleared, but nothing is
			// sent to the display.
			if (enabled) AppHolder.display.sendBitmap(frameBitmap);
			setState(0);
			lastDrawn = now;
		} else if (mode == 2) {
			// The wait image is sent unchanged; nothing is drawn on the canvas in this mode.
			if (enabled) AppHolder.display.sendBitmap(waitBitmap);
			setState(0);
			lastDrawn = now;

		} else {
			// Status screen: the skin sheet's top-left 220x176 area is the background, and each
			// value is copied over it from glyph strips.
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			canvas.drawBitmap(spriteSheet, new Rect(0, 0, 220, 176),
					new Rect(0, 0, 220, 176), paint);
			// Digits are 14x21 glyphs in row 224, with glyph n at x n*14; month 11 copies x 14 to
			// 28 twice, to x 4 and x 18.
			int mon1 = DeviceStatus.month / 10;
			canvas.drawBitmap(spriteSheet, new Rect(mon1 * 14, 224,
					(mon1 * 14) + 14, 245), new Rect(4, 5, 18, 26), paint);
			int mon2 = DeviceStatus.month % 10;
			canvas.drawBitmap(spriteSheet, new Rect(mon2 * 14, 224,
					(mon2 * 14) + 14, 245), new Rect(18, 5, 32, 26), paint);
			// Day digits sit 35 px right of the month digits; day 27 puts glyph 2 at x 39 and
			// glyph 7 at x 53.
			int day1 = DeviceStatus.dayOfMonth / 10;
			canvas.drawBitmap(spriteSheet, new Rect(day1 * 14, 224,
					(day1 * 14) + 14, 245), new Rect(4 + 35, 5, 18 + 35, 26),
					paint);
			int day2 = DeviceStatus.dayOfMonth % 10;
			canvas.drawBitmap(spriteSheet, new Rect(day2 * 14, 224,
					(day2 * 14) + 14, 245), new Rect(18 + 35, 5, 32 + 35, 26),
					paint);
			// Weekday names are 42x21 glyphs in row 256, taken from x dayOfWeek*42.
			int weekday = DeviceStatus.dayOfWeek;
			canvas.drawBitmap(spriteSheet, new Rect(weekday * 42, 256,
					(weekday * 42) + 42, 277), new Rect(4 + 85, 5, 46 + 85, 26),
					paint);

			boolean pm = false;
			// 12-hour mode maps 0 to 12 AM, 12 to 12 PM and 13 to 23 to 1 to 11 PM; hour 15 draws
			// 0 and 3 with the PM mark.
			if (Prefs.hourMode) {
				int hour = DeviceStatus.hour;
				if (hour >= 12) {
					pm = true;
					if (hour == 12) {
						hour = 12;
					} else {
						hour -= 12;
					}
				} else {
					if (hour == 0)
						hour = 12;
				}

				int hou1 = hour / 10;
				canvas.drawBitmap(spriteSheet, new Rect(hou1 * 14, 224,
						(hou1 * 14) + 14, 245),
						new Rect(4 + 153, 5, 18 + 153, 26), paint);
				int hou2 = hour % 10;
				canvas.drawBitmap(spriteSheet, new Rect(hou2 * 14, 224,
						(hou2 * 14) + 14, 245),
						new Rect(18 + 153, 5, 32 + 153, 26), paint);
				// The 16x8 PM mark sits 13 px below the AM position, both left of the hour digits
				// at x 141.
				if (pm)
					canvas.drawBitmap(spriteSheet, new Rect(224, 200, 240, 208),
							new Rect(4 + 137, 5 + 13, 20 + 137, 13 + 13), paint);
				else
					canvas.drawBitmap(spriteSheet, new Rect(224, 192, 240, 200),
							new Rect(4 + 137, 5, 20 + 137, 13), paint);
			} else {
				// 24-hour mode draws the hour as is, so nine shows as 09.
				int hou1 = DeviceStatus.hour / 10;
				canvas.drawBitmap(spriteSheet, new Rect(hou1 * 14, 224,
						(hou1 * 14) + 14, 245),
						new Rect(4 + 153, 5, 18 + 153, 26), paint);
				int hou2 = DeviceStatus.hour % 10;
				canvas.drawBitmap(spriteSheet, new Rect(hou2 * 14, 224,
						(hou2 * 14) + 14, 245),
						new Rect(18 + 153, 5, 32 + 153, 26), paint);
			}
			int min1 = DeviceStatus.minute / 10;
			canvas.drawBitmap(spriteSheet, new Rect(min1 * 14, 224,
					(min1 * 14) + 14, 245), new Rect(4 + 185, 5, 18 + 185, 26),
					paint);
			int min2 = DeviceStatus.minute % 10;
			canvas.drawBitmap(spriteSheet, new Rect(min2 * 14, 224,
					(min2 * 14) + 14, 245), new Rect(18 + 185, 5, 32 + 185, 26),
					paint);

			// The Wi-Fi icon is 32x25, and the bar strip is cut to 8 px per level, so level 3
			// shows 24 px of bars.
			if (DeviceStatus.wifiState == WifiManager.WIFI_STATE_ENABLED) {
				canvas.drawBitmap(spriteSheet, new Rect(144, 192, 176, 217),
						new Rect(4, 37, 36, 62), paint);
				canvas.drawBitmap(spriteSheet, new Rect(0, 192,
						8 * DeviceStatus.wifiSignalLevel, 214), new Rect(38,
						38, 38 + (8 * DeviceStatus.wifiSignalLevel), 60), paint);
			} else {
				canvas.drawBitmap(spriteSheet, new Rect(176, 192, 208, 217),
						new Rect(4, 37, 36, 62), paint);
			}

			if (DeviceStatus.isMobileDataEnabled) {
				// Mobile signal: level 0 or below shows the icon at y 50 with no bars; otherwise
				// signalLevelParsed picks between two icons, and the bars grow 8 px per level.
				if (DeviceStatus.signalLevel <= 0) {
					canvas.drawBitmap(spriteSheet, new Rect(224, 50, 264, 75),
							new Rect(110, 37, 150, 62), paint);
				} else {
					if (DeviceStatus.signalLevelParsed == 0) {
						canvas.drawBitmap(spriteSheet, new Rect(224, 0, 264, 25),
								new Rect(110, 37, 150, 62), paint);
						canvas.drawBitmap(spriteSheet, new Rect(64, 192,
								64 + (8 * DeviceStatus.signalLevel), 192 + 22),
								new Rect(153, 38, 153 + (8 * DeviceStatus.signalLevel), 38 + 22), paint);
					} else {
						canvas.drawBitmap(spriteSheet, new Rect(224, 25, 264, 50),
								new Rect(110, 37, 150, 62), paint);
						canvas.drawBitmap(spriteSheet, new Rect(64, 192,
								64 + (8 * DeviceStatus.signalLevel), 192 + 22),
								new Rect(153, 38, 153 + (8 * DeviceStatus.signalLevel), 38 + 22), paint);
					}
				}
			} else {
				canvas.drawBitmap(spriteSheet, new Rect(224, 75, 264, 100),
						new Rect(110, 37, 150, 62), paint);
			}

			// Battery digits: 100 adds a leading 1 at x 124 and draws its tens value 10 as 0,
			// giving 1, 0, 0; below 10 only the units digit appears.
			if (DeviceStatus.batteryLevelPercent == 100) {
				canvas.drawBitmap(spriteSheet, new Rect(14, 224, 28, 245),
						new Rect(15 + 109, 146, 29 + 109, 167), paint);
			}
			if (DeviceStatus.batteryLevelPercent >= 10) {
				int bat1 = DeviceStatus.batteryLevelPercent / 10;
				if (bat1 >= 10) bat1 = 0;
				canvas.drawBitmap(spriteSheet, new Rect(bat1 * 14, 224,
						(bat1 * 14) + 14, 245), new Rect(11 + 124, 146, 25 + 124,
						167), paint);
			}
			int bat2 = DeviceStatus.batteryLevelPercent % 10;
			canvas.drawBitmap(spriteSheet, new Rect(bat2 * 14, 224,
					(bat2 * 14) + 14, 245), new Rect(11 + 138, 146, 25 + 138,
					167), paint);

			// At or below warnThreshold the low image covers the memory bar area, and the first
			// such frame after clearLowWarning also calls display.refresh.
			if (DeviceStatus.batteryLevelPercent <= Prefs.warnThreshold) {
				canvas.drawBitmap(lowBitmap, new Rect(0, 0, 215, 47),
						new Rect(3, 79, 3 + 215, 79 + 47), paint);
				if (!lowWarned) {
					lowWarned = true;
					AppHolder.display.refresh();
				}
			} else {

				// The RAM bar is the used fraction of 160 px: a total of 2,000,000 kB with 500,000
				// free gives 120 px, and a zero total draws no bar.
				int mem = 0;
				if (DeviceStatus.totalMemoryKb > 0)
					mem = (160 * (DeviceStatus.totalMemoryKb - DeviceStatus.availableMemoryKb)) / DeviceStatus.totalMemoryKb;
				if(mem>160)mem=160;
				if (mem > 0)
					canvas.drawBitmap(spriteSheet, new Rect(256, 176, 272, 186),
						new Rect(56, 82, 56 + mem, 92), paint);
				int intmem = 0;
				if (DeviceStatus.internalTotalMb > 0)
					intmem = (160 * (DeviceStatus.internalTotalMb - DeviceStatus.internalAvailableMb)) / DeviceStatus.internalTotalMb;
				if (intmem > 0)
					canvas.drawBitmap(spriteSheet, new Rect(256, 176, 272, 186),
						new Rect(56, 98, 56 + intmem, 108), paint);
					// Internal storage uses the same 160 px scale and external storage a 100 px
					// scale; 32,000 MB with 8,000 MB free gives 75 px.
					int extmem = 0;
				if (DeviceStatus.externalTotalMb > 0)
					extmem = (100 * (DeviceStatus.externalTotalMb - DeviceStatus.externalAvailableMb)) / DeviceStatus.externalTotalMb;
				if (extmem > 0)
					canvas.drawBitmap(spriteSheet, new Rect(256, 176, 272, 186),
						new Rect(56, 113, 56 + extmem, 123), paint);
			}

			// The temperature bar scales 500 to the full 155 px, so 300 gives 93 px; larger values
			// are capped at 155.
			int temperatureWidth = (155 * DeviceStatus.batteryTemperature) / 500;
			if (temperatureWidth > 155) temperatureWidth = 155;
			canvas.drawBitmap(spriteSheet, new Rect(0, 176, temperatureWidth, 184),
					new Rect(24, 134, 24 + temperatureWidth, 142), paint);
			// The battery bar is batteryLevelPercent px wide from x 24, and its source strip is
			// chosen by the 85/60/40/25 thresholds; 50 uses the strip at x 192.
			if (DeviceStatus.batteryLevelPercent >= 85) {
				canvas.drawBitmap(spriteSheet, new Rect(224, 176, 240, 190),
						new Rect(24, 151, 24 + DeviceStatus.batteryLevelPercent, 165), paint);
			} else if (DeviceStatus.batteryLevelPercent >= 60) {
				canvas.drawBitmap(spriteSheet, new Rect(208, 176, 224, 190),
						new Rect(24, 151, 24 + DeviceStatus.batteryLevelPercent, 165), paint);
			} else if (DeviceStatus.batteryLevelPercent >= 40) {
				canvas.drawBitmap(spriteSheet, new Rect(192, 176, 208, 190),
						new Rect(24, 151, 24 + DeviceStatus.batteryLevelPercent, 165), paint);
			} else if (DeviceStatus.batteryLevelPercent >= 25) {
				canvas.drawBitmap(spriteSheet, new Rect(176, 176, 192, 190),
						new Rect(24, 151, 24 + DeviceStatus.batteryLevelPercent, 165), paint);
			} else {
				canvas.drawBitmap(spriteSheet, new Rect(160, 176, 176, 190),
						new Rect(24, 151, 24 + DeviceStatus.batteryLevelPercent, 165), paint);
			}

			switch (DeviceStatus.ringerMode) {
			case AudioManager.RINGER_MODE_SILENT:
				canvas.drawBitmap(spriteSheet, new Rect(272, 66, 303, 99),
						new Rect(186, 133, 217, 166), paint);
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				canvas.drawBitmap(spriteSheet, new Rect(272, 33, 303, 66),
						new Rect(186, 133, 217, 166), paint);
				break;
			default:
				canvas.drawBitmap(spriteSheet, new Rect(272, 0, 303, 33),
						new Rect(186, 133, 217, 166), paint);
				break;
			}

			// Records what was drawn so checkChanges can compare later; only the status screen
			// updates this snapshot.
			lastValues[0] = DeviceStatus.hour;
			lastValues[1] = DeviceStatus.minute;
			lastValues[2] = DeviceStatus.batteryLevelPercent;
			lastValues[3] = DeviceStatus.batteryTemperature;
			lastValues[4] = DeviceStatus.wifiState;
			lastValues[5] = DeviceStatus.wifiSignalLevel;
			lastValues[6] = DeviceStatus.signalLevelParsed;
			lastValues[7] = DeviceStatus.signalLevel;
			lastValues[8] = DeviceStatus.availableMemoryKb;
			lastValues[9] = DeviceStatus.internalAvailableMb;
			lastValues[10] = DeviceStatus.externalAvailableMb;
			lastValues[11] = DeviceStatus.ringerMode;

			if (enabled) AppHolder.display.sendBitmap(frameBitmap);
			setState(0);
			lastDrawn = now;
		}
	}

	/**
	 * Only sets a flag; run swaps the sprite sheet after its next draw, so the image load happens
	 * on the loop thread.
	 */
	public final synchronized void requestReload() {
		reloadSkin = true;
	}

	/**
	 * Command 8 resets idle timing in any mode. With action 1 it opens the panel from mode 0, and
	 * command 7 leaves the panel; in mode 0, command 7 instead sends value 0 to the display, and
	 * mode 2 changes nothing else.
	 */
	public final void onEvent(int action, int command) {
		if (command == 8) {
			idleStage = 2;
			idleStart = System.currentTimeMillis();
		}
		switch (this.mode) {
		case 0:
			if ((action == 1) && (command == 8)) {
				mode = 1;
				setState(2);
			}
			if ((action == 1) && (command == 7)) {
				AppHolder.display.sendValue(0);
			}
			break;
		case 1:
			if ((action == 1) && (command == 7)) {
				mode = 0;
				setState(2);
			}
			break;
		}
	}

	/**
	 * Action 0 only records the touch point, resets idle timing and the timers, and forces a
	 * status redraw through lastValues; any other action then acts on that recorded point.
	 */
	public final void onTouch(int action, int x, int y) {
		if (action == 0) {
			touchX = x;
			touchY = y;
			idleStage = 2;
			idleStart = System.currentTimeMillis();
			timers[0] = timers[1] = 0;
			lastValues[0] = -1;
		} else {
			switch (mode) {
			case 0:
				// From the status screen, action 1 anywhere opens the panel.
				if (action == 1) {
					mode = 1;
					setState(2);
				}
				break;
			// In the panel, any non-zero action counts as a tap on the recorded quadrant; each tap
			// shows the wait image until deadline, after which run returns to mode 1.
			case 1:
				// top left: toggle Wi-Fi
				if ((touchX < 110) && (touchY < 88)) {
					deadline = now + 4500;
					mode = 2;
					setState(2);
					DeviceStatus.updateWifiInfo();
					// Only the disabled and enabled states are toggled; any other Wi-Fi state
					// still shows the wait screen but changes nothing.
					if (DeviceStatus.wifiState == WifiManager.WIFI_STATE_DISABLED) {
						WifiManager wifiMgr = (WifiManager) AppHolder.context.getSystemService(Context.WIFI_SERVICE);
						wifiMgr.setWifiEnabled(true);
					} else if (DeviceStatus.wifiState == WifiManager.WIFI_STATE_ENABLED) {
						WifiManager wifiMgr = (WifiManager) AppHolder.context.getSystemService(Context.WIFI_SERVICE);
						wifiMgr.setWifiEnabled(false);
					}
				}
				// top right: toggle data
				if ((touchX >= 110) && (touchY < 88)) {
					deadline = now + 4500;
					mode = 2;
					setState(2);
					DeviceStatus.updateWifiInfo();
					// When isMobileDataEnabled is set the controller is disabled; otherwise it is
					// enabled.
					if (DeviceStatus.isMobileDataEnabled) {
						AppHolder.controller.disable();
					} else {
						AppHolder.controller.enable();
					}
				}
				// bottom left: cycle the ringer mode
				if ((touchX < 110) && (touchY >= 88)) {
					// Ringer changes hold the wait screen for only 1 s.
					deadline = now + 1000;
					mode = 2;
					setState(2);
					// Cycles normal to vibrate to silent to normal; the new value is written to
					// DeviceStatus and then passed to setRingerMode, and any other value is
					// reapplied unchanged.
					switch (DeviceStatus.ringerMode) {
					case AudioManager.RINGER_MODE_SILENT:
						DeviceStatus.ringerMode = AudioManager.RINGER_MODE_NORMAL;
						break;
					case AudioManager.RINGER_MODE_VIBRATE:
						DeviceStatus.ringerMode = AudioManager.RINGER_MODE_SILENT;
						break;
					case AudioManager.RINGER_MODE_NORMAL:
						DeviceStatus.ringerMode = AudioManager.RINGER_MODE_VIBRATE;
						break;
					}
					AudioManager am = (AudioManager) AppHolder.context
							.getSystemService(Context.AUDIO_SERVICE);
					am.setRingerMode(DeviceStatus.ringerMode);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Restarts idle timing and makes the 1.5 s and 5 s refreshes due at once; resetDisplay also
	 * forces a status redraw.
	 */
	public final synchronized void resetIdle() {
		idleStage = 2;
		idleStart = System.currentTimeMillis();
		timers[0] = timers[1] = 0;
	}
	public final synchronized void resetDisplay() {
		idleStage = 2;
		idleStart = System.currentTimeMillis();
		timers[0] = timers[1] = 0;
		lastValues[0] = -1;
	}
	
	/**
	 * Lets the next low-battery frame call display.refresh again.
	 */
	public final synchronized void clearLowWarning() {
		lowWarned = false;
		idleStage = 2;
		idleStart = System.currentTimeMillis();
	}
	
	/**
	 * Sends stage 2 to the display at once, re-enables output and returns to the status screen
	 * with an immediate redraw.
	 */
	public final void restart() {
		idleStage = 2;
		idleStart = System.currentTimeMillis();
		AppHolder.display.sendValue(idleStage);
		timers[0] = timers[1] = 0;
		enabled = true;
		mode = 0;
		setState(2);
	}
	/**
	 * Stops frame sending and all loop work except the sleep; the thread keeps running until
	 * running is false.
	 */
	public final void pause() {
		enabled = false;
		mode = 0;
	}
	/**
	 * Swaps the status screen and the panel; mode 2 is left to expire on its deadline.
	 */
	public final void toggleMode() {
		idleStage = 2;
		idleStart = System.currentTimeMillis();
		switch (mode) {
		case 0:
			mode = 1;
			setState(2);
			break;
		case 1:
			mode = 0;
			setState(2);
			break;
		}
	}

	/**
	 * Any difference from the snapshot sets state 1; the count is only tested against zero.
	 */
	public final synchronized void checkChanges() {

		int hit = 0;
		if (lastValues[0] != DeviceStatus.hour) ++hit;
		if (lastValues[1] != DeviceStatus.minute) ++hit;
		if (lastValues[2] != DeviceStatus.batteryLevelPercent) ++hit;
		if (lastValues[3] != DeviceStatus.batteryTemperature) ++hit;
		if (lastValues[4] != DeviceStatus.wifiState) ++hit;
		if (lastValues[5] != DeviceStatus.wifiSignalLevel) ++hit;
		if (lastValues[6] != DeviceStatus.signalLevelParsed) ++hit;
		if (lastValues[7] != DeviceStatus.signalLevel) ++hit;
		if (lastValues[8] != DeviceStatus.availableMemoryKb) ++hit;
		if (lastValues[9] != DeviceStatus.internalAvailableMb) ++hit;
		if (lastValues[10] != DeviceStatus.externalAvailableMb) ++hit;
		if (lastValues[11] != DeviceStatus.ringerMode) ++hit;
		if (hit > 0) setState(1);
	}

	@Override
	public final void run() {

		reloadSkin = false;
		// The skin drawable is named s followed by the two-digit skin index plus one, so skin 0
		// loads s01 and skin 11 loads s12.
		int resourceId = AppHolder.resources.getIdentifier("s"
				+ SignalUtil.twoDigits(Prefs.skin + 1), "drawable",
				AppHolder.packageName);
		spriteSheet = BitmapFactory.decodeResource(AppHolder.resources, resourceId);
		resourceId = AppHolder.resources.getIdentifier("panel", "drawable",
				AppHolder.packageName);
		panelBitmap = BitmapFactory.decodeResource(AppHolder.resources, resourceId);
			resourceId = AppHolder.resources.getIdentifier("wait", "drawable",
				AppHolder.packageName);
		waitBitmap = BitmapFactory.decodeResource(AppHolder.resources, resourceId);
		resourceId = AppHolder.resources.getIdentifier("low", "drawable",
				AppHolder.packageName);
		lowBitmap = BitmapFactory.decodeResource(AppHolder.resources, resourceId);
		// Off-screen 220x176 frame that canvas draws into and sendBitmap sends; the decoded images
		// above are only copy sources.
		frameBitmap = Bitmap.createBitmap(220, 176, Bitmap.Config.RGB_565);
		canvas = new Canvas(frameBitmap);
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		paint = new Paint();
		paint.setAntiAlias(false);
		paint.setTextSize(21);
		paint.setColor(0xFFFFFFFF);
		paint.setTypeface(Typeface.MONOSPACE);
		paint.setAlpha(0xFF);
		idleStage = 2;
		idleStart = System.currentTimeMillis();

		// Each pass sleeps about 100 ms, so timers and deadlines resolve to roughly that step.
		while (running) {

			try {Thread.sleep(100);
			} catch (Exception e) {
			}

			now = System.currentTimeMillis();
			
			
			if (enabled) {

				// switch off after the configured idle time
				if (Prefs.displayLife != 0) {
					// displayLife values 1 to 5 mean 10, 30, 60, 120 or 300 idle seconds before
					// stage 0; other values never reach it, and stage 0 holds until input resets
					// it.
					int idleSeconds = (int) ((System.currentTimeMillis() - idleStart) / 1000);
					if ((Prefs.displayLife == 1) && (idleSeconds > 10)) 
						idleStage = 0;
					if ((Prefs.displayLife == 2) && (idleSeconds > 30)) 
						idleStage = 0;
					if ((Prefs.displayLife == 3) && (idleSeconds > 60)) 
						idleStage = 0;
					if ((Prefs.displayLife == 4) && (idleSeconds > 120)) 
						idleStage = 0;
					if ((Prefs.displayLife == 5) && (idleSeconds > 300)) 
						idleStage = 0;
				}
					
				// dim after 5 seconds without input
				if (((System.currentTimeMillis() - idleStart) / 1000) > 5L) 
					if (idleStage == 2)
						idleStage = 1;

				// When the wait deadline passes, the panel is redrawn at once.
				if ((mode == 2) && (now > deadline)) {
					mode = 1;
					setState(2);
				}

				// Each refresh group runs once its timer is older than its period, and the
				// following checkChanges flags a redraw only if a drawn value moved.
				if (timers[0] < now - 1500) {
					DeviceStatus.updateWifiInfo();
					DeviceStatus.updateDateAndHoliday();
					checkChanges();
					timers[0] = now;
				}

				if (timers[1] < now - 5000) {
					DeviceStatus.updateStorageInfo();
					checkChanges();
					timers[1] = now;
					
					// The idle stage reaches the display only on this 5 s tick or through restart,
					// so a stage change can take up to 5 s to arrive.
					AppHolder.display.sendValue(idleStage);
				}

				if (timers[2] < now - 15000) {
					DeviceStatus.updateMemoryInfo();
					checkChanges();
					timers[2] = now;
				}

				draw();

				// The reload runs after draw; invalidating lastValues[0] and zeroing the timers
				// makes the next passes redraw with the new sheet.
				if (reloadSkin) {
					resourceId = AppHolder.resources
							.getIdentifier("s"
									+ SignalUtil.twoDigits(Prefs.skin + 1), "drawable",
									AppHolder.packageName);
					spriteSheet = BitmapFactory.decodeResource(AppHolder.resources, resourceId);
					reloadSkin = false;
					idleStage = 2;
					idleStart = System.currentTimeMillis();
					lastValues[0] = -1;
					timers[0] = timers[1] = 0;
				}
			}
		}
	}
	}
