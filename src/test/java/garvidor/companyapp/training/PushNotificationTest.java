/*
 * Robolectric tests that feed FCM-style intents to MyFirebaseMessagingService and read back the
 * posted notification: its title, body, channel, picture, and the Intent its tap would send. They
 * cover direct screens, a login check that falls back to Splash, site links, quiz routing through
 * Act_Getpush, and an image fetched from a local ApiServer.
 */
package garvidor.companyapp.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.ApiServer;
import garvidor.companyapp.training.Base_Partion.CourseNew.Activity.Act_Course_Single_New;
import garvidor.companyapp.training.Base_Partion.Pm_Commen_Discuss.Activity.Message.Act_Message;
import garvidor.companyapp.training.Base_Partion.Quiz.Act_QuizSingle;
import garvidor.companyapp.training.Base_Partion.Splash.Splash;
import garvidor.companyapp.training.PushNotification.Act_Getpush;
import garvidor.companyapp.training.PushNotification.MyFirebaseMessagingService;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * Robolectric's shadow of this manager keeps every posted notification by its id.
     */
    private final NotificationManager notificationManager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

    /** Hands a push to the service as FCM does and returns the notification posted under id_push 7. */
    private Notification push(String actionType, String link, String... more) {
        // Keys under gcm.notification become the notification's title and body. id_push "7" is the
        // id the notification is posted under.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("id_push", "7").putExtra("gcm.notification.title", "Title")
                .putExtra("gcm.notification.body", "Body").putExtra("action_type", actionType).putExtra("link", link);
        // more holds key and value pairs in turn, so its length must be even; an odd length makes
        // more[i + 1] throw.
        for (int i = 0; i < more.length; i += 2) {
            intent.putExtra(more[i], more[i + 1]);
        }
        // handleIntent runs the service's message handling on the test thread.
        Robolectric.setupService(MyFirebaseMessagingService.class).handleIntent(intent);
        return shadowOf(notificationManager).getNotification(7);
    }

    private static Intent tap(Notification notification) {
        // Returns the Intent that the contentIntent's PendingIntent would send on a tap.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pushPostsNotificationThatOpensItsScreen() {
        Notification notification = push("course", "c-1");

        // One push must post exactly one notification.
        assertEquals(1, shadowOf(notificationManager).size());
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", notification.extras.getString(Notification.EXTRA_TEXT));
        // The channel id is a fixed prefix followed by the app name.
        assertEquals("اعلان " + RuntimeEnvironment.getApplication().getString(R.string.app_name), notification.getChannelId());
        assertEquals(Act_Course_Single_New.class.getName(), tap(notification).getComponent().getClassName());
        assertEquals("c-1", tap(notification).getStringExtra("product_uuid"));
    }

    @Test
    public void loginOnlyScreenFallsBackToSplashWhenSignedOut() {
        // Settings start without is_logged_in, which reads as false, so a screen that needs a
        // login falls back to Splash.
        assertEquals(Splash.class.getName(), tap(push("message", "")).getComponent().getClassName());

        // commit writes synchronously, so the next push already sees the user as signed in.
        TestSupport.settings().putBoolean("is_logged_in", true).commit();
        assertEquals(Act_Message.class.getName(), tap(push("message", "")).getComponent().getClassName());
    }

    @Test
    public void siteLinkWithoutSchemeOpensHttp() {
        Intent intent = tap(push("linksite", "example.com"));

        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.com", intent.getDataString());
    }

    @Test
    public void quizPushOpensQuizThroughActGetpush() {
        Intent intent = tap(push("quizSingle", "12"));
        assertEquals(Act_Getpush.class.getName(), intent.getComponent().getClassName());

        // create() alone runs onCreate, which is where Act_Getpush routes.
        Activity getpush = Robolectric.buildActivity(Act_Getpush.class, intent).create().get();
        Intent quiz = shadowOf(getpush).getNextStartedActivity();
        assertEquals(Act_QuizSingle.class.getName(), quiz.getComponent().getClassName());
        assertEquals(12, quiz.getIntExtra("quiz_id", 0));
    }

    @Test
    public void imagePushShowsThePicture() throws Exception {
        ApiServer server = TestSupport.server();
        try {
            // The image URL points at the local server's port, and the test checks that the
            // downloaded picture lands in EXTRA_PICTURE.
            Notification notification = push("openapp", "", "image", "http://127.0.0.1:" + server.port() + "/files/ic_placholder.png");

            assertNotNull((Bitmap) notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        } finally {
            // Stops the server even when an assert fails.
            server.stop();
        }
    }
}
