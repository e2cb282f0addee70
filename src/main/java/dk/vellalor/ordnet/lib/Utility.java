package dk.vellalor.ordnet.lib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import dk.vellalor.ordnet.dsl.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Utility class with several constants and methods
 * 
 */
public class Utility {

    private static final String TAG = Utility.class.getSimpleName();

    private final static String URL_PLAY_GOOGLE_COM = "https://play.google.com/store/apps/details?id=";

    private static final String URL_MARKET = "market://details?id=";

    /**
     * Whether the soft keyboard is open
     */
    public static boolean isKeyboardOpen = false;

    /**
     * Check device is a tablet or not
     * 
     * @param context
     * @return {@code true} on large or bigger screens
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static boolean isTablet(Context context) {
    		// Screen size is not checked below API 13, so these devices never count as tablets.
    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
    		    return false;
    		}
        	// Masking keeps only the size class from screenLayout's packed bits.
        	int screenSize=(context.getResources().getConfiguration().screenLayout
            	      &   Configuration.SCREENLAYOUT_SIZE_MASK);
        	// Both the large and the extra-large size classes count as a tablet.
        	return (screenSize  >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * Return value of this function determines whether the application is in
     * DEBUG or PRODUCTION mode If this function return TRUE , application is in
     * DEBUG mode If this function return FALSE, application in in PRODUCTION
     * mode
     * 
     * @return DEBUG mode status
     */

    public static boolean DEBUG() {
        // Fixed at false, so getServer always returns the SERVER string.
        return false;
    }

    /**
     * @return {@code true} is the current app accept notification system, and
     *         {@code false} is not accept.
     */
    public static boolean allowNotificationSystem(Activity activity) {
        // Exact match only: compareTo is 0 only for the identical string "ddo".
        return activity.getString(R.string.SHORTEN_APP_NAME).compareTo("ddo") == 0;
    }
    
    /**
     * Launch google play for this app
     * @param context
     */
    public static void launchGooglePlayForThisApp(Context context) {
        try {
            // The market scheme needs an app to handle it. Without one, the exception is swallowed
            // and nothing opens.
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(URL_MARKET
                            + context.getApplicationContext().getPackageName())));
        } catch (ActivityNotFoundException anfe) {
        }
    }
    
    /**
	 * Show native share dialog to share text and link
	 * @param context
	 * @param dialogTitle
	 * @param subject
	 * @param text
	 * @param showGoogleLink
	 */
	public static void shareThis(Context context,String dialogTitle, String subject,
			String text, boolean showGoogleLink) {
		try {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent
					.putExtra(
							android.content.Intent.EXTRA_SUBJECT,
							subject);
			
			if (showGoogleLink) {
				String shareLink = URL_PLAY_GOOGLE_COM
						+ context.getApplicationContext().getPackageName();
				// Here text is a format string: it needs a %s for the Play link, and any literal %
				// must be written %%. A bad pattern throws, is caught below, and no chooser is
				// shown.
				text = String.format(text,shareLink);
			}
			
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					text);
			// Any failure in building or launching the chooser is ignored, so the caller gets no
			// error.
			context.startActivity(Intent.createChooser(
					sharingIntent,dialogTitle));
		} catch (Exception e) {
			
		}
		
	}

    /**
     * GEt HTML for an URL
     * 
     * @param url
     * @return HTML String
     */
    public static String getHTML(String url) {
        String html = "";
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = new HttpGet(url);
            ResponseHandler<String> res = new BasicResponseHandler();
            // BasicResponseHandler throws for status 300 or above, so any non-2xx status or I/O
            // error leaves html as "".
            html = httpClient.execute(httpGet, res);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return html;

    }

    /**
     * Check if we have active Internet connection
     * 
     * @return {@code true} if are connected to the Internet, else {@code false}
     */
    public static boolean hasActiveInternetConnection(Context context) {
        boolean isSuccess = false;
        try {
            // Does blocking network I/O, so this must run off the main thread.
            HttpURLConnection urlc = (HttpURLConnection) (new URL(
                    "http://www.google.com").openConnection());
            urlc.setRequestProperty("User-Agent", "Test");
            urlc.setRequestProperty("Connection", "close");
            urlc.setConnectTimeout(1500);
            urlc.setReadTimeout(1500);
            urlc.connect();
            // Only an exact 200 counts as connected. Other statuses and I/O errors give false.
            isSuccess = (urlc.getResponseCode() == 200);
            urlc.disconnect();
            return isSuccess;
        } catch (IOException e) {
            Log.e(TAG, "Error checking internet connection", e);
        }
        return isSuccess;
    }

    /**
     * get server url depending on whether its a DEBUG or RELEASE build
     * 
     * @return correct server url in presence of DEBUG flag
     */
    public static String getServer(Context context) {
        if (DEBUG()) {
            return context.getString(R.string.SERVER_DEBUG);
        } else {
            return context.getString(R.string.SERVER);
        }
    }
    
    /**
     * get server-autocomplete url
     * 
     * @return server-autocomplete url
     */
    public static String getServerAutoComplete(Context context) {
        return context.getString(R.string.SERVER_AUTOCOMPLETE);
    }

    /**
     * 
     * @param context
     * @return shorten app name
     */
    public static String getShortenAppName(Context context) {
        return context.getString(R.string.SHORTEN_APP_NAME);
    }

    /**
     * get app version code
     * 
     * @return version code, or {@code null} if the package is not found
     */
    public static String getAppVersionCode(Context context) {
        String version = null;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = String.valueOf(pinfo.versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * get app version name
     * 
     * @return version name, or {@code null} if the package is not found
     */
    public static String getAppVersion(Context context) {
        String version = null;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // An unset versionName becomes the text "null" here, not a null reference.
            version = String.valueOf(pinfo.versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * get base url, filled in with the shorten app name except for moth and ho
     * 
     * @return base url
     */
    public static String getBaseUrl(Activity activity) {
        // For "moth" and "ho", BASE_URL is used as is. Every other app needs one %s in BASE_URL
        // for the short name.
        return (activity.getString(R.string.SHORTEN_APP_NAME).compareTo("moth") == 0 || activity
                .getString(R.string.SHORTEN_APP_NAME).compareTo("ho") == 0) ? activity
                .getString(R.string.BASE_URL) : String.format(
                activity.getString(R.string.BASE_URL),
                getShortenAppName(activity));
    }

    /**
     * get the live search url for the given text
     * 
     * @return live search url
     */
    public static String getSearchUrl(Activity activity, String wordKey) {
        // wordKey is inserted as given, so it must already be URL-encoded. Example: short name
        // "ddo" and word "hus" give
        // "<autocomplete>/ddo/livesearch?text=hus&format=json&app=android&size=30".
        return String.format("%s/%s/livesearch?text=%s&format=json&app=android&size=30", getServerAutoComplete(activity),
        		getShortenAppName(activity), wordKey);
    }
    public static String getWordUrl(Activity activity) {
        // WORD_URL must take the base URL as its one format argument.
        return String.format(activity.getString(R.string.WORD_URL), getBaseUrl(activity));
    }
    
    public static String getHomeFeed(Activity activity) {
        // HOME_FEED is formatted with server and version for "ddo", but with server, short name
        // and version for other apps. Each app's string must match its argument order.
        return activity.getString(R.string.SHORTEN_APP_NAME).compareTo("ddo") == 0 ? String.format(
                activity.getString(R.string.HOME_FEED),
                getServer(activity), getAppVersion(activity)) : String.format(
                        activity.getString(R.string.HOME_FEED),
                        getServer(activity),
                        getShortenAppName(activity), getAppVersion(activity));
    }
}
