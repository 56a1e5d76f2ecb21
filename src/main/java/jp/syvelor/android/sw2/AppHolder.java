/*
 * Process-wide static holder. init stores the given Context and derives its Resources and package
 * name, which PanelRenderer.run needs to look up drawables, so init must run before that thread
 * starts; the other fields are plain shared references.
 */
package jp.syvelor.android.sw2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;

public final class AppHolder {
	
	public static Context context;
	public static Resources resources;
	public static String packageName;
	public static SharedPreferences prefs;
	public static PanelRenderer drawThread = null;
	
	public static ConnectivityManager connectivity = null;
	public static MobileDataToggle controller = null;
	
	public static SmartWatchControl display;
	
	public static void init(Context tContext) {
		context = tContext;
		resources = tContext.getResources();
		packageName = context.getPackageName();		
	}
	
}
