/*
 * Checks the home tab's page: it is fetched from the server and handed to the web view as data,
 * word links open on the search tab, a site root asks before the browser opens, a 500 reply is
 * fetched again, and with no server the empty view replaces the page. Loading finishes only when
 * loadedHomePage calls the client's onPageFinished.
 */
package dk.vellalor.ordnet.ddo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import dk.vellalor.ordnet.dsl.WordFragment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import stubs.DictionaryServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/** Waits for the home page's fetch and plays the web engine finishing it. */
	static WebView loadedHomePage() throws Exception {
		// Looked up by tag each time, since App.open builds a new activity with new fragments.
		WebView page = (WebView) App.fragment("home").getView().findViewById(R.id.webView);
		ShadowWebView shadow = shadowOf(page);
		App.waitFor(() -> shadow.getLastLoadDataWithBaseURL() != null);
		// The history URL of that last load serves as the URL of the finished page.
		shadow.getWebViewClient().onPageFinished(page, shadow.getLastLoadDataWithBaseURL().historyUrl);
		return page;
	}

	@Test
	public void showsTheFeedAndATappedWordOpensOnTheSearchTab() throws Exception {
		MainActivity activity = App.launch();
		View home = App.fragment("home").getView();
		WebView page = loadedHomePage();
		ShadowWebView shadow = shadowOf(page);
		assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("Dagens ord"));
		assertEquals(View.GONE, home.findViewById(R.id.loader).getVisibility());
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.empty).getVisibility());

		// True means the app handles the link itself; the percent-encoded query must reach the
		// word fragment decoded as UTF-8, as the term asserted below.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(page, "http://localhost/ddo/query?q=s%C3%B8"));
		App.idle();
		// Index 1 is the search tab.
		assertEquals(1, activity.getActionBar().getSelectedNavigationIndex());
		WordFragment word = (WordFragment) App.fragment("word");
		assertEquals("sø", word.getWord());
	}

	@Test
	public void aSiteRootAsksBeforeTheBrowserOpens() throws Exception {
		MainActivity activity = App.launch();
		WebView page = (WebView) App.fragment("home").getView().findViewById(R.id.webView);
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://ordnet.dk/"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		// Nothing starts until the dialog's positive button is pressed.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://ordnet.dk/", browser.getDataString());
	}

	@Test
	public void aPageOfInternalServerErrorIsFetchedAgain() throws Exception {
		DictionaryServer.stop();
		AtomicInteger requests = new AtomicInteger();
		HttpServer failingOnce = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		failingOnce.createContext("/ddo/forside", exchange -> {
			// getAndIncrement gives the failing 500 to the first request only, even if requests
			// overlap.
			boolean first = requests.getAndIncrement() == 0;
			byte[] body = (first ? "<html><body>Internal server error</body></html>" : "<html><body>Dagens ord</body></html>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(first ? 500 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		failingOnce.start();
		try {
			App.open(null);
			WebView page = loadedHomePage();
			// Only the second reply has this text, so it shows the page was fetched again after
			// the 500.
			assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Dagens ord"));
			assertEquals(View.VISIBLE, page.getVisibility());
		} finally {
			failingOnce.stop(0);
			DictionaryServer.start();
		}
	}

	@Test
	public void withTheServerDownTheEmptyViewShows() throws Exception {
		DictionaryServer.stop();
		try {
			App.open(null);
			View home = App.fragment("home").getView();
			WebView page = loadedHomePage();
			// With no reply at all, the finished load shows the empty view and hides the page.
			assertEquals(View.VISIBLE, home.findViewById(R.id.empty).getVisibility());
			assertEquals(View.GONE, page.getVisibility());
		} finally {
			DictionaryServer.start();
		}
	}
}
