package jp.syvelor.android.sw2;

import android.app.Activity;

/**
 * Opens the page of the move02 entry: the store's list of the maker's apps.
 */
final class Move02ClickListener extends Move01ClickListener {
	Move02ClickListener(Activity activity) {
		super(activity, R.string.move02_url);
	}
}
