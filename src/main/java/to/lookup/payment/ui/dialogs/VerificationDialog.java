/*
 * Runs a two-step phone verification dialog: the user enters a phone number and email,
 * PaymentUIController is asked to send a one-time code, and the dialog then switches to code
 * entry. The code is checked either from the typed field or from an incoming SMS. The SMS comes
 * through a receiver that is registered only once SMS permissions are granted. On success, the
 * returned token, expiry and owner id are saved with the email and phone in the lookupprefs
 * preferences, and the host is told through FragmentCallbacks.loginCompleted. Create it with a
 * context implementing FragmentCallbacks, then call startVerification.
 */
package to.lookup.payment.ui.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsMessage;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import to.lookup.payment.ui.R;
import to.lookup.payment.ui.events.FragmentCallbacks;
import to.lookup.payment.ui.server.PaymentIResultListener;
import to.lookup.payment.ui.server.PaymentUIController;
import to.lookup.payment.ui.server.response.SendOTPResponsePayment;
import to.lookup.payment.ui.server.response.ValidateOTPResponsePayment;
import to.lookup.payment.ui.utils.Utils;

public class VerificationDialog {

/**
 * Step codes passed to validateDetails, updateUi and getDrawable; validateDetails treats every
 * code other than SEND_OTP as an OTP check.
 */
private static final int SEND_OTP = 0;
private static final int VERIFY_OTP = 1;
private static final int VERIFY_OTP_NOVOPAY = 2;
private static final int SEND_OTP_NOVOPAY = 3;

public Context mContext;
EditText mEmailAddress, mPhoneNumber, mOtp;
ImageView ivBackButton;
Button mSubmit;
TextView mResend, tvLogoTittle;

TextInputLayout mEmailLayout, mPhoneLayout, mOtpLayout;
Dialog mCustomDialog;
private FragmentCallbacks mListener;
private ProgressDialog mProgressDialog;
/**
 * When false, submit requests an OTP; when true, it verifies the entered code. updateUi sets it
 * after a successful send, or the constructor can start it as true.
 */
Boolean mMessageSent = false;


/**
 * state comes from the send response and is passed back when validating. email and mobile hold the
 * last successfully sent values, which resend reuses and which are saved on success. token,
 * expires and custId come from the validate response.
 */
String state, email, mobile, token, expires, custId;


String paymentPartnerId;
String amount;
String orderId;

/**
 * Instantiates a new VerificationDialog
 *
 * @param context activity context
 */
public VerificationDialog(Activity context, String paymentPartnerId, String amount, String orderId,String mobile, boolean mMessageSent) {

	// The cast throws ClassCastException when the activity does not implement FragmentCallbacks;
	// it is rethrown naming the context, and the other fields are assigned only after the cast
	// passes.
	this.mContext = context;
	try {
		this.mListener = (FragmentCallbacks) mContext;
		this.paymentPartnerId = paymentPartnerId;
		this.amount = amount;
		this.orderId = orderId;
		this.mobile = mobile;
		this.mMessageSent = mMessageSent;
	} catch (ClassCastException e) {
		throw new ClassCastException(mContext.toString() + " must implement FragmentCallbacks");
	}
}

public VerificationDialog(Context context, String paymentPartnerId) {
	this.mContext = context;
	try {
		this.mListener = (FragmentCallbacks) mContext;
		this.paymentPartnerId = paymentPartnerId;
	} catch (ClassCastException e) {
		throw new ClassCastException(mContext.toString() + " must implement FragmentCallbacks");
	}
}

/**
 * Builds and shows the dialog, wires up back, submit, cancel and resend, then asks for SMS
 * permissions. clearStackFromFragment decides whether leaving finishes the whole activity or only
 * dismisses the dialog.
 */
public void startVerification(Boolean clearStackFromFragment, Activity activity) {

	mCustomDialog = new Dialog(mContext, R.style.CustomVerificationDialogTheme);
	// requestFeature has to run before setContentView, because Android rejects it once content has
	// been added.
	mCustomDialog.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
	mCustomDialog.setContentView(R.layout.dialog_paytm);
	mCustomDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

	mSubmit = (Button) mCustomDialog.findViewById(R.id.submitText);
	mResend = (TextView) mCustomDialog.findViewById(R.id.resend);
	String text = "<font color=#CDCECF>Didn't receive OTP?</font> <font color=#63C170>RESEND</font>";
	mResend.setText(Html.fromHtml(text));
	mPhoneNumber = (EditText) mCustomDialog.findViewById(R.id.input_phone_no);
	mOtp = (EditText) mCustomDialog.findViewById(R.id.input_otp);
	mEmailAddress = (EditText) mCustomDialog.findViewById(R.id.input_email_id);

	mOtpLayout = (TextInputLayout) mCustomDialog.findViewById(R.id.input_layout_otp);
	mEmailLayout = (TextInputLayout) mCustomDialog.findViewById(R.id.input_layout_email_id);
	mPhoneLayout = (TextInputLayout) mCustomDialog.findViewById(R.id.input_layout_phone_no);
	ivBackButton = (ImageView) mCustomDialog.findViewById(R.id.back);

	Drawable upArrow = ContextCompat.getDrawable(activity, R.drawable.back_arrow);
	upArrow.setColorFilter(ContextCompat.getColor(activity, R.color.light_green), PorterDuff.Mode.SRC_ATOP);
	ivBackButton.setImageDrawable(upArrow);

	tvLogoTittle = (TextView) mCustomDialog.findViewById(R.id.title_logo);
	ivBackButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (clearStackFromFragment) {
				activity.finish();
			} else {
				mCustomDialog.dismiss();
			}
			// Called on both branches; unregisterReceiver tolerates a receiver that was never
			// registered, such as after a denied permission.
			unregisterReceiver();
		}
	});


	mSubmit.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			mOtpLayout.setError(null);
			// First step: validate phone and email, move focus to the OTP field and request a
			// code. The layout changes only when sendOTP's reply arrives.
			if (!mMessageSent) {
				if (validateDetails(SEND_OTP)) {
					String emailId = mEmailAddress.getText().toString().replace(" ", "");
					String mobileNo = mPhoneNumber.getText().toString().replace(" ", "");
					mOtp.requestFocus();
					sendOTP(emailId, mobileNo, paymentPartnerId, false);
				}
			} else {
				// For any partner id other than "1", a press in the second step does nothing.
				if (paymentPartnerId.equals("1")) {
					if (validateDetails(VERIFY_OTP)) {

						String otp = mOtp.getText().toString();
						validateOTP(otp, state, paymentPartnerId);
					}
				}
			}
		}
	});

	mCustomDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			if (clearStackFromFragment) {
				activity.finish();
			} else {
				mCustomDialog.dismiss();
			}
			unregisterReceiver();

		}
	});

	mResend.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sends again with the email and phone stored after the last successful send; isResent
			// being true adds the resend toast.
			sendOTP(email, mobile, paymentPartnerId, true);
		}
	});

	mCustomDialog.show();

	// check sms permission
	askPermission();
}

