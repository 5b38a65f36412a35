/*
 * Checks with Robolectric that a boot broadcast and the Splash screen both start
 * ServiceRunAlarmManager. That service runs in the foreground on channel "4" and schedules one
 * daily repeating alarm. The alarm's pending intent starts the same service again, and that run
 * posts notification 2 on the default channel, titled with the app name, and a tap on it opens
 * Splash. Robolectric only records started services, so runStartedService takes each recorded
 * intent and creates and starts the service by hand.
 */
package garvidor.companyapp.training;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import garvidor.companyapp.training.Base_Partion.Splash.Splash;
import garvidor.companyapp.training.Offline_Reminder.NotificationChannelFactory;
import garvidor.companyapp.training.Offline_Reminder.ServiceRunAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the alarms that the service schedules through AlarmManager.
     */
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    /** Runs the service that was started last, as Android would, and returns it. */
    private ServiceRunAlarmManager runStartedService(Intent intent) {
        assertEquals(ServiceRunAlarmManager.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(ServiceRunAlarmManager.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void bootArmsTheReminderThatShowsWhenItFires() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Delivers the queued broadcast so its receiver runs and records the service start.
        shadowOf(app.getMainLooper()).idle();
        ServiceRunAlarmManager service = runStartedService(shadowOf(app).getNextStartedService());

        assertEquals("4", shadowOf(service).getLastForegroundNotification().getChannelId());
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());

        // Acts as the alarm firing: the service runs with the intent saved in the alarm's pending
        // intent.
        runStartedService(shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent());
        Notification reminder = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
        assertEquals(NotificationChannelFactory.createDefaultChannel().getId(), reminder.getChannelId());
        assertEquals(app.getString(R.string.app_name), reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Splash.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void appStartArmsTheReminder() {
        // setup takes Splash through its start-up lifecycle, during which it records a start of
        // the service.
        Robolectric.buildActivity(Splash.class).setup();
        runStartedService(shadowOf(app).getNextStartedService());

        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
