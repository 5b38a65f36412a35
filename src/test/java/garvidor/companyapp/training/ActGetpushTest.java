/*
 * Robolectric tests of Act_Getpush's routing. Each test starts the activity with action_type, link
 * and app_name extras, then checks which Intent it started next and whether it finished. They pin
 * the contract that Global.IntentMain and push taps depend on.
 */
package garvidor.companyapp.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import garvidor.companyapp.training.Base_Partion.Dictionary.Act_Dictionary;
import garvidor.companyapp.training.Base_Partion.Quiz.Act_QuizList;
import garvidor.companyapp.training.Base_Partion.Quiz.Act_QuizSingle;
import garvidor.companyapp.training.Base_Partion.Splash.Splash;
import garvidor.companyapp.training.PushNotification.Act_Getpush;

@RunWith(RobolectricTestRunner.class)
public class ActGetpushTest {

    private static Activity open(String actionType, String link, String appName) {
        Intent intent = new Intent().putExtra("action_type", actionType).putExtra("link", link).putExtra("app_name", appName);
        // setup() runs create, start, post-create, resume and visible, so whatever onCreate starts
        // is already recorded when this returns.
        return Robolectric.buildActivity(Act_Getpush.class, intent).setup().get();
    }

    private static Intent opened(String actionType, String link) {
        // Uses "sampleapp", the only app name the routing acts on; after routing, the activity
        // must be finishing.
        Activity activity = open(actionType, link, "sampleapp");
        assertTrue(activity.isFinishing());
        // getNextStartedActivity returns and removes the oldest recorded start, or returns null
        // when there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void siteLinkOpensBrowserAndFinishes() {
        Intent intent = opened("linksite", "example.com");

        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.com", intent.getDataString());

        // A scheme that URL doesn't know opens nothing.
        Activity activity = open("linksite", "market://details?url=https://example.com", "sampleapp");
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eachTypeOpensItsTarget() {
        Intent telegram = opened("telegram", "channel");
        // The package pins the intent to that app. The link is appended to the app's web address,
        // with "_u/" for Instagram.
        assertEquals("org.telegram.messenger", telegram.getPackage());
        assertEquals("http://telegram.me/channel", telegram.getDataString());
        Intent instagram = opened("instagram", "page");
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals("http://instagram.com/_u/page", instagram.getDataString());

        // Screen types ignore an empty link. quizSingle parses its link into the int extra
        // quiz_id, so "12" becomes 12.
        assertEquals(Act_Dictionary.class.getName(), opened("dictionary", "").getComponent().getClassName());
        assertEquals(Act_QuizList.class.getName(), opened("quizList", "").getComponent().getClassName());
        Intent quiz = opened("quizSingle", "12");
        assertEquals(Act_QuizSingle.class.getName(), quiz.getComponent().getClassName());
        assertEquals(12, quiz.getIntExtra("quiz_id", 0));

        Intent splash = opened("blog", "b-1");
        // A type with no route of its own, such as blog, goes to Splash with the type and link
        // passed on as type_link and value_link.
        assertEquals(Splash.class.getName(), splash.getComponent().getClassName());
        assertEquals("blog", splash.getStringExtra("type_link"));
        assertEquals("b-1", splash.getStringExtra("value_link"));
    }

    @Test
    public void otherOrMissingAppNameOpensNothingAndStays() {
        // null means the extra is absent. Both cases must leave the activity open and start
        // nothing.
        for (String appName : new String[]{"otherapp", null}) {
            Activity activity = open("linksite", "example.com", appName);

            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(activity.isFinishing());
        }
    }
}
