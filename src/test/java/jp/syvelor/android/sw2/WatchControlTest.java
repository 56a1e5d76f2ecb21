/*
 * Runs the watch control end to end through WatchHost. Each test registers a 220 by 176 display,
 * starts and resumes the control, and then sends key, touch, swipe, pause or destroy events, or
 * changes settings or the battery. It then inspects the collected broadcasts and
 * AppHolder.drawThread's mode. Timing rests on real sleeps against the renderer's own thread, so
 * each wait bounds how many redraws can happen before an assertion.
 */
package jp.syvelor.android.sw2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import watchhost.WatchHost;

/** The control, driven by the stand-in host. */
@RunWith(RobolectricTestRunner.class)
public class WatchControlTest {
	private WatchHost host;

	@Before
	public void startControl() throws Exception {
		host = new WatchHost(null);
		// The 400 ms wait gives the renderer time to send its first screen state and frame before
		// a test starts counting.
		run("register 220 176", "start", "resume", "wait 400");
	}

	@After
	public void endRenderer() throws InterruptedException {
		// Clearing running and joining ends the renderer's thread; otherwise it would keep sending
		// frames into later tests.
		AppHolder.drawThread.running = false;
		AppHolder.drawThread.join();
	}

	private void run(String... events) throws Exception {
		for (String event : events) {
			host.event(event);
		}
	}

