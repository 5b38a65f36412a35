/*
 * Plays a list of image and video stories handed over by the launching intent, one at a time, with
 * a progress bar, a description and an optional action button. setData is the central step. It
 * resets the timing state, stops any running ProgressThread, shows either the image or the video
 * for the current index, marks that story as watched in the database, and finishes the activity
 * once index passes the end of the list. Image stories are timed by ProgressThread, which posts
 * ticks to the main-thread handler. Video stories are timed by progressRunnable, which polls the
 * VideoView position. Navigation, pausing and onResume all share index, progressValue,
 * progressPaused, videoPosition and videoWasPlaying, and views must be bound and the intent read
 * before setData first runs.
 */
package garvidor.companyapp.training.Base_Partion.Story.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Collections;

import garvidor.companyapp.training.Base_Partion.Main.Model.Obj_Story;
import garvidor.companyapp.training.Base_Partion.Story.Dialog.Dialog_Vote;
import garvidor.companyapp.training.Component.ClsSharedPreference;
import garvidor.companyapp.training.Component.Global;
import garvidor.companyapp.training.Component.RichText;
import garvidor.companyapp.training.Data.DbAdapter;
import garvidor.companyapp.training.R;

public class Act_Story extends AppCompatActivity {
    /**
     * Bound to the main thread's looper because the activity is built there, so ProgressThread
     * hands each tick to the UI through it; onDestroy and the video tap clear its queue.
     */
    public final Handler handler = new Handler();
    public ArrayList<Obj_Story> stories;
    /**
     * Position of the shown story in stories; it may reach stories.size(), in which case setData
     * finishes the activity.
     */
    public int index = 0;
    /**
     * Ticks elapsed for the current image story, one tick per 20 ms sleep of ProgressThread; it is
     * also the progress bar value and is kept across a pause so onResume can continue from it.
     */
    public int progressValue;
    /**
     * Tick count at which an image story ends. setData replaces it with time * 50, so the default
     * of 750 is only used if progress starts before any image story is set.
     */
    public int maxProgress = 750;
    public ProgressBar progressBar;
    public VideoView videoView;
    public TextView timeText;
    public RichText description;
    public ImageView imageView;
    /**
     * Saved by every pause path and restored by onResume; setData resets both to 0 and false for
     * each new story.
     */
    public int videoPosition;
    public boolean videoWasPlaying;
    /**
     * Set when an image story's ProgressThread is stopped for a pause rather than for navigation,
     * which tells onResume to start a new thread.
     */
    public boolean progressPaused;
    public ProgressThread progressThread;
    public LinearLayout loadingLayout;
    public RelativeLayout prevLayout;
    public RelativeLayout nextLayout;
    public String typeShow;
    public View descriptionLayout;
    public RelativeLayout clickVideoLayout;
    public RelativeLayout videoContainer;
    public TextView buttonText;
    public TextView showMoreText;
    /**
     * True while the description is expanded to all its lines.
     */
    private boolean isTextViewClicked;
    private DbAdapter dbInst;
    private Context contInst;
    private ClsSharedPreference sharedPreference;
    /**
     * While the video plays, copies its position in milliseconds to the bar, whose max onPrepared
     * set to the duration. It reschedules itself every 50 ms only while playing, so it stops by
     * itself on pause or end, and onResume posts it again.
     */
    public final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null && videoView.isPlaying()) {
                int currentPosition = videoView.getCurrentPosition();
                progressBar.setProgress(currentPosition);
            }

            if (videoView.isPlaying()) {
                progressBar.postDelayed(this, 50);
            }
        }
    };

    /**
     * Arguments are swapped, which orders stories by descending sort value: sort 5 comes before
     * sort 2.
     */
    private static int compareBySort(Obj_Story obj1, Obj_Story obj2) {
        return Integer.compare(obj2.getSort(), obj1.getSort());
    }

    /**
     * Flips between three visible lines and unlimited lines, swapping the label and the expanded
     * flag together so the next tap does the opposite.
     */
    void onDescriptionClick(View view) {
        if (isTextViewClicked) {
            description.setMaxLines(3);
            showMoreText.setText("نمایش بیشتر");
            isTextViewClicked = false;
        } else {
            description.setMaxLines(Integer.MAX_VALUE);
            showMoreText.setText("بستن");
            isTextViewClicked = true;
        }
    }

    /**
     * Posted from setData so it runs after the new text has been laid out, when getLineCount
     * reflects it. Text longer than three lines collapses to three and shows the toggle label;
     * shorter text hides the label. Action code 5 reaches onDescriptionClick through the default
     * branch of StoryClickListener.
     */
    void updateDescriptionLines() {
        int lineCount = description.getLineCount();

        if (lineCount > 3) {
            showMoreText.setVisibility(View.VISIBLE);
            description.setMaxLines(3);
        } else {
            showMoreText.setVisibility(View.GONE);
            description.setMaxLines(Integer.MAX_VALUE);
        }
        showMoreText.setOnClickListener(new StoryClickListener(this, 5));
    }

    /**
     * Hands the current story's clickable type, target and action uuid to Global.IntentMain.
     */
    void openTarget(View view) {
        Global.IntentMain(contInst, 0, stories.get(index).getType_clickable(), stories.get(index).getTarget(), stories.get(index).getActionUuid(), "");
    }

    /**
     * Must run before any other method touches a view field. Codes 0 to 3 route to rl_point,
     * ic_setting_story, rl_prev and rl_next.
     */
    private void _bindViews() {
        progressBar = findViewById(R.id.progressbar);
        videoContainer = findViewById(R.id.rl_video);
        videoView = findViewById(R.id.video_view);
        timeText = findViewById(R.id.tvTime);
        imageView = findViewById(R.id.iv_image);
        loadingLayout = findViewById(R.id.ll_load_video);
        prevLayout = findViewById(R.id.rl_prev_show);
        nextLayout = findViewById(R.id.rl_next_show);
        clickVideoLayout = findViewById(R.id.rl_clickvideo);
        descriptionLayout = findViewById(R.id.llDes);
        description = findViewById(R.id.rtDes);
        showMoreText = findViewById(R.id.tvDesMore);
        buttonText = findViewById(R.id.tvButtonText);

        findViewById(R.id.rl_point).setOnClickListener(new StoryClickListener(this, 0));
        findViewById(R.id.iv_story).setOnClickListener(new StoryClickListener(this, 1));
        findViewById(R.id.rl_prev).setOnClickListener(new StoryClickListener(this, 2));
        findViewById(R.id.rl_next).setOnClickListener(new StoryClickListener(this, 3));
    }

    /**
     * Runs on ProgressThread, not the main thread; an interrupt is only printed and the loop goes
     * on.
     */
    private void sleepOneTick() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the story list and starting position; pos defaults to 0 when the extra is absent.
     */
    private void getIntentStories() {

        stories = getIntent().getParcelableArrayListExtra("stories");
        index = getIntent().getIntExtra("pos", 0);

    }

    /**
     * Only logs: the MediaPlayer extra code becomes a short code string. An unlisted extra logs
     * nothing, and a malformed stream logs two lines.
     */
    private void handleExtras(int extra) {
        String errorCode;
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                errorCode = "1";
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                Log.d("erroooor", "2");
                errorCode = "3";
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                errorCode = "4";
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                errorCode = "3";
                break;
            default:
                return;
        }
        Log.d("erroooor", errorCode);
    }

    /**
     * Returns true when context or permissions is null, or when the array is empty. Otherwise it
     * returns false at the first permission not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Order matters: views, preferences, database and intent data exist before setData runs. All
     * setup shares one try, so an exception anywhere skips every later step, including the
     * listener registration.
     */
    private void onCreateStoryFunction() {
        _bindViews();
        contInst = this;
        sharedPreference = new ClsSharedPreference(this);
        dbInst = new DbAdapter(contInst);
        getIntentStories();
        try {
            String[] PERMISSIONS = new String[]{

                    Manifest.permission.WAKE_LOCK
            };

            // With an empty array hasPermissions returns true, so no request is made.
            if (Global.checkNotNeedPermissionStorage())
                PERMISSIONS = new String[0];

            if (!hasPermissions(this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
            }


            // typeShow.equals below throws when this extra is missing, which sends control to the
            // outer catch and skips the rest of setup.
            typeShow = getIntent().getStringExtra("type_show");

            dbInst.open();


            if (typeShow.equals("all")) {
                Log.i("LOG", "GET INTENT POSITION IS:" + index);
                Log.i("LOG", "GET INTENT UUID IS:" + stories.get(index).getUuid());
                Log.i("LOG", "GET INTENT IMAGE IS:" + stories.get(index).getImgPath());
            }
            dbInst.close();

            try {
                // subList is a view, so this reorders stories in place, descending by sort, but
                // leaves the last element where it is. Example: sorts 1, 3, 2 become 3, 1, 2.
                // index was read before sorting and is not adjusted. An empty list makes
                // subList(0, -1) throw, and the exception is caught here.
                Collections.sort(stories.subList(0, stories.size() - 1), Act_Story::compareBySort);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Starting arrow state; setData sets both arrows again for the shown index.
            prevLayout.setVisibility(View.INVISIBLE);
            if (stories.size() == 1) {
                nextLayout.setVisibility(View.INVISIBLE);
            } else if (stories.size() > 1) {
                nextLayout.setVisibility(View.VISIBLE);
            }


            setData();

            // A finished video advances like the next button; past the last story setData finishes
            // the activity.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    index++;
                    setData();
                }
            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED || what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                        handleExtras(extra);
                    }
                    // A video that can't play is skipped like one that has ended. Returning true
                    // marks the error as handled, so MediaPlayer does not also call the completion
                    // listener.
                    index++;
                    setData();
                    return true;
                }
            });

            // Duration is only known once the video is prepared, so the bar's max and the start of
            // polling wait for this callback.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {

                    progressBar.setMax(videoView.getDuration());
                    progressBar.postDelayed(progressRunnable, 50);
                    loadingLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            });

            // Taps on a story whose type_clickable is 0 are ignored; otherwise timing stops and
            // the activity closes.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (stories.get(index).getType_clickable() != 0) {

                        if (progressThread != null) {
                            progressThread.stopRunning();
                        }

                        // Pause the video and remember its position if it's playing
                        if (videoView != null && videoView.isPlaying()) {
                            videoPosition = videoView.getCurrentPosition();
                            videoView.pause();
                            videoWasPlaying = true;
                        }

                        finish();
                    }
                }
            });

            clickVideoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (stories.get(index).getType_clickable() != 0) {
                        // Removes every queued tick that ProgressThread has already posted, but
                        // does not stop the thread itself.
                        handler.removeCallbacksAndMessages(null);

                        // Pause the video and remember its position if it's playing
                        if (videoView != null && videoView.isPlaying()) {
                            videoPosition = videoView.getCurrentPosition();
                            videoView.pause();
                            videoWasPlaying = true;

                        }
                        finish();
                    }
                }
            });


        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Pauses without leaving the story. progressPaused is set only if a thread exists, and
     * onResume reads that state to restart.
     */
    public void ic_setting_story() {
        if (progressThread != null) {
            progressThread.stopRunning();
            progressPaused = true;
        }

        if (videoView != null && videoView.isPlaying()) {
            videoPosition = videoView.getCurrentPosition();
            videoView.pause();
            videoWasPlaying = true;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);
        onCreateStoryFunction();
    }

    @Override
    public void onDestroy() {
        // Drops ticks still queued by ProgressThread so they do not call setData after destroy.
        handler.removeCallbacksAndMessages(null);

        // Stop the progress thread if it's running
        if (progressThread != null) {
            progressThread.stopRunning();
        }
        super.onDestroy();
    }

    /**
     * Also runs right after onCreate, when both flags are false, so nothing restarts then. For
     * video it seeks to the saved position and restarts polling. For images it starts a fresh
     * ProgressThread that continues from the saved progressValue.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (stories.get(index).getType_file() == 1 && videoView != null && videoWasPlaying) {
            // Restore video playback from stored position
            videoView.seekTo(videoPosition);
            videoView.start(); // Continue video playback
            videoWasPlaying = false;
            progressBar.setMax(videoView.getDuration());
            progressBar.setProgress(videoPosition); // Set progress to video position
            progressBar.postDelayed(progressRunnable, 50); // Continue updating progress bar
        } else if (stories.get(index).getType_file() == 0 && progressPaused) {
            // Resume progress bar and thread for image
            progressBar.setProgress(progressValue);
            progressBar.setMax(maxProgress);
            progressThread = new ProgressThread();
            progressThread.start();
            progressPaused = false;
        }
    }

    /**
     * Playback is stopped before index moves so the old video cannot fire completion and skip a
     * second story.
     */
    public void rl_next() {
        if (progressThread != null) {
            progressValue = 0;
            progressThread.stopRunning();
        }
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        index++;
        setData();
    }


    /**
     * Voting needs a logged-in user; otherwise only a toast is shown. Timing pauses the same way
     * as ic_setting_story before Dialog_Vote opens, so onResume continues the story after the
     * dialog closes.
     */
    public void rl_point() {
        if (sharedPreference.isLoggedIn()) {
            if (progressThread != null) {
                progressPaused = true;
                progressThread.stopRunning();
            }


            // Pause the video and remember its position if it's playing
            if (videoView != null && videoView.isPlaying()) {
                videoPosition = videoView.getCurrentPosition();
                videoView.pause();
                videoWasPlaying = true;
            }

            Intent intent = new Intent(contInst, Dialog_Vote.class);
            intent.putExtra("story_uuid", stories.get(index).getUuid());
            startActivity(intent);
        } else {
            Toast.makeText(contInst, "برای امتیاز دهی ابتدا وارد حساب کاربری شوید", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * At the first story, going back closes the screen instead of moving index below 0.
     */
    public void rl_prev() {
        if (progressThread != null) {
            progressValue = 0;
            progressThread.stopRunning();
        }
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        if (index > 0) {
            index--;
            setData();
        } else {
            finish();
        }
    }


    /**
     * Shows stories.get(index) from a clean state; the old ProgressThread is always stopped before
     * a new one can start. Arrows follow the position: with 3 stories, index 2 hides next and
     * shows prev, and index 3 finishes the activity. Any exception is printed, which can leave a
     * story half set up.
     */
    public void setData() {
        try {
            progressPaused = false;
            progressValue = 0;
            progressBar.setVisibility(View.VISIBLE);
            videoPosition = 0;
            videoWasPlaying = false;
            if (progressThread != null) {
                progressThread.stopRunning();
            }

            if (index < stories.size()) {
                if (index + 1 >= stories.size()) {
                    nextLayout.setVisibility(View.INVISIBLE);
                } else {
                    nextLayout.setVisibility(View.VISIBLE);
                }

                if (index - 1 < 0) {
                    prevLayout.setVisibility(View.INVISIBLE);
                } else {
                    prevLayout.setVisibility(View.VISIBLE);
                }


                // Lines are unlimited before the text is set so updateDescriptionLines counts the
                // full text, not the previous story's collapsed view.
                if (stories.get(index).getDescription() != null && stories.get(index).getDescription().length() != 0) {
                    description.setMaxLines(Integer.MAX_VALUE);
                    showMoreText.setText("نمایش بیشتر");
                    isTextViewClicked = false;
                    descriptionLayout.setVisibility(View.VISIBLE);
                    description.setRichText(stories.get(index).getDescription(), contInst);
                    description.post(() -> updateDescriptionLines());
                } else {
                    descriptionLayout.setVisibility(View.GONE);
                }

                if (stories.get(index).getText_btn() != null && stories.get(index).getText_btn().length() != 0) {
                    buttonText.setVisibility(View.VISIBLE);
                } else {
                    buttonText.setVisibility(View.GONE);
                }

                buttonText.setText("" + stories.get(index).getText_btn());
                buttonText.setOnClickListener(new StoryClickListener(this, 4));

                // type_file 0 is an image story and 1 is a video story; both mark the story
                // watched in preferences and in the database.
                if (stories.get(index).getType_file() == 0) {
                    sharedPreference.set_Story_watch(true);

                    progressBar.setVisibility(View.VISIBLE);
                    videoContainer.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    // Example: time "6" gives 300 ticks, about six seconds at 20 ms per tick. A
                    // non-numeric time throws NumberFormatException, which the outer catch
                    // swallows before the image loads.
                    maxProgress = Integer.valueOf(stories.get(index).getTime()) * 50;
                    timeText.setText("" + stories.get(index).getLast_hours());

                    // Skips the image load once the activity is finishing.
                    if (!((Activity) contInst).isFinishing()) {
                        Glide.with(contInst).load(sharedPreference.get_file_url() + stories.get(index).getImgPath()).placeholder(R.drawable.ic_placholder).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(imageView);
                    }

                    startProgress();

                    // The database is opened here and closed after the branch, at the shared close
                    // below.
                    dbInst.open();
                    dbInst.UPDATE_Story(stories.get(index).getUuid(), 1);
                    dbInst.SELECT_List_Story_not_watch();

                } else if (stories.get(index).getType_file() == 1) {
                    sharedPreference.set_Story_watch(true);

                    loadingLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    timeText.setText("" + stories.get(index).getLast_hours());
                    videoContainer.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    // The full address is the file base URL from preferences followed by the
                    // story's link path; polling starts later in onPrepared.
                    videoView.setVideoURI(Uri.parse(sharedPreference.get_file_url() + stories.get(index).getLinkPath()));
                    videoView.requestFocus();
                    videoView.start();


                    dbInst.open();
                    dbInst.UPDATE_Story(stories.get(index).getUuid(), 1);
                    dbInst.SELECT_List_Story_not_watch();

                } else {
                    // Any other file type returns here, showing no media and starting no timer.
                    // The database was not opened on this path.
                    return;
                }
                dbInst.close();
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller must already have stopped the previous thread, as setData does, or two threads
     * would both advance progressValue.
     */
    public void startProgress() {
        progressBar.setProgress(progressValue);
        progressBar.setMax(maxProgress);

        progressThread = new ProgressThread();
        progressThread.start();
    }

    // Advances the progress bar of an image story step by step and moves on when it is full
    public class ProgressThread extends Thread {
        /**
         * Cleared by stopRunning; the loop checks it only between ticks.
         */
        public boolean running = false;

        @Override
        public void run() {
            running = true;
            // Each pass queues one tick on the main thread, and ticks already queued still run
            // after stopRunning, which is why onDestroy empties the handler. The loop also ends on
            // its own once progressValue passes maxProgress.
            while (running && progressValue <= maxProgress) {
                sleepOneTick();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Update the progress bar and go to the next story when it is full
                        progressBar.setProgress(progressValue);
                        // The tick where progressValue equals maxProgress is the one that moves to
                        // the next story.
                        if (progressValue == maxProgress) {
                            index++;
                            setData();
                        }
                        progressValue++;
                    }
                });
            }
        }

        public void stopRunning() {
            running = false;
        }
    }
}
