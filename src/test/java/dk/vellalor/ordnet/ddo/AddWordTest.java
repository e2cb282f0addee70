/*
 * Drives the add-a-word form from the search tab: sending it either posts the typed fields plus
 * fixed ones to DictionaryServer and closes the form with a thanks toast, or, with the server
 * stopped, keeps the form open and reports no connection.
 */
package dk.vellalor.ordnet.ddo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.DictionaryServer;

@RunWith(RobolectricTestRunner.class)
public class AddWordTest {

	/**
	 * Opened through the search tab so the form's word field is filled from the typed term the way
	 * the app does it; idle runs the pending fragment transaction before the tag lookup.
	 */
	static View openForm(String term) throws Exception {
		View search = SearchTest.searchTab(App.launch());
		SearchTest.type(search, term);
		search.findViewById(R.id.btnAddThisWord).performClick();
		App.idle();
		return App.fragment("add").getView();
	}

	static void send(View form) throws Exception {
		form.findViewById(R.id.btnAddThisWord).performClick();
		App.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(App.controller.get().getString(R.string.add_this_word_thanks), ShadowToast.getTextOfLatestToast());
		assertNull(App.fragment("add"));
	}

	@Test
	public void theFormPostsTheSuggestionAndCloses() throws Exception {
		View form = openForm("hyggeord");
		assertEquals("hyggeord", ((EditText) form.findViewById(R.id.wordTextEdit)).getText().toString());
		((EditText) form.findViewById(R.id.commentsTextEdit)).setText("Et ord om hygge");
		((EditText) form.findViewById(R.id.nameTextEdit)).setText("Karen");
		((EditText) form.findViewById(R.id.emailTextEdit)).setText("karen@example.org");
		// Cleared just before sending so only requests made by the send are counted.
		DictionaryServer.received.clear();
		send(form);

		// Map equality ignores order, so this checks the posted names and values, not their order;
		// institution and spamfilter are not typed into the form.
		Map<String, String> expected = new LinkedHashMap<String, String>();
		expected.put("institution", "ordnet");
		expected.put("nyd", "hyggeord");
		expected.put("komm", "Et ord om hygge");
		expected.put("fornavn", "Karen");
		expected.put("email", "karen@example.org");
		expected.put("spamfilter", "fjorten");
		assertEquals(1, DictionaryServer.received.size());
		assertEquals(expected, DictionaryServer.received.get(0));
	}

	@Test
	public void withTheFormsServerDownTheFormStaysOpenAndSaysSo() throws Exception {
		View form = openForm("hyggeord");
		// Stopped only after the form is open, so just the send fails.
		DictionaryServer.stop();
		try {
			form.findViewById(R.id.btnAddThisWord).performClick();
			App.waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals(App.controller.get().getString(R.string.no_internet_connection_long), ShadowToast.getTextOfLatestToast());
			assertTrue(App.fragment("add").isVisible());
		} finally {
			DictionaryServer.start();
		}
	}
}