/**
 * Switches from details entry to code entry, only for partner "1" and the SEND_OTP step. It hides
 * the phone and email inputs and clears their errors, shows the OTP field and resend link,
 * retitles the dialog and sets a background with empty text. Setting mMessageSent last turns the
 * next submit into a verify.
 */
private void updateUi(int mtype) {

	if (paymentPartnerId.equals("1")) {

		switch (mtype) {
			case SEND_OTP:
				mPhoneLayout.setError(null);
				mPhoneLayout.setVisibility(View.GONE);
				mEmailLayout.setError(null);
				mEmailLayout.setVisibility(View.GONE);
				mOtpLayout.setVisibility(View.VISIBLE);
				mOtp.requestFocus();
				mResend.setVisibility(View.VISIBLE);
				tvLogoTittle.setText("Verify phone number");
				mPhoneNumber.setEnabled(false);
				mCustomDialog.getWindow().setBackgroundDrawable(getDrawable(VERIFY_OTP));
				mMessageSent = true;
		}
	}
}

/**
 * Shows a progress dialog and posts the send request; every branch of the callback dismisses it
 * again. Success needs the JSON message to be SUCCESS. A null body, any other message or any
 * exception, including a missing key, puts one error on the phone field.
 */
private void sendOTP(String emailId, String mobileNo, String paymentPartnerId, Boolean isResent) {
	mListener.showProgressDialog(false, "Please wait...");
	PaymentUIController.sendOTP(mContext, new SendOTPResponsePayment(), emailId, mobileNo, paymentPartnerId,
			new PaymentIResultListener<SendOTPResponsePayment>() {
		@Override
		public void onResult(SendOTPResponsePayment result) {
			try {
				mListener.dismissProgressDialog();

				if (result.responseContent != null) {
					JSONObject obj = new JSONObject(result.responseContent);
					Log.e("lookup", obj.toString());
					if (obj.getString("message").equals("SUCCESS")) {
						if (isResent)
							Toast.makeText(mContext, "OTP has been resent", Toast.LENGTH_SHORT).show();

						// Only partner "1" stores state and the sent email and phone and then
						// advances the layout; for other partners, a successful send leaves the
						// dialog unchanged.
						if (paymentPartnerId.equals("1")) {
							state = obj.getString("state");
							email = emailId;
							mobile = mobileNo;
							updateUi(SEND_OTP);
						}
					} else {
						mPhoneNumber.setError("Oops, Something went wrong");
					}
				} else {
					mPhoneNumber.setError("Oops, Something went wrong");
				}

			} catch (Exception e) {
				mListener.dismissProgressDialog();
				mPhoneNumber.setError("Oops, Something went wrong");
			}
		}
	});

}

