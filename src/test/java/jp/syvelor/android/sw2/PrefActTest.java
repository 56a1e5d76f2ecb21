/*
 * Builds the settings activity under Robolectric and checks two things. Its six entries must show
 * the defaults that ExtService stores, and clicking each link entry must start a view intent for
 * its address.
 */
package jp.syvelor.android.sw2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class PrefActTest {

	@SuppressWarnings("deprecation")
	@Test
	public void settingsShowTheDefaultsAndOpenTheLinks() {
		// setup runs the activity through create, start and resume, so the preference screen is
		// inflated and bound before it is read.
		PrefAct activity = Robolectric.buildActivity(PrefAct.class).setup().get();
		PreferenceScreen screen = activity.getPreferenceScreen();
		assertEquals(6, screen.getPreferenceCount());
		assertEquals("0", ((ListPreference) activity.findPreference("skin")).getValue());
		assertFalse(((CheckBoxPreference) activity.findPreference("hour")).isChecked());
		assertEquals("2", ((ListPreference) activity.findPreference("life")).getValue());
		assertEquals("20", ((ListPreference) activity.findPreference("bWarn")).getValue());

		String[] links = { "move01", "move02" };
		int[] addresses = { R.string.move01_url, R.string.move02_url };
		for (int i = 0; i < links.length; i++) {
			// The click goes through the screen's item listener, using the entry's order as its
			// list position. This holds only while each link's order equals its index on the
			// screen.
			screen.onItemClick(null, null, screen.findPreference(links[i]).getOrder(), 0);
			Intent opened = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			// The intent's data must be the resource string exactly as stored.
			assertEquals(activity.getString(addresses[i]), opened.getDataString());
		}
	}
}
