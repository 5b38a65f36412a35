/*
 * Static helpers shared by the screens and services: PendingIntent flags, device identifiers, a
 * storage check, and Intent builders that start activities from the given Context. IntentMain
 * sends a story's target through Act_Getpush instead of opening a screen itself, so stories and
 * pushes share one routing.
 */
package garvidor.companyapp.training.Component;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.net.SocketException;

import garvidor.companyapp.training.Base_Partion.Dictionary.Act_Dictionary;
import garvidor.companyapp.training.Base_Partion.Quiz.Act_QuizList;
import garvidor.companyapp.training.Base_Partion.Quiz.Act_QuizSingle;
import garvidor.companyapp.training.PushNotification.Act_Getpush;

public class Global {

    /**
     * From Android 12 a PendingIntent must say whether it is mutable.
     */
    public static int getFlag() {
        // On API 31 this returns FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE; on API 30 it returns only
        // FLAG_UPDATE_CURRENT. UPDATE_CURRENT keeps an existing matching PendingIntent but
        // replaces its extras with the new ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }

    public static String getDeviceId2(Context context) {
        // The ANDROID_ID string from Settings.Secure.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The hardware address of the Wi-Fi interface, or "" where there is none.
     */
    public static String getMacAddr() {
        try {
            NetworkInterface wifi = NetworkInterface.getByName("wlan0");
            // A missing interface, or one without a hardware address, falls through to "".
            byte[] address = wifi == null ? null : wifi.getHardwareAddress();
            if (address != null) {
                StringBuilder mac = new StringBuilder();
                for (byte b : address) {
                    if (mac.length() > 0)
                        mac.append(':');
                    // Each byte becomes two upper-case hex digits, joined by colons: bytes 0x0A
                    // and 0xFF give "0A:FF". The formatter turns the negative byte -1 into FF, not
                    // FFFFFFFF.
                    mac.append(String.format("%02X", b));
                }
                return mac.toString();
            }
        } catch (SocketException ignored) {
        }
        return "";
    }

    /**
     * From Android 10 (scoped storage) the app's files need no storage permission.
     */
    public static boolean checkNotNeedPermissionStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Opens a story's target through the push routing of Act_Getpush.
     */
    public static void IntentMain(Context context, int position, int type_clickable, String target, String action_uuid, String title) {
        Intent intent = new Intent(context, Act_Getpush.class);
        // Act_Getpush reads action_type and link. ActGetpushTest shows it routes only when
        // app_name is "sampleapp" and otherwise starts nothing.
        intent.putExtra("action_type", target);
        intent.putExtra("link", action_uuid);
        intent.putExtra("app_name", "sampleapp");
        context.startActivity(intent);
    }

    public static void goToDictionary(Context context) {
        context.startActivity(new Intent(context, Act_Dictionary.class));
    }

    public static void goToQuizList(Context context) {
        context.startActivity(new Intent(context, Act_QuizList.class));
    }

    public static void goToQuizSingle(Context context, int quiz_id) {
        Intent intent = new Intent(context, Act_QuizSingle.class);
        intent.putExtra("quiz_id", quiz_id);
        context.startActivity(intent);
    }
}
