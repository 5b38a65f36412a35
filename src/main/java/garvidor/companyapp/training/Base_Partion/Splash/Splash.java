/*
 * Launcher screen whose onCreate starts ServiceRunAlarmManager in its foreground form. That
 * service arms the daily reminder alarm and then stops itself, so each creation of this screen
 * re-arms the one reminder.
 */
package garvidor.companyapp.training.Base_Partion.Splash;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import garvidor.companyapp.training.Offline_Reminder.ServiceRunAlarmManager;

/**
 * The launcher. It arms the offline reminder as BootCompletedReceiver does after a reboot.
 */
public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // startForegroundService below API 26 is a plain startService.
        ContextCompat.startForegroundService(this, new Intent(this, ServiceRunAlarmManager.class));
    }
}
