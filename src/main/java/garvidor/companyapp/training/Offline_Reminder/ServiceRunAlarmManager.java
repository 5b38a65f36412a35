/*
 * Short-lived service with two roles, chosen by the start intent's action. Every start first
 * enters the foreground with a quiet notification. A start with ACTION_REMIND then posts the
 * reminder notification that opens Splash; any other start arms a repeating alarm whose
 * PendingIntent starts this same service with ACTION_REMIND. Both paths end by stopping the
 * service and asking the system not to restart it.
 */
package garvidor.companyapp.training.Offline_Reminder;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import garvidor.companyapp.training.Base_Partion.Splash.Splash;
import garvidor.companyapp.training.Component.Global;
import garvidor.companyapp.training.R;

/**
 * Arms the daily offline reminder with AlarmManager, then stops. The alarm starts this service
 * again with ACTION_REMIND, and the reminder notification shows.
 */
public class ServiceRunAlarmManager extends Service {
    public static final String ACTION_REMIND = "garvidor.companyapp.training.action.REMIND";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started as a foreground service, it must call startForeground promptly.
        startForeground(1, notification(true, null).build());
        // A null intent takes the arming branch.
        if (intent != null && ACTION_REMIND.equals(intent.getAction())) {
            // Id 2 differs from the foreground id 1, so the reminder remains after the service
            // stops and its foreground notification goes away. A tap opens Splash, which arms the
            // alarm again.
            NotificationCompat.Builder reminder = notification(false, getString(R.string.reminder_text))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, Splash.class), Global.getFlag()));
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(2, reminder.build());
        } else {
            Intent remind = new Intent(this, ServiceRunAlarmManager.class).setAction(ACTION_REMIND);
            // From API 26 an app in the background may not start a plain service, so the alarm
            // needs a foreground-service PendingIntent there. The first alarm fires one day
            // (86,400,000 ms) from now and then repeats daily; being inexact, it may be shifted so
            // it fires together with other alarms.
            PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? PendingIntent.getForegroundService(this, 0, remind, Global.getFlag())
                    : PendingIntent.getService(this, 0, remind, Global.getFlag());
            // The same request code replaces the alarm armed before, so there is only one.
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pendingIntent);
        }
        // stopSelf(startId) stops the service only when no later start is pending, so a start that
        // arrived in the meantime still runs.
        stopSelf(startId);
        // If the process is killed, the system does not restart the service; the alarm's next
        // firing starts it again.
        return START_NOT_STICKY;
    }

    /**
     * Registers the low-priority or the default channel (API 26+) and starts a notification on it.
     */
    private NotificationCompat.Builder notification(boolean lowPriority, String text) {
        // Below API 26 there are no channels, and NotificationCompat ignores the empty id.
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering a channel id that already exists adds no second channel, so this can run
            // on every start without duplicating channels.
            NotificationChannel channel = lowPriority ? NotificationChannelFactory.createLowPriorityDefaultChannel() : NotificationChannelFactory.createDefaultChannel();
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            channelId = channel.getId();
        }
        // The foreground notification passes null text, so it shows only the app name as its
        // title.
        return new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_placholder)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
