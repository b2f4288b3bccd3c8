package to.lookup.payment.ui.utils;

import android.support.v7.app.AppCompatActivity;

/**
 * AppCompat base of the payment screens.
 */
public class SlidingActivity extends AppCompatActivity {
}
