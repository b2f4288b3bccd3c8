/*
 * Runs a first-launch walkthrough that cycles slides of four images and a caption, then sends the
 * user to registration. onCreate wires the views, loads the animations with this activity as their
 * one listener, and starts the first slide; onAnimationEnd then chains the move-outs and the next
 * slide, keyed on which shared Animation instance finished. The new-user link flips a stored
 * first-time flag and opens registration directly. The sign-in link goes through
 * checkAndCreateUser, which either creates a local account and signs it up over the network or,
 * when the account already has an id and token, opens registration at once. Activity results are
 * offered to a TrueClient before the default handling, and a static flag is true from onStop until
 * onDestroy.
 */
package to.lookup.lookupto.views.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueClient;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;

import java.util.HashMap;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.provider.DbHelper;
import to.lookup.lookupto.server.Analytics;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.SignUpResponse;
import to.lookup.lookupto.utils.AppUtils;
import to.lookup.lookupto.utils.L;
import to.lookup.payment.ui.utils.IntentUtils;

/**
 * Implements AnimationListener so one set of callbacks can drive every slide animation, and
 * ITrueCallback so the activity can be passed as the callback when the TrueClient is built.
 */
public class Tutorial_screen extends FragmentActivity implements Animation.AnimationListener, ITrueCallback {
    private SharedPreferences lookupPreference = null;
    ImageView mImage1, mImage2, mImage3, mImage4;
    Animation animMoveInLeft, animMoveOutLeft, animMoveInRight, animMoveOutRight, animMoveInRightDelay,
            animMoveOutRightDelay, animMoveInLeftDelay, animMoveOutLeftDelay, animFadeIn;
    /**
     * Counts finished move-out-left animations, one per slide; its remainder modulo 4 picks the
     * next slide, and nothing resets it.
     */
    int mCounter = 0;
    int mCounterDelay=0;
    TextView mTextType;
    Bundle b;
    Context mContext;
    private TextView mNewUser;
    private TextView mExistingUser;
    /**
     * Created only in the sign-up branch of checkAndCreateUser, so it stays null until then, which
     * is why onPause checks for null.
     */
    private ProgressDialog mProgressDialog;
    private TrueClient mTrueClient;
    /**
     * Static, so it is shared by every instance of the class and can be read without one.
     */
    public static Boolean mFromTutorial = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tutorial_screen);
        mContext = this;
        mImage1 = (ImageView) findViewById(R.id.img1);
        mImage2 = (ImageView) findViewById(R.id.img2);
        mImage3 = (ImageView) findViewById(R.id.img3);
        mImage4 = (ImageView) findViewById(R.id.img4);

        mNewUser = (TextView) findViewById(R.id.textStart);
        mExistingUser = (TextView) findViewById(R.id.textSigin);
        // The Handler is built on the UI thread in onCreate, so the runnable runs there, showing
        // the sign-in view about five seconds after creation.
        Handler h=new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                mExistingUser.setVisibility(View.VISIBLE);
            }
        },5000);


        mTextType = (TextView) findViewById(R.id.textType);
        //initialise true caller
        mTrueClient = new TrueClient(this, this);
        ImageView welcomeImg = (ImageView) findViewById(R.id.welcomeView);
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(welcomeImg);
        // Loaded through GlideDrawableImageViewTarget rather than straight into the view, so Glide
        // drives the drawable it decodes, including any animation.
        Glide.with(mContext).load(R.raw.welcome).into(imageViewTarget);


        // Each animation is loaded once and reused for every slide; onAnimationEnd depends on
        // that, telling callbacks apart by reference equality against these fields.
        animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        animMoveInLeft = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.move_in_left);
        animMoveInLeftDelay = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.move_in_left_delay);
        animMoveOutLeft = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.move_out_left);
        animMoveOutLeftDelay = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.move_out_left_delay);
        animMoveInRight = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.move_in_right);
        animMoveInRightDelay = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_in_right_delay);
        animMoveOutRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_out_right);
        animMoveOutRightDelay = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.move_out_right_delay);
        // Without these registrations onAnimationEnd never fires, and the walkthrough would stop
        // after the first slide's move-in.
        animMoveInLeft.setAnimationListener(this);
        animMoveOutLeft.setAnimationListener(this);
        animMoveInRight.setAnimationListener(this);
        animMoveOutRight.setAnimationListener(this);
        animMoveOutLeftDelay.setAnimationListener(this);
        animMoveOutRightDelay.setAnimationListener(this);
        animMoveInLeftDelay.setAnimationListener(this);
        animMoveInRightDelay.setAnimationListener(this);
        animFadeIn.setAnimationListener(this);
        // The first slide starts the loop; onAnimationEnd moves on from there.
        startElectronics();
        // Mode 0 is MODE_PRIVATE. It is assigned after the first slide starts, but only the click
        // handlers and changeFirstTimeFlag read it, and those run later.
        lookupPreference = getApplicationContext().getSharedPreferences(
                "lookupPreference", 0);
        // When started with any extras, both links are blanked and disabled (the click listeners
        // set below make them clickable again, but a disabled view takes no tap). The delayed
        // runnable still makes the sign-in view visible, but it shows empty text.
        if (getIntent().getExtras() != null) {
            mNewUser.setText("");
            mExistingUser.setText("");
            mNewUser.setEnabled(false);
            mExistingUser.setEnabled(false);
        }


        mNewUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    // The default of true lets a fresh install through; once the flag is false,
                    // set here or by startRegistrationScreen, a tap on this link does nothing.
                    if (lookupPreference.getBoolean("firstime", true)) {
                        SharedPreferences.Editor prefsEditor = lookupPreference
                                .edit();
                        prefsEditor.putBoolean("firstime", false);
                        // apply updates the in-memory value at once and writes to disk in the
                        // background, so finish below does not wait on storage.
                        prefsEditor.apply();

                        Intent i = new Intent(Tutorial_screen.this,
                                RegistrationActivity.class);
                        // Started through IntentUtils, whereas startRegistrationScreen calls
                        // startActivity directly; finish then takes the walkthrough off the back
                        // stack.
                        IntentUtils.getInstance().startActivity(mContext, i);

                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mExistingUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // Disabled before the work starts, so repeated taps cannot begin a second
                    // sign-up while one is pending; the result listener enables it again.
                    mExistingUser.setEnabled(false);
                    checkAndCreateUser();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Walkthrough animation
    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * A slide starts with images 3 and 2 moving in and images 1 and 4 moving in with a delay.
     * Here, 500 ms after image 3's move-in ends, images 3 and 2 move out; 500 ms after a delayed
     * move-in ends, images 1 and 4 move out; and when image 3's move-out ends, the next slide
     * begins.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == animMoveInLeft) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mImage3.startAnimation(animMoveOutLeft);
                    mImage2.startAnimation(animMoveOutRight);
                }
            }, 500);

        }
        // Either delayed move-in ending schedules the outer pair's move-out, so this branch runs
        // for each of the two delayed animations that finish.
        if (animation == animMoveInLeftDelay||animation==animMoveInRightDelay) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mImage1.startAnimation(animMoveOutLeftDelay);
                    mImage4.startAnimation(animMoveOutRightDelay);

                }
            }, 500);


        }
        // Only image 3's move-out advances the slide. Traced: the first end sets mCounter to 1
        // (automobiles), then 2 (beauty), 3 (groceries), and 4 gives remainder 0 (electronics), so
        // the order repeats electronics, automobiles, beauty, groceries.
        if (animation == animMoveOutLeft) {
            mCounter++;
            if (mCounter % 4 == 1) {
                startAutomobiles();
            } else if (mCounter % 4 == 2) {
                startBeauty();
            } else if (mCounter % 4 == 3) {
                startGroceries();
            } else if (mCounter % 4 == 0) {
                startElectronics();
            }

        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * create a new user
     */
    private void checkAndCreateUser() {
        // A missing userId or token sends the flow through local account creation and network
        // sign-up; only when both are present does it go straight to registration.
        if (((LookupApplication) mContext.getApplicationContext()).getAccount().userId == null
                || ((LookupApplication) mContext.getApplicationContext()).getAccount().token == null) {
            //create a new user
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("Initialising please wait...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            //create user in data base
            DbHelper.createUser(mContext, AppUtils.getUniqueUserId());
            SignUpResponse response = new SignUpResponse();
            try {
                // The userId is read only after DbHelper.createUser has run, and the password
                // derived from it is sent as the sign-up token.
                response.mToken = AppUtils.getPassword(((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                UIController.signUp(this, response, new IResultListener<SignUpResponse>() {
                    @Override
                    public void onResult(SignUpResponse result) {
                        // Dismissal is skipped while the activity is finishing, and isShowing
                        // covers the case where onPause has already dismissed the dialog.
                        if (!((Activity) mContext).isFinishing()) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        }
                        // Enabled again for both outcomes, so after a failure the user can tap and
                        // retry.
                        mExistingUser.setEnabled(true);
                        if (result.success) {
                            // The analytics call has its own try, so an error in recording the
                            // event still lets startRegistrationScreen run.
                            try {
                                HashMap<String, String> values = new HashMap<>();
                                values.put("installed", "installed");
                                new Analytics(Tutorial_screen.this).recordEvent(Tutorial_screen.this, "installed", "installed", values);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            startRegistrationScreen();
                        } else {
                            // On failure the local user created before the call is deleted, then
                            // the generic error toast is shown.
                            DbHelper.deleteUser(mContext);
                            AppUtils.showToast(mContext, getResources().getString(R.string.something_went_wrong));
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            startRegistrationScreen();
        }
    }

    /**
     * Writes the same "firstime" key that the new-user link reads, using apply, so the disk write
     * happens in the background.
     */
    private void changeFirstTimeFlag(Boolean flagValue) {
        SharedPreferences.Editor prefsEditor = lookupPreference.edit();
        prefsEditor.putBoolean("firstime", flagValue);
        prefsEditor.apply();
    }

    /**
     * Clears the first-time flag, so the new-user link no longer acts, then opens registration and
     * finishes this activity so that back does not return to the walkthrough.
     */
    private void startRegistrationScreen() {
        changeFirstTimeFlag(false);
        Intent i = new Intent(Tutorial_screen.this, RegistrationActivity.class);
        startActivity(i);
        L.i("TutorialScreen", "go to registration");
        finish();
    }

    /**
     * Each slide method follows one pattern: swap the four images and the caption, attach the
     * caption fade, then start the four move-in animations whose ends feed onAnimationEnd.
     */
    private void startElectronics() {
        mImage1.setImageResource(R.drawable.wlk_electronics1);
        mImage2.setImageResource(R.drawable.wlk_electronics2);
        mImage3.setImageResource(R.drawable.wlk_electronics3);
        mImage4.setImageResource(R.drawable.wlk_electronics4);
        mTextType.setText("The solution to all your electronic needs.");
        mTextType.setAnimation(animFadeIn);
        mImage3.startAnimation(animMoveInLeft);
        mImage2.startAnimation(animMoveInRight);
        mImage1.startAnimation(animMoveInLeftDelay);
        mImage4.startAnimation(animMoveInRightDelay);

    }

    private void startGroceries() {

        mImage1.setImageResource(R.drawable.wlk_grocery1);
        mImage2.setImageResource(R.drawable.wlk_grocery2);
        mImage3.setImageResource(R.drawable.wlk_grocery);
        mImage4.setImageResource(R.drawable.wlk__grocery4);
        mTextType.setText("Stock up your fridge and kitchen.");
        mTextType.setAnimation(animFadeIn);
        mImage3.startAnimation(animMoveInLeft);
        mImage2.startAnimation(animMoveInRight);
        mImage1.startAnimation(animMoveInLeftDelay);
        mImage4.startAnimation(animMoveInRightDelay);
    }

    private void startBeauty() {
        mImage1.setImageResource(R.drawable.wlk_salon1);
        mImage2.setImageResource(R.drawable.wlk_salon2);
        mImage3.setImageResource(R.drawable.wlk_salon3);
        mImage4.setImageResource(R.drawable.wlk_salon4);
        mTextType.setText("All the pampering you deserve.");
        mTextType.setAnimation(animFadeIn);
        mImage3.startAnimation(animMoveInLeft);
        mImage2.startAnimation(animMoveInRight);
        mImage1.startAnimation(animMoveInLeftDelay);
        mImage4.startAnimation(animMoveInRightDelay);

    }

    private void startAutomobiles() {
        mImage1.setImageResource(R.drawable.wlk_automobile1);
        mImage2.setImageResource(R.drawable.wlk_automobile2);
        mImage3.setImageResource(R.drawable.wlk_automobile3);
        mImage4.setImageResource(R.drawable.wlk_automobile4);
        mTextType.setText("Give your vehicle all the attention it needs.");
        mTextType.setAnimation(animFadeIn);
        mImage3.startAnimation(animMoveInLeft);
        mImage2.startAnimation(animMoveInRight);
        mImage1.startAnimation(animMoveInLeftDelay);
        mImage4.startAnimation(animMoveInRightDelay);
    }

    @Override
    public void onSuccesProfileShared(@NonNull TrueProfile trueProfile) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
        if (fragment instanceof SettingsFragment) {
        }
    }

    @Override
    public void onFailureProfileShared(@NonNull TrueError trueError) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The TrueClient gets the first claim on the result; super runs only when there is no
        // client or the client reports it did not handle the request.
        if (mTrueClient == null || !mTrueClient.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Nothing in this class clears it on restart, so after onStop it stays true through a
        // later onStart until onDestroy.
        mFromTutorial = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFromTutorial = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Because the dialog can be dismissed here, the sign-up listener may later find it already
        // hidden, which is why that listener checks isShowing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
