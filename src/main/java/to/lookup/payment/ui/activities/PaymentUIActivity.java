/*
 * Runs a payment screen that lets the user pick a payment partner, signs them in if needed, checks
 * the wallet balance, withdraws the order amount and reports the outcome back through a listener
 * passed in the launching intent. onCreate reads the flow number, listener, chat id and optional
 * bill JSON from the intent, then either shows the options fragment or, for flow 10, only updates
 * the order's payment type. optionSelected sends partner ids "1", "2" and "3" to their own flows;
 * each flow ends in showPaymentSuccess, a failure callback, a top-up screen or an external
 * activity whose result arrives in onActivityResult. The screenStack list and the fragment back
 * stack are kept in step by navigateTo and onBackPressed, and the progress dialog field is shared
 * by every network step.
 */
package to.lookup.payment.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import to.lookup.payment.ui.R;
import to.lookup.payment.ui.dialogs.VerificationDialog;
import to.lookup.payment.ui.events.FragmentCallbacks;
import to.lookup.payment.ui.events.PaymentStatusListener;
import to.lookup.payment.ui.fragments.AddMoneyFragment;
import to.lookup.payment.ui.fragments.PaymentOptionsFragment;
import to.lookup.payment.ui.server.PaymentIResultListener;
import to.lookup.payment.ui.server.PaymentUIController;
import to.lookup.payment.ui.server.response.CheckBalanceResponsePayment;
import to.lookup.payment.ui.server.response.PaymentBasicResponse;
import to.lookup.payment.ui.server.response.UpdatePaymentStatusResponsePayment;
import to.lookup.payment.ui.server.response.UpdatePaymentTypeResponsePayment;
import to.lookup.payment.ui.server.response.WithdrawMoneyResponsePayment;
import to.lookup.payment.ui.utils.PaymentFlowManager;
import to.lookup.payment.ui.utils.SlidingActivity;
import to.lookup.payment.ui.utils.UIConstants;

public class PaymentUIActivity extends SlidingActivity implements FragmentCallbacks {

    /**
     * Request codes passed to startActivityForResult; both are handled by the same case in
     * onActivityResult, so they differ only in which activity was launched.
     */
    private static final int OLA_PAYMENT_INTENT = 1;
    private static final int OLA_PAYMENT_INTENT_WEB = 0;
    /**
     * Result code the external payment activity must return for onActivityResult to treat the
     * payment as successful; any other value, including the standard OK and cancelled codes, shows
     * the cancelled toast.
     */
    public static final int OLA_PAYMENT_SUCCESS = 100;
    public static final int OLA_PAYMENT_FAIL = 104;
    public static final String TAG = "PaymentActivity$";
    /**
     * Flow number from the "key_flow" extra; 10 means only update the payment type in onCreate,
     * and 3 means withdraw the order amount straight after sign-in instead of opening the
     * add-money screen.
     */
    private int flow = 0;
    public Toolbar toolbar;
    private TextView mToolbarBalance;
    private TextView tvTittle;
    LinearLayout root;
    public final Handler mUIHandler = new Handler();
    protected String email = "";
    protected String mobile = "";
    protected String amount = "0";
    protected String custId = "";
    protected String orderId = "";
    protected String chatId = "";

