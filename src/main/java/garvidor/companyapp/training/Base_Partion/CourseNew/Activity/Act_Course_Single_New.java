package garvidor.companyapp.training.Base_Partion.CourseNew.Activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen of the full app that a push or a deep link opens. Here it only opens.
 */
public class Act_Course_Single_New extends AppCompatActivity {
}
