/*
 * Checks the daily notification: launch schedules one repeating wake-up alarm at ten for
 * LocalNotificationService, turning the setting off removes it on the next resume, the service
 * posts only around ten, and a launch clears what it posted. Further tests cover backup of Storage
 * writes and the launcher shortcut sent on start. Local time is set by changing the default time
 * zone, which restoreZone puts back after each test.
 */
package dk.vellalor.ordnet.ddo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;

import dk.vellalor.ordnet.dsl.Storage;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	/**
	 * Captured when the test instance is made, before any test moves the default.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Makes the local time now the given hour, in its first minute. */
	static void localTimeIs(int hour) throws InterruptedException {
		localTimeIs(hour, 0);
	}

	/** Makes the local time now the given hour and minute. */
	static void localTimeIs(int hour, int minute) throws InterruptedException {
		// Waits out the last ten seconds of a minute so the minute read below does not roll over
		// before the test uses the time.
		while (System.currentTimeMillis() % 60000 > 50000) {
			Thread.sleep(1000);
		}
		// The offset is the wanted minute of day minus the current UTC minute of day, wrapped into
		// -720 to 719: at 23:30 UTC asking for 09:00 gives floorMod(540 - 1410 + 720, 1440) - 720
		// = 570, so the zone is GMT+09:30.
		long minutes = Math.floorMod(hour * 60 + minute - System.currentTimeMillis() / 60000 % (24 * 60) + 12 * 60, 24 * 60) - 12 * 60;
		// Negative offsets take the minus sign and split the absolute value, so -150 becomes
		// GMT-02:30.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60)));
	}

	static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void launchingSchedulesOneDailyAlarmAtTenAndTheSettingOffCancelsIt() throws Exception {
		localTimeIs(9);
		MainActivity activity = App.launch();
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// Launch already resumed once, so one alarm after another resume shows repeated resumes do
		// not add alarms.
		App.controller.pause().resume();
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		// At 09:00 ten o'clock is still ahead, so the first trigger falls today.
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
		assertEquals(LocalNotificationService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// The alarm is checked after a resume, the path on which launching set it.
		Storage.settingsOption(activity, Storage.PREFERENCE_NOTIFICATION_OPTION, false);
		App.controller.pause().resume();
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

		// Turned on again in the same process: the alarm is set again
		Storage.settingsOption(activity, Storage.PREFERENCE_NOTIFICATION_OPTION, true);
		App.controller.pause().resume();
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
	}

	@Test
	public void afterTenTheFirstAlarmIsTomorrow() throws Exception {
		localTimeIs(15);
		AlarmManager alarms = (AlarmManager) App.launch().getSystemService(Context.ALARM_SERVICE);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(shadowOf(alarms).getScheduledAlarms().get(0).triggerAtTime);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
	}

	@Test
	public void theServicePostsTheNotificationAtTenOnlyAndResumingCancelsIt() throws Exception {
		localTimeIs(14);
		// At 14:00 the service posts nothing, so a start outside the hour is ignored.
		Robolectric.buildService(LocalNotificationService.class).create().startCommand(0, 1);
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

		localTimeIs(10);
		Robolectric.buildService(LocalNotificationService.class).create().startCommand(0, 2);
		// The notification is posted under id 1, which the later checks read.
		Notification notification = shadowOf(notifications()).getNotification(1);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_title), shadowOf(notification).getContentTitle());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_message), shadowOf(notification).getContentText());
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

		// An inexact daily alarm may come a few minutes late
		notifications().cancelAll();
		// Five minutes past still counts as ten.
		localTimeIs(10, 5);
		Robolectric.buildService(LocalNotificationService.class).create().startCommand(0, 3);
		assertNotNull(shadowOf(notifications()).getNotification(1));

		App.launch();
		// Launching the app cancels the notification it posted.
		assertNull(shadowOf(notifications()).getNotification(1));
	}

	@Test
	public void theBackupAgentKeepsThePreferencesThatStorageWrites() throws Exception {
		MainActivity activity = App.launch();
		assertEquals(DDOBackupAgentHelper.class.getName(), activity.getApplicationInfo().backupAgentName);
		BackupManager backup = new BackupManager(activity);
		// Counted from this point, so dataChanged calls made during launch do not matter; one
		// Storage write adds exactly one.
		int before = shadowOf(backup).getDataChangedCount();
		Storage.addWord(activity, "hus");
		assertEquals(before + 1, shadowOf(backup).getDataChangedCount());
	}

	@Test
	public void aFreshStartOffersTheLauncherAShortcut() throws Exception {
		MainActivity activity = App.launch();
		Intent shortcut = null;
		for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction())) {
				// Fails if the install action is broadcast more than once.
				assertNull("one shortcut", shortcut);
				shortcut = broadcast;
			}
		}
		assertEquals(activity.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The default true makes a missing extra fail too; false asks the launcher not to add a
		// copy beside an existing one.
		assertFalse(shortcut.getBooleanExtra("duplicate", true));
		Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(activity.getResources().getResourceName(R.drawable.ic_launcher), icon.resourceName);
		Intent opens = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, opens.getAction());
	}
}
