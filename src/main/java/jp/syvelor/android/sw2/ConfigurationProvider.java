/*
 * Supplies this extension's registration data. ExtService creates it with itself as the context,
 * and it provides both a display size check and ContentValues built from icon and string
 * resources. The four overrides with one-letter names return fixed values.
 */
package jp.syvelor.android.sw2;

import android.content.ContentValues;
import android.content.Context;

import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

public final class ConfigurationProvider extends RegistrationInformation {
	final Context context;

	protected ConfigurationProvider(Context context) {
		// Fails early because getRegistrationValues() and isDisplaySizeSupported(int, int) both read
		// resources through the context.
		if(context == null)
			throw new IllegalArgumentException("context == null");
		this.context = context;
	}
	@Override
	public final int a() {
		return 0;
	}
	@Override
	public final int e() {
		return 1;
	}
	@Override
	public final int d() {
		return 0;
	}
	@Override
	public final boolean h() {
		return true;
	}
	@Override
	public final boolean isDisplaySizeSupported(int w, int h) {
		return w == SmartWatchControl.getWidth(context) && h == SmartWatchControl.getHeight(context);
	}
	@Override
	public final ContentValues getRegistrationValues() {

		ContentValues values = new ContentValues();
		String notificationIconUriStr = ExtensionUtils.getUriString(context, R.drawable.ic_e36);
		String iconUriStr = ExtensionUtils.getUriString(context, R.drawable.ic_e48);
		String exticonUriStr = ExtensionUtils.getUriString(context, R.drawable.icon);
		String configurationStr
		= context.getString(R.string.configuration_text);
		String name = context.getString(R.string.extension_name);

		values.put("extension48PxIconUri", iconUriStr);
		// Must stay equal to EXTENSION_KEY in ExtService, which passes the same string to its
		// superclass.
		values.put("extension_key", "jp.syvelor.android.sw2.key");
		values.put("extensionIconUri", notificationIconUriStr);
		values.put("iconLargeUri", exticonUriStr);
		values.put("notificationApiVersion", 0);
		values.put("name", name);
		values.put("packageName", context.getPackageName());
		values.put("configurationActivity", PrefAct.class.getName());
		values.put("configurationText", configurationStr);

		return values;
	}
}
