/*
 * Runs a two-step phone verification inside a dialog: the first submit sends the number, and once
 * the server accepts it the next submit sends a 5-character code. mMessageSent decides which step
 * the next submit takes. submitForm validates the field for that step, verifyUser sends the
 * request through UIController, and then updateUi or the error branch applies the reply. A local
 * broadcast carrying the incoming message fills the code field and submits by itself while the
 * dialog is showing. showVerificationDialog must run before the other methods, because it creates
 * the dialog and looks up every view they read.
 */
package to.lookup.lookupto.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.truecaller.android.sdk.TrueButton;
import com.truecaller.android.sdk.TrueClient;
import com.truecaller.android.sdk.TrueProfile;

import to.lookup.lookupto.R;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.provider.PreferenceGeneral;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.SignUpResponse;
import to.lookup.lookupto.server.response.UpdateProfileResponse;
import to.lookup.lookupto.views.activity.GetNameActivity;
import to.lookup.payment.ui.utils.IntentUtils;

public class VerificationDialog {
    public Activity mContext;
    boolean mFirstTime;
    Dialog mCustomDialog;
    TextView mCancel;
    TextView mSubmit;
    EditText mPhoneNumber;
    EditText mOtp;
    TextInputLayout mPhoneLayout, mOtpLayout;
    /**
     * When set by the second constructor, the number step is sent as soon as the dialog is built,
     * without validation.
     */
    String mNumber;
    /**
     * False means the next submit sends the number step; true means it sends the code step. A
     * successful number step sets it, the EDIT action clears it, and the receiver forces it to
     * true.
     */
    Boolean mMessageSent = false;
    String name;
    String email;
    /**
     * A new progress dialog is created for each request, and the callback dismisses the one stored
     * most recently.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Step tags passed from submitForm through verifyUser, so the reply is applied to the matching
     * field.
     */
    private static final int PHONE_NUMBER_CALL = 0;
    private static final int VERIFICATION_CALL = 1;

