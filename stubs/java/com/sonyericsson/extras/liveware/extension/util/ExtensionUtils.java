/*
 * Stand-in for the watch vendor's extension library (its utilities), written for this project:
 * only the member the extension calls.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.content.ContentResolver;
import android.content.Context;

public final class ExtensionUtils {

	private ExtensionUtils() {
	}

	/** The android.resource URI of one of this package's resources. */
	public static String getUriString(final Context context, final int resourceId) {
		return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resourceId;
	}
}
