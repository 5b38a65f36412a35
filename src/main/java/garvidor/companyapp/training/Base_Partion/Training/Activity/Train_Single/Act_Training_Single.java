package garvidor.companyapp.training.Base_Partion.Training.Activity.Train_Single;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen of the full app that a push or a deep link opens. Here it only opens.
 */
public class Act_Training_Single extends AppCompatActivity {
}
