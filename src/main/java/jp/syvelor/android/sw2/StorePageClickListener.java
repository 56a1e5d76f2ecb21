/*
 * Preference click handler that starts a view intent from the given activity for a web address
 * held in a string resource; the address is read again on every click. The one-argument
 * constructor uses move01_url, and subclasses pass another resource id.
 */
package jp.syvelor.android.sw2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the page of the move01 entry: this app's store page.
 */
class StorePageClickListener implements Preference.OnPreferenceClickListener {
	private final Activity activity;
	private final int addressId;

	StorePageClickListener(Activity activity) {
		this(activity, R.string.move01_url);
	}

	StorePageClickListener(Activity activity, int addressId) {
		this.activity = activity;
		this.addressId = addressId;
	}

	public boolean onPreferenceClick(Preference preference) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(addressId))));
		// Returning true tells the preference framework the click was handled.
		return true;
	}
}
