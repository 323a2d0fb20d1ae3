/*
 * Checks the AndroidNotification plug-in under Robolectric the way the game drives it. A fresh
 * activity becomes UnityPlayer.currentActivity, and the static plug-in methods schedule weekly
 * alarms. The shadow AlarmManager then fires them so the receiver posts notifications, which the
 * shadow NotificationManager records. Expected trigger times are rebuilt from the current calendar
 * week.
 */
package notification.com.athena.androidnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;

import athena.studio.windpi.resources.R;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AndroidNotificationTest
{
	/**
	 * One week in milliseconds, 7 × 24 × 3600 × 1000; it is expected both as the repeat interval
	 * and, as 604800 s, as the shift for a day already past.
	 */
	private static final long WEEK = 604800000L;
	private Context context;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager shown;

	@Before
	public void startGame()
	{
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		context = UnityPlayer.currentActivity.getApplicationContext();
		alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Moves the current instant to the given weekday and time within the current calendar week, so
	 * the result may lie before now. Whole seconds are returned so they compare with trigger times
	 * divided by 1000.
	 */
	private static long secondOf(int weekDay, int h, int m, int s)
	{
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_WEEK, weekDay);
		c.set(Calendar.HOUR_OF_DAY, h);
		c.set(Calendar.MINUTE, m);
		c.set(Calendar.SECOND, s);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	private void fireAndIdle(ScheduledAlarm alarm)
	{
		alarms.fireAlarm(alarm);
		// A fired broadcast reaches the receiver only when the main looper runs, so without this
		// nothing is posted yet.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void schedulesWeeklyAtNextWeekDayAndReplacesSameId()
	{
		int firstDay = Calendar.getInstance().getFirstDayOfWeek();
		// Weekday numbers run 1 to 7, so this is the day before firstDay, the week's last: MONDAY
		// (2) gives (2 + 5) % 7 + 1 = 1, SUNDAY.
		int lastDay = (firstDay + 5) % 7 + 1;
		// Midnight of the week's first day has already passed, so this alarm is expected a week
		// later.
		AndroidNotification.SetRepeatingNotificationEveryWeek(1, firstDay, 0, 0, 0, "Past", "a week on");
		AndroidNotification.SetRepeatingNotificationEveryWeek(2, lastDay, 9, 0, 0, "Ahead", "replaced");
		// Same id 2 as the call before, so this must replace the 09:00 alarm rather than add a
		// third.
		AndroidNotification.SetRepeatingNotificationEveryWeek(2, lastDay, 23, 59, 59, "Ahead", "this week");

		Set<Long> seconds = new HashSet<>();
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
		{
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
			assertEquals(WEEK, alarm.getIntervalMs());
			seconds.add(alarm.getTriggerAtMs() / 1000);
		}
		Set<Long> expected = new HashSet<>();
		expected.add(secondOf(lastDay, 23, 59, 59));
		expected.add(secondOf(firstDay, 0, 0, 0) + WEEK / 1000);
		assertEquals(2, alarms.getScheduledAlarms().size());
		assertEquals(expected, seconds);
	}

	@Test
	public void firedAlarmPostsItsNotificationUnderItsId()
	{
		AndroidNotification.SetRepeatingNotificationEveryWeek(7, Calendar.MONDAY, 8, 0, 0, "Title", "Text");
		fireAndIdle(alarms.peekNextScheduledAlarm());
		fireAndIdle(alarms.peekNextScheduledAlarm());

		// Both firings post under id 7, so the second replaces the first.
		assertEquals(1, shown.size());
		Notification n = shown.getNotification(7);
		assertEquals("Title", shadowOf(n).getContentTitle());
		assertEquals("Text", shadowOf(n).getContentText());
		assertEquals(R.mipmap.ic_launcher, n.getSmallIcon().getResId());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), n.sound);
		assertEquals(UnityPlayer.currentActivity.getComponentName(), shadowOf(n.contentIntent).getSavedIntent().getComponent());
		assertTrue((shadowOf(n.contentIntent).getSavedIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void broadcastWithoutIdPostsUnderZero()
	{
		// No id extra is put, so the id 0 the test expects is the receiver's default.
		context.sendBroadcast(new Intent(context, AndroidNotification.class).putExtra(AndroidNotification.NOTIFICATION, new Notification()));
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull(shown.getNotification(0));
	}

	@Test
	public void cancelAllClearsShownNotificationsAndKeepsAlarms()
	{
		AndroidNotification.SetRepeatingNotificationEveryWeek(4, Calendar.FRIDAY, 18, 0, 0, "Title", "Text");
		fireAndIdle(alarms.peekNextScheduledAlarm());

		AndroidNotification.CancelAll();
		assertEquals(0, shown.size());
		// The alarm is still scheduled after CancelAll, so firing it again shows the notification
		// again.
		fireAndIdle(alarms.peekNextScheduledAlarm());
		assertEquals(1, shown.size());
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void countryNameIsTheDeviceLocalesCountry()
	{
		assertEquals(new Locale("de", "DE").getDisplayCountry(), AndroidNotification.GetCountryName());
	}
}