    /**
     * Screen numbers shown so far, read from the end; the last entry picks the toolbar title and
     * drives the back-button rules in onBackPressed.
     */
    protected ArrayList<Integer> screenStack = new ArrayList<>();
    protected ProgressDialog mProgressDialog = null;
    /**
     * Listener deserialized from the "key_interface" extra; every success and failure path calls
     * paymentDone on it, so it must be present for those paths to work.
     */
    PaymentStatusListener mainCallback;
    public String balance = "0.0";
    public boolean retry = false;
    boolean success = false;
    Activity context;
    /**
     * Bill passed as a JSON string in the "bill_json" extra; it stays null when the extra is
     * missing or does not parse, and that null changes which branch olaMoneyFlow takes.
     */
    protected JSONObject olaMoneyBillJson = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_ui);


        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        tvTittle = (TextView) findViewById(R.id.tittle);
        Typeface font = Typeface.createFromAsset( getAssets(), "Roboto-Medium.ttf" );
        tvTittle.setTypeface(font);
        mToolbarBalance = (TextView) toolbar.findViewById(R.id.toolbar_balance);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.back_arrow);
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.light_green), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        root = (LinearLayout) findViewById(R.id.paymentRootView);
        mProgressDialog = new ProgressDialog(this);

        // Intent extras are read after the views and dialog are set up, because the flow value
        // chosen here decides whether a fragment is shown at all.
        flow = getIntent().getIntExtra("key_flow", 0);
        mainCallback = (PaymentStatusListener) getIntent().getSerializableExtra("key_interface");
        context = this;
        chatId = getIntent().getStringExtra("key_chat_id");

        String billString = getIntent().getStringExtra("bill_json");
        // A malformed bill string is logged and ignored, leaving the bill null rather than
        // stopping the activity.
        if(billString != null) {
            try {
                olaMoneyBillJson = new JSONObject(billString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Screen number 2 has no case of its own in setActionBarTitle, so the options screen gets
        // the default "PAYMENTS" title.
        if (flow != 10) {
            navigateTo(new PaymentOptionsFragment(), 2);
        } else {
            String orderId = getIntent().getStringExtra("key_order");
            String type = getIntent().getStringExtra("key_type");
            // An empty partner id is passed because this path only records the payment type; the
            // amount sent later is the field's current value, "0" unless set elsewhere.
            updatePaymentType(orderId, type, "");
        }

    }

    @Override
    public void optionSelected(String paymentPartnerId){
        // Partner ids other than "1", "2" and "3" fall through the switch and do nothing.
        switch (paymentPartnerId){
            case "1":
                payTmFlow();
                break;
            case "2":
                novopayFlow();
                break;
            case "3":
                olaMoneyFlow();
                break;
        }
    }

    private void olaMoneyFlow() {
        // The order id is kept in the field because onActivityResult needs it later to report the
        // payment status.
        orderId = getIntent().getStringExtra("key_order");

        // With a bill, the payment runs through the installed external app, or through
        // OlaWebViewActivity when that app is missing or cannot handle the action; both use
        // startActivityForResult. Without a bill, the external app is only opened, with no result
        // expected.
        if(olaMoneyBillJson != null) {
            if (checkOlacabs()) {
                try {
                    Intent intent = new Intent("com.olacabs.olamoney.pay");
                    // The external activity is left out of the recents list so it does not linger
                    // as a separate task after returning.
                    intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.putExtra("bill", olaMoneyBillJson.toString());
                    intent.setPackage("com.olacabs.customer");
                    startActivityForResult(intent, OLA_PAYMENT_INTENT);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Log.e("Ola app", "Ola Money app not installed. Calling fallback web view");
                    callOlaMoneyWebIntent();
                }
            } else {
                callOlaMoneyWebIntent();
            }
        } else {
            // Without a bill there is no web fallback; a launch failure is swallowed silently, and
            // a missing app only shows a toast.
            if(checkOlacabs()) {
                try {
                    Intent intent = new Intent("com.olacabs.customer");
                    intent.setPackage("com.olacabs.customer");
                    startActivity(intent);
                } catch (Exception e) {
                }
            } else {
                Toast.makeText(this, "Ola Money app is not installed!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void callOlaMoneyWebIntent() {
        // Reached only when the bill is non-null, because both callers sit inside the bill null
        // check.
        Intent olaPyamentWebViewIntent = new Intent(this, OlaWebViewActivity.class);
        olaPyamentWebViewIntent.putExtra("bill_json", olaMoneyBillJson.toString());
        startActivityForResult(olaPyamentWebViewIntent, OLA_PAYMENT_INTENT_WEB);
    }

    private boolean checkOlacabs() {
        boolean app_installed = false;
        try {
            // getApplicationInfo throws when the package is not installed, so reaching the next
            // line means it is present; any exception leaves the flag false.
            getPackageManager().getApplicationInfo("com.olacabs.customer", 0);
            app_installed = true;
        } catch (Exception e) {}
        return app_installed;
    }

    void novopayFlow(){

        // Partner "2" keeps its token in the shared "lookupprefs" file under its own key, so it is
        // signed in separately from partner "1".
        SharedPreferences sp = getSharedPreferences("lookupprefs", MODE_PRIVATE);
        String token = sp.getString("novopay_token", "");

        // An empty token means not signed in: the contact details from the intent are stored and
        // the verification dialog is opened. Its completion comes back through loginCompleted,
        // which repeats the flow-3 branch below.
        if(token.equals("")) {
            email = getIntent().getStringExtra("key_email");
            mobile = getIntent().getStringExtra("key_mobile");
            showLoginFragment("2", false);
        }else{
            if(flow != 3)
                startWalletFlow("2");
            else {
                // Flow 3 pays the order at once; the order id, amount and chat id are refreshed
                // from the intent because earlier screens may have left other values in the
                // fields.
                orderId = getIntent().getStringExtra("key_order");
                amount = getIntent().getStringExtra("key_amount");
                chatId = getIntent().getStringExtra("key_chat_id");
                withdrawMoney(orderId, amount, "2");
            }
        }
    }
    void payTmFlow() {
        SharedPreferences sp = getSharedPreferences("lookupprefs", MODE_PRIVATE);
        // Same steps as novopayFlow, but the token is read from the "token" key.
        String token = sp.getString("token", "");

        if (token.equals("")) {
            email = getIntent().getStringExtra("key_email");
            mobile = getIntent().getStringExtra("key_mobile");
            showLoginFragment("1", false);
        } else {
            if(flow != 3)
                startWalletFlow("1");
            else {
                orderId = getIntent().getStringExtra("key_order");
                amount = getIntent().getStringExtra("key_amount");
                chatId = getIntent().getStringExtra("key_chat_id");
                withdrawMoney(orderId, amount, "1");
            }
        }
    }

    /**
     * Only partner "1" goes on to the balance check; other ids return without any request. The
     * token, customer id and mobile come from preferences, and these locals shadow the fields of
     * the same names.
     */
    public void withdrawMoney(String orderId, String amount,String paymentPartnerId){
        SharedPreferences sharedpreferences = getSharedPreferences("lookupprefs",
                MODE_PRIVATE);
        if(paymentPartnerId.equals("1")) {
            String token = sharedpreferences.getString("token", "");
            String custId = sharedpreferences.getString("custId", "");
            String mobile = sharedpreferences.getString("mobile", "");
            checkBalanceAndWithdraw(token, orderId, amount, custId, mobile,paymentPartnerId);
        }
    }

    public void checkBalanceAndWithdraw(final String token, final String orderId, final String amount, final String custId, final String mobile,final String paymentPartnerId) {
        // The amount must be a numeric string: it is parsed before any dialog or request, so a
        // null or non-numeric value throws straight out of this method.
        final double amt = Double.parseDouble(amount);
        showProgressDialog(true, "Getting your balance");

        final Activity activity = this;


        PaymentUIController.checkBalance(this, new CheckBalanceResponsePayment(), token, paymentPartnerId, new PaymentIResultListener<CheckBalanceResponsePayment>() {
            @Override
            public void onResult(CheckBalanceResponsePayment result) {
                // The first dialog is dismissed and a second one shown, so the user sees the
                // balance check as its own step; every branch below must dismiss it again.
                dismissProgressDialog();
                try {
                    showProgressDialog(true, "Checking if your balance is sufficient");
                    if (result.responseContent != null) {
                        JSONObject obj = new JSONObject(result.responseContent);
                        if (obj.getString("message").equals("SUCCESS")) {
                            // The balance is expected as a numeric string under "data" when
                            // "message" is "SUCCESS"; any parse or JSON error falls to the catch,
                            // which only dismisses the dialog.
                            double bal = Double.parseDouble(obj.getString("data"));
                            if (bal >= amt){
                                withdrawMoney(token, custId, orderId, mobile, amount, paymentPartnerId);

                            } else {
                                dismissProgressDialog();
                                Toast.makeText(activity, "Your balance isn't enough! Please Add Money", Toast.LENGTH_SHORT).show();
                                if (screenStack.size()>0)
                                    screenStack.remove(screenStack.size() - 1);
                                // The shortfall is sent to the add-money screen: balance 40 and
                                // amount 100 give -1 * (40 - 100) = 60, passed as "60.0". Screen 8
                                // titles the toolbar "ADD MONEY".
                                navigateTo(AddMoneyFragment.newInstance("" + (-1 * (bal - amt)),paymentPartnerId), 8);
                            }
                        } else {
                            dismissProgressDialog();
                            Toast.makeText(activity, "Unable to retrieve balance", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        dismissProgressDialog();
                        Toast.makeText(activity, "Unable to retrieve balance", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    dismissProgressDialog();
                }
            }
        });

    }




    public void withdrawMoney(final String token, final String custId, final String orderId, final String mobile, final String amount,final String paymentPartnerId) {
        final Activity activity = this;

        // The progress dialog shown by checkBalanceAndWithdraw is still up when this request
        // starts and is dismissed first thing in the callback.
        PaymentUIController.withdrawMoney(this, new WithdrawMoneyResponsePayment(), token, custId, orderId, mobile, amount,paymentPartnerId, new PaymentIResultListener<WithdrawMoneyResponsePayment>() {
            @Override
            public void onResult(WithdrawMoneyResponsePayment result) {
                dismissProgressDialog();
                // The response is handled only for partner "1"; for any other id the callback just
                // dismisses the dialog.
                if (paymentPartnerId.equals("1")) {
                    try {
                        if (result.responseContent != null) {
                            JSONObject obj = new JSONObject(result.responseContent);
                            // "INITIATED" counts as success along with "SUCCESS", so a withdrawal
                            // that is still pending also shows the success dialog.
                            if (obj.getString("message").equals("SUCCESS") || obj.getString("message").equals("INITIATED")) {
                                showPaymentSuccess(paymentPartnerId);
                            } else {
                                // On failure, the server is told the status is "FAILED", the
                                // listener gets WITHDRAW_FAILURE and the activity closes; the
                                // JSON-error path below skips the status update.
                                updatePaymentStatus(orderId, amount,paymentPartnerId, "FAILED");
                                mainCallback.paymentDone(activity, chatId, PaymentFlowManager.WITHDRAW_FAILURE);
                                Toast.makeText(activity, "Unable to make the payment", Toast.LENGTH_SHORT).show();
                                finish();

                            }
                        } else {
                            updatePaymentStatus(orderId, amount,paymentPartnerId, "FAILED");
                            mainCallback.paymentDone(activity, chatId, PaymentFlowManager.WITHDRAW_FAILURE);
                            Toast.makeText(activity, "Unable to make the payment", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (JSONException e) {
                        mainCallback.paymentDone(activity, chatId, PaymentFlowManager.WITHDRAW_FAILURE);
                        Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                        finish();
                        e.printStackTrace();

                    }
                }
            }
        });
    }

     void showPaymentSuccess(final String paymentPartnerId) {
        // The listener is told before the dialog appears, so the outcome is reported even if the
        // dialog never shows.
        mainCallback.paymentDone(context, chatId, 4);

        final Dialog paymentSuccess = new Dialog(PaymentUIActivity.this);
        paymentSuccess.setContentView(getLayoutInflater().inflate(R.layout.payment_successful_dialog, null));


        // The dialog closes itself after 3 * 1000 = 3000 ms. Whether it closes by timeout or by
        // the user, the dismiss listener removes any pending runnable and finishes the activity,
        // so it finishes once either way.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (paymentSuccess.isShowing())
                    paymentSuccess.dismiss();
            }
        };
        paymentSuccess.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(runnable);
                finish();
            }
        });

        paymentSuccess.show();

        handler.postDelayed(runnable, 3 * 1000);

    }

    @Override
    public void paymentOTPReceived(String paymentPartnerId) {


        // Only partner "2" treats a received OTP as a finished payment; other ids are ignored
        // here.
        if(paymentPartnerId.equals("2"))
            showPaymentSuccess(paymentPartnerId);
    }

    public void updatePaymentType(final String orderId, final String type, final String paymentPartnerId) {
        final Activity activity = this;
        PaymentUIController.updatePaymentType(this, new UpdatePaymentTypeResponsePayment(), orderId, type, new PaymentIResultListener<UpdatePaymentTypeResponsePayment>() {
            @Override
            public void onResult(UpdatePaymentTypeResponsePayment result) {
                try {
                    // A non-COD type counts as paid, so a good response is followed by a "SUCCESS"
                    // status update. COD gets no status update.
                    if (result.responseCode == PaymentBasicResponse.OKAY) {
                        if(!type.equals("COD"))
                            updatePaymentStatus(orderId, amount,paymentPartnerId, "SUCCESS");
                    } else {
                        Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }

                    // A COD order returns result code 1000 with "SUCCESS" and the chat id and
                    // finishes, even after a failed type update, because this check sits outside
                    // the response-code branch.
                    if (type.equals("COD")) {
                        Intent intent = new Intent();
                        intent.putExtra("message", "SUCCESS");
                        intent.putExtra("chatId", chatId);
                        setResult(1000, intent);
                        finish();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * Callers do not wait for this request; its callback only shows a toast when the response code
     * is not OKAY or reading the response throws.
     */
    public void updatePaymentStatus(final String orderId, String amount, String paymentPartner, String status) {
        final Activity activity = this;
        PaymentUIController.updatePaymentStatus(this, new UpdatePaymentStatusResponsePayment(), orderId, amount,paymentPartner, status, new PaymentIResultListener<UpdatePaymentStatusResponsePayment>() {
            @Override
            public void onResult(UpdatePaymentStatusResponsePayment result) {
                try {
                    if (result.responseCode != PaymentBasicResponse.OKAY) {
                        Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void loginCompleted(String paymentPartnerId) {
        dismissProgressDialog();
        // Completion after sign-in follows the same split as the partner flows: flow 3 withdraws
        // the order amount from intent extras, any other flow opens the add-money screen.
        if (flow != 3)
            startWalletFlow(paymentPartnerId);
        else {
            orderId = getIntent().getStringExtra("key_order");
            amount = getIntent().getStringExtra("key_amount");
            chatId = getIntent().getStringExtra("key_chat_id");
            withdrawMoney(orderId, amount, paymentPartnerId);
        }
    }

    @Override
    public void addMoneyCompleted(String paymentPartnerId) {
        // After a top-up, flow 3 repeats the withdrawal, so the balance is checked again against
        // the same intent amount.
        super.onPostResume();
        dismissProgressDialog();
        if (flow != 3)
            startWalletFlow(paymentPartnerId);
        else {
            orderId = getIntent().getStringExtra("key_order");
            amount = getIntent().getStringExtra("key_amount");
            chatId = getIntent().getStringExtra("key_chat_id");
            withdrawMoney(orderId, amount, paymentPartnerId);
        }
    }

    private void startWalletFlow(String paymentPartnerId) {
        // An empty amount opens the add-money screen with no preset shortfall; navigateTo also
        // drops the top entry before pushing 8.
        if (screenStack.size() > 0)
            screenStack.remove(screenStack.size() - 1);
        navigateTo(AddMoneyFragment.newInstance("",paymentPartnerId), 8);
    }

    @Override
    public void showLoginFragment(String paymentPartnerId, Boolean clearStack) {
        // Sign-in is handled by VerificationDialog, which reports back through this activity's
        // callbacks; clearStack is passed through unchanged.
        VerificationDialog verificationDialog = new VerificationDialog(this,paymentPartnerId);
        verificationDialog.startVerification(clearStack, this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal;
        // The toolbar's up arrow goes through onBackPressed, so it follows the same screen-stack
        // rules as the system back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            returnVal = true;
        } else {
            returnVal = super.onOptionsItemSelected(item);
        }

        return returnVal;
    }

    public void setSpannableTitle(String title) {

        // The title is applied as plain text; the colored span built here is not used.
        SpannableString spannable = new SpannableString(title);
        spannable.setSpan(new ForegroundColorSpan(UIConstants.actionBarItemColor), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTittle.setText(title);
    }

    @Override
    public void navigateTo(Fragment fragment, int screenName) {
        // The top entry is replaced rather than kept, so after this call the last entry is always
        // the new screen number.
        if (screenStack.size() > 0)
            screenStack.remove(screenStack.size() - 1);

        screenStack.add(screenName);

        setActionBarTitle(screenName);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is added on top of the container rather than replacing it, and the
        // transaction goes on the back stack, so super.onBackPressed removes it and shows the one
        // below.
        fragmentTransaction.add(R.id.container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }


    @Override
    public void showProgressDialog(boolean cancelable, String message) {
        // A new dialog object is built for each show, so the mProgressDialog field always holds
        // the latest one and dismissProgressDialog acts on it.
        if (mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        else {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(message);
            mProgressDialog.setCancelable(cancelable);
            mProgressDialog.show();
        }
    }

    @Override
    public void dismissProgressDialog() {
        // Errors from dismissing are logged and ignored, because this runs from network callbacks
        // that may arrive while the activity is going away.
        try {
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    protected void setActionBarTitle(int screenName) {
        // Screen numbers without a case here, such as 2, get the "PAYMENTS" title.
        switch (screenName) {
            case 5:
                setSpannableTitle("Paytm");
                break;
            case 6:
                setSpannableTitle(getString(R.string.text_sign_in));
                break;
            case 7:
                setSpannableTitle(getString(R.string.text_sign_up));
                break;
            case 8:
                setSpannableTitle("ADD MONEY");
                break;
            default:
                setSpannableTitle("PAYMENTS");
                break;
        }
    }


    @Override
    public void onBackPressed() {
        Fragment f =  getSupportFragmentManager().findFragmentById(R.id.container);

        if(f instanceof AddMoneyFragment){

            // A visible toolbar balance on the add-money screen means the fragment has a sub-view
            // open; back asks the fragment to return to its balance view and pops nothing.
            if(mToolbarBalance.getVisibility() == View.VISIBLE)
                ((AddMoneyFragment)f).showBalanceScreen();
            else if (screenStack.size() > 1 ) {
                // If the top screen is 3, the first screen is 0 and retry is false, back closes
                // the activity instead of going back one screen.
                if (screenStack.get(screenStack.size() - 1) == 3 && !retry && screenStack.get(0) == 0)
                    finish();
                else {
                    // The fragment is popped before the stack entry is removed, and the title is
                    // then taken from the new top entry; this needs at least two entries, which
                    // the size check ensures.
                    super.onBackPressed();
                    screenStack.remove(screenStack.size() - 1);
                    setActionBarTitle(screenStack.get(screenStack.size() - 1));
                }
            } else {
                finish();
            }

        }else if (screenStack.size() > 1 ) {
            if (screenStack.get(screenStack.size() - 1) == 3 && !retry && screenStack.get(0) == 0)
                finish();
            else {
                super.onBackPressed();
                screenStack.remove(screenStack.size() - 1);
                setActionBarTitle(screenStack.get(screenStack.size() - 1));
            }
        } else {
            // With one entry or none left there is nothing to go back to, so the activity closes.
            finish();
        }
    }

    /**
     * The handler is created with the activity on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    public Handler getUIHandler() {
        return mUIHandler;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed so its window is not left tied to the destroyed
        // activity; errors are only logged.
        try {
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();
        }catch (Exception e ){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The in-app web activity and the external app share this handling, so both must return
        // OLA_PAYMENT_SUCCESS as their result code to count as paid.
        switch (requestCode) {
            case OLA_PAYMENT_INTENT_WEB:
            case OLA_PAYMENT_INTENT: {
                if (resultCode == OLA_PAYMENT_SUCCESS) {
                    // The status is reported with the orderId field set in olaMoneyFlow and the
                    // amount field's current value, under partner id "3".
                    updatePaymentStatus(orderId, amount, "3", "SUCCESS");
                    final Dialog paymentSuccess = new Dialog(PaymentUIActivity.this);
                    paymentSuccess.setContentView(getLayoutInflater().inflate(R.layout.payment_successful_dialog, null));

                    final Handler handler = new Handler();
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (paymentSuccess.isShowing())
                                paymentSuccess.dismiss();
                        }
                    };
                    paymentSuccess.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            handler.removeCallbacks(runnable);
                            finish();
                        }
                    });

                    paymentSuccess.show();

                    // As in showPaymentSuccess, the dialog closes after 3000 ms or when the user
                    // closes it, and either way finishes the activity; the listener is told
                    // success right after it is shown.
                    handler.postDelayed(runnable, 3 * 1000);
                    mainCallback.paymentDone(context, chatId, PaymentFlowManager.WITHDRAW_SUCCESS);
                } else {
                    Toast.makeText(this, "Payment was cancelled!", Toast.LENGTH_LONG ).show();
                }
            }
        }
    }
}
