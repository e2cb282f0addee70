/*
 * Checks that launch shows four action bar tabs with home selected, and that selecting each puts
 * its fragment class under its tag, visible in android:id/tabcontent.
 */
package dk.vellalor.ordnet.ddo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;

import dk.vellalor.ordnet.dsl.FavoriteFragment;
import dk.vellalor.ordnet.dsl.HomeFragment;
import dk.vellalor.ordnet.dsl.SearchFragment;
import dk.vellalor.ordnet.dsl.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void startsOnHomeWithFourTabsThatEachShowTheirFragment() throws Exception {
		MainActivity activity = App.launch();
		ActionBar bar = activity.getActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		assertEquals(4, bar.getTabCount());
		assertEquals(0, bar.getSelectedNavigationIndex());
		assertTrue(App.fragment("home") instanceof HomeFragment);
		assertTrue(App.fragment("home").isVisible());

		Class<?>[] classes = {HomeFragment.class, SearchFragment.class, FavoriteFragment.class, SettingsFragment.class};
		String[] tags = {"home", "search", "favorite", "settings"};
		// Walked from the last tab down, so home, already selected at launch, is reached by a real
		// change rather than a reselect.
		for (int i = 3; i >= 0; i--) {
			bar.getTabAt(i).select();
			App.idle();
			assertTrue(tags[i], classes[i].isInstance(App.fragment(tags[i])));
			assertTrue(tags[i], App.fragment(tags[i]).isVisible());
			// The fragment's view must sit directly in the tab host's content frame.
			assertEquals(activity.findViewById(android.R.id.tabcontent), App.fragment(tags[i]).getView().getParent());
		}
	}
}
