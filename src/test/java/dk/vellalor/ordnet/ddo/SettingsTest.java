/*
 * Checks the phone layout's settings tab, index 3 of the action bar: the rate and share buttons,
 * the history and notification switches, and the version text. Each switch is clicked on the
 * settings view, and its effect is checked elsewhere: in Storage, in the search tab's history
 * layer, or in the scheduled alarms after a resume.
 */
package dk.vellalor.ordnet.ddo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import dk.vellalor.ordnet.dsl.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static View settingsTab(MainActivity activity) {
		activity.getActionBar().getTabAt(3).select();
		App.idle();
		return App.fragment("settings").getView();
	}

	@Test
	public void rateOpensTheStorePageAndShareOffersTheStoreLink() throws Exception {
		MainActivity activity = App.launch();
		View settings = settingsTab(activity);
		settings.findViewById(R.id.btnRate).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store page is addressed by the app's package name through a market URI.
		assertEquals("market://details?id=dk.vellalor.ordnet.ddo", store.getDataString());

		settings.findViewById(R.id.btnShare).performClick();
		assertTrue(FavoritesTest.shared(activity).getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=dk.vellalor.ordnet.ddo"));
	}

	@Test
	public void withHistoryOffNoWordIsRecordedNorListed() throws Exception {
		MainActivity activity = App.launch();
		// History is on after launch, so this click turns it off, and the second click further
		// down turns it back on.
		settingsTab(activity).findViewById(R.id.btnHistoric).performClick();
		assertFalse(Storage.settingsIsOn(activity, Storage.PREFERENCE_HISTORIC_OPTION));
		WordTest.show(activity, "hus");
		assertTrue(Storage.getHistoric(activity).isEmpty());
		View search = SearchTest.searchTab(activity);
		// With history off, the search tab hides its whole history layer, not just an empty list.
		assertFalse(search.findViewById(R.id.historicLayer).isShown());

		settingsTab(activity).findViewById(R.id.btnHistoric).performClick();
		WordTest.show(activity, "sol");
		assertEquals("sol", Storage.getHistoric(activity).get(0));
		search = SearchTest.searchTab(activity);
		assertTrue(search.findViewById(R.id.historicLayer).isShown());
	}

	@Test
	public void theNotificationSwitchDecidesWhetherTheNextResumeSchedulesTheAlarm() throws Exception {
		MainActivity activity = App.launch();
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// A launch with notifications on leaves exactly one alarm scheduled.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		View button = settingsTab(activity).findViewById(R.id.btnNotification);
		assertTrue(button.isShown());

		button.performClick();
		// The switch takes effect only on the next resume, so the alarms are counted after a pause
		// and resume.
		App.controller.pause().resume();
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

		button.performClick();
		App.controller.pause().resume();
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
	}

	@Test
	public void theVersionShownIsTheManifests() throws Exception {
		MainActivity activity = App.launch();
		String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		// The same version, 1.0, appears in the query URLs that WordTest expects.
		assertEquals("1.0", versionName);
		assertTrue(((TextView) settingsTab(activity).findViewById(R.id.versionText)).getText().toString().contains(versionName));
	}
}