	/**
	 * Filters everything the host received by action, keeping arrival order.
	 */
	private List<Intent> received(String action) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent intent : host.received) {
			if (action.equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	private List<Integer> screenStates() {
		List<Integer> states = new ArrayList<Integer>();
		for (Intent intent : received(ControlExtension.ACTION_SCREEN_STATE)) {
			// -1 marks a screen state intent that has no state extra.
			states.add(intent.getIntExtra(ControlExtension.EXTRA_STATE, -1));
		}
		return states;
	}

	private void battery(int level, int temperature) throws Exception {
		// A scale of 100 makes the level the percentage. The temperature lets a test send a
		// broadcast that differs from the last one even when the level stays the same.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature));
		// A zero wait still makes the host idle the main looper, which delivers the broadcast to
		// the receiver.
		host.event("wait 0");
	}

	private void setting(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(key, value).commit();
	}

	@Test
	public void startAndResumeTurnTheScreenOnAndSendAFrame() {
		// The first screen state after start and resume is 2, and the first frame decodes to the
		// registered 220 by 176.
		assertEquals(2, (int) screenStates().get(0));
		byte[] png = received(ControlExtension.ACTION_FRAME).get(0).getByteArrayExtra(ControlExtension.EXTRA_PNG);
		Bitmap frame = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(220, frame.getWidth());
		assertEquals(176, frame.getHeight());
	}

	@Test
	public void clockIsRedrawnAfterAStatusChange() throws Exception {
		// The 2000 ms wait lets redraws from the change to 80 settle before counting. At least one
		// more frame must follow the change to 60 within 2200 ms.
		battery(80, 300);
		run("wait 2000");
		int frames = received(ControlExtension.ACTION_FRAME).size();
		battery(60, 300);
		run("wait 2200");
		assertTrue(received(ControlExtension.ACTION_FRAME).size() > frames);
	}

	@Test
	public void idleScreenDimsThenTurnsOff() throws Exception {
		// With life set to 1 and no input for 16.5 s, state 1 must appear after the first state,
		// and 0 must follow that 1.
		setting("life", "1");
		run("wait 16500");
		List<Integer> states = screenStates();
		assertTrue(states.indexOf(1) > 0);
		assertTrue(states.indexOf(0) > states.indexOf(1));
	}

	@Test
	public void menuOpensThePanelAndBackReturnsThenTurnsTheScreenOff() throws Exception {
		// Key action 1 with code 8 switches to mode 1. Code 7 then returns to mode 0 without
		// sending state 0, and code 7 again in mode 0 sends state 0 as the last state.
		run("key 1 8");
		assertEquals(1, AppHolder.drawThread.mode);
		run("key 1 7");
		assertEquals(0, AppHolder.drawThread.mode);
		assertFalse(screenStates().contains(0));
		run("key 1 7");
		assertEquals(0, (int) screenStates().get(screenStates().size() - 1));
	}

	@Test
	public void panelTilesToggleWifiAndCycleTheRinger() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Both the audio service and the static DeviceStatus.ringerMode start at normal, because
		// the field may hold a value from an earlier test. The cycle's first step is then vibrate
		// whichever one the control reads.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		DeviceStatus.ringerMode = AudioManager.RINGER_MODE_NORMAL;
		// A touch is a pair of events at one point, action 0 then action 1; this one at 100,50
		// opens mode 1.
		run("touch 0 100 50", "touch 1 100 50");
		assertEquals(1, AppHolder.drawThread.mode);

		int[] cycle = { AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT,
				AudioManager.RINGER_MODE_NORMAL };
		// Each touch at 50,100 moves the ringer one step, normal to vibrate to silent and back to
		// normal, and shows mode 2. After 1300 ms the renderer falls back to mode 1 on its own.
		for (int mode : cycle) {
			run("touch 0 50 100", "touch 1 50 100");
			assertEquals(2, AppHolder.drawThread.mode);
			assertEquals(mode, audio.getRingerMode());
			run("wait 1300");
			assertEquals(1, AppHolder.drawThread.mode);
		}

		// The touch at 50,40 flips Wi-Fi from whatever state it started in. The renderer then
		// stays in mode 1 and keeps sending frames over the next 4900 ms.
		boolean wasOn = wifi.isWifiEnabled();
		run("touch 0 50 40", "touch 1 50 40");
		assertEquals(!wasOn, wifi.isWifiEnabled());
		int frames = received(ControlExtension.ACTION_FRAME).size();
		run("wait 4900");
		assertEquals(1, AppHolder.drawThread.mode);
		assertTrue(received(ControlExtension.ACTION_FRAME).size() > frames);
	}

	@Test
	public void swipeTogglesClockAndPanel() throws Exception {
		// Each swipe toggles between mode 0 and mode 1.
		run("swipe");
		assertEquals(1, AppHolder.drawThread.mode);
		run("swipe");
		assertEquals(0, AppHolder.drawThread.mode);
	}

	@Test
	public void pauseStopsSendingAndResumeRestarts() throws Exception {
		run("pause");
		// While paused the control sends nothing, even after a battery change and 2300 ms of
		// waiting.
		int sent = host.received.size();
		battery(70, 310);
		run("wait 2300");
		assertEquals(sent, host.received.size());
		// Resuming sends screen state 2 again, followed by a frame, which must be the last thing
		// received after 300 ms.
		run("resume", "wait 300");
		assertEquals(2, (int) screenStates().get(screenStates().size() - 1));
		assertEquals(ControlExtension.ACTION_FRAME, host.received.get(host.received.size() - 1).getAction());
	}

	@Test
	public void destroyAsksTheHostToStop() throws Exception {
		run("destroy");
		// The last reply to destroy is a stop request to the host.
		assertEquals(ControlExtension.ACTION_STOP, host.received.get(host.received.size() - 1).getAction());
	}

	@Test
	public void lowBatteryAsksForOneRefreshAndAgainAfterTheWarningChanges() throws Exception {
		// With the warning at 20, a level of 15 gives one refresh request. The second broadcast
		// differs only in temperature and must not give another. Raising the warning to 30 while
		// the level stays at 15 gives a second refresh, so the request repeats only after the
		// warning setting changes.
		setting("bWarn", "20");
		battery(15, 300);
		run("wait 2100");
		battery(15, 310);
		run("wait 2100");
		assertEquals(1, received(ControlExtension.ACTION_REFRESH).size());
		setting("bWarn", "30");
		battery(15, 320);
		run("wait 2100");
		assertEquals(2, received(ControlExtension.ACTION_REFRESH).size());
	}

	private static SignalStrength signal(final boolean gsm, final int value, final String text) {
		// The GSM and CDMA readings both return value and the text is text, so each case sets both
		// the direct reading and the text the control may fall back to parsing.
		return new SignalStrength() {
			@Override
			public boolean isGsm() {
				return gsm;
			}

			@Override
			public int getGsmSignalStrength() {
				return value;
			}

			@Override
			public int getCdmaDbm() {
				return value;
			}

			@Override
			public String toString() {
				return text;
			}
		};
	}

	@Test
	public void signalStrengthsBecomeLevels() {
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String parsed = "0 0 0 0 0 0 0 0 0 -100";
		// Each case is the GSM flag, the reading, the expected level and the expected parsed flag.
		// GSM 11 gives 5 and GSM 2 gives 1 directly. GSM 99 or 0 fall back to the text, whose last
		// field -100 gives 3 with the parsed flag at 1. For CDMA, -82 gives 5, while -5 and -120
		// fall back the same way.
		Object[][] cases = { { true, 11, 5, 0 }, { true, 2, 1, 0 }, { true, 99, 3, 1 }, { true, 0, 3, 1 },
				{ false, -82, 5, 0 }, { false, -5, 3, 1 }, { false, -120, 3, 1 } };
		for (Object[] c : cases) {
			// The assertions follow directly, so the shadow must hand the new strength to the
			// registered listener during this call.
			shadowOf(telephony).setSignalStrength(signal((Boolean) c[0], (Integer) c[1], parsed));
			assertEquals("level for " + c[1], c[2], DeviceStatus.signalLevel);
			assertEquals("parsed flag for " + c[1], c[3], DeviceStatus.signalLevelParsed);
		}
		// With GSM 99, which falls back to the text, a last field of -150 gives level 0 and leaves
		// the parsed flag at 0.
		shadowOf(telephony).setSignalStrength(signal(true, 99, "0 0 0 0 0 0 0 0 0 -150"));
		assertEquals(0, DeviceStatus.signalLevel);
		assertEquals(0, DeviceStatus.signalLevelParsed);
	}

	@Test
	public void settingChangesReachTheRenderer() throws Exception {
		setting("skin", "1");
		run("wait 300");
		// spriteSheet is private to PanelRenderer, so reflection reads it. Its shadow shows which
		// drawable the bitmap came from, which for skin 1 must be s02.
		Field sheet = PanelRenderer.class.getDeclaredField("spriteSheet");
		sheet.setAccessible(true);
		assertEquals(R.drawable.s02, shadowOf((Bitmap) sheet.get(AppHolder.drawThread)).getCreatedFromResId());

		int states = screenStates().size();
		// Changing life makes the control send exactly one more screen state within 300 ms.
		setting("life", "3");
		run("wait 300");
		assertEquals(states + 1, screenStates().size());

		// This wait lets redraws from the earlier changes finish before frames are counted.
		run("wait 2300");
		int frames = received(ControlExtension.ACTION_FRAME).size();
		// hour is stored as a boolean, unlike the list settings, so setting() can't write it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("hour", true).commit();
		run("wait 2300");
		assertTrue(Prefs.hourMode);
		assertTrue(received(ControlExtension.ACTION_FRAME).size() > frames);
	}
}
