/*
 * Runs a phone sign-up screen in three steps: the user enters a phone number to get an OTP, enters
 * the five-character OTP, then enters a name. The current step is held in two places. mMessageSent
 * picks which request submitForm builds, and the text on btnReg picks what a button tap does.
 * submitForm sends the request through verifyUser, whose callback calls updateUi to switch to the
 * next step's fields, and sendName ends the flow by updating the profile and opening DemoHome. An
 * SMS broadcast receiver, registered only after the SMS permissions are granted, can fill in the
 * OTP and submit it without a tap, and a local account with a user id must exist first, which
 * checkAndCreateUser creates and signs up.
 */
package to.lookup.lookupto.views.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueClient;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;

import java.util.ArrayList;
import java.util.HashMap;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.provider.DbHelper;
import to.lookup.lookupto.provider.PreferenceGeneral;
import to.lookup.lookupto.server.Analytics;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.SignUpResponse;
import to.lookup.lookupto.server.response.UpdateProfileResponse;
import to.lookup.lookupto.services.BackGroundService;
import to.lookup.lookupto.utils.AppUtils;
import to.lookup.lookupto.utils.L;

/**
 * Implements ITrueCallback so it can be passed to the TrueClient built in onCreate; both callback
 * methods have empty bodies.
 */
public class RegistrationActivity extends AppCompatActivity implements ITrueCallback {

