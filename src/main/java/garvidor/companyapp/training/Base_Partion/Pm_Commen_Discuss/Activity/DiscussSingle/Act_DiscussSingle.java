package garvidor.companyapp.training.Base_Partion.Pm_Commen_Discuss.Activity.DiscussSingle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen of the full app that a push or a deep link opens. Here it only opens.
 */
public class Act_DiscussSingle extends AppCompatActivity {
}
