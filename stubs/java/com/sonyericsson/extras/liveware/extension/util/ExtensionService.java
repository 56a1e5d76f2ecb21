/*
 * Stand-in for the watch vendor's extension library (its extension service), written for this
 * project from the calls the extension makes. The host's requests arrive as start intents, each
 * naming the host's package; replies go back to that package as broadcasts.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

import java.util.HashMap;
import java.util.Map;

public abstract class ExtensionService extends Service {
	// Requests from the host, with their extras
	public static final String ACTION_REGISTER = "extension.REGISTER";
	public static final String ACTION_START = "extension.START";
	public static final String ACTION_RESUME = "extension.RESUME";
	public static final String ACTION_PAUSE = "extension.PAUSE";
	public static final String ACTION_KEY = "extension.KEY";
	public static final String ACTION_TOUCH = "extension.TOUCH";
	public static final String ACTION_SWIPE = "extension.SWIPE";
	public static final String ACTION_DESTROY = "extension.DESTROY";
	public static final String EXTRA_HOST = "host";
	public static final String EXTRA_WIDTH = "width";
	public static final String EXTRA_HEIGHT = "height";
	public static final String EXTRA_ACTION = "action";
	public static final String EXTRA_CODE = "code";
	public static final String EXTRA_X = "x";
	public static final String EXTRA_Y = "y";

	// Replies to a registration
	public static final String ACTION_REGISTERED = "extension.REGISTERED";
	public static final String ACTION_REFUSED = "extension.REFUSED";
	public static final String EXTRA_KEY = "key";
	public static final String EXTRA_VALUES = "values";

	private final String extensionKey;
	private final Map<String, ControlExtension> controls = new HashMap<String, ControlExtension>();

	public ExtensionService(final String extensionKey) {
		this.extensionKey = extensionKey;
	}

	/** The registration information. */
	protected abstract RegistrationInformation getRegistrationInformation();

	/** Makes the control for a host. */
	public abstract ControlExtension createControlExtension(String hostAppPackageName);

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		final String host = intent.getStringExtra(EXTRA_HOST);
		final String action = intent.getAction();
		if (ACTION_REGISTER.equals(action)) {
			register(host, intent.getIntExtra(EXTRA_WIDTH, 0), intent.getIntExtra(EXTRA_HEIGHT, 0));
		} else if (ACTION_START.equals(action)) {
			controls.put(host, createControlExtension(host));
		} else {
			final ControlExtension control = controls.get(host);
			if (control == null) {
				return START_NOT_STICKY;
			}
			if (ACTION_RESUME.equals(action)) {
				control.onResume();
			} else if (ACTION_PAUSE.equals(action)) {
				control.onPause();
			} else if (ACTION_KEY.equals(action)) {
				// The key reaches the control with only action and code, whereas the library's
				// onKey also receives a timestamp.
				control.onKey(intent.getIntExtra(EXTRA_ACTION, 0), intent.getIntExtra(EXTRA_CODE, 0));
			} else if (ACTION_TOUCH.equals(action)) {
				control.onTouch(new ControlTouchEvent(
						intent.getIntExtra(EXTRA_ACTION, 0), intent.getIntExtra(EXTRA_X, 0),
						intent.getIntExtra(EXTRA_Y, 0)));
			} else if (ACTION_SWIPE.equals(action)) {
				// The swipe reaches the control with no direction, unlike the library's onSwipe,
				// which takes one.
				control.onSwipe();
			} else if (ACTION_DESTROY.equals(action)) {
				control.onDestroy();
				controls.remove(host);
			}
		}
		return START_NOT_STICKY;
	}

	/**
	 * The stub answers registration by broadcasting the values or a refusal. The library instead
	 * writes the registration into the host's content provider and sends no refusal intent.
	 */
	private void register(final String host, final int width, final int height) {
		final RegistrationInformation information = getRegistrationInformation();
		final Intent reply;
		if (information.isDisplaySizeSupported(width, height)) {
			reply = new Intent(ACTION_REGISTERED);
			reply.putExtra(EXTRA_KEY, extensionKey);
			reply.putExtra(EXTRA_VALUES, information.getRegistrationValues());
		} else {
			reply = new Intent(ACTION_REFUSED);
		}
		reply.setPackage(host);
		sendBroadcast(reply);
	}
}
