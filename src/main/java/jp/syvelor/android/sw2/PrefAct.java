/*
 * Shows the settings screen from R.xml.pref after seeding default values, then connects the two
 * link entries to their click listeners.
 */
package jp.syvelor.android.sw2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class PrefAct extends PreferenceActivity {
	private String title = new String();
	private SharedPreferences prefs;
	private Context context;
	private Resources resources;
	private final int prefVersion = 1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		resources = getResources();
		// Defaults are written only when the stored version differs from prefVersion, which
		// includes the first run, where the stored version reads as 0. Raising prefVersion resets
		// skin, hour, life and bWarn on the next open, and these are the keys ExtService watches.
		if (prefs.getInt("wall_sprefver", 0) != prefVersion) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("wall_sprefver", prefVersion);
			editor.putString("skin", "0");
			editor.putBoolean("hour", false);
			editor.putString("life", "2");
			editor.putString("bWarn", "20");
			editor.commit();
		}

		addPreferencesFromResource(R.xml.pref);
		findPreference("move01").setOnPreferenceClickListener(new StorePageClickListener(this));
		findPreference("move02").setOnPreferenceClickListener(new MakerAppsClickListener(this));
	}
}
