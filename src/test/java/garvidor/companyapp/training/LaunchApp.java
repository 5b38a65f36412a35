/*
 * Launches the app as if from its icon and follows the chain: the manifest's launcher activity,
 * the service that activity started, and the alarm that service armed, printing each step.
 */
package garvidor.companyapp.training;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

import garvidor.companyapp.training.Offline_Reminder.ServiceRunAlarmManager;

/**
 * Starts the app in Robolectric as Android does on a tap of its icon and prints what it started.
 * No test: surefire runs it only when asked, with mvn -B -q test -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's launcher entry, so no activity class is named here.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        System.out.println("Started " + activity.getClass().getName() + " (" + activity.getTitle() + ")");

        // Splash started ServiceRunAlarmManager in onCreate. Robolectric only records that start,
        // so the test builds and drives the service itself.
        Intent started = shadowOf(app).getNextStartedService();
        System.out.println("It started " + started.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1. The intent carries no ACTION_REMIND,
        // so the service arms the alarm.
        Robolectric.buildService(ServiceRunAlarmManager.class, started).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // The interval is in milliseconds: INTERVAL_DAY is 86,400,000, and divided by 3,600,000 it
        // prints 24 h.
        System.out.println("Reminder armed: first at " + new Date(alarm.getTriggerAtMs()) + ", then every " + alarm.getIntervalMs() / 3600000 + " h");
    }
}
