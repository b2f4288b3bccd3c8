/*
 * Runs a first-run onboarding screen. If the account already has a name, it goes straight to
 * DemoHome. If the "firstime" preference is unset or true, it goes to the tutorial. Otherwise it
 * collects a nickname, an optional phone number verified through the Truecaller SDK and
 * VerificationDialog, and an optional referral contact. The submit button's label holds the
 * screen's state: SUBMIT sends the name, VERIFY opens verification, and SKIP or DONE leave for
 * DemoHome; text watchers, displayName and displayNumber change that label. Account data is read
 * from LookupApplication's account, server calls go through UIController callbacks, and a
 * ContentObserver registered in onStart and removed in onStop re-runs displayNumber when the
 * account table changes.
 */
package to.lookup.lookupto.views.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueClient;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.provider.DbHelper;
import to.lookup.lookupto.provider.Tables;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.ReferralResponse;
import to.lookup.lookupto.server.response.SignUpResponse;
import to.lookup.lookupto.server.response.UpdateProfileResponse;
import to.lookup.lookupto.services.BackGroundService;
import to.lookup.lookupto.utils.AppUtils;
import to.lookup.lookupto.utils.L;
import to.lookup.lookupto.views.dialogs.VerificationDialog;
import to.lookup.lookupto.views.popup.PopupActivity;
import to.lookup.payment.ui.utils.IntentUtils;

public class GetNameActivity extends BaseActivity implements Animation.AnimationListener, ITrueCallback {

