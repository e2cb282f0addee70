/*
 * Runs the app with the large screen qualifier, where a TabHost with text tabs holds the lists and
 * a word pane sits beside them in R.id.detail. With RealTabHost in place of Robolectric's TabHost
 * shadow, the tabs are real children of the TabWidget, so they can be counted, read and clicked.
 * Words open in the pane tagged WordFragment rather than in a tab. Settings and the add-word form
 * lie over R.id.main_view and hide the share and favorite menu items until they are closed.
 */
package dk.vellalor.ordnet.ddo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import dk.vellalor.ordnet.dsl.AddWordFragment;
import dk.vellalor.ordnet.dsl.HomeFragment;
import dk.vellalor.ordnet.dsl.SearchFragment;
import dk.vellalor.ordnet.dsl.SettingsFragment;
import dk.vellalor.ordnet.dsl.Storage;
import dk.vellalor.ordnet.dsl.WordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large", shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class TabletTest {

	static TabWidget tabs(MainActivity activity) {
		return ((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget();
	}

	static String label(MainActivity activity, int index) {
		// The label is the title text view inside the tab's indicator view.
		return ((TextView) tabs(activity).getChildTabViewAt(index).findViewById(android.R.id.title)).getText().toString();
	}

	static WordFragment wordPane() {
		return (WordFragment) App.fragment("WordFragment");
	}

	static boolean added(String tag) {
		// The null check comes first, because a removed fragment may no longer be found by its
		// tag.
		return App.fragment(tag) != null && App.fragment(tag).isAdded();
	}

	/** Waits until the word pane shows the word. */
	static void shows(String term) throws Exception {
		App.waitFor(() -> term.equals(wordPane().getWord()));
		// The page handed to the web view must also contain the term, so a page left over from an
		// earlier word is not taken for the new one.
		assertTrue(shadowOf((WebView) wordPane().getView().findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains(term));
	}

	@Test
	public void startsWithFourTextTabsBesideTheWordPane() throws Exception {
		MainActivity activity = App.launch();
		assertEquals(4, tabs(activity).getTabCount());
		String[] labels = {"tab_home", "tab_search", "tab_favorite_tablet", "tab_historic_tablet"};
		for (int i = 0; i < labels.length; i++) {
			// Labels are resolved by resource name, so the check holds for whatever text the
			// strings carry.
			int id = activity.getResources().getIdentifier(labels[i], "string", activity.getPackageName());
			assertEquals(activity.getString(id), label(activity, i));
		}
		assertTrue(App.fragment("home") instanceof HomeFragment);
		assertTrue(App.fragment("home").isVisible());
		assertTrue(wordPane().isVisible());
		assertEquals(activity.findViewById(R.id.detail), wordPane().getView().getParent());
		assertTrue(App.menu.findItem(R.id.menu_settings).isVisible());
	}

	@Test
	public void suggestionsAndHistoryShowTheirWordInTheWordPaneWhereStarAndShareActOnIt() throws Exception {
		MainActivity activity = App.launch();
		tabs(activity).getChildTabViewAt(1).performClick();
		App.idle();
		// On a tablet the search field lives in the master pane and not in the search fragment's
		// view, so the field is found through R.id.master.
		assertNull(App.fragment("search").getView().findViewById(R.id.editTextSearch));
		((EditText) activity.findViewById(R.id.master).findViewById(R.id.editTextSearch)).setText("sk");
		ListView results = (ListView) App.fragment("search").getView().findViewById(R.id.searchResultList);
		// sk matches two headwords in the server's list, and the second, skov, is opened.
		App.waitFor(() -> results.getCount() == 2);
		shadowOf(results).performItemClick(1);
		shows("skov");

		activity.findViewById(R.id.favorite).performClick();
		assertTrue(Storage.isFavorite(activity, "skov"));
		// onShare is called with a null argument. The shared subject is built from the word on
		// show in the pane.
		activity.onShare(null);
		assertEquals("Ordet skov", FavoritesTest.shared(activity).getStringExtra(Intent.EXTRA_SUBJECT));

		activity.onShowWord("sol");
		shows("sol");
		tabs(activity).getChildTabViewAt(3).performClick();
		App.idle();
		ListView history = (ListView) App.fragment("historic").getView().findViewById(R.id.historicList);
		assertTrue(history.isShown());
		// sol was opened last, so skov is the second row of the history.
		assertEquals("skov", history.getItemAtPosition(1));
		shadowOf(history).performItemClick(1);
		shows("skov");
	}

	@Test
	public void settingsAndTheAddWordFormLieOverTheMainViewUntilClosed() throws Exception {
		MainActivity activity = App.launch();
		activity.onShowWord("hus");
		shows("hus");
		// While settings cover the main view, the share and favorite items are hidden. Back
		// removes the fragment and brings them back.
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		App.idle();
		assertTrue(App.fragment("Settings") instanceof SettingsFragment);
		assertEquals(activity.findViewById(R.id.main_view), App.fragment("Settings").getView().getParent());
		assertFalse(App.menu.findItem(R.id.menu_share).isVisible());
		assertFalse(App.menu.findItem(R.id.menu_favorite).isVisible());

		activity.onBackPressed();
		App.idle();
		assertFalse(added("Settings"));
		assertTrue(App.menu.findItem(R.id.menu_share).isVisible());
		assertTrue(App.menu.findItem(R.id.menu_favorite).isVisible());

		// Choosing the settings item twice opens settings and then closes them again, just as back
		// does.
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		App.idle();
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		App.idle();
		assertFalse(added("Settings"));
		assertTrue(App.menu.findItem(R.id.menu_share).isVisible());

		// addThisWord is a static method of the other MainActivity class in the dsl package, hence
		// the full name.
		dk.vellalor.ordnet.dsl.MainActivity.addThisWord(activity, "hyggeord");
		App.idle();
		assertTrue(App.fragment("AddWordFragment") instanceof AddWordFragment);
		assertEquals(activity.findViewById(R.id.main_view), App.fragment("AddWordFragment").getView().getParent());
		assertFalse(App.menu.findItem(R.id.menu_share).isVisible());
		activity.onBackPressed();
		App.idle();
		assertFalse(added("AddWordFragment"));
		assertTrue(App.menu.findItem(R.id.menu_share).isVisible());
	}

	@Test
	public void theHistorySettingRemovesAndAddsTheHistoricTab() throws Exception {
		MainActivity activity = App.launch();
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		App.idle();
		View historic = App.fragment("Settings").getView().findViewById(R.id.btnHistoric);
		// Turning history off removes the fourth tab at once, without a restart. Turning it on
		// again adds the tab back with its label.
		historic.performClick();
		App.idle();
		assertEquals(3, tabs(activity).getTabCount());
		historic.performClick();
		App.idle();
		assertEquals(4, tabs(activity).getTabCount());
		assertEquals(activity.getString(R.string.tab_historic_tablet), label(activity, 3));
		tabs(activity).getChildTabViewAt(3).performClick();
		App.idle();
		// The historic tab is served by a SearchFragment, like the search tab.
		assertTrue(App.fragment("historic") instanceof SearchFragment);
		assertTrue(App.fragment("historic").isVisible());
	}
}
