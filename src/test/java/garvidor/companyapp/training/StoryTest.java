/*
 * Drives Act_Story under Robolectric, passing the stories as a parcelable list under "stories"
 * with "pos" 0 and "type_show" "all". Each test first starts ApiServer so that file and vote URLs
 * point at loopback. close destroys the activity and stops the server, so every test must call
 * open or vote before it ends. The tests tap views and check the shown index, the progress bar's
 * maximum, the timer thread, the watched rows in training.db and the votes the server stores.
 */
package garvidor.companyapp.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.RatingBar;

import com.bumptech.glide.request.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import api.ApiServer;
import garvidor.companyapp.training.Base_Partion.Main.Model.Obj_Story;
import garvidor.companyapp.training.Base_Partion.Story.Activity.Act_Story;
import garvidor.companyapp.training.Base_Partion.Story.Dialog.Dialog_Vote;
import garvidor.companyapp.training.PushNotification.Act_Getpush;

@RunWith(RobolectricTestRunner.class)
public class StoryTest {
    private static final Obj_Story VIDEO = new Obj_Story("v1", null, "clip.mp4", 1, 0, "", "", "", "", "0", "1", 0);
    private ApiServer server;
    private ActivityController<Act_Story> controller;
    private Act_Story story;

    /**
     * time sets the progress bar's maximum at 50 per unit, so "2" gives 100, and it must parse as
     * a number or the story stays blank.
     */
    private static Obj_Story image(String uuid, String time, int sort) {
        return new Obj_Story(uuid, "ic_placholder.png", null, 0, 1, "linksite", "example.com", "<b>one</b><br>two<br>three<br>four", "Open", time, "3", sort);
    }

