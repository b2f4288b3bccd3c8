package to.lookup.lookupto.views.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * AppCompat base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {
}
