/*
 * Stores settings, the last search term, the history and the favorites in one private preferences
 * file through static helpers. Each write commits synchronously and then asks the backup service
 * to back up the changed data. History and favorites are each kept as one string with entries
 * joined by the separator. History is appended at the end and reversed on read, so the newest
 * entry comes first; favorites are returned sorted.
 */
package dk.vellalor.ordnet.dsl;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Storage {
	public static final String PREFERENCES_NAME = "preferences";

	public static final String PREFERENCE_HISTORIC_OPTION = "historic_option";
	public static final String PREFERENCE_NOTIFICATION_OPTION = "notification";

	private static final String PREFERENCE_FAVORITES = "favorites";
	private static final String PREFERENCE_HISTORIC = "historic";
	private static final String PREFERENCE_SEARCH_TERM = "search_term";

	/**
	 * Split treats "|" as a regex, so every split escapes it with a backslash; a word that itself
	 * contains "|" comes back as two entries.
	 */
	private static final String SEPARATOR = "|";

	/**
	 * Update the given setting to on or off of the preferences
	 */
	public static void settingsOption(Context context, String optionName, boolean isOn) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Activity.MODE_PRIVATE);
		prefs.edit().putBoolean(optionName, isOn).commit();
		requestBackup(context);
	}

	/**
	 * Returns the current setting of the preferences with the give name
	 */
	public static boolean settingsIsOn(Context context, String optionName) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Activity.MODE_PRIVATE);
		// An unset option counts as on, so history is enabled until it is turned off.
		return prefs.getBoolean(optionName, true);
	}

	public static void setSearchTerm(Activity activity, String word) {
		Log.d("Storage", "Set search term: " + word);
		SharedPreferences prefs = activity.getSharedPreferences(PREFERENCES_NAME, Activity.MODE_PRIVATE);
		// commit writes synchronously, so getSearchTerm called right after sees the new value.
		prefs.edit().putString(PREFERENCE_SEARCH_TERM, word).commit();
		requestBackup(activity);
	}

	public static String getSearchTerm(Activity activity) {
		Log.d("Storage", "Get search term: " + activity);
		SharedPreferences prefs = activity.getSharedPreferences(PREFERENCES_NAME, Activity.MODE_PRIVATE);
		String word = prefs.getString(PREFERENCE_SEARCH_TERM, "");
		return word;
	}

	public static void addWordToHistory(Context context, String word) {
		// Does nothing while the history option is off.
		if (settingsIsOn(context, PREFERENCE_HISTORIC_OPTION)) {
			Log.d(Storage.class.toString(), "addWordToHistory: " + word + ".");
			SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Activity.MODE_PRIVATE);
			// Splitting an empty string yields one empty entry, which is stored too. Adding "hus"
			// then "kat" to an empty history stores "|hus|kat"; adding "hus" again removes its
			// earlier copy and gives "|kat|hus".
			String[] arrHistorics = prefs.getString(PREFERENCE_HISTORIC, "").split("\\" + SEPARATOR);
			ArrayList<String> result = new ArrayList<String>(Arrays.asList(arrHistorics));
			// Remove word first
			result.remove(word);
			// Move word to top
			result.add(word);
			String historics = TextUtils.join(SEPARATOR, result);
			prefs.edit().putString(PREFERENCE_HISTORIC, historics).commit();
			requestBackup(context);
		}
	}

	public static void clearHistoric(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Activity.MODE_PRIVATE);
		prefs.edit().putString(PREFERENCE_HISTORIC, "").commit();
		requestBackup(context);
	}

	public static List<String> getHistoric(Context context) {
		ArrayList<String> result = new ArrayList<>();
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Activity.MODE_PRIVATE);
			String historics = prefs.getString(PREFERENCE_HISTORIC, "");
			if (!"".equals(historics)) {
				String[] arrHistorics = historics.split("\\" + SEPARATOR);
				result = new ArrayList<String>(Arrays.asList(arrHistorics));
				// "|kat|hus" splits to "", "kat", "hus"; reversing and dropping the empty entry
				// gives hus, kat, newest first.
				Collections.reverse(result);
				// Remove empty entries
				result.removeAll(Collections.singleton(""));
			}
		}
		return result;
	}

	public static void addWord(Context context, String word) {
		Log.d("Storage", "addWordToFavorite: " + word);
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Activity.MODE_PRIVATE);
		// Uses the same stored format as the history, including the leading empty entry when the
		// list starts empty.
		String[] arrFavorites = prefs.getString(PREFERENCE_FAVORITES, "").split("\\" + SEPARATOR);
		ArrayList<String> result = new ArrayList<String>(Arrays.asList(arrFavorites));
		// Remove word first
		result.remove(word);
		// Add word at the end
		result.add(word);
		String favorites = TextUtils.join(SEPARATOR, result);
		Log.d("Storage", favorites);
		prefs.edit().putString(PREFERENCE_FAVORITES, favorites).commit();
		requestBackup(context);
	}

	public static boolean isFavorite(Context context, String word) {
		// Matches exact strings only, so case differences count as different words.
		return getFavorites(context).contains(word);
	}

	public static void removeWord(Context context, String word) {
		if (context != null) {
			List<String> favoritesList = getFavorites(context);
			favoritesList.remove(word);
			// Rebuilt from getFavorites, which is sorted and has no empty entries, so the stored
			// string is sorted afterwards.
			String favorites = StringUtils.join(favoritesList.toArray(new String[0]), SEPARATOR);
			SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Activity.MODE_PRIVATE);
			prefs.edit().putString(PREFERENCE_FAVORITES, favorites).commit();
			requestBackup(context);
		}
	}

	public static void clearFavorites(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Activity.MODE_PRIVATE);
		prefs.edit().putString(PREFERENCE_FAVORITES, "").commit();
		requestBackup(context);
	}

	public static List<String> getFavorites(Context context) {
		ArrayList<String> result = new ArrayList<>();
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Activity.MODE_PRIVATE);
			String favorites = prefs.getString(PREFERENCE_FAVORITES, "");
			if (!"".equals(favorites)) {
				String[] arrFavorites = favorites.split("\\" + SEPARATOR);
				// Sorted by natural String order, so uppercase words come before lowercase ones.
				Arrays.sort(arrFavorites);
				result = new ArrayList<String>(Arrays.asList(arrFavorites));
				// Remove empty entries
				result.removeAll(Collections.singleton(""));
			}
		}
		return result;
	}

	private static void requestBackup(Context context) {
		BackupManager bm = new BackupManager(context);
		// Only tells the backup service that data changed; the framework decides when the backup
		// runs.
		bm.dataChanged();
	}
}
