/*
 * Points the store-page click handler at the move02_url string resource instead of move01_url.
 */
package jp.syvelor.android.sw2;

import android.app.Activity;

/**
 * Opens the page of the move02 entry: the store's list of the maker's apps.
 */
final class MakerAppsClickListener extends StorePageClickListener {
	MakerAppsClickListener(Activity activity) {
		super(activity, R.string.move02_url);
	}
}
