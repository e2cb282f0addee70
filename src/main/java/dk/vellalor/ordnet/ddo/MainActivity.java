/*
 * Extends the shared dictionary activity with a daily 10 AM reminder and a home-screen shortcut.
 * Each resume clears the posted reminder. It then arms or removes a repeating alarm that starts
 * LocalNotificationService, depending on the notification setting and whether the system allows
 * notifications. The static pendingIntent is overwritten by every setupNotification call, which
 * first looks up whether the alarm intent already exists.
 */
package dk.vellalor.ordnet.ddo;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import dk.vellalor.ordnet.dsl.Storage;
import dk.vellalor.ordnet.lib.Utility;

import java.util.Calendar;
import java.util.TimeZone;

public class MainActivity extends dk.vellalor.ordnet.dsl.MainActivity {
	
	private static PendingIntent pendingIntent;

	@Override
	protected void onResume() {
		super.onResume();
		// Id 1 is the id the notification service posts with, so opening the app removes the day's
		// reminder.
		cancelNotification(getApplicationContext(), 1);
		setupNotification(this, Storage.settingsIsOn(this, Storage.PREFERENCE_NOTIFICATION_OPTION) && Utility.allowNotificationSystem(this));
	}
	
	public static void cancelNotification(Context ctx, int notifyId) {
	    String ns = Context.NOTIFICATION_SERVICE;
	    NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
	    nMgr.cancel(notifyId);
	}
	
	public static void setupNotification(Context context, boolean on)
	{
		Log.d(MainActivity.class.toString(), "Setup notification " + on);
		Intent intent = new Intent(context, LocalNotificationService.class);
		// Non-null only if the alarm intent already exists
        pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		if(on)
		{
			Log.d(MainActivity.class.toString(), "Notification available");
			Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

            // At 9:30 AM, HOUR is 9 and AM_PM is AM, so the alarm stays today. At 10:15 AM or at
            // any PM time, it moves to tomorrow.
            if (calendar.get(Calendar.HOUR) >= 10 || calendar.get(Calendar.AM_PM) == Calendar.PM) {
                calendar.add(Calendar.DATE, 1);
            }
			calendar.set(Calendar.HOUR, 10);
	        // HOUR_OF_DAY is set after HOUR, so it wins Calendar's field resolution and pins the
	        // time to 10 AM whatever AM_PM holds.
	        calendar.set(Calendar.HOUR_OF_DAY, 10);
	        calendar.set(Calendar.MINUTE, 0);
	        calendar.set(Calendar.SECOND, 0);
	                
	        // If the alarm intent already existed, an alarm was set before, so no second repeating
	        // alarm is added. getService with flag 0 returns that same intent or creates it.
	        boolean pending = pendingIntent != null;
	        pendingIntent = PendingIntent.getService(context, 0, intent, 0);
            if (!pending) {
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            }
		}else if(pendingIntent != null)
		{
			Log.d(MainActivity.class.toString(), "Notification not available");
			alarmManager.cancel(pendingIntent);
			// Cancelled too, so that turning the notification on again finds no alarm and sets one
			pendingIntent.cancel();
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void addShortcut() {
       
        //Adding shortcut
        Intent shortcutIntent = new Intent(getApplicationContext(), MainActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        Intent addIntent = new Intent();
        // Asks launchers that honour this extra not to add another icon when the shortcut already
        // exists.
        addIntent.putExtra("duplicate", false);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launcher);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
    }
}
