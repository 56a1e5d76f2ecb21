/*
 * Loads four settings into static fields that PanelRenderer reads on each pass.
 */
package jp.syvelor.android.sw2;

import android.content.SharedPreferences;

public final class Prefs {
	
	public static int skin;
	public static boolean hourMode;
	public static int warnThreshold;
	public static int displayLife;
	public static void load(SharedPreferences prefs) {
		// A missing or different version marker writes defaults (skin 0, threshold 20, life 2,
		// 24-hour clock) and mirrors them in the fields; otherwise the stored strings are parsed,
		// so non-numeric text throws NumberFormatException.
		if (prefs.getInt("wall_sprefver",0) != 1) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("wall_sprefver", 1);
			editor.putString("skin", "0");
			editor.putString("bWarn", "20");
			editor.putString("life", "2");
			editor.putBoolean("hour", false);
			editor.commit();
			skin = 0;
			warnThreshold = 20;
			displayLife = 2;
			hourMode = false;
		} else {
			skin = Integer.parseInt(prefs.getString("skin", "0"));
			warnThreshold = Integer.parseInt(prefs.getString("bWarn", "20"));
			displayLife = Integer.parseInt(prefs.getString("life", "2"));
			hourMode = prefs.getBoolean("hour", false);
		}
	}
	
}
