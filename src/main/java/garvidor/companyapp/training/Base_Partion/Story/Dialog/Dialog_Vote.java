/*
 * Vote screen. Each tap on the send button posts the RatingBar score, with the stored api token
 * and user uuid, to the story_vote endpoint, and the server's answer decides whether the screen
 * closes.
 */
package garvidor.companyapp.training.Base_Partion.Story.Dialog;

import android.os.Bundle;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import garvidor.companyapp.training.Component.ClsSharedPreference;
import garvidor.companyapp.training.Models.RetroResult_;
import garvidor.companyapp.training.Network.ApiClient;
import garvidor.companyapp.training.Network.RetrofitApiInterface;
import garvidor.companyapp.training.R;
import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Opened by Act_Story with story_uuid. The user picks a score from 1 to 5 and sends it; on
 * "success" the dialog closes and the story goes on.
 */
public class Dialog_Vote extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vote);
        ClsSharedPreference sharedPreference = new ClsSharedPreference(this);
        // Read once here and captured by the click listener; it is null when the starter put no
        // such extra.
        String story_uuid = getIntent().getStringExtra("story_uuid");
        RatingBar ratingBar = findViewById(R.id.rb_score);

        // Each tap builds a new Retrofit client from the current api_url and enqueues its own
        // call, so two taps send two votes.
        findViewById(R.id.btn_send).setOnClickListener(view -> {
            // The cast drops the fraction: a rating of 3.5 is sent as 3.
            Call<RetroResult_> call = ApiClient.getClient(sharedPreference.getApiUrl()).create(RetrofitApiInterface.class).Send_VoteStoryService(sharedPreference.get_api_token(), sharedPreference.get_uuid(), story_uuid, (int) ratingBar.getRating());
            call.enqueue(new Callback<RetroResult_>() {
                @Override
                public void onResponse(Response<RetroResult_> response, Retrofit retrofit) {
                    // A missing body (for example an HTTP error answer) or any status other than
                    // "success" keeps the dialog open, so the user can send again.
                    if (response.body() != null && "success".equals(response.body().status)) {
                        Toast.makeText(Dialog_Vote.this, R.string.vote_saved, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(Dialog_Vote.this, R.string.vote_not_saved, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // Network and JSON conversion failures end here, and the dialog stays open as
                    // well.
                    Toast.makeText(Dialog_Vote.this, R.string.vote_not_saved, Toast.LENGTH_SHORT).show();
                }
            });
        });
    }
}