    /**
     * setup runs the activity up to resumed, so the first story is showing and its timer is
     * running when open returns; the controller is kept for pause, resume and destroy.
     */
    private void open(Obj_Story... stories) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_Story.class)
                .putParcelableArrayListExtra("stories", new ArrayList<>(Arrays.asList(stories)))
                .putExtra("pos", 0).putExtra("type_show", "all");
        controller = Robolectric.buildActivity(Act_Story.class, intent).setup();
        story = controller.get();
    }

    @Before
    public void startServer() throws Exception {
        server = TestSupport.server();
    }

    @After
    public void close() {
        controller.destroy();
        server.stop();
    }

    @Test
    public void storiesShowAdvanceAndAreMarkedWatched() throws Exception {
        open(image("s1", "2", 2), image("s2", "3", 1), VIDEO);
        // Story 0 has time "2", so 2 × 50 = 100; the next story, with time "3", gives 150.
        assertEquals(100, story.progressBar.getMax());
        // Glide completes the request only once the image has come from the stand-in's file URL.
        Request request = (Request) story.imageView.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // Glide keeps its request as a view tag, and waitFor idles the main looper so the image
        // fetched over loopback can arrive.
        TestSupport.waitFor(request::isComplete);
        assertTrue(request.isComplete());

        // There is no tap here: the timer moves on by itself once the first story's progress is
        // full.
        TestSupport.waitFor(() -> story.index == 1);
        assertEquals(1, story.index);
        assertEquals(150, story.progressBar.getMax());

        story.findViewById(R.id.rl_next).performClick();
        // One tap from index 1 reaches the video, whose URI is file_url followed by the file name.
        assertEquals("http://127.0.0.1:" + server.port() + "/files/clip.mp4", shadowOf(story.videoView).getVideoURIString());
        // By now all three stories have been shown, and each has a row with watch = 1.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(story.getDatabasePath("training.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor watched = db.rawQuery("SELECT uuid FROM story WHERE watch = 1 ORDER BY uuid", null)) {
            assertEquals(3, watched.getCount());
        }

        story.findViewById(R.id.rl_next).performClick();
        assertTrue(story.isFinishing());
    }

    @Test
    public void previousAndNextMoveAndPreviousOnTheFirstCloses() {
        open(image("s1", "2", 2), image("s2", "3", 1), VIDEO);

        story.findViewById(R.id.rl_next).performClick();
        assertEquals(1, story.index);
        story.findViewById(R.id.rl_prev).performClick();
        assertEquals(0, story.index);
        assertFalse(story.isFinishing());
        // Previous on index 0 has nowhere to go, so it finishes the activity.
        story.findViewById(R.id.rl_prev).performClick();
        assertTrue(story.isFinishing());
    }

    @Test
    public void pausedStoryGoesOnAfterResume() throws Exception {
        open(image("s1", "2", 0));

        // A tap on the image pauses the progress, and a pause and resume of the activity must then
        // carry it on to the end.
        story.findViewById(R.id.iv_story).performClick();
        assertTrue(story.progressPaused);
        controller.pause().resume();
        // Leaving and coming back once more keeps the one timer that runs.
        Thread timer = story.progressThread;
        controller.pause().resume();
        assertSame(timer, story.progressThread);
        TestSupport.waitFor(story::isFinishing);
        assertTrue(story.isFinishing());
    }

    @Test
    public void finishedVideoMovesToTheNextStory() {
        open(VIDEO, image("s1", "2", 0));

        // Robolectric's video view plays nothing, so the completion callback is called directly.
        shadowOf(story.videoView).getOnCompletionListener().onCompletion(null);
        assertEquals(1, story.index);
        assertEquals(View.VISIBLE, story.imageView.getVisibility());
        assertFalse(story.loadingLayout.isShown());
    }

    @Test
    public void descriptionShowsMoreAndLess() {
        open(image("s1", "2", 0));

        // The first tap lifts the three-line limit and swaps the label; the second tap restores
        // both.
        story.showMoreText.performClick();
        assertEquals(Integer.MAX_VALUE, story.description.getMaxLines());
        assertEquals("بستن", story.showMoreText.getText().toString());
        story.showMoreText.performClick();
        assertEquals(3, story.description.getMaxLines());
        assertEquals("نمایش بیشتر", story.showMoreText.getText().toString());
    }

    @Test
    public void buttonOpensTheStoryTarget() {
        open(image("s1", "2", 0));

        story.buttonText.performClick();
        Intent target = shadowOf(story).getNextStartedActivity();
        Intent browser = shadowOf(Robolectric.buildActivity(Act_Getpush.class, target).setup().get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com", browser.getDataString());
    }

    @Test
    public void storyWithTimeThatIsNoNumberStaysBlank() {
        // Time "x" is no number, so no image loads, no timer thread is made and the activity stays
        // open.
        open(image("s1", "x", 0));

        assertNull(story.imageView.getDrawable());
        assertNull(story.progressThread);
        assertFalse(story.isFinishing());
    }

    @Test
    public void signedOutVoteShowsToastOnly() {
        open(image("s1", "2", 0));

        // The settings hold no is_logged_in flag, so the tap only shows a toast and opens no
        // dialog.
        story.findViewById(R.id.rl_point).performClick();
        assertEquals("برای امتیاز دهی ابتدا وارد حساب کاربری شوید", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(story).getNextStartedActivity());
    }

    /** Signs in, taps the vote button of story s1 and sends the score from the dialog it opens. */
    private Dialog_Vote vote(int score) {
        // commit writes the keys before open reads them.
        TestSupport.settings().putBoolean("is_logged_in", true).putString("api_token", "key-1").putString("uuid", "user-1").commit();
        open(image("s1", "2", 0));
        story.findViewById(R.id.rl_point).performClick();
        Intent intent = shadowOf(story).getNextStartedActivity();
        assertEquals("s1", intent.getStringExtra("story_uuid"));

        // Robolectric records started activities without running them, so the dialog is built from
        // the recorded intent.
        Dialog_Vote dialog = Robolectric.buildActivity(Dialog_Vote.class, intent).setup().get();
        ((RatingBar) dialog.findViewById(R.id.rb_score)).setRating(score);
        dialog.findViewById(R.id.btn_send).performClick();
        return dialog;
    }

    @Test
    public void signedInVoteReachesTheServer() throws Exception {
        Dialog_Vote dialog = vote(4);

        // The answer arrives asynchronously. On success the dialog finishes, and the server stores
        // the score under "story/user", here "s1/user-1".
        TestSupport.waitFor(dialog::isFinishing);
        assertTrue(dialog.isFinishing());
        assertEquals(Integer.valueOf(4), server.votes.get("s1/user-1"));
    }

    @Test
    public void refusedVoteKeepsTheDialogOpen() throws Exception {
        // ApiServer accepts only scores 1 to 5, so 0 gets the error answer; the dialog shows
        // vote_not_saved and stays open.
        Dialog_Vote dialog = vote(0);

        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(dialog.getString(R.string.vote_not_saved), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());
    }
}
