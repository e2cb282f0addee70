/*
 * Opens words on the phone layout and checks the word fragment: the page it loads from
 * DictionaryServer, the empty view for unknown words, how each kind of link in an entry is
 * handled, and how tab changes and back move between words and tabs. The helpers are show, page,
 * tap and confirm. SearchTest and SettingsTest also use show to look up a word the way the app
 * does.
 */
package dk.vellalor.ordnet.ddo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;

import dk.vellalor.ordnet.dsl.Storage;
import dk.vellalor.ordnet.dsl.WordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WordTest {

	/** Opens the word as the app does, and waits for its page. */
	static WordFragment show(MainActivity activity, String term) throws Exception {
		activity.onShowWord(term);
		App.idle();
		WordFragment word = (WordFragment) App.fragment("word");
		ShadowWebView page = shadowOf((WebView) word.getView().findViewById(R.id.webView));
		// The wait ends on either outcome, a loaded page or a shown empty view, so an unknown word
		// ends it as well as a known one does.
		App.waitFor(() -> page.getLastLoadDataWithBaseURL() != null || word.getView().findViewById(R.id.empty).isShown());
		return word;
	}

	static WebView page(WordFragment word) {
		return (WebView) word.getView().findViewById(R.id.webView);
	}

	/** Taps a link in the page, as the web engine hands it to the app. */
	static boolean tap(WordFragment word, String url) {
		// Robolectric's WebView follows no links, so the client's hook is called directly; true
		// means the app took the link itself.
		boolean handled = shadowOf(page(word)).getWebViewClient().shouldOverrideUrlLoading(page(word), url);
		App.idle();
		return handled;
	}

	static void confirm() {
		// Presses the positive button of the newest dialog, then idles so that its action runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
	}

	@Test
	public void aWordOpensWithItsEntryAndGoesToTheHistory() throws Exception {
		MainActivity activity = App.launch();
		WordFragment word = show(activity, "Hus");
		// On the phone, the word opens in the tab content and selects the search tab, index 1.
		assertEquals(activity.findViewById(android.R.id.tabcontent), word.getView().getParent());
		assertEquals(1, activity.getActionBar().getSelectedNavigationIndex());
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(page(word)).getLastLoadDataWithBaseURL();
		// The server matches q ignoring case. The URL keeps the typed case and adds the app and
		// version parameters.
		assertEquals("http://localhost/ddo/query?q=Hus&app=android&version=1.0", page.historyUrl);
		assertTrue(page.data.contains("bygning som mennesker bor"));
		assertEquals("Hus", word.getWord());
		// The history keeps the word as typed, capital letter included.
		assertEquals("Hus", Storage.getHistoric(activity).get(0));
	}

	@Test
	public void anUnknownWordShowsTheEmptyView() throws Exception {
		WordFragment word = show(App.launch(), "xyzzy");
		assertTrue(word.getView().findViewById(R.id.empty).isShown());
		// The server answers 404 for an unknown word, and no data is then loaded into the web
		// view.
		assertNull(shadowOf(page(word)).getLastLoadDataWithBaseURL());

		// A percent sign that starts no escape is looked up as typed
		word = show(App.controller.get(), "100%");
		assertTrue(word.getView().findViewById(R.id.empty).isShown());
	}

	@Test
	public void linksInAnEntryLoadInPlaceOrLeaveTheAppAsTheirKindSays() throws Exception {
		MainActivity activity = App.launch();
		WordFragment word = show(activity, "hus");

		// Another entry of the dictionary loads in place
		assertTrue(tap(word, "http://ordnet.dk/ddo/query?id=2"));
		// Entry id 2 is have in the server's list, so the word changes once the new page is in.
		// The test expects the request on the local server, with app and version added.
		App.waitFor(() -> "have".equals(word.getWord()));
		assertEquals("http://localhost/ddo/query?id=2&app=android&version=1.0", page(word).getUrl());

		// A page of the dictionary site asks, then opens the browser
		tap(word, "http://ordnet.dk/ddo/ordbog?query=have");
		// Nothing starts until the question is confirmed.
		assertNull(shadowOf(activity).getNextStartedActivity());
		confirm();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://ordnet.dk/ddo/ordbog?query=have", browser.getDataString());

		// mailto: starts an email
		tap(word, "mailto:redaktion@example.org?subject=Om%20have");
		Intent email = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		// The address goes into an EXTRA_EMAIL array, and the subject parameter is decoded from
		// %20 to a space.
		assertArrayEquals(new String[] {"redaktion@example.org"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Om have", email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void anotherAppsLinkOpensThatAppOrItsStorePage() throws Exception {
		MainActivity activity = App.launch();
		WordFragment word = show(activity, "hus");
		// With no app for ods installed, confirming opens that app's store page instead.
		tap(word, "ods://?word=hus");
		confirm();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=dk.vellalor.ordnet.ods", store.getDataString());

		ComponentName other = new ComponentName("dk.vellalor.ordnet.ods", "dk.vellalor.ordnet.ods.MainActivity");
		// Registering an activity with a MAIN and LAUNCHER filter lets the package manager find
		// the other app, so the dialog now offers to open it.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(other);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(other, launcher);
		tap(word, "ods://?word=hus");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.open_it), ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		confirm();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals("dk.vellalor.ordnet.ods", open.getComponent().getPackageName());
		// The opened app receives the word under the same EXTRA_WORD key.
		assertEquals("hus", open.getStringExtra(WordFragment.EXTRA_WORD));
	}

	@Test
	public void aWordFromAnotherAppOpensAtOnceAndBackClosesTheApp() throws Exception {
		// start returns at once if the server already runs, so this call only matters when nothing
		// has started it yet.
		stubs.DictionaryServer.start();
		// The word arrives percent-encoded, and the fragment is expected to decode it as UTF-8 to
		// sø.
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra(WordFragment.EXTRA_WORD, "s%C3%B8");
		MainActivity activity = App.open(intent);
		WordFragment word = (WordFragment) App.fragment("word");
		App.waitFor(() -> shadowOf(page(word)).getLastLoadDataWithBaseURL() != null);
		assertEquals("sø", word.getWord());
		activity.onBackPressed();
		// For a word opened from another app, back finishes the activity instead of returning to a
		// tab.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void reselectingTheTabClosesTheWordAndBackReturnsToAWordLeftOnTheSearchTab() throws Exception {
		MainActivity activity = App.launch();
		ActionBar bar = activity.getActionBar();
		show(activity, "hus");
		// Selecting the search tab while a word shows on it removes the word fragment and shows
		// the search view again.
		bar.getTabAt(1).select();
		App.idle();
		assertNull(App.fragment("word"));
		assertTrue(App.fragment("search").isVisible());

		show(activity, "hest");
		// Leaving for tab 2 hides the word. Back then returns to tab 1, where hest is loaded anew,
		// hence the wait.
		bar.getTabAt(2).select();
		App.idle();
		assertFalse(App.fragment("word") != null && App.fragment("word").isVisible());
		activity.onBackPressed();
		App.idle();
		assertEquals(1, bar.getSelectedNavigationIndex());
		WordFragment word = (WordFragment) App.fragment("word");
		App.waitFor(() -> "hest".equals(word.getWord()));
		assertTrue(word.isVisible());
	}
}
