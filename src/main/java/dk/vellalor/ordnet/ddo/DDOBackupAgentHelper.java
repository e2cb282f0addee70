/*
 * Registers a backup helper so Android's key/value backup service saves and restores the app's
 * shared preferences file.
 */
package dk.vellalor.ordnet.ddo;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

import dk.vellalor.ordnet.dsl.Storage;

public class DDOBackupAgentHelper extends BackupAgentHelper {

	private static final String MY_PREFS_BACKUP_KEY = "ddoPreferences";

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, Storage.PREFERENCES_NAME);
		// Restored data reaches this helper only under this same key.
		addHelper(MY_PREFS_BACKUP_KEY, helper);
	}
}
