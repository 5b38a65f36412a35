/*
 * Starts the ServiceRunAlarmManager service whenever this receiver gets a broadcast, whatever the
 * intent's action, choosing the start call by Android version.
 */
package garvidor.companyapp.training.Offline_Reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent in = new Intent(context, ServiceRunAlarmManager.class);
        // From Android 8.0, a plain startService from the background is refused, so a foreground
        // start is needed; the started service must then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, in);
        } else {
            context.startService(new Intent(context, ServiceRunAlarmManager.class));
        }
    }
}
