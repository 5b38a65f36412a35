/*
 * Sends a click to one of Act_Story's handlers, chosen by the integer code given when the listener
 * is built, so one class serves every button on the story screen.
 */
package garvidor.companyapp.training.Base_Partion.Story.Activity;

import android.view.View;

public final class StoryClickListener implements View.OnClickListener {

    public final int action;
    public final Act_Story activity;

    public StoryClickListener(Act_Story activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Codes 0 to 4 vote, pause, go back, go forward and open the target; any other code, such
        // as 5, toggles the description.
        switch (this.action) {
            case 0:
                this.activity.rl_point();
                return;
            case 1:
                this.activity.ic_setting_story();
                return;
            case 2:
                this.activity.rl_prev();
                return;
            case 3:
                this.activity.rl_next();
                return;
            case 4:
                this.activity.openTarget(view);
                return;
            default:
                this.activity.onDescriptionClick(view);
                return;
        }
    }
}
