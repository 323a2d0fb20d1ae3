/*
 * Reads notifications and an optional locale from system properties and schedules each
 * notification through the plug-in. It then lists the alarms, fires all of them and idles the
 * looper once, so every broadcast is delivered together. Finally it prints the shown
 * notifications, the country name and what CancelAll leaves; it asserts nothing.
 */
package notification.com.athena.androidnotification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

/**
 * Plays Unity's part: starts the game's activity, calls the plug-in as the game's C# code would,
 * fires the alarms as Android would and prints what came back.
 * Run: mvn test -Dtest=UnityExample -Dnotifications="id,weekDay,h,m,s,title,message;..." [-Dlocale=fr-rFR]
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample
{
	@Test
	public void run()
	{
		String locale = System.getProperty("locale", "");
		if (!locale.isEmpty())
		{
			// Qualifiers are set before the activity is built so the activity and GetCountryName
			// see that locale; an empty property keeps the default.
			RuntimeEnvironment.setQualifiers(locale);
		}
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

		for (String line : System.getProperty("notifications", "1,2,9,0,0,Hello,Weekly news").split(";"))
		{
			// Each entry needs seven comma-separated fields, so titles and messages cannot contain
			// commas or semicolons, and only the id is trimmed. The default gives id 1, weekday 2
			// (MONDAY) at 09:00:00.
			String[] f = line.split(",");
			AndroidNotification.SetRepeatingNotificationEveryWeek(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1]),
					Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]), f[5], f[6]);
		}

		Context context = UnityPlayer.currentActivity.getApplicationContext();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
		{
			System.out.println("alarm at " + new Date(alarm.getTriggerAtMs()) + ", every " + alarm.getIntervalMs() + " ms");
		}
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
		{
			alarms.fireAlarm(alarm);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Only active notifications are listed, so entries sharing an id show once.
		for (StatusBarNotification s : manager.getActiveNotifications())
		{
			Notification n = s.getNotification();
			System.out.println("shown: id " + s.getId() + ", " + shadowOf(n).getContentTitle() + ": " + shadowOf(n).getContentText()
					+ ", icon " + context.getResources().getResourceName(n.getSmallIcon().getResId()));
		}
		System.out.println("country: " + AndroidNotification.GetCountryName());

		AndroidNotification.CancelAll();
		System.out.println("after CancelAll: " + manager.getActiveNotifications().length + " shown, " + alarms.getScheduledAlarms().size() + " alarms set");
	}
}
