/*
 * Stand-in for the phone-side watch host, which can't be had here: a plain program that drives
 * the extension as the host would. It creates ExtService as Android does (Robolectric plays
 * Android), sends it the host's events through the library stand-in's requests, and reports what
 * the extension sends back: registration values or refusal, screen states, frames (saved as
 * numbered PNG files), refresh and stop requests.
 *
 * Run: mvn -B -q test-compile exec:exec@host -Devents=FILE (events one a line). Events:
 * register W H, start, resume, pause, key ACTION CODE, touch ACTION X Y, swipe, destroy, wait MS,
 * settings.
 */
package watchhost;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import jp.syvelor.android.sw2.AppHolder;
import jp.syvelor.android.sw2.ExtService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

public final class WatchHost {
	public static final String PACKAGE = "watchhost";

	/** Everything that reached the host, in order. */
	public final List<Intent> received = new ArrayList<Intent>();

	private final ServiceController<ExtService> service;
	private final File frames;
	private int reported;
	private int frameCount;
	private int startId;
	private ContentValues registration;

	/** frames: the folder for the frames' PNG files, or null to keep none. */
	public WatchHost(final File frames) {
		this.frames = frames;
		final IntentFilter filter = new IntentFilter();
		for (String action : new String[] { ExtensionService.ACTION_REGISTERED, ExtensionService.ACTION_REFUSED,
				ControlExtension.ACTION_SCREEN_STATE, ControlExtension.ACTION_FRAME, ControlExtension.ACTION_REFRESH,
				ControlExtension.ACTION_STOP }) {
			filter.addAction(action);
		}
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				if (PACKAGE.equals(intent.getPackage())) {
					received.add(intent);
				}
			}
		}, filter);
		service = Robolectric.buildService(ExtService.class).create();
	}

	/** Carries out one event line and returns what reached the host meanwhile, a line each. */
	public List<String> event(final String line) throws Exception {
		final String[] word = line.trim().split("\\s+");
		final List<String> out = new ArrayList<String>();
		if (word[0].isEmpty() || word[0].startsWith("#")) {
			return out;
		}
		switch (word[0]) {
		case "register":
			send(ExtensionService.ACTION_REGISTER, ExtensionService.EXTRA_WIDTH, word[1],
					ExtensionService.EXTRA_HEIGHT, word[2]);
			break;
		case "start":
			send(ExtensionService.ACTION_START);
			break;
		case "resume":
			send(ExtensionService.ACTION_RESUME);
			break;
		case "pause":
			send(ExtensionService.ACTION_PAUSE);
			break;
		case "swipe":
			send(ExtensionService.ACTION_SWIPE);
			break;
		case "destroy":
			send(ExtensionService.ACTION_DESTROY);
			break;
		case "key":
			send(ExtensionService.ACTION_KEY, ExtensionService.EXTRA_ACTION, word[1], ExtensionService.EXTRA_CODE,
					word[2]);
			break;
		case "touch":
			send(ExtensionService.ACTION_TOUCH, ExtensionService.EXTRA_ACTION, word[1], ExtensionService.EXTRA_X,
					word[2], ExtensionService.EXTRA_Y, word[3]);
			break;
		case "wait":
			Thread.sleep(Long.parseLong(word[1]));
			break;
		case "settings":
			settings(out);
			break;
		default:
			out.add("unknown event: " + line);
		}
		shadowOf(Looper.getMainLooper()).idle();
		while (reported < received.size()) {
			report(received.get(reported++), out);
		}
		return out;
	}

	private void send(final String action, final String... extras) {
		final Intent intent = new Intent(action).putExtra(ExtensionService.EXTRA_HOST, PACKAGE);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], Integer.parseInt(extras[i + 1]));
		}
		service.withIntent(intent).startCommand(0, ++startId);
	}

	private void report(final Intent intent, final List<String> out) throws IOException {
		final String action = intent.getAction();
		if (ExtensionService.ACTION_REGISTERED.equals(action)) {
			registration = intent.getParcelableExtra(ExtensionService.EXTRA_VALUES);
			out.add("registered, key " + intent.getStringExtra(ExtensionService.EXTRA_KEY));
			for (String key : new TreeSet<String>(registration.keySet())) {
				out.add("  " + key + ": " + registration.get(key));
			}
		} else if (ExtensionService.ACTION_REFUSED.equals(action)) {
			out.add("registration refused");
		} else if (ControlExtension.ACTION_SCREEN_STATE.equals(action)) {
			out.add("screen state " + intent.getIntExtra(ControlExtension.EXTRA_STATE, -1));
		} else if (ControlExtension.ACTION_FRAME.equals(action)) {
			final byte[] png = intent.getByteArrayExtra(ControlExtension.EXTRA_PNG);
			final Bitmap frame = BitmapFactory.decodeByteArray(png, 0, png.length);
			String line = "frame " + (++frameCount) + ", " + frame.getWidth() + "x" + frame.getHeight();
			if (frames != null) {
				frames.mkdirs();
				final File file = new File(frames, String.format("frame-%03d.png", frameCount));
				try (FileOutputStream stream = new FileOutputStream(file)) {
					stream.write(png);
				}
				line += ", " + file.getPath();
			}
			out.add(line);
		} else if (ControlExtension.ACTION_REFRESH.equals(action)) {
			out.add("refresh");
		} else if (ControlExtension.ACTION_STOP.equals(action)) {
			out.add("stop");
		}
	}

	/** Opens the settings activity that the registration named and lists its entries. */
	@SuppressWarnings({ "unchecked", "deprecation" })
	private void settings(final List<String> out) throws ClassNotFoundException {
		if (registration == null) {
			out.add("settings: not registered");
			return;
		}
		final String name = registration.getAsString("configurationActivity");
		final PreferenceActivity activity = (PreferenceActivity) Robolectric
				.buildActivity((Class<? extends Activity>) Class.forName(name)).setup().get();
		out.add("settings: " + name);
		final Map<String, ?> values = PreferenceManager.getDefaultSharedPreferences(activity).getAll();
		final PreferenceScreen screen = activity.getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			final Preference entry = screen.getPreference(i);
			final Object value = values.get(entry.getKey());
			out.add("  " + entry.getKey() + " | " + entry.getTitle() + " | " + (value == null ? "" : value));
		}
	}

	public static void main(final String[] args) {
		if (args.length == 0 || args[0].isEmpty()) {
			System.out.println("usage: mvn -B -q test-compile exec:exec@host -Devents=FILE");
			System.exit(2);
		}
		System.setProperty("watchhost.events", args[0]);
		final Result result = new JUnitCore().run(Run.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The host's run inside Robolectric, with painted frames. */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static final class Run {
		@Test
		public void run() throws Exception {
			final WatchHost host = new WatchHost(new File("target/frames"));
			try (BufferedReader events = new BufferedReader(new FileReader(System.getProperty("watchhost.events")))) {
				String line;
				while ((line = events.readLine()) != null) {
					System.out.println("> " + line);
					for (String reply : host.event(line)) {
						System.out.println(reply);
					}
				}
			} finally {
				if (AppHolder.drawThread != null) {
					AppHolder.drawThread.running = false;
				}
			}
		}
	}
}
