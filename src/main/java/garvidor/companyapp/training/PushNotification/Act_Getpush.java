/*
 * Reads push extras given to this activity and, when the app_name extra matches the one it
 * accepts, routes on action_type. A push can open a web link, the Telegram or Instagram app with a
 * web fallback, an in-app dictionary or quiz screen through Global, or the splash screen. Any
 * other type reaches the splash screen with its extras. show_push depends on contInst, which
 * onCreate sets before calling it.
 */
package garvidor.companyapp.training.PushNotification;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.net.MalformedURLException;
import java.net.URL;

import garvidor.companyapp.training.Base_Partion.Splash.Splash;
import garvidor.companyapp.training.Component.ClsSharedPreference;
import garvidor.companyapp.training.Component.Global;
import garvidor.companyapp.training.R;

public class Act_Getpush extends AppCompatActivity {
    private Context contInst;
    private ClsSharedPreference sharedPreference;

    /**
     * Each case that returns normally reaches finish() below, so this screen only forwards and
     * never stays open after routing, including for "close" and for an unparseable link.
     */
    private void show_push(String action_type, String link) {
        Intent intent;
        switch (action_type) {
            case "linksite":
                if (!link.contains("http://") && !link.contains("https://")) {
                    link = "http://" + link;
                }
                URL url = null;
                try {
                    url = new URL(link);
                } catch (MalformedURLException ignored) {
                    // A link that isn't a URL opens nothing, and the screen finishes.
                    break;
                }

                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
                startActivity(intent);
                break;

            // setPackage limits the view intent to the Telegram app. If that app is missing,
            // startActivity throws ActivityNotFoundException and the catch sends the same URL with
            // no package, so a browser can take it.
            case "telegram":
                Intent telegram = new Intent(Intent.ACTION_VIEW);
                telegram.setData(Uri.parse("http://telegram.me/" + link));
                telegram.setPackage("org.telegram.messenger");

                try {
                    startActivity(telegram);
                } catch (ActivityNotFoundException e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://telegram.me/" + link));
                    startActivity(intent);
                }
                break;
            case "instagram":
                // The "_u/" path form is sent only to the Instagram app package. The fallback
                // below drops "_u/" and opens the plain profile URL in any handler.
                Uri uri = Uri.parse("http://instagram.com/_u/" + link);
                intent = new Intent(Intent.ACTION_VIEW, uri);

                intent.setPackage("com.instagram.android");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + link));
                    startActivity(intent);
                }
                break;
            case "close":
                break;
            case "dictionary":
                Global.goToDictionary(contInst);
                break;
            case "quizList":
                Global.goToQuizList(contInst);
                break;
            case "quizSingle":
                // The link must be a decimal integer here. Integer.parseInt throws
                // NumberFormatException otherwise, and nothing in this method catches it.
                int quiz_id = Integer.parseInt(link);
                Global.goToQuizSingle(contInst, quiz_id);
                break;
            case "openapp":
                intent = new Intent(contInst, Splash.class);
                startActivity(intent);
                break;
            // Unknown types are handed on to Splash unchanged, as the "type_link" and "link_value"
            // extras, so that screen can do its own routing.
            default:
                intent = new Intent(contInst, Splash.class);
                intent.putExtra("value_link", link);
                intent.putExtra("type_link", action_type);
                startActivity(intent);
                break;
        }
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getpush);

        // Set before show_push because the dictionary, quiz and openapp branches use contInst as
        // the Context for Global and for the Splash intent.
        contInst = this;

        ///////////////////// Sharedprfference
        sharedPreference = new ClsSharedPreference(this);

        // With no extras or a different app_name, show_push never runs, so finish() is not called
        // and the layout stays on screen.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            String type = bundle.getString("action_type");
            String link = bundle.getString("link");
            String app_name = bundle.getString("app_name");

            if ("sampleapp".equals(app_name)) {
                show_push(type, link);
            }
        }
    }
}
