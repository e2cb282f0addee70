package dk.vellalor.ordnet.ddo;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Started by the daily alarm that MainActivity.setupNotification schedules.
 */
public class LocalNotificationService extends Service {

    public LocalNotificationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The default onStartCommand reaches onStart through super, so every start request checks
        // the time. The service then stops until the next alarm.
        showNotification();
        stopSelf(startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @SuppressWarnings("deprecation")
	private void showNotification() {
        // HOUR runs 0 to 11, so the AM_PM test is what rules out 10 PM. A start outside 10:00 to
        // 10:59:59 posts nothing.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // Only notify in the 10 AM hour, as the inexact daily alarm may come some minutes late
        if (calendar.get(Calendar.HOUR) == 10 && calendar.get(Calendar.AM_PM) != Calendar.PM) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Log.d(LocalNotificationService.class.toString(), "Local Notification Service : showNotification");
            Intent resultIntent = new Intent(this, MainActivity.class);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 2, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	            {
		            NotificationCompat.Builder mBuilder =
		            		new NotificationCompat.Builder(getApplicationContext())
		                    				.setSmallIcon(R.drawable.ic_launcher)
		                    				.setAutoCancel(true)
		                    				.setContentTitle(getString(R.string.notification_title))
					            	        .setContentText(getString(R.string.notification_message))
					            	        .setContentIntent(resultPendingIntent);

		            // Id 1 is the one MainActivity.onResume cancels. Posting again replaces the
		            // earlier notification.
		            notificationManager.notify(1, mBuilder.build());
	            }
        }else {
        	Log.d(LocalNotificationService.class.toString(), "Local Notification Service : this is not the right time to show the notification");
        }
    }
}