    private TrueClient mTrueClient;
    TrueButton trueButton;
    /**
     * Receives the verification message broadcast that the constructors register for, and the
     * dialog's dismiss listener unregisters it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            // Takes the last five characters of the message and trims them, so "code 12345" gives
            // "12345"; the message must have at least five characters, or substring throws before
            // the try below.
            mOtp.setText(message.substring(message.length() - 5, message.length()).trim());
            mOtp.setSelection(mOtp.getText().length());
            try {
                if (mOtp.getText().toString().trim().length() > 0) {
                    if (mCustomDialog.isShowing()) {
                        // Forcing the code step here makes submitForm send the code even when the
                        // number step's reply has not set the flag yet.
                        mMessageSent = true;
                        submitForm();
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Registers for the broadcast that carries the verification message until the dialog is
     * dismissed. first decides where a successful verification leads.
     */
    public VerificationDialog(Activity context, boolean first) {
        this.mContext = context;
        mFirstTime = first;
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver,
                new IntentFilter("LOOKUP_VERIFICATION_MESSAGE_RECEIVED"));

    }

    /**
     * With a client and a number, showVerificationDialog sends the number step at once and wires
     * up the TrueButton if it is usable.
     */
    public VerificationDialog(Activity context, boolean first, TrueClient client, String number) {
        this.mContext = context;
        mFirstTime = first;
        mTrueClient = client;
        mNumber = number;
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver,
                new IntentFilter("LOOKUP_VERIFICATION_MESSAGE_RECEIVED"));

    }

    public void showVerificationDialog() {
        mCustomDialog = new Dialog(mContext, R.style.CustomVerificationDialogTheme);
        mCustomDialog.setContentView(R.layout.dialog_verification);
        // The code broadcast is listened for only while the dialog is up.
        mCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
            }
        });
        // Resizing the window lets the soft keyboard appear without covering the input fields.
        mCustomDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mCancel = (TextView) mCustomDialog.findViewById(R.id.cancelText);
        mSubmit = (TextView) mCustomDialog.findViewById(R.id.submitText);
        mPhoneNumber = (EditText) mCustomDialog.findViewById(R.id.input_phone_no);
        mOtp = (EditText) mCustomDialog.findViewById(R.id.input_otp);
        mOtpLayout = (TextInputLayout) mCustomDialog.findViewById(R.id.input_layout_otp);
        mPhoneLayout = (TextInputLayout) mCustomDialog.findViewById(R.id.input_layout_phone_no);
        // One watcher class serves both fields and tells them apart by view id in
        // afterTextChanged.
        mPhoneNumber.addTextChangedListener(new MyTextWatcher(mPhoneNumber));
        mOtp.addTextChangedListener(new MyTextWatcher(mOtp));


        // This sends a request, which shows a progress dialog before the verification dialog
        // itself is shown.
        if (mNumber != null) {
            mPhoneNumber.setText(mNumber);
            callPhoneVerify(mNumber);
        }
        // The button is handled only when a client was given; otherwise it keeps the visibility
        // set in the layout.
        if (mTrueClient != null) {
            trueButton = (TrueButton) mCustomDialog.findViewById(R.id.com_truecaller_android_sdk_truebutton);
            boolean isTrueAppUsable = trueButton.isUsable();

            if (isTrueAppUsable) {
                trueButton.setTrueClient(mTrueClient);
            } else {
                trueButton.setVisibility(View.GONE);
            }
        }
        checkAndCreateUser();
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the number is accepted, updateUi relabels cancel as "EDIT", so the label
                // text decides what this button does.
                if (mCancel.getText().toString().trim().equals("EDIT")) {
                    mPhoneNumber.setEnabled(true);
                    mPhoneNumber.requestFocus();
                    // Clearing the flag and the code makes the next submit send the number step
                    // again.
                    mMessageSent = false;
                    mOtp.setText("");
                } else {
                    // Dismissing also runs the dismiss listener, which stops listening for the
                    // message broadcast.
                    mPhoneNumber.setText("");
                    mCustomDialog.dismiss();
                }

            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
        // A failure to show is printed and not rethrown.
        try {
            mCustomDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies a successful response. The number step shows the code field and locks the number.
     * The code step closes the dialog; it sends a first-time user to GetNameActivity and finishes
     * the activity, otherwise it refreshes the profile.
     */
    private void updateUi(int type, SignUpResponse result) {
        switch (type) {
            case PHONE_NUMBER_CALL:
                mOtpLayout.setVisibility(View.VISIBLE);
                mCancel.setText("EDIT");
                mPhoneNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_gen_success_active, 0);
                mOtp.requestFocus();
                mPhoneNumber.setEnabled(false);
                // From now on, submit validates and sends the code instead of the number.
                mMessageSent = true;
                break;
            case VERIFICATION_CALL:
                mOtp.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_gen_success_active, 0);
                if (mFirstTime) {
                    Intent intent = new Intent(mContext, GetNameActivity.class);
                    IntentUtils.getInstance().startActivity(mContext, intent);
                    mCustomDialog.dismiss();
                    mContext.finish();
                } else {
                    try {
                        mCustomDialog.dismiss();
                        getProfile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private void verifyUser(final SignUpResponse response, final int type) {
        // Not cancelable, so the user waits until the callback dismisses it.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage("please wait...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        UIController.requestVerify(mContext, response, new IResultListener<SignUpResponse>() {
            @Override
            public void onResult(SignUpResponse result) {

                try {
                    // Any error while dismissing is printed, so the result below is still applied.
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On failure, the server's message goes both onto the input layout for that step
                // and into a toast.
                if (result.success) {
                    updateUi(type, result);
                } else {
                    switch (type) {
                        case PHONE_NUMBER_CALL:
                            mPhoneLayout.setError(result.getCustomErrorMessage(mContext));
                            Toast.makeText(mContext, result.getCustomErrorMessage(mContext), Toast.LENGTH_SHORT).show();
                            break;
                        case VERIFICATION_CALL:
                            mOtpLayout.setError(result.getCustomErrorMessage(mContext));
                            Toast.makeText(mContext, result.getCustomErrorMessage(mContext), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        });
    }

    private void checkAndCreateUser() {
    }


    private void enableTrueButton() {
        // The client must be set, the button must have been looked up and be usable; visibility is
        // restored only if it was GONE.
        if (mTrueClient != null && trueButton != null && trueButton.isUsable()) {
            trueButton.setTrueClient(mTrueClient);
            if (trueButton.getVisibility() == View.GONE) {
                trueButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void requestFocus(View view) {
        // The keyboard mode is set on the host activity's window, and only when the view actually
        // took focus.
        if (view.requestFocus()) {
            mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Needs showVerificationDialog to have run with a client, since it uses trueButton and
     * mPhoneNumber. It stores the full name and email and fills in the number.
     */
    public void setDetails(TrueProfile mProfile) {
        trueButton.setVisibility(View.GONE);
        name = mProfile.firstName + " " + mProfile.lastName;
        // Keeps the last 10 characters, so "+441234567890" becomes "1234567890"; a shorter number
        // makes substring throw.
        mPhoneNumber.setText(mProfile.phoneNumber.substring(mProfile.phoneNumber.length() - 10));
        email = mProfile.email;
    }


    /**
     * Only clears the error on success; on failure it returns false and leaves the error for
     * submitForm to set.
     */
    private boolean validatePhoneNumber() {
        boolean mValid = false;
        String phoneNumber = mPhoneNumber.getText().toString().trim();
        if (!phoneNumber.isEmpty() && isValidPhoneNumber(phoneNumber)) {
            mPhoneLayout.setErrorEnabled(false);
            mValid = true;
        }
        return mValid;
    }


    /**
     * Only the length is checked, from 10 to 15 inclusive: 9 characters fails, 10 and 15 pass, 16
     * fails.
     */
    private static boolean isValidPhoneNumber(String phoneNumber) {
        return !(phoneNumber.length() < 10 ||
                phoneNumber.length() > 15);
    }

    /**
     * The trimmed code must be exactly 5 characters, so "1234" and "123456" both fail.
     */
    private boolean validateOtp() {
        boolean mValid = false;
        if (mOtp.getText().toString().trim().length() == 5) {
            mOtpLayout.setErrorEnabled(false);
            mValid = true;
        }
        return mValid;
    }


    /**
     * When validation fails, it shows the error and moves focus to the field without sending a
     * request.
     */
    private void submitForm() {
        SignUpResponse response = new SignUpResponse();
        if (!mMessageSent) {
            if (!validatePhoneNumber()) {
                mPhoneLayout.setError(mContext.getString(R.string.error_phone));
                requestFocus(mPhoneNumber);
            } else {
                // Every request from this class uses the fixed country code "91".
                response.mCountryCode = "91";
                response.mPhoneNumber = mPhoneNumber.getText().toString();
                verifyUser(response, PHONE_NUMBER_CALL);
            }
        } else {
            if (!validateOtp()) {
                mOtpLayout.setError(mContext.getString(R.string.error_otp));
                requestFocus(mOtp);
            } else {
                response.mCountryCode = "91";
                response.mPhoneNumber = mPhoneNumber.getText().toString();
                response.mVerificationCode = mOtp.getText().toString();
                verifyUser(response, VERIFICATION_CALL);
            }
        }

    }

    /**
     * Validates its field after each edit, and brings back the TrueButton when the number field
     * becomes empty.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Checks the phone field no matter which field changed, so an edit to the code field
            // can also re-enable the button.
            if (mPhoneNumber.getText().length() == 0) {
                enableTrueButton();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.input_phone_no:
                    validatePhoneNumber();
                    break;
                case R.id.input_otp:
                    validateOtp();
                    break;
            }
        }
    }

    /**
     * Sends the number step for a number given in code, skipping the length check that submitForm
     * applies.
     */
    private void callPhoneVerify(String phone) {
        SignUpResponse response = new SignUpResponse();
        response.mCountryCode = "91";
        response.mPhoneNumber = phone;
        verifyUser(response, PHONE_NUMBER_CALL);
    }

    /**
     * Refreshes the profile after a non-first-time verification. Only the success flag is read,
     * and a failure is ignored.
     */
    private void getProfile() {
        UpdateProfileResponse response = new UpdateProfileResponse();
        UIController.getUserProfile(mContext, response, new IResultListener<UpdateProfileResponse>() {
            @Override
            public void onResult(UpdateProfileResponse result) {
                if (result.success) {
                    // Records the refresh time as a Long in milliseconds under "profile_ts".
                    PreferenceGeneral.getInstance(mContext).addPreference("profile_ts", Long.valueOf(System.currentTimeMillis()));
                }
            }
        });
    }
}
