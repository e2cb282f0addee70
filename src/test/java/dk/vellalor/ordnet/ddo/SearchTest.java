/*
 * Drives the phone layout's search tab through the launched activity, with replies coming from
 * DictionaryServer. Typing fetches suggestions, and tapping one, the search action or button, a
 * history row or the home tab's field opens a word or switches tabs. Every test here starts from
 * App.launch. Views are looked up again after any step that may replace them, since opening a
 * word, reselecting the tab or a rotation gives the tab new views. SettingsTest also uses
 * searchTab.
 */
package dk.vellalor.ordnet.ddo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import dk.vellalor.ordnet.dsl.WordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.DictionaryServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Index 1 of the action bar is the search tab. The fragment tagged search is read only after
	 * idling, once the tab change has run.
	 */
	static View searchTab(MainActivity activity) {
		activity.getActionBar().getTabAt(1).select();
		App.idle();
		return App.fragment("search").getView();
	}

	static ListView results(View search) {
		return (ListView) search.findViewById(R.id.searchResultList);
	}

	/**
	 * Setting the text starts the lookup, as typing would. The sleep gives the reply time to
	 * arrive before idling lets the main thread handle it.
	 */
	static void type(View search, String text) throws Exception {
		((EditText) search.findViewById(R.id.editTextSearch)).setText(text);
		// The reply comes on a background task
		Thread.sleep(300);
		App.idle();
	}

	@Test
	public void typedTextListsSuggestionsAndATappedOneOpens() throws Exception {
		MainActivity activity = App.launch();
		View search = searchTab(activity);
		type(search, "ha");
		// DictionaryServer's live search lists headwords that start with the typed text, ignoring
		// case, in the order of its word list, so ha yields three rows with have first and havn
		// last.
		App.waitFor(() -> results(search).getCount() == 3);
		assertEquals("have", results(search).getItemAtPosition(0));
		assertEquals("havn", results(search).getItemAtPosition(2));
		assertTrue(results(search).isShown());
		assertFalse(search.findViewById(R.id.emptyTextView).isShown());

		// Tapping the third row opens that word in the fragment tagged word.
		shadowOf(results(search)).performItemClick(2);
		App.idle();
		assertEquals("havn", ((WordFragment) App.fragment("word")).getWord());
	}

	@Test
	public void theSearchActionAndButtonOpenTheTypedWordButNotABlankOne() throws Exception {
		MainActivity activity = App.launch();
		View search = searchTab(activity);
		EditText field = (EditText) search.findViewById(R.id.editTextSearch);
		// The search action on the still-empty field and the button on a field of only spaces must
		// both open nothing, so no word fragment exists afterwards.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		type(search, "   ");
		search.findViewById(R.id.btnSearch).performClick();
		App.idle();
		assertNull(App.fragment("word"));

		type(search, "sol");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		App.idle();
		assertEquals("sol", ((WordFragment) App.fragment("word")).getWord());

		// Selecting the tab again closes the word, as WordTest checks, so a fresh search view is
		// fetched before typing.
		search = searchTab(activity);
		type(search, "kat");
		search.findViewById(R.id.btnSearch).performClick();
		App.idle();
		assertEquals("kat", ((WordFragment) App.fragment("word")).getWord());
	}

	@Test
	public void withNoSuggestionsTheEmptyTextAndTheAddButtonShow() throws Exception {
		View search = searchTab(App.launch());
		// With no suggestions for qx, the empty text shows and the add button offers to add the
		// word.
		type(search, "qx");
		assertEquals(0, results(search).getCount());
		assertTrue(search.findViewById(R.id.emptyTextView).isShown());
		assertTrue(search.findViewById(R.id.btnAddThisWord).isShown());
		// The add button is expected to stay hidden for a single letter and for text containing a
		// space.
		type(search, "q");
		assertFalse(search.findViewById(R.id.btnAddThisWord).isShown());
		type(search, "qx qy");
		assertFalse(search.findViewById(R.id.btnAddThisWord).isShown());

		// The clear button empties the field at once, without idling.
		search.findViewById(R.id.clearSearch).performClick();
		assertEquals("", ((EditText) search.findViewById(R.id.editTextSearch)).getText().toString());
	}

	@Test
	public void anUnreachableServerShowsTheOfflineToast() throws Exception {
		View search = searchTab(App.launch());
		// The server is static and shared by every test, so finally starts it again; without that,
		// later tests would find it down.
		DictionaryServer.stop();
		try {
			type(search, "hu");
			App.waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals(App.controller.get().getString(R.string.no_internet_connection_long), ShadowToast.getTextOfLatestToast());
		} finally {
			DictionaryServer.start();
		}
	}

	@Test
	public void theHistoryListsLookedUpWordsNewestFirstAndCanBeCleared() throws Exception {
		MainActivity activity = App.launch();
		// Selecting the search tab between the two lookups closes the first word, so the second
		// opens from the search list and both reach the history.
		WordTest.show(activity, "hus");
		searchTab(activity);
		WordTest.show(activity, "sol");
		View search = searchTab(activity);
		ListView history = (ListView) search.findViewById(R.id.historicList);
		// With the field empty, the history list shows instead of the suggestions, newest word
		// first.
		assertTrue(history.isShown());
		assertFalse(results(search).isShown());
		assertEquals("sol", history.getItemAtPosition(0));
		assertEquals("hus", history.getItemAtPosition(1));

		shadowOf(history).performItemClick(1);
		App.idle();
		assertEquals("hus", ((WordFragment) App.fragment("word")).getWord());

		search = searchTab(activity);
		search.findViewById(R.id.btnClear).performClick();
		// Clearing asks first. Only the positive button empties the history, after which the clear
		// button hides as well.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals(0, ((ListView) search.findViewById(R.id.historicList)).getCount());
		assertFalse(search.findViewById(R.id.btnClear).isShown());
	}

	@Test
	public void theHomeTabsSearchFieldAndButtonSwitchToTheSearchTab() throws Exception {
		MainActivity activity = App.launch();
		View home = App.fragment("home").getView();
		long now = SystemClock.uptimeMillis();
		// A bare ACTION_DOWN at (1, 1) is enough: touching the home tab's field switches to the
		// search tab instead of editing there.
		home.findViewById(R.id.editTextSearch).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		App.idle();
		assertEquals(1, activity.getActionBar().getSelectedNavigationIndex());

		activity.getActionBar().getTabAt(0).select();
		App.idle();
		App.fragment("home").getView().findViewById(R.id.btnSearch).performClick();
		App.idle();
		assertEquals(1, activity.getActionBar().getSelectedNavigationIndex());
		assertTrue(App.fragment("search").isVisible());
	}

	@Test
	public void aPauseOrARotationKeepsTheTabTheSearchAndTheWord() throws Exception {
		MainActivity activity = App.launch();
		type(searchTab(activity), "hav");
		App.controller.pause().resume();
		App.idle();
		assertEquals(1, activity.getActionBar().getSelectedNavigationIndex());
		// Resumed, the field still stores each edit once
		BackupManager backup = new BackupManager(activity);
		// The count is taken before a second edit, so that edit must add exactly one backup write;
		// a watcher registered again on resume would make it two.
		int writes = shadowOf(backup).getDataChangedCount();
		type(App.fragment("search").getView(), "hav");
		assertEquals(writes + 1, shadowOf(backup).getDataChangedCount());
		assertEquals("hav", ((EditText) App.fragment("search").getView().findViewById(R.id.editTextSearch)).getText().toString());
		// A rotation recreates the activity, yet the typed text must come back in the new search
		// field.
		turn(Configuration.ORIENTATION_LANDSCAPE);
		assertEquals("hav", ((EditText) App.fragment("search").getView().findViewById(R.id.editTextSearch)).getText().toString());

		// After a configuration change the activity is a new instance, so it is taken from the
		// controller and not from the variable set at launch.
		WordTest.show(App.controller.get(), "hest");
		// Turned and turned back: each time the word on show comes back on the search tab
		for (int orientation : new int[] {Configuration.ORIENTATION_PORTRAIT, Configuration.ORIENTATION_LANDSCAPE}) {
			turn(orientation);
			assertEquals(1, App.controller.get().getActionBar().getSelectedNavigationIndex());
			WordFragment word = (WordFragment) App.fragment("word");
			// The word reloads after each turn, so the test waits for it instead of checking at
			// once.
			App.waitFor(() -> "hest".equals(word.getWord()));
			assertTrue(word.isVisible());
		}
	}

	/**
	 * Copies the current configuration so that only the orientation differs, then lets the
	 * controller apply it and make the new activity visible.
	 */
	static void turn(int orientation) {
		Configuration turned = new Configuration(App.controller.get().getResources().getConfiguration());
		turned.orientation = orientation;
		App.controller.configurationChange(turned).visible();
		App.idle();
	}
}
