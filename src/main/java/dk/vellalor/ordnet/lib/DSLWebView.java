/*
 * Fetches page HTML itself on a background task instead of letting WebView request the URL. The
 * task makes up to four GET requests, one second apart, until it gets a body that is neither empty
 * nor a server-error page, and then sets errorCode to 200 or 404. On the UI thread the text, or
 * nothing on failure, is shown through loadDataWithBaseURL with the requested URL as history URL.
 */
package dk.vellalor.ordnet.lib;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DSLWebView extends WebView {
    /**
     * Stays 0 until a load finishes; a malformed URL returns early and leaves it unchanged.
     */
    public int errorCode=0;

    public DSLWebView(Context context) {
		super(context);
	}

	public DSLWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DSLWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * Each call starts its own task, so the page appears only when that task's onPostExecute runs.
	 */
	public void loadUrl(String url) {
	LoadHTML loadHTML = new LoadHTML(this);
	loadHTML.execute(url);
	}
	private class LoadHTML extends AsyncTask<String, Void, String> {
		private String url = null;
		private DSLWebView view = null;
		public LoadHTML(DSLWebView view) {
			this.view = view;
		}

		@Override
		protected String doInBackground(String... params) {
			// Retries left: the loop tests i-- after each failure, so 3 allows four attempts and
			// leaves i at -1 only when all of them fail.
			int i=3;
			String result  = "";
			do {
				url = params[0];
				// create HttpClient
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = null;
				try {
					// make GET request to the given URL
					httpget = new HttpGet(url);
				} catch (IllegalArgumentException e) {
					// A malformed URL ends the task at once, with no retries.
					return "";
				}

				// receive response as inputStream
				InputStream inputStream = null;
				try {
					HttpResponse response = httpclient.execute(httpget);
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						inputStream = entity.getContent();

						// convert inputstream to string
						result = convertStreamToString(inputStream);

						inputStream.close();
					}
				} catch (Exception e) {
					Log.e(DSLWebView.class.toString(), "Load error " + e);
				}
				// A new client is built and shut down on every attempt.
				httpclient.getConnectionManager().shutdown();

				// After each failed try, wait one second before the next request. An error page
				// counts as no result.
				if(result.isEmpty() 
						|| result.contains("Internal server error") 
						|| result.contains("internal server error")) {
					Log.d(LoadHTML.class.toString(), "No result, try again");
					result = "";
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} 
				}
			} while (result.isEmpty() && i-- > 0);
			// all retries used up without a result
			if(i < 0) {
				// A success stops the loop before i-- runs, so i is at least 0 in that case.
				errorCode = 404;
				result = "";
			} else {
				errorCode = 200;
			}

			return result;
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("DSLWebView", "Base url : " + url);
			if (result !=null && !"".equals(result)) {
				view.loadDataWithBaseURL("", result, "text/html", "utf-8", url);
			}
			else {
				Log.e(DSLWebView.class.toString(), "Unable to load HTML");
				// Null data gives a blank page, still recorded under the requested URL.
				view.loadDataWithBaseURL("", null, null, "utf-8", url);
			}
		}
	}

	/**
	 * Each line gets a trailing newline; on a read error the partial text is dropped, so the
	 * caller treats the attempt as failed and retries.
	 */
	private static String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A body cut short is no page
			sb.setLength(0);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

}