    /**
     * Phone and OTP inputs; the phone field is disabled once an OTP has been requested, and both
     * are hidden at the name step.
     */
    EditText etPhoneNumber, etOtp;
    EditText etUserName;
    Button btnReg;
    ImageView ivClose;
    private SharedPreferences lookupPreference = null;
    private TrueClient mTrueClient;
    /**
     * Step types passed through verifyUser to its callback and on to updateUi, so the reply is
     * handled for the request that was sent.
     */
    private static final int PHONE_NUMBER_CALL = 0;
    private static final int VERIFICATION_CALL = 1;
    /**
     * Chooses the branch in submitForm: false sends the phone number for an OTP, true sends the
     * OTP for verification. updateUi, the VERIFY paths and the SMS receiver set it to true, and
     * the resend link sets it back to false.
     */
    boolean mMessageSent = false;
    LinearLayout llResendOtp;
    TextView tvResend,tvOtpResent;
    /**
     * Set by the resend link so that the next successful phone-number reply also shows
     * tvOtpResent; it is never cleared.
     */
    boolean mOtpResendClicked=false;
    /**
     * Shared by verifyUser, sendName and checkAndCreateUser. Each call replaces it, and each
     * callback dismisses whichever dialog the field holds when the result arrives.
     */
    ProgressDialog mProgressDialog;
    /**
     * Receives the local broadcast with the SMS text and submits the OTP without user input; it is
     * registered only from permissionlistener.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            // Takes the last five characters of the message as the OTP. For example, "abc 12345"
            // gives "12345", which is five characters and so also passes validateOtp.
            etOtp.setText(message.substring(message.length() - 5,message.length()).trim());
            etOtp.setSelection(etOtp.getText().length());
            try {
                if (etOtp.getText().toString().trim().length()>0){
                    // Must be set before submitForm so that it takes the verification branch
                    // instead of requesting a new OTP.
                    mMessageSent=true;
                    try {
                        HashMap<String, String> values = new HashMap<String, String>();
                        // The analytics map carries fixed text, not the typed number.
                        values.put("Phone number", "number here");
                        (new Analytics(RegistrationActivity.this)).recordEvent(
                                RegistrationActivity.this, "OTP received", "OTP received", values);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    submitForm();
                }
            }
            catch (Exception e)
            {

            }
        }
    };

    private void startTutorial() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logging and super.onCreate come first; requestWindowFeature must run before any content
        // view is set.
        L.i("registrationScreen","onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // A stored account name means registration already finished, so the screen goes straight
        // to DemoHome and closes.
        if(((LookupApplication) getApplicationContext()).getAccount().mName != null)
        {
            Intent businessIntent = new Intent(RegistrationActivity.this, DemoHome.class);
            startActivity(businessIntent);
            L.i("registrationScreen", "null accountName");
            finish();
        }
        else {
            lookupPreference = getApplicationContext().getSharedPreferences("lookupPreference", Context.MODE_PRIVATE);
            // A missing "firstime" key counts as true, so without that preference the user is
            // always sent to the tutorial.
            boolean isFirstTime = lookupPreference.getBoolean("firstime", true);
            if (isFirstTime) {
                // onBackPressed opens the tutorial and finishes this activity, so no layout is set
                // and none of the views below are looked up.
                onBackPressed();
            } else {
                setContentView(R.layout.activity_registration);
                // The OTP request needs an account's token, so one is made now if none exists.
                checkAndCreateUser();
                // Only a granted permission registers the SMS receiver; without it, the OTP has to
                // be typed.
                askPermission();
                ivClose = (ImageView) findViewById(R.id.ivCloseView);
                etPhoneNumber = (EditText) findViewById(R.id.etRegPhoneNum);
                etOtp = (EditText) findViewById(R.id.etRegOTP);
                etUserName = (EditText) findViewById(R.id.etRegName);
                btnReg = (Button) findViewById(R.id.btnRegMain);
                llResendOtp = (LinearLayout) findViewById(R.id.llResendOtp);
                tvResend = (TextView) findViewById(R.id.tvResendOtp);
                tvOtpResent=(TextView) findViewById(R.id.tvOtpResent);


                // This activity is passed as both the context and the ITrueCallback.
                mTrueClient = new TrueClient(this, this);

                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });


                etPhoneNumber.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Counts the untrimmed text, so ten characters, spaces included, show the
                        // GET OTP button and close the keyboard. Nine or fewer hide the button
                        // again.
                        if(s.length() >= 10) {
                            btnReg.setText("GET OTP");
                            btnReg.setVisibility(View.VISIBLE);
                            hideKeyBoard();
                        }
                        else
                            btnReg.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                etPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // Uses the trimmed length, so "98765 4321" with a space passes here
                            // but a nine-digit number with a trailing space does not. submitForm
                            // still applies the 10 to 15 range.
                            if(etPhoneNumber.getText().toString().trim().length()>9){
                                submitForm();
                            }else {
                                Toast.makeText(RegistrationActivity.this, "Please enter a valid phone number", Toast.LENGTH_SHORT).show();
                            }

                        }
                        // Returning false leaves the default handling of the Done action in place.
                        return false;
                    }
                });
                etOtp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // Switches submitForm to the verification branch before the length
                            // check, so the flag stays true even when the toast is shown.
                            mMessageSent=true;
                            // Accepts five or more characters here, but validateOtp then requires
                            // exactly five. Six characters pass this check and fail there with a
                            // snackbar.
                            if(etOtp.getText().toString().trim().length()>4){
                                submitForm();
                            }else {
                                Toast.makeText(RegistrationActivity.this, "Please enter a valid OTP", Toast.LENGTH_SHORT).show();
                            }
                        }
                        return false;
                    }
                });
                etUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // A name must be at least three trimmed characters, the same rule the
                            // CONFIRM button uses.
                            if(etUserName.getText().toString().trim().length()>2){
                                hideKeyBoard();
                                sendName();
                            }else {
                                Toast.makeText(RegistrationActivity.this, "Please enter a valid Name", Toast.LENGTH_SHORT).show();
                            }

                        }
                        return false;
                    }
                });
                etUserName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Setting the label to CONFIRM moves the button's switch to the name case;
                        // the name field is only visible after verification.
                        if(s.length() > 2) {
                            btnReg.setText("CONFIRM");
                            btnReg.setVisibility(View.VISIBLE);
                        }
                        else
                            btnReg.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                etOtp.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Only exactly five characters show the button. With 4 or 6 characters it
                        // is hidden, and the label stays at the VERIFY set by updateUi.
                        if(s.length() == 5) {
                            btnReg.setVisibility(View.VISIBLE);
                            hideKeyBoard();
                        }
                        else
                            btnReg.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                tvResend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the flag makes submitForm send the phone number again rather
                        // than the OTP, so a new OTP is requested.
                        mMessageSent=false;
                        mOtpResendClicked=true;
                        submitForm();
                    }
                });
                btnReg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The label acts as the step marker. The texts set in the watchers and in
                        // updateUi must match these case strings exactly, or the tap does nothing.
                        String regBtnText = btnReg.getText().toString();
                        switch (regBtnText)
                        {
                            case "GET OTP":
                                if(etPhoneNumber.getText().toString().trim().length()>9){
                                    // The request is sent before the analytics event, so a failure
                                    // while recording cannot stop it.
                                    submitForm();
                                    try {
                                        HashMap<String, String> values = new HashMap<String, String>();
                                        values.put("Phone number", "number here");
                                        (new Analytics(RegistrationActivity.this)).recordEvent(
                                                RegistrationActivity.this, "Phone number entered", "Phone number entered", values);
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }else {
                                    Toast.makeText(RegistrationActivity.this, "Please enter a valid phone number", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case "VERIFY":
                                // Sets the flag before validation, as the OTP Done action does.
                                mMessageSent=true;
                                if(etOtp.getText().toString().trim().length()>4){
                                    submitForm();
                                }else {
                                    Toast.makeText(RegistrationActivity.this, "Please enter a valid OTP", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case "CONFIRM":
                                if(etUserName.getText().toString().trim().length()>2){
                                    hideKeyBoard();
                                    try {
                                        HashMap<String, String> values = new HashMap<String, String>();
                                        values.put("name", "name here");
                                        (new Analytics(RegistrationActivity.this)).recordEvent(RegistrationActivity.this,
                                                "Name entered", "Name entered", values);
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    // sendName shows its own progress dialog and needs the
                                    // account's user id; without one it creates the account
                                    // instead of sending the name.
                                    sendName();
                                }else {
                                    Toast.makeText(RegistrationActivity.this, "Please enter a valid Name", Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    }
                });
            }
        }
    }

    private void registerSMSReceiver() {
        // Listens only on LocalBroadcastManager, so only broadcasts sent inside the app with this
        // action string reach mMessageReceiver.
        LocalBroadcastManager.getInstance(RegistrationActivity.this)
                .registerReceiver(mMessageReceiver, new IntentFilter("LOOKUP_VERIFICATION_MESSAGE_RECEIVED"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs even when the receiver was never registered, for example when the permission was
        // denied or the first-time branch finished early.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    private void hideKeyBoard() {
        // Needs a focused view for its window token; with nothing focused, the keyboard is left as
        // it is.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Builds a new request on each call and picks the step from mMessageSent. Failed validation
     * shows a snackbar and moves focus to the bad field without sending anything.
     */
    private void submitForm() {
        SignUpResponse response = new SignUpResponse();
        if (!mMessageSent) {
            if (!validatePhoneNumber()) {
                showSnackBar(getString(R.string.error_phone));
                requestFocus(etPhoneNumber);
            }
            else {
                // The country code is fixed, and the phone text is sent as typed, without
                // trimming.
                response.mCountryCode = "91";
                response.mPhoneNumber = etPhoneNumber.getText().toString();
                verifyUser(response, PHONE_NUMBER_CALL);
            }
        }
        else {
            if (!validateOtp()) {
                showSnackBar(getString(R.string.error_otp));
                requestFocus(etOtp);
            }
            else {
                response.mCountryCode = "91";
                // The verification request sends the phone number along with the code, taken from
                // the disabled phone field.
                response.mPhoneNumber = etPhoneNumber.getText().toString();
                response.mVerificationCode = etOtp.getText().toString();
                verifyUser(response, VERIFICATION_CALL);
            }
        }

    }

