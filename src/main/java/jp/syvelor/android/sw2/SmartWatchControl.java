/*
 * Connects one watch host to the shared renderer. The constructor publishes the control as
 * AppHolder.display, onResume() starts, replaces or restarts AppHolder.drawThread and sets up
 * telephony and connectivity, and onPause() pauses it. Key, touch and swipe events are forwarded
 * only while the renderer is enabled. sendValue, sendBitmap and refresh let code holding
 * AppHolder.display reach the screen methods of ControlExtension.
 */
package jp.syvelor.android.sw2;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

public final class SmartWatchControl extends ControlExtension {
	TelephonyManager telephonyManager;

	int width; // Width of the display of devices
	int height; // Height of the display of devices
	/**
	 * Both sizes come from the same dimension resources that ConfigurationProvider matches
	 * against, so they equal the only display size it reports as supported.
	 */
	public SmartWatchControl(final Context context, final String hostAppPackageName) {
		super(context, hostAppPackageName);
		width = getWidth(context);
		height = getHeight(context);
		AppHolder.display = this;
		AppHolder.init(context);
		DeviceStatus.updateDateAndHoliday();
	}
	public static int getWidth(final Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_control_width);
	}
	public static int getHeight(final Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_control_height);
	}
	@Override
	public final void onKey(final int type, final int action)
	{
		if(AppHolder.drawThread != null && AppHolder.drawThread.enabled)
			AppHolder.drawThread.onEvent(type, action);
	}
	@Override
	public final void onTouch(final ControlTouchEvent event) {
		int x = event.getX();
		int y = event.getY();
		int type = event.getAction();
		if(AppHolder.drawThread != null && AppHolder.drawThread.enabled)
			AppHolder.drawThread.onTouch(type, x, y);
	}

	@Override
	public final void onDestroy() {
		requestStop();
	}
	@Override
	public final void onPause() {
		// Only a running renderer is paused; onResume() later restarts or replaces it.
		if(AppHolder.drawThread != null && AppHolder.drawThread.running)
			AppHolder.drawThread.pause();
	}
	@Override
	public final void onResume() {
		DeviceStatus.ringerMode = ((AudioManager)AppHolder.context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
		// The listener is subscribed once per control instance and is the shared
		// ExtService.signalListener, so ExtService.onCreate() must already have created it.
		if(telephonyManager == null)
		{
			telephonyManager = (TelephonyManager)AppHolder.context.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(ExtService.signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
		// A null renderer, or one that is no longer running, is replaced by a newly started
		// PanelRenderer. A running one is restarted instead.
		if(AppHolder.drawThread == null)
		{
			AppHolder.drawThread = new PanelRenderer();
			AppHolder.drawThread.start();
		}
		else if (!AppHolder.drawThread.running) {
			AppHolder.drawThread = new PanelRenderer();
			AppHolder.drawThread.start();
		} else
			AppHolder.drawThread.restart();
		// The toggle is created once, together with the ConnectivityManager it wraps.
		if(AppHolder.connectivity == null)
		{
			AppHolder.connectivity = (ConnectivityManager)AppHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			AppHolder.controller = new MobileDataToggle(AppHolder.connectivity);
		}
	}
	@Override
	public final void onSwipe() {
		if(AppHolder.drawThread != null && AppHolder.drawThread.enabled)
			AppHolder.drawThread.toggleMode();
	}
	public final void sendValue(int info) {
		setScreenState(info);
	}
	public final void sendBitmap(Bitmap image) {
		showBitmap(image);
	}
	public final void refresh()
	{
		requestRefresh();
	}
}
