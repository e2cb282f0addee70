package dk.vellalor.ordnet.lib;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads JSON replies of the dictionary server.
 */
public class JSON {

	/**
	 * Fetches the URL and parses its reply as a JSON array.
	 * 
	 * @return the array, or {@code null} when nothing came back (no connection or an error status)
	 * @throws JSONException when the reply is not a JSON array
	 */
	public static JSONArray getJsonFromURL(String url) throws JSONException {
		String reply = Utility.getHTML(url);
		if (reply == null || reply.isEmpty()) {
			return null;
		}
		return new JSONArray(reply);
	}
}
