package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import dk.vellalor.ordnet.ddo.MainActivity;
import dk.vellalor.ordnet.lib.TabHelper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the phone: starts the stand-in server, launches dk.vellalor.ordnet.ddo.MainActivity
 * under Robolectric, its host here, and prints what the screen shows. Robolectric's WebView
 * renders nothing, so the home page is printed as the text of the HTML it was given.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) throws Exception {
		DictionaryServer.start();
		boolean ok = true;
		for (Failure failure : JUnitCore.runClasses(Start.class).getFailures()) {
			System.out.println(failure.getTrace());
			ok = false;
		}
		DictionaryServer.stop();
		System.exit(ok ? 0 : 1);
	}

	@Test
	public void show() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHelper tabs = activity.getTabHelper();
		StringBuilder screen = new StringBuilder(activity.getTitle() + "\nTabs:");
		for (int i = 0; i < activity.getActionBar().getTabCount(); i++) {
			screen.append(i == tabs.getSelectedNavigationItem() ? " [" + tabs.getTabAt(i).getTag() + "]" : " " + tabs.getTabAt(i).getTag());
		}
		WebView page = (WebView) activity.findViewById(dk.vellalor.ordnet.ddo.R.id.webView);
		ShadowWebView shadow = shadowOf(page);
		long end = System.currentTimeMillis() + 15000;
		while (shadow.getLastLoadDataWithBaseURL() == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The engine would report the page as finished: the app then shows it or its empty view
		shadow.getWebViewClient().onPageFinished(page, shadow.getLastLoadDataWithBaseURL().historyUrl);
		String html = shadow.getLastLoadDataWithBaseURL().data;
		screen.append("\nHome page:\n").append(html == null ? activity.getString(dk.vellalor.ordnet.ddo.R.string.no_internet_connection)
				: html.replaceAll("<[^>]+>", "").replaceAll("\n+", "\n").trim());
		System.out.println(screen);
	}
}
