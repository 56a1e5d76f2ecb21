/*
 * Stand-in for the watch vendor's extension library (its control base), written for this project.
 * The host's callbacks do nothing here; the control's requests go to the host's package as
 * broadcasts.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Requests reach the host as broadcasts limited to its package, using this project's own action
 * names and extras rather than the vendor Control API's intents.
 */
public abstract class ControlExtension {
	public static final String ACTION_SCREEN_STATE = "extension.SCREEN_STATE";
	public static final String ACTION_FRAME = "extension.FRAME";
	public static final String ACTION_REFRESH = "extension.REFRESH";
	public static final String ACTION_STOP = "extension.STOP";
	public static final String EXTRA_STATE = "state";
	public static final String EXTRA_PNG = "png";

	private final Context context;
	private final String hostAppPackageName;

	public ControlExtension(final Context context, final String hostAppPackageName) {
		this.context = context;
		this.hostAppPackageName = hostAppPackageName;
	}

	/** Key event from the host. */
	public void onKey(final int action, final int code) {
	}

	/** Touch event from the host. */
	public void onTouch(final ControlTouchEvent event) {
	}

	/** The host has destroyed the control. */
	public void onDestroy() {
	}

	/** The host has paused the control. */
	public void onPause() {
	}

	/** The host has resumed the control. */
	public void onResume() {
	}

	/** Swipe from the host. */
	public void onSwipe() {
	}

	/** Screen state: 0 off, 1 dim, 2 on. */
	protected final void setScreenState(final int state) {
		send(new Intent(ACTION_SCREEN_STATE).putExtra(EXTRA_STATE, state));
	}

	/** Shows a frame, sent as PNG bytes. */
	protected final void showBitmap(final Bitmap bitmap) {
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		send(new Intent(ACTION_FRAME).putExtra(EXTRA_PNG, png.toByteArray()));
	}

	/** Asks the host to wake the display and show this control. */
	protected final void requestRefresh() {
		send(new Intent(ACTION_REFRESH));
	}

	/** Tells the host that the control is done. */
	protected final void requestStop() {
		send(new Intent(ACTION_STOP));
	}

	private void send(final Intent intent) {
		intent.setPackage(hostAppPackageName);
		// Sent without a receiver permission, unlike the vendor library, which restricts these
		// broadcasts to holders of its host-app permission.
		context.sendBroadcast(intent);
	}
}
