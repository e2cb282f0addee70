/*
 * Checks favorites through the UI: the word page's star and the favorite menu item toggle one
 * stored flag and both show it, the third tab lists favorites sorted, opens one and clears them
 * after confirmation, and the share item offers the app or the shown word. State is read back from
 * Storage and from the resource each drawable was loaded from.
 */
package dk.vellalor.ordnet.ddo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import dk.vellalor.ordnet.dsl.WordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	/**
	 * Robolectric records the resource each drawable was loaded from, so icons can be compared
	 * with R.drawable constants.
	 */
	static int resource(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	static View favoritesTab(MainActivity activity) throws Exception {
		// Index 2 is the favorites tab; the idles around the sleep let the switch and work it
		// posts finish before the fragment's view is read.
		activity.getActionBar().getTabAt(2).select();
		App.idle();
		Thread.sleep(200);
		App.idle();
		return App.fragment("favorite").getView();
	}

	/** The text a share offers, from the chooser it started. */
	static Intent shared(MainActivity activity) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
		// next start; the share itself is the intent wrapped in the chooser.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void theStarAndTheMenuItemAddAndRemoveTheWordAndShowItsState() throws Exception {
		MainActivity activity = App.launch();
		WordFragment word = WordTest.show(activity, "hus");
		Menu menu = App.menu;
		View star = word.getView().findViewById(R.id.favorite);
		assertEquals(R.drawable.ic_no_favorite, resource(star.getBackground()));

		star.performClick();
		assertTrue(dk.vellalor.ordnet.dsl.Storage.isFavorite(activity, "hus"));
		assertEquals(R.drawable.ic_favorite, resource(star.getBackground()));
		assertEquals(R.drawable.ic_favorite, resource(menu.findItem(R.id.menu_favorite).getIcon()));

		// Clicking the menu item turns the flag back off, so both controls toggle the same flag
		// and the star follows the menu.
		shadowOf(activity).clickMenuItem(R.id.menu_favorite);
		assertFalse(dk.vellalor.ordnet.dsl.Storage.isFavorite(activity, "hus"));
		assertEquals(R.drawable.ic_no_favorite, resource(star.getBackground()));
		assertEquals(R.drawable.ic_no_favorite, resource(menu.findItem(R.id.menu_favorite).getIcon()));
	}

	@Test
	public void theFavoritesTabListsThemSortedOpensOneAndClearsThem() throws Exception {
		MainActivity activity = App.launch();
		View favorites = favoritesTab(activity);
		assertTrue(favorites.findViewById(android.R.id.empty).isShown());
		assertFalse(favorites.findViewById(R.id.btnClear).isShown());

		// Added as sol then hus, so the alphabetical order asserted below differs from the order
		// of adding.
		for (String term : new String[] {"sol", "hus"}) {
			WordTest.show(activity, term).getView().findViewById(R.id.favorite).performClick();
		}
		favorites = favoritesTab(activity);
		ListView list = (ListView) favorites.findViewById(android.R.id.list);
		assertEquals(2, list.getCount());
		assertEquals("hus", list.getItemAtPosition(0));
		assertEquals("sol", list.getItemAtPosition(1));
		assertFalse(favorites.findViewById(android.R.id.empty).isShown());

		shadowOf(list).performItemClick(1);
		App.idle();
		assertEquals("sol", ((WordFragment) App.fragment("word")).getWord());

		favorites = favoritesTab(activity);
		favorites.findViewById(R.id.btnClear).performClick();
		// The clear asks first; after the positive button confirms, the list is polled until it is
		// empty.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitFor(() -> ((ListView) App.fragment("favorite").getView().findViewById(android.R.id.list)).getCount() == 0);
		assertFalse(favorites.findViewById(R.id.btnClear).isShown());
		assertTrue(favorites.findViewById(android.R.id.empty).isShown());
	}

	@Test
	public void sharingAWordOffersItsUrlAndTheHomeTabOffersTheApp() throws Exception {
		MainActivity activity = App.launch();
		shadowOf(activity).clickMenuItem(R.id.menu_share);
		assertTrue(shared(activity).getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=dk.vellalor.ordnet.ddo"));

		WordFragment word = WordTest.show(activity, "god dag");
		shadowOf(activity).clickMenuItem(R.id.menu_share);
		Intent text = shared(activity);
		assertEquals("Ordet god dag", text.getStringExtra(Intent.EXTRA_SUBJECT));
		// The space in god dag becomes + in the query, giving query=god+dag.
		assertEquals("Set i Ordbog: http://ordnet.dk/ddo/ordbog?query=god+dag", text.getStringExtra(Intent.EXTRA_TEXT));

		word.getView().findViewById(R.id.share).performClick();
		assertEquals("Ordet god dag", shared(activity).getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