    EditText mName, mPhone;
    TextView mTvTextWelcome;
    Button mSubmit;
    private ProgressBar mProgress;
    Animation animShrink;
    TextView mUserName, mUserPhone, mTextInfo;
    ImageView mIvFrontIcon, mPickContact, mReferralVerified;
    RelativeLayout mReferralLayout;
    private ProgressDialog mProgressDialog;
    private SimpleAdapter mAdapter;
    private ArrayList<Map<String, String>> mPeopleList;
    private ContentObserver mObserver;
    private GoogleApiClient client;
    AutoCompleteTextView mEditReferral;
    Cursor phones, people;
    /**
     * Phone number of the last referral suggestion picked from the dropdown; it is what
     * callReferral sends.
     */
    String value;
    /**
     * Request code for the contact picker opened by mPickContact; onActivityResult handles it only
     * after the TrueClient has declined the result.
     */
    static final int PICK_CONTACT = 1;
    private static final int VERIFICATION_CALL = 1;
    Boolean mMessageSent = false;
    private static final int PHONE_NUMBER_CALL = 0;
    /**
     * Request code for the PopupActivity prompt that the referral watcher opens when the account
     * has no phone number yet.
     */
    final static int VERIFY_DIALOG = 2;
    public Context mContext;
    private TrueClient mTrueClient;
    /**
     * Most recent VerificationDialog; onSuccesProfileShared passes the Truecaller profile to it,
     * so one of the verify paths must have set it before a profile arrives.
     */
    VerificationDialog currentDialog;
    /**
     * Makes the referral watcher open the verification popup only once per non-empty referral
     * text; it is cleared when the field empties or the popup returns without MESSAGE.
     */
    boolean verifyClicked = false;
    /**
     * Read in onCreate for the "firstime" flag and written in onBackPressed; it stays null when
     * onCreate took the early DemoHome route.
     */
    private SharedPreferences lookupPreference = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // A named account has finished onboarding, so no layout is inflated and the activity
        // finishes; every view field stays null in this branch.
        if (((LookupApplication) getApplicationContext()).getAccount().mName != null) {
            Intent businessIntent = new Intent(GetNameActivity.this, DemoHome.class);
            startActivity(businessIntent);
            finish();
        } else {

            lookupPreference = getApplicationContext().getSharedPreferences("lookupPreference", Context.MODE_PRIVATE);

            // "firstime" defaults to true, so a fresh install is sent to Tutorial_screen first;
            // onBackPressed can set it back to true.
            boolean check = lookupPreference.getBoolean("firstime", true);

            if (check) {

                Intent i = new Intent(this, Tutorial_screen.class);
                startActivity(i);
                finish();

            } else {

                setContentView(R.layout.activity_get_name);
                mContext = this;

                mSubmit = (Button) findViewById(R.id.buttonSubmit);
                mName = (EditText) findViewById(R.id.editTextNmae);
                mPhone = (EditText) findViewById(R.id.editTextPhone);
                mProgress = (ProgressBar) findViewById(R.id.progressBar);
                mUserName = (TextView) findViewById(R.id.textUserName);
                mUserPhone = (TextView) findViewById(R.id.textUserPhone);
                mTvTextWelcome = (TextView) findViewById(R.id.textWelcome);
                mTextInfo = (TextView) findViewById(R.id.textReferralInfo);
                mReferralLayout = (RelativeLayout) findViewById(R.id.layoutReferral);
                mReferralVerified = (ImageView) findViewById(R.id.imageContactReferral);
                // The activity is both the context and the ITrueCallback, so profile results come
                // back through onSuccesProfileShared and onFailureProfileShared; onActivityResult
                // must pass results to this client first.
                mTrueClient = new TrueClient(this, this);

                mPickContact = (ImageView) findViewById(R.id.imageContact);
                mPickContact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, PICK_CONTACT);
                    }
                });


                mPeopleList = new ArrayList<>();
                mEditReferral = (AutoCompleteTextView) findViewById(R.id.editTextReferral);

                // Each row is a map with "Name" and "Phone" keys bound to ccontName and ccontNo;
                // populatePeopleList refills this same list object, so the field must not be
                // reassigned.
                mAdapter = new SimpleAdapter(this, mPeopleList, R.layout.row_contact_list, new String[]{"Name", "Phone"}, new int[]{R.id.ccontName, R.id.ccontNo});
                mEditReferral.setAdapter(mAdapter);
                // Contacts load on a background thread; listenToDbChange only builds the observer,
                // and onStart registers it.
                populatePeopleList();
                listenToDbChange();

                mPhone.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // Any non-blank phone text turns the button into VERIFY, and blanking it
                        // turns it into SKIP, the same label displayName sets after the name is
                        // saved.
                        if (s.toString().trim().length() > 0) {

                            mSubmit.setText("VERIFY");

                        } else {

                            mSubmit.setText("SKIP");
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });


                mEditReferral.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // The first character typed into the referral field, while the account has
                        // no phone number, opens PopupActivity with popupType 4. verifyClicked is
                        // set before launching so later keystrokes don't open it again.
                        if (s.toString().length() > 0) {

                            if (!verifyClicked) {
                                if (((LookupApplication) mContext.getApplicationContext()).getAccount().mPhoneNumber == null) {
                                    Intent intent = new Intent(mContext, PopupActivity.class);
                                    Bundle b = new Bundle();
                                    b.putInt("popupType", 4);
                                    intent.putExtra("values", b);
                                    verifyClicked = true;
                                    startActivityForResult(intent, VERIFY_DIALOG);
                                }

                            }
                        } else if (s.toString().trim().length() == 0) {
                            verifyClicked = false;
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });


                mEditReferral.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                        // Suggestion rows are the maps built in populatePeopleList; the "Phone"
                        // entry replaces the typed text and the cursor moves to its end.
                        Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(pos);

                        for (Iterator myVeryOwnIterator = map.keySet().iterator(); myVeryOwnIterator.hasNext(); ) {
                            String key = (String) myVeryOwnIterator.next();
                            value = map.get("Phone");
                            mEditReferral.setText(value);
                            mEditReferral.setSelection(value.length());
                        }
                        // The referral goes to the server only when the account already has a
                        // phone number; otherwise picking a contact just fills the field.
                        if (((LookupApplication) mContext.getApplicationContext()).getAccount().mPhoneNumber != null)

                            callReferral(value);
                    }
                });


                animShrink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_in_top);
                animShrink.setAnimationListener(this);
                mName.setVisibility(View.VISIBLE);
                // Runs after the view lookups because checkAndCreateUser uses mContext and
                // mProgress and may show a dialog on mContext.
                checkAndCreateUser();

                mName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // The submit button stays invisible until the name field holds non-blank
                        // text.
                        if (s.toString().trim().length() > 0) {

                            mSubmit.setVisibility(View.VISIBLE);

                        } else {

                            mSubmit.setVisibility(View.INVISIBLE);
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });


                mSubmit.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {

                        // Each branch compares the trimmed label, so any code that sets the label
                        // must use exactly SUBMIT, SKIP, VERIFY or DONE for the tap to do
                        // anything.
                        if (mSubmit.getText().toString().trim().equals("SUBMIT")) {

                            if (mName.getText().toString().trim().length() > 0) {
                                sendName();
                            }

                        } else if (mSubmit.getText().toString().trim().equals("SKIP")) {

                            Intent businessIntent = new Intent(GetNameActivity.this, DemoHome.class);
                            // CLEAR_TASK together with NEW_TASK starts DemoHome as the root of a
                            // new task, so back from home does not return to this screen.
                            businessIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(businessIntent);
                            finish();

                        } else if (mSubmit.getText().toString().trim().equals("VERIFY")) {

                            // More than nine trimmed characters counts as a phone number, and
                            // inner spaces count too: "98765 4321" (10 characters) passes, while
                            // "12345" shows the toast.
                            if (mPhone.getText().toString().trim().length() > 9) {

                                // displayNumber changes views only if the account already stores a
                                // phone number; otherwise the account-table observer calls it
                                // again when the account row changes.
                                displayNumber(true);

                                // The dialog gets the typed number and the TrueClient, and is kept
                                // in currentDialog so a shared Truecaller profile can be delivered
                                // to it.
                                currentDialog = new VerificationDialog(GetNameActivity.this, true, mTrueClient, mPhone.getText().toString());
                                currentDialog.showVerificationDialog();

                            } else {
                                Toast.makeText(mContext, "Please enter a valid phone number", Toast.LENGTH_SHORT).show();
                            }

                        } else if (mSubmit.getText().toString().trim().equals("DONE")) {

                            Intent businessIntent = new Intent(GetNameActivity.this, DemoHome.class);
                            businessIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(businessIntent);
                            finish();
                        }
                    }
                });
            }

            // These listeners sit outside the tutorial check, so they test for null: in the
            // tutorial and DemoHome branches no views were looked up.
            if (mName != null) {
                mName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        // The IME send action on the name field does what SUBMIT does. handled is
                        // true even for a blank name, so the action is consumed and the keyboard
                        // is still hidden.
                        if (actionId == EditorInfo.IME_ACTION_SEND) {

                            if (mName.getText().toString().trim().length() > 0) {
                                sendName();
                            }

                            handled = true;
                            hideKeyboard();
                        }
                        return handled;
                    }
                });
            }


            if (mPhone != null) {
                mPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_SEND) {

                            // Same more-than-nine-characters rule as the VERIFY button; for a
                            // short number handled stays false, so the keyboard's default handling
                            // still applies.
                            if (mPhone.getText().toString().trim().length() > 9) {

                                displayNumber(true);

                                currentDialog = new VerificationDialog(GetNameActivity.this, true, mTrueClient, mPhone.getText().toString());
                                currentDialog.showVerificationDialog();

                                handled = true;

                            } else {
                                Toast.makeText(mContext, "Please enter a valid phone number", Toast.LENGTH_SHORT).show();
                            }
                        }
                        return handled;
                    }
                });
            }

            if (mEditReferral != null) {
                mEditReferral.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        // The IME done action on the referral field leaves for DemoHome whether or
                        // not a referral was sent.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {

                            Intent businessIntent = new Intent(GetNameActivity.this, DemoHome.class);
                            businessIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(businessIntent);
                            finish();
                            handled = true;
                        }
                        return handled;
                    }
                });
            }

        }

    }

    /**
     * Builds the body {"referrals":[{"phone_number":…,"country_code":"91"}]}, sends it with
     * UIController.sendRferral, and shows the verified tick when the server answers with a
     * non-empty number list. Whitespace is stripped first, so "98765 43210" becomes "9876543210".
     */
    private void callReferral(String number) {

        String strippedNumber = number.replaceAll("\\s", "");

        ReferralResponse response = new ReferralResponse();

        JSONObject obj = new JSONObject();
        JSONArray req = new JSONArray();
        JSONObject reqObj = new JSONObject();

        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // Parsed with the "IN" region. Inputs of ten or more characters send only the national
            // number, so "+919876543210" and "09876543210" both become 9876543210; shorter input
            // is sent as typed.
            Phonenumber.PhoneNumber parsedNumber = phoneUtil.parse(strippedNumber, "IN");
            if (strippedNumber.length() >= 10) {
                reqObj.put("phone_number", "" + parsedNumber.getNationalNumber());
            } else
                reqObj.put("phone_number", "" + strippedNumber);

            // The country code is always "91", whatever prefix the input had.
            reqObj.put("country_code", "91");
            req.put(reqObj);
            obj.put("referrals", req);
        } catch (Exception e1) {
            // Parsing failed: send the number as entered
            try {
                reqObj.put("phone_number", "" + strippedNumber);
                reqObj.put("country_code", "91");
                req.put(reqObj);
                obj.put("referrals", req);
            } catch (Exception e) {
            }
        }
        // The request travels as a JSON string in mReferrals; the same response object is handed
        // to UIController.
        response.mReferrals = obj.toString();

        UIController.sendRferral(mContext, response, new IResultListener<ReferralResponse>() {
            @Override
            public void onResult(ReferralResponse result) {

                // A successful reply with an empty or null number list means the chosen contact is
                // not registered.
                if (result.success) {
                    if (result.mNumberList != null && result.mNumberList.size() > 0) {
                        mReferralVerified.setVisibility(View.VISIBLE);
                        mReferralVerified.setImageResource(R.drawable.ic_gen_success_active);
                    } else {
                        Toast.makeText(mContext, "Oops selected contact is not on Lookup", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, response.customErrorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * With no userId, this creates a local user with a generated id, shows a non-cancelable dialog
     * and signs up with a token derived from that id. With a userId already set, it only starts
     * BackGroundService with the RETRY type.
     */
    private void checkAndCreateUser() {

        if (((LookupApplication) mContext.getApplicationContext()).getAccount().userId == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("Initialising please wait...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            // Must run before the token line, since the token is computed from the account's
            // userId.
            DbHelper.createUser(GetNameActivity.this, AppUtils.getUniqueUserId());

            SignUpResponse response = new SignUpResponse();
            try {

                response.mToken = AppUtils.getPassword(((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                UIController.signUp(GetNameActivity.this, response, new IResultListener<SignUpResponse>() {
                    @Override
                    public void onResult(SignUpResponse result) {

                        // On success the loader is hidden and the name field is shown so the user
                        // can type a nickname.
                        if (result.success) {

                            // Remove loader & display name
                            mProgress.setVisibility(View.GONE);
                            mName.setVisibility(View.VISIBLE);
                        } else {
                            // The local user is deleted on failure so userId is null again; a
                            // later sendName then falls back to checkAndCreateUser and retries
                            // signup.
                            DbHelper.deleteUser(mContext);
                            Toast.makeText(mContext, response.customErrorMessage, Toast.LENGTH_SHORT).show();
                        }
                        // The dialog is non-cancelable, so this dismissal in both outcomes, or
                        // onDestroy, is what removes it.
                        if (mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            Intent intent = new Intent(mContext, BackGroundService.class);
            intent.putExtra(BackGroundService.TYPE, BackGroundService.RETRY);
            startService(intent);

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        try {
            // Dismissing here keeps the dialog from outliving its window if the activity is
            // destroyed while a request is pending.
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        super.onActivityResult(reqCode, resultCode, data);
        // The TrueClient sees every result first; if it consumes one, the switch below is skipped.
        if ((mTrueClient != null) && (mTrueClient.onActivityResult(reqCode, resultCode, data))) {
            return;
        } else
            switch (reqCode) {

                case (PICK_CONTACT):
                    if (resultCode == RESULT_OK) {
                        Uri contactData = data.getData();
                        // The picked contact's row gives its _ID, which selects that contact's
                        // phone rows from the Phone table.
                        Cursor c = managedQuery(contactData, null, null, null, null);
                        if (c.moveToFirst()) {
                            String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                            String hasPhone =
                                    c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));


                            // HAS_PHONE_NUMBER is "1" when the contact has a number. Only the
                            // first phone row's data1 (the number column) is used, and setting the
                            // text fires the referral watcher, which may open the verification
                            // popup.
                            if (hasPhone.equalsIgnoreCase("1")) {
                                Cursor phones = getContentResolver().query(
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,
                                        null, null);
                                phones.moveToFirst();

                                mEditReferral.setText(phones.getString(phones.getColumnIndex("data1")));

                                if (((LookupApplication) mContext.getApplicationContext()).getAccount().mPhoneNumber != null) {
                                }

                                System.out.println("number is:" + phones.getString(phones.getColumnIndex("data1")));
                            }
                            String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        }
                    }
                    break;

                case VERIFY_DIALOG:
                    // PopupActivity returns MESSAGE true to start verification, and the dialog is
                    // then opened with no preset number; any other result clears verifyClicked so
                    // the next referral edit can prompt again.
                    if (data != null && data.getBooleanExtra("MESSAGE", false)) {
                        verifyClicked = true;

                        currentDialog = new VerificationDialog(GetNameActivity.this, true, mTrueClient, null);
                        currentDialog.showVerificationDialog();
                    } else {
                        verifyClicked = false;
                    }
                    break;
            }
    }

    // Populate the contact list
    public void populatePeopleList() {
        // The query runs on a new thread and the shared list is cleared and refilled in place.
        // Each phone row becomes one entry, so a contact with two numbers appears twice;
        // exceptions are only printed.
        new Thread(new Runnable() {
            public void run() {
                try {
                    mPeopleList.clear();
                    Cursor phones = getContentResolver()
                            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    null, null, null);
                    while (phones.moveToNext()) {
                        String name = phones
                                .getString(phones
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String phoneNumber = phones
                                .getString(phones
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        Map<String, String> NamePhoneType = new HashMap<String, String>();
                        NamePhoneType.put("Name", name);
                        NamePhoneType.put("Phone", phoneNumber);
                        mPeopleList.add(NamePhoneType);
                    }
                    phones.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onSuccesProfileShared(@NonNull TrueProfile trueProfile) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
        if (fragment instanceof SettingsFragment) {
        }
        // currentDialog is set by the VERIFY button, the phone field's send action or the
        // VERIFY_DIALOG result; the profile is passed to it for display.
        currentDialog.setDetails(trueProfile);
    }

    @Override
    public void onFailureProfileShared(@NonNull TrueError trueError) {

    }


    /**
     * With show true, the saved name replaces the editable field, the phone field appears and the
     * label becomes SKIP so the user can go on without verifying; with false, the name field
     * returns.
     */
    private void displayName(Boolean show, String name) {

        if (show) {

            mUserName.setVisibility(View.VISIBLE);
            mPhone.setVisibility(View.VISIBLE);
            mUserName.setText(name);
            mName.setVisibility(View.GONE);
            mSubmit.setText("SKIP");
            mTextInfo.setVisibility(View.GONE);

        } else {
            mUserName.setVisibility(View.GONE);
            mName.setVisibility(View.VISIBLE);

        }
    }


    /**
     * With show true, the screen changes only if the account holds a phone number: it shows that
     * number, hides the phone input and the referral section, and sets DONE. With false, only the
     * number label is hidden.
     */
    private void displayNumber(Boolean show) {

        if (show) {
            if (((LookupApplication) mContext.getApplicationContext()).getAccount().mPhoneNumber != null) {

                mUserPhone.setVisibility(View.VISIBLE);
                mUserPhone.setText(((LookupApplication) mContext.getApplicationContext()).getAccount().mPhoneNumber);
                mPhone.setVisibility(View.GONE);
                mReferralLayout.setVisibility(View.GONE);
                mSubmit.setText("DONE");
                mTextInfo.setVisibility(View.GONE);
            }
        } else {
            mUserPhone.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the nickname through updateProfile when a userId exists. Without one it re-runs
     * checkAndCreateUser and the name is not sent, so the user must submit again.
     */
    private void sendName() {

        UpdateProfileResponse response = new UpdateProfileResponse();
        response.mNickName = mName.getText().toString();

        if (((LookupApplication) getApplicationContext()).getAccount().userId != null) {
            try {
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setMessage("Updating please wait...");
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();

                UIController.updateProfile(mContext, response, new IResultListener<UpdateProfileResponse>() {
                    @Override
                    public void onResult(UpdateProfileResponse result) {


                        // The dialog is dismissed before the result is handled; the try covers a
                        // dialog whose window is already gone.
                        try {
                            if (mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (result.success) {

                            displayName(true, mName.getText().toString());

                            // An account that already has a phone number has nothing left to do
                            // here, so it goes straight to DemoHome.
                            if (((LookupApplication) getApplicationContext()).getAccount().mPhoneNumber != null) {
                                Intent businessIntent = new Intent(GetNameActivity.this, DemoHome.class);
                                businessIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(businessIntent);
                                finish();
                            }

                        } else {
                            Toast.makeText(mContext, result.getCustomErrorMessage(mContext), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            checkAndCreateUser();
        }

    }

    private void listenToDbChange() {
        // Both Handlers are created on the thread running this method, so onChange and the delayed
        // runnable post to it; after each account change displayNumber runs 100 ms later and reads
        // the account again.
        mObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        displayNumber(true);
                    }
                }, 100);

            }
        };

    }


    @Override
    protected void onStart() {
        super.onStart();
        try {
            // notifyForDescendants is true, so changes under child URIs of the account table also
            // fire the observer; registration failures are ignored.
            mContext.getContentResolver().registerContentObserver(
                    Tables.Account.CONTENT_URI, true, mObserver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Pairs with the registration in onStart, so the observer only runs while the activity
            // is visible.
            mContext.getContentResolver().unregisterContentObserver(mObserver);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The base call finishes the activity first; the steps below then adjust stored state and
        // may open another screen.
        super.onBackPressed();


        try {

            // Backing out removes a named account, so the next launch is not sent straight to
            // DemoHome by onCreate.
            if (((LookupApplication) getApplicationContext()).getAccount().mName != null) {

                DbHelper.deleteUser(mContext);
            }

            L.d("RUNNING ::::" + Tutorial_screen.mFromTutorial);

            // When the tutorial flag on Tutorial_screen is false, "firstime" is reset so the next
            // launch shows the tutorial again, and RegistrationActivity is opened.
            if (!Tutorial_screen.mFromTutorial) {

                SharedPreferences.Editor prefsEditor = lookupPreference.edit();
                prefsEditor.putBoolean("firstime", true);
                prefsEditor.apply();

                Intent i = new Intent(mContext, RegistrationActivity.class);
                IntentUtils.getInstance().startActivity(mContext, i);


            }

            finish();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void hideKeyboard() {
        try {
            // The keyboard is tied to the focused view's window token; with nothing focused,
            // nothing happens.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
