package dk.vellalor.ordnet.ddo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import stubs.DictionaryServer;

/**
 * Launches the app as its launcher would, against the stand-in server, and waits for its
 * background work.
 */
final class App {
	static ActivityController<MainActivity> controller;
	static Menu menu;

	static MainActivity launch() throws Exception {
		DictionaryServer.start();
		return open(null);
	}

	/** Launches with the given intent (null: the launcher's), whether the server runs or not. */
	static MainActivity open(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		idle();
		// Robolectric's window creates no options menu: the action bar's is made as the panel would
		menu = new RoboMenu(controller.get());
		controller.get().onCreateOptionsMenu(menu);
		return controller.get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for at most 15 seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		idle();
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}

	static Fragment fragment(String tag) {
		return controller.get().getSupportFragmentManager().findFragmentByTag(tag);
	}
}