/**
 * For partner "1", checks a code with the server using the state from the send step; any kind of
 * failure puts one error on the OTP field.
 */
private void validateOTP(String otp, String state, String paymentPartnerId) {
	mListener.showProgressDialog(false, "Checking your OTP");
	if (paymentPartnerId.equals("1")) {

		PaymentUIController.validateOTP(mContext, new ValidateOTPResponsePayment(), otp, state, "", "", "", paymentPartnerId,
				new PaymentIResultListener<ValidateOTPResponsePayment>() {
			@Override
			public void onResult(ValidateOTPResponsePayment result) {
				try {
					mListener.dismissProgressDialog();
					if (result.responseContent != null) {
						JSONObject obj = new JSONObject(result.responseContent);
						if (obj.getString("message").equals("SUCCESS")) {
							token = obj.getString("token");
							expires = obj.getString("expires");
							custId = obj.getString("ownerId");
							// Saved before loginCompleted is called. apply updates the in-memory
							// preferences at once and writes to disk in the background, so the
							// listener can already read the new token.
							SharedPreferences sharedpreferences = mContext.getSharedPreferences("lookupprefs",
									Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedpreferences.edit();
							editor.putString("token", token);
							editor.putString("email", email);
							editor.putString("mobile", mobile);
							editor.putString("expires", expires);
							editor.putString("custId", custId);
							editor.apply();
							mCustomDialog.dismiss();
							unregisterReceiver();
							mListener.loginCompleted(paymentPartnerId);

						} else {
							mOtp.setError("Oops, Something went wrong");
						}
					} else {
						mOtp.setError("Oops, Something went wrong");
					}
				} catch (Exception e) {
					mListener.dismissProgressDialog();
					mOtp.setError("Oops, Something went wrong");
				}
			}
		});
	}
}

/**
 * Builds the dialog background. VERIFY_OTP gets a single empty line, so only the background colour
 * shows and the intrinsic width is 0. SEND_OTP and every other code get the verification prompt.
 */
private TextDrawable getDrawable(int type) {
	TextDrawable textDrawable;
	if (type == SEND_OTP) {
		String[] blankText = {"We'll send you a verification code"};
		textDrawable = new TextDrawable(mContext.getResources(), blankText);
	} else if (type == VERIFY_OTP) {
		String[] blankText = {""};
		textDrawable = new TextDrawable(mContext.getResources(), blankText);
	} else {
		String[] blankText = {"We'll send you a verification code"};
		textDrawable = new TextDrawable(mContext.getResources(), blankText);
	}
	return textDrawable;
}

/**
 * Checks one step's input and puts an error on the first failing field only. For SEND_OTP, the
 * phone needs at least 10 digits with no upper limit, and the email must pass Utils.isValidEmail;
 * for example, "98765" fails on length before the email is checked. Any other type needs exactly
 * six digits, so "12a456" and "12345" both fail.
 */
private boolean validateDetails(int type) {

	boolean isValidated = false;
	String mobileNo = mPhoneNumber.getText().toString().trim();
	String emailId = mEmailAddress.getText().toString().trim();
	String otp = mOtp.getText().toString().trim();

	if (type == SEND_OTP) {
		if (TextUtils.isEmpty(mobileNo)) {
			mPhoneNumber.setError("Phone number is required");
		} else if (mobileNo.length() < 10 || !TextUtils.isDigitsOnly(mobileNo)) {
			mPhoneNumber.setError("Please enter correct phone number");
		} else if (TextUtils.isEmpty(emailId)) {
			mEmailAddress.setError("Email address is required");
		} else if (!Utils.isValidEmail(emailId)) {
			mEmailAddress.setError("Email address is not valid");
		} else {
			isValidated = true;
		}
	} else {
		if (TextUtils.isEmpty(otp)) {
			mOtp.setError("OTP is required");
		} else if ((otp.length() != 6) || !TextUtils.isDigitsOnly(otp)) {
			mOtp.setError("Please enter the correct OTP");
		} else {
			isValidated = true;
		}
	}
	return isValidated;
}

/**
 * Requests RECEIVE_SMS and READ_SMS through TedPermission. On grant, the SMS receiver is
 * registered; on denial, nothing happens and the code has to be typed.
 */
private void askPermission() {
	new TedPermission(mContext)
			.setPermissionListener(permissionlistener)
			.setGotoSettingButton(true)
			.setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
			.setPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS)
			.check();
}

