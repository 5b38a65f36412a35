package garvidor.companyapp.training.Offline_Reminder;

import static android.app.NotificationManager.IMPORTANCE_HIGH;
import static android.app.NotificationManager.IMPORTANCE_LOW;

import android.app.NotificationChannel;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * Static helpers only. Every method needs API 26 (O), so callers must check the SDK version first,
 * as notif does before registering a channel.
 */
public abstract class NotificationChannelFactory {
    /**
     * Create Default Channel
     *
     * @return : New {@link NotificationChannel} Instance.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel createDefaultChannel() {
        // The id is fixed, so every call builds the same channel. Registering it again updates its
        // name but keeps the importance set the first time.
        return new NotificationChannel("اعلان تمرین", "Notification", IMPORTANCE_HIGH);
    }
    /**
     * Create a new instance with high importance.
     *
     * @param id   The channel id.
     * @param name the channel name.
     * @return : New {@link NotificationChannel} Instance.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel createHighPriorityChannel(String id, String name) {
        return new NotificationChannel(id, name, IMPORTANCE_HIGH);
    }
    /**
     * Disables vibration.
     *
     * @param channel The {@link NotificationChannel} object to disable vibration
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void disableVibration(NotificationChannel channel) {
        // Must be called before the channel is registered. After that, the system keeps its own
        // vibration setting for the channel.
        channel.enableVibration(false);
    }

    /**
     * Create the default low-importance channel.
     *
     * @return : New {@link NotificationChannel} Instance.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel createLowPriorityDefaultChannel() {
        return new NotificationChannel(
                "4",
                "my_chanelcom.example.sampleapp",
                IMPORTANCE_LOW
        );
    }

    /**
     * Create a new instance with low importance.
     *
     * @param id   The channel id.
     * @param name the channel name.
     * @return : New {@link NotificationChannel} Instance.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel createLowPriorityChannel(String id, String name) {
        return new NotificationChannel(id, name, IMPORTANCE_LOW);
    }

    /**
     * Sets the notification light color.
     *
     * @param channel The {@link NotificationChannel} object
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void setRedLightColor(NotificationChannel channel) {
        // Like vibration, the light colour only takes effect if it is set before registration.
        channel.setLightColor(Color.RED);
    }
}
