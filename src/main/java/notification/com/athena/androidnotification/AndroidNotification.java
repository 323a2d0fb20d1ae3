/*
 * Schedules a weekly repeating local notification for a Unity app and posts it when the alarm
 * fires. The static scheduler builds the Notification, packs it with its id into a broadcast aimed
 * at this receiver, and registers that broadcast with AlarmManager; onReceive unpacks and posts
 * it. Each static method reads UnityPlayer.currentActivity, so it needs a live Unity activity.
 */
package notification.com.athena.androidnotification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AndroidNotification extends BroadcastReceiver
{
	/**
	 * Extra keys shared by the scheduler and onReceive; both sides must use the same strings for
	 * the notification to round-trip.
	 */
	public static String NOTIFICATION_ID = "notification_id";
	public static String NOTIFICATION = "notification";
	
	/**
	 * weekDay uses Calendar.DAY_OF_WEEK numbering, where SUNDAY is 1. The id is the request code
	 * of both PendingIntents, so scheduling the same id again replaces the earlier alarm.
	 */
	public static void SetRepeatingNotificationEveryWeek(int idNotification, int weekDay, int h, int m, int s, String title, String message) 
	{
		Context currentContext = UnityPlayer.currentActivity.getApplicationContext();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(currentContext);
		
		builder.setContentTitle(title).setContentText(message)
		.setSmallIcon(currentContext.getResources().getIdentifier("ic_launcher",  "mipmap",  currentContext.getPackageName()))
		.setAutoCancel(true)
		.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		
		Intent intent = new Intent(currentContext, UnityPlayer.currentActivity.getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent activity = PendingIntent.getActivity(currentContext, idNotification, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(activity);
		Notification notification = builder.build();
		
		Intent notificationIntent = new Intent(currentContext, AndroidNotification.class);
		notificationIntent.putExtra(NOTIFICATION_ID, idNotification);
		notificationIntent.putExtra(NOTIFICATION, notification);

		// Aiming the broadcast at this class is what makes onReceive run on each firing.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(currentContext, idNotification, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) currentContext.getSystemService(Context.ALARM_SERVICE);

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// Only weekday and time change, and milliseconds stay from now, so on a Wednesday with
		// weekDay Monday the result is this week's past Monday, later pushed a week ahead.
		c.set(Calendar.DAY_OF_WEEK, weekDay);
		c.set(Calendar.HOUR_OF_DAY, h);
		c.set(Calendar.MINUTE, m);
		c.set(Calendar.SECOND, s);
		
		long delayTime = c.getTimeInMillis();
		if(System.currentTimeMillis() > c.getTimeInMillis())
		{
			// The target already passed this week, so move it one week ahead.
			delayTime += AlarmManager.INTERVAL_DAY * 7;
			
			Date theDate = new Date(delayTime);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS");
            sdf.format(theDate);
		}
		
		// Repeats every seven days, starting at the first computed time.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, delayTime, AlarmManager.INTERVAL_DAY * 7, pendingIntent);
		Log.d("Unity Notification", "SetRepeatingNotificationEveryWeek 11: " + title + " " + message);
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	 
		Notification notification = intent.getParcelableExtra(NOTIFICATION);
		// A missing id falls back to 0, and the same id on each firing replaces the last
		// notification instead of stacking.
		int notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);
		notificationManager.notify(notificationId, notification);
	}
	
	public static void CancelAll()
	{
		// Registered alarms stay set, so later weekly notifications still arrive.
		NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll(); 
	}

	public static String GetCountryName()
	{
		Context currentContext  = UnityPlayer.currentActivity.getApplicationContext();
		// Named in the default locale's language; empty when the locale has no country.
		return currentContext.getResources().getConfiguration().locale.getDisplayCountry();
	}
}