PermissionListener permissionlistener = new PermissionListener() {
	@Override
	public void onPermissionGranted() {
		registerSMSReceiver();
	}

	@Override
	public void onPermissionDenied(ArrayList<String> deniedPermissions) {
	}

};

private void registerSMSReceiver() {
	IntentFilter intentFilter = new IntentFilter();
	intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
	// Passing BROADCAST_SMS limits delivery to senders that hold that permission.
	// unregisterReceiver undoes each registration.
	mContext.registerReceiver(mMessageReceiver, intentFilter, Manifest.permission.BROADCAST_SMS, null);
}

private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {

		// SMS broadcasts carry their raw messages as a "pdus" array; from API 23, the "format"
		// extra is passed so createFromPdu can decode them.
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			try {
				Object[] pdusObj = (Object[]) bundle.get("pdus");
				for (int i = 0; i < pdusObj.length; i++) {
					SmsMessage currentMessage;
					String format = intent.getStringExtra("format");
					if (android.os.Build.VERSION.SDK_INT >= 23) {
						currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i], format);
					} else {
						Object[] pdus = (Object[]) bundle.get("pdus");
						currentMessage = SmsMessage.createFromPdu((byte[]) pdus[0]);
					}
					String message = currentMessage.getDisplayMessageBody();
					try {

						// Once an OTP was sent, the first run of exactly six digits is taken as the
						// OTP. For example, "Order 7 code 482913" gives "482913"; an SMS without
						// one leaves the receiver waiting for the next.
						Pattern p = Pattern.compile("\\b(\\d{6})\\b");
						Matcher m = p.matcher(message);
						if (state != null && m.find()) {
							validateOTP(m.group(1).trim(), state, paymentPartnerId);
							// No later SMS reaches this receiver. Calls for any further parts of the
							// same message throw, and unregisterReceiver catches them.
							unregisterReceiver();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
};

/**
 * Catches the exception Android raises for a receiver that is not registered. This lets the back,
 * cancel, success and SMS paths call it in any order and more than once.
 */
private void unregisterReceiver() {
	try {
		mContext.unregisterReceiver(mMessageReceiver);
	} catch (Exception e) {
		e.printStackTrace();
	}
}
}