    /**
     * Shows a non-cancelable dialog until the reply arrives. On success the UI moves on to the
     * step after mType; on failure the server's message is shown as both a snackbar and a toast,
     * and the step does not change.
     */
    private void verifyUser(SignUpResponse mResponse, final int mType) {
        mProgressDialog = new ProgressDialog(RegistrationActivity.this);
        mProgressDialog.setMessage("please wait...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        UIController.requestVerify(RegistrationActivity.this, mResponse, new IResultListener<SignUpResponse>() {
            @Override
            public void onResult(SignUpResponse result) {
                try {
                    // Dismissal is wrapped in try so that an exception here cannot stop the reply
                    // from being handled below.
                    if (mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                if(result.success)
                {
                    // The UI is updated before the analytics event, so the step change does not
                    // depend on recording succeeding.
                    updateUi(mType, result);
                    if(mType==VERIFICATION_CALL) {
                        try {
                            HashMap<String, String> values = new HashMap<String, String>();
                            values.put("Phone number", "number here");
                            (new Analytics(RegistrationActivity.this)).recordEvent(
                                    RegistrationActivity.this, "OTP verified", "OTP verified", values);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    switch (mType)
                    {
                        case PHONE_NUMBER_CALL:
                            showSnackBar(result.getCustomErrorMessage(RegistrationActivity.this));
                            Toast.makeText(RegistrationActivity.this, result.getCustomErrorMessage(RegistrationActivity.this), Toast.LENGTH_SHORT).show();
                            break;
                        case VERIFICATION_CALL:
                            try {
                                HashMap<String, String> values = new HashMap<String, String>();
                                values.put("Phone number", "otp failed");
                                (new Analytics(RegistrationActivity.this)).recordEvent(
                                        RegistrationActivity.this, "OTP verification failed", "OTP verification failed", values);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            showSnackBar(result.getCustomErrorMessage(RegistrationActivity.this));
                            Toast.makeText(RegistrationActivity.this, result.getCustomErrorMessage(RegistrationActivity.this), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always leads to the tutorial, never to the previous activity. NEW_TASK with
        // CLEAR_TOP reuses a tutorial already in the stack and clears the activities above it.
        Intent i = new Intent(this, Tutorial_screen.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        L.i("registrationScreen", "back press");
        finish();
    }

    /**
     * mtype PHONE_NUMBER_CALL switches to the OTP step and mtype VERIFICATION_CALL switches to the
     * name step.
     */
    private void updateUi(int mtype,SignUpResponse mresult) {
        switch (mtype){
            case PHONE_NUMBER_CALL:
                // OTP step: the phone field is locked so that the number sent with the code
                // matches the one the OTP was requested for.
                etOtp.setVisibility(View.VISIBLE);
                llResendOtp.setVisibility(View.VISIBLE);
                etOtp.requestFocus();
                etPhoneNumber.setEnabled(false);
                btnReg.setText("VERIFY");
                // The button stays hidden until the OTP watcher sees exactly five characters.
                btnReg.setVisibility(View.INVISIBLE);
                // Setting the flag here makes the next submitForm call, from a tap, the Done key
                // or the SMS receiver, send the verification request.
                mMessageSent=true;
                // After a resend, tvOtpResent stays visible through later replies because
                // mOtpResendClicked is never reset.
                if(mOtpResendClicked)
                    tvOtpResent.setVisibility(View.VISIBLE);
                break;
            case VERIFICATION_CALL:
                etPhoneNumber.setVisibility(View.GONE);
                etOtp.setVisibility(View.GONE);
                llResendOtp.setVisibility(View.GONE);
                etUserName.setVisibility(View.VISIBLE);
                tvOtpResent.setVisibility(View.GONE);
                // The button stays hidden until the name watcher sees three or more characters and
                // sets its label to CONFIRM.
                btnReg.setVisibility(View.INVISIBLE);
                // The close icon is hidden at the name step, so the tutorial can then only be
                // reached with the system back key.
                ivClose.setVisibility(View.INVISIBLE);
                etPhoneNumber.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void sendName() {
        // Only the nickname is set on the profile request.
        UpdateProfileResponse response = new UpdateProfileResponse();
        response.mNickName = etUserName.getText().toString();
        // With no user id, the else branch calls checkAndCreateUser instead, and the name is not
        // sent in this call; the user has to confirm again once an account exists.
        if (((LookupApplication) getApplicationContext()).getAccount().userId != null) {
            try {
                mProgressDialog = new ProgressDialog(RegistrationActivity.this);
                mProgressDialog.setMessage("Updating please wait...");
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                UIController.updateProfile(RegistrationActivity.this, response, new IResultListener<UpdateProfileResponse>() {
                    @Override
                    public void onResult(UpdateProfileResponse result) {
                        try {
                            if (mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        if (result.success) {
                            // A successful reply leaves the screen unchanged unless the account
                            // holds a phone number; with one, DemoHome becomes the new task root
                            // and this activity closes.
                            if (((LookupApplication) (getApplicationContext())).getAccount().mPhoneNumber != null) {
                                Intent businessIntent = new Intent(RegistrationActivity.this, DemoHome.class);
                                businessIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(businessIntent);
                                L.i("registrationScreen","success of registrationScreen");
                                finish();

                            }
                        } else {
                            // On failure, the name field stays filled in, so the user can confirm
                            // again.
                            Toast.makeText(RegistrationActivity.this, result.getCustomErrorMessage(RegistrationActivity.this), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        } else {
            checkAndCreateUser();
        }
    }

    private void checkAndCreateUser() {
        // A missing user id means no local account, so one is created with a fresh unique id and
        // then signed up. Otherwise the background service is started with RETRY.
        if (((LookupApplication) getApplicationContext()).getAccount().userId == null) {
            mProgressDialog = new ProgressDialog(RegistrationActivity.this);
            mProgressDialog.setMessage("Initialising please wait...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            // The account is stored before sign-up, so the userId read on the next line comes from
            // the account after this call.
            DbHelper.createUser(RegistrationActivity.this, AppUtils.getUniqueUserId());
            final SignUpResponse response = new SignUpResponse();
            try {
                // The sign-up token is derived from the user id by AppUtils.getPassword.
                response.mToken = AppUtils.getPassword(((LookupApplication) getApplicationContext()).getAccount().userId);
                UIController.signUp(RegistrationActivity.this, response, new IResultListener<SignUpResponse>() {
                    @Override
                    public void onResult(SignUpResponse result) {
                        if (!result.success) {
                            // A failed sign-up deletes the local account, so the next call to this
                            // method takes the create branch again.
                            DbHelper.deleteUser(RegistrationActivity.this);
                            Toast.makeText(RegistrationActivity.this, result.customErrorMessage, Toast.LENGTH_SHORT).show();
                        }
                        // The dialog is dismissed after both success and failure; an exception
                        // thrown before signUp is sent skips the callback and leaves the dialog
                        // showing.
                        if (mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(RegistrationActivity.this, BackGroundService.class);
            intent.putExtra(BackGroundService.TYPE, BackGroundService.RETRY);
            startService(intent);
        }
    }

    /**
     * This checks the phone field: the trimmed text must be non-empty and 10 to 15
     * characters long.
     */
    private boolean validatePhoneNumber() {
        String phoneNumber = etPhoneNumber.getText().toString().trim();

        // The isEmpty check is covered by the length rule, since an empty string is shorter than
        // ten characters.
        if (phoneNumber.isEmpty() || !isValidPhoneNumber(phoneNumber)) {
            return false;
        }
        return true;
    }
    private static boolean isValidPhoneNumber(String phoneNumber) {
        // Counts characters, not digits: "98765-4321" has ten characters and passes.
        if(phoneNumber.length() >= 10 && phoneNumber.length()<=15)
        {
            return true;
        }
        return false;
    }

    private boolean validateOtp() {
        try {
            // Records an "OTP entered" event on every call, including calls where the OTP is then
            // rejected.
            HashMap<String, String> values = new HashMap<String, String>();
            values.put("OTP entered", "otp_entered");
            (new Analytics(RegistrationActivity.this)).recordEvent(RegistrationActivity.this,
                    "OTP entered", "OTP entered", values);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Trimmed length must be exactly five; "1234" and "123456" both fail.
        if (etOtp.getText().toString().trim().length()!=5) {
            return false;
        }
        return true;
    }

    private void requestFocus(View view) {
        // The keyboard is only forced open when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void showSnackBar(String message)
    {
        // The snackbar is anchored to the layout's root view, activity_registration.
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.activity_registration), message, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    private void getProfile() {
        // Sends an empty profile request; a successful reply stores the current time under
        // "profile_ts" in PreferenceGeneral.
        UIController.getUserProfile(RegistrationActivity.this, new UpdateProfileResponse(), new IResultListener<UpdateProfileResponse>() {
            @Override
            public void onResult(UpdateProfileResponse result) {
                if (result.success) {
                    PreferenceGeneral.getInstance(RegistrationActivity.this).addPreference("profile_ts", System.currentTimeMillis());
                }
            }
        });
    }

    @Override
    public void onSuccesProfileShared(@NonNull TrueProfile trueProfile) {

    }

    @Override
    public void onFailureProfileShared(@NonNull TrueError trueError) {

    }

    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            // The SMS receiver is attached only once both SMS permissions are granted.
            registerSMSReceiver();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {

        }

    };

    private void askPermission() {
        // Asks for RECEIVE_SMS and READ_SMS together. setGotoSettingButton adds a button to the
        // denial message that opens the app's settings, where the permissions can be turned on.
        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setGotoSettingButton(true)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.RECEIVE_SMS,Manifest.permission.READ_SMS)
                .check();
    }

}
