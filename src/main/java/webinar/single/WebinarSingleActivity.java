package webinar.single;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen of the full app that a push opens. Here it only opens.
 */
public class WebinarSingleActivity extends AppCompatActivity {
}
