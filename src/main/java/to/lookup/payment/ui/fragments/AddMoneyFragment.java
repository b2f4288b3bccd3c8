/*
 * Shows the user's linked wallet with a numeric keypad for choosing an amount to add, fetches the
 * current balance, and passes the chosen amount on to a payment screen. newInstance supplies a
 * partner id and an optional minimum amount. The first onResume starts the balance fetch, which
 * only runs for partner "1"; the reply fills balance and the text views. After that, the keypad
 * handlers keep the activity toolbar showing balance plus the typed amount. Navigation, progress
 * dialogs and login all go through the FragmentCallbacks host set in onAttach, while the session
 * lives in the "lookupprefs" shared preferences, which unlinking and an expired token both blank.
 */
package to.lookup.payment.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

import to.lookup.payment.ui.R;
import to.lookup.payment.ui.events.FragmentCallbacks;
import to.lookup.payment.ui.server.PaymentIResultListener;
import to.lookup.payment.ui.server.PaymentUIController;
import to.lookup.payment.ui.server.response.CheckBalanceResponsePayment;

public class AddMoneyFragment extends Fragment {


    public static final String TAG = "AddMoneyFragment$";
    Button bt_done;
    /**
     * mToolbarBalance lives in the activity's custom toolbar, not in this fragment's layout. It
     * shows balance plus the typed amount, and the digit keys also read it back: empty text means
     * the balance has not arrived yet.
     */
    TextView mToolbarBalance, mPhoneNumber, mBalance, mDelete, tvProfileName;
    TextView mEditDetails;
    EditText amountEt;
    RelativeLayout detailsLayout, balanceLayout;
    View root;
    ImageView ivBack;
    Toolbar activityToolbar;
    LinearLayout paymentCardLayout, addMoneyLayout;
    FloatingActionButton addFAB;
    CardView cvUserWalletInfoCard;
    /**
     * Minimum amount from the arguments; an empty string means no minimum and no pre-filled entry.
     */
    String walletAmount = "";
    String paymentPartnerId;
    /**
     * Last balance read from the server; it stays 0 until a fetch succeeds.
     */
    double balance = 0;
    String orderId = "";
    /**
     * Counts resumes so the balance is fetched on the first onResume of this instance only.
     */
    int count = 0;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment AddMoneyFragment.
     */
    public static AddMoneyFragment newInstance(String walletBalance, String paymentPartnerId) {
        // Both values go into the arguments bundle that onCreate reads back; callers pass ""
        // rather than null for no minimum, since walletAmount is compared with equals.
        AddMoneyFragment fragment = new AddMoneyFragment();
        Bundle args = new Bundle();
        args.putString("wallet_balance", walletBalance);
        args.putString("payment_partner", paymentPartnerId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on a long press of del: empties the entry and shows the balance alone; does nothing
     * when the entry is already empty.
     */
    private void onClear() {
        if (!TextUtils.isEmpty(amountEt.getText())) {

            amountEt.getEditableText().clear();
            mToolbarBalance.setText("" + balance);

        }
    }

    private void onDelete() {
        // Drops the last character and recomputes the toolbar total from what remains, e.g.
        // balance 50.0 with entry "120" becomes "12" and the toolbar shows 62.0; an emptied entry
        // shows the balance alone.
        Editable formulaText = amountEt.getEditableText();
        int formulaLength = formulaText.length();
        if (formulaLength > 0) {

            formulaText.delete(formulaLength - 1, formulaLength);

        }
        if(!amountEt.getText().toString().equals("")) {
            double newAmount = Double.parseDouble(amountEt.getText().toString());
            mToolbarBalance.setText("" + (balance + newAmount));
        }
        else
        {
            mToolbarBalance.setText(""+balance);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, walletAmount keeps its "" default and paymentPartnerId stays null.
        if (getArguments() != null) {
            walletAmount = getArguments().getString("wallet_balance");
            paymentPartnerId = getArguments().getString("payment_partner");
        }

        setHasOptionsMenu(true);

    }


    /**
     * Undoes the FAB branch of the click handler: the wallet card and FAB come back, and the
     * keypad and toolbar total are hidden.
     */
    public void showBalanceScreen()
    {
        mToolbarBalance.setVisibility(View.GONE);
        addFAB.setVisibility(View.VISIBLE);
        paymentCardLayout.setVisibility(View.VISIBLE);
        addMoneyLayout.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_add_money, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        Drawable upArrow = ContextCompat.getDrawable(getActivity(), R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_green), PorterDuff.Mode.SRC_ATOP);
        ivBack = (ImageView) root.findViewById(R.id.back);

        ivBack.setImageDrawable(upArrow);
        amountEt = (EditText)root.findViewById(R.id.input_recharge_amount);
        mPhoneNumber = (TextView)root.findViewById(R.id.textViewPhonenumber);
        mBalance = (TextView)root.findViewById(R.id.balanceText);
        mDelete = (TextView)root.findViewById(R.id.textDelete);
        tvProfileName = (TextView)root.findViewById(R.id.textViewProfileName);
        mEditDetails = (TextView)root.findViewById(R.id.imageEditDetails);
        balanceLayout = (RelativeLayout)root.findViewById(R.id.balanceLayout);
        detailsLayout = (RelativeLayout)root.findViewById(R.id.detailsLayout);
        paymentCardLayout = (LinearLayout)root.findViewById(R.id.payment_card_layout);
        // Looked up in the activity, so the activity layout must already contain custom_toolbar
        // with a toolbar_balance view when this view is created.
        activityToolbar = (Toolbar)getActivity().findViewById(R.id.custom_toolbar);
        mToolbarBalance = (TextView)activityToolbar.findViewById(R.id.toolbar_balance);
        addMoneyLayout = (LinearLayout)root.findViewById(R.id.payment_keyboard_layout);
        addFAB = (FloatingActionButton)root.findViewById(R.id.add_money_button_float);
        cvUserWalletInfoCard = (CardView)root.findViewById(R.id.payment_card_view);
        bt_done = (Button)root.findViewById(R.id.add_money_button);
        // Only del acts on a long press. Returning false for other keys leaves the press
        // unconsumed, so their normal click still fires.
        final View.OnLongClickListener l =
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        int id = view.getId();
                        boolean handled = false;
                        if (id == R.id.del) {
                            onClear();
                            handled = true;
                        }
                        return handled;
                    }
                };

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // Any view without its own branch is treated as a digit key
        final View.OnClickListener lv =
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // The id checks run in order, and only ids not matched by an earlier
                        // branch fall through to the final digit branch.
                        int id = view.getId();
                        if ((id == R.id.del)) {
                            onDelete();
                        } else if (id == R.id.imageEditDetails) {
                            // An empty label marks the collapsed state. The first tap shows the
                            // details with CANCEL and Unlink; the second restores the icon and
                            // hides them.
                            if (mEditDetails.getText().toString().isEmpty()) {
                                mEditDetails.setBackground(null);
                                mEditDetails.setText("CANCEL");
                                tvProfileName.setText("Unlink");
                                detailsLayout.setVisibility(View.VISIBLE);
                            } else {
                                mEditDetails.setText("");
                                mEditDetails.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_standby));
                                tvProfileName.setText("LOGIN WITH ");
                                detailsLayout.setVisibility(View.GONE);
                            }
                        }
                        else if(id == R.id.add_money_button_float)
                        {
                            // Switches from the wallet card to the keypad and shows the running
                            // total in the toolbar.
                            addFAB.setVisibility(View.GONE);
                            paymentCardLayout.setVisibility(View.GONE);
                            mToolbarBalance.setVisibility(View.VISIBLE);
                            addMoneyLayout.setVisibility(View.VISIBLE);
                        }
                        else if (id == R.id.textDelete)
                        {
                            // Unlinking blanks each session key instead of removing it;
                            // getPaytmBalance treats an empty "expires" as no session and sends no
                            // request.
                            SharedPreferences sharedpreferences = getActivity().getSharedPreferences("lookupprefs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putString("token", "");
                            editor.putString("email", ""); // Storing string
                            editor.putString("mobile", ""); // Storing string
                            editor.putString("expires", ""); // Storing string
                            editor.putString("balance", ""); // Storing string
                            editor.apply();
                            mToolbarBalance.setVisibility(View.GONE);
                            mListener.showLoginFragment(paymentPartnerId, true);
                        } else if(id == R.id.add_money_button){
                            // With a minimum set, the amount must be at least walletAmount, e.g.
                            // minimum "100" accepts 100 and rejects 99.5; with none, any non-empty
                            // entry goes on to addMoney.
                            if (!amountEt.getText().toString().equals("")) {
                                if (!walletAmount.equals("")) {
                                    double amount = Double.parseDouble(amountEt.getText().toString());
                                    if (amount >= Double.parseDouble(walletAmount)) {
                                        addMoney();
                                    } else {
                                        Toast.makeText(getContext(), "Please enter amount greater than " + walletAmount, Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else
                                {
                                    addMoney();
                                }
                            } else {
                                Toast.makeText(getContext(), "Please enter a valid amount", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            // The new value is the current text with the key's label appended. It
                            // is accepted while the text is under six characters and the result is
                            // below 10000, e.g. "999"+"9" gives 9999 and is taken, but "9999"+"9"
                            // gives 99999 and is refused. Each pad child other than del must be a
                            // Button, because its label is read as the digit.
                            if (amountEt.getText().toString().length() < 6) {


                                double current = Double.parseDouble(amountEt.getText().toString() + ((Button) view).getText());
                                if(current < 10000) {
                                    // Digits are refused while the toolbar total is empty, so the
                                    // displayed total always includes a balance.
                                    if (!mToolbarBalance.getText().toString().equals("")) {

                                        mToolbarBalance.setText("" + (balance + current));
                                        amountEt.append(((Button) view).getText());
                                    }
                                    else
                                    {
                                        Toast.makeText(getContext(), "Waiting for balance", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else
                                    Toast.makeText(getContext(), "Amount not allowed", Toast.LENGTH_SHORT).show();

                            }
                            else
                                Toast.makeText(getContext(), "Amount not allowed", Toast.LENGTH_SHORT).show();
                        }
                    }
                };


        bt_done.setOnClickListener(lv);
        mEditDetails.setOnClickListener(lv);
        mDelete.setOnClickListener(lv);
        addFAB.setOnClickListener(lv);
        // The pad's keys (the digits and del) go through the same handlers.
        ViewGroup pad = (ViewGroup) root.findViewById(R.id.pad_numeric);
        // Each child of the pad gets both listeners.
        for (int i = 0; i < pad.getChildCount(); i++) {
            pad.getChildAt(i).setOnClickListener(lv);
            pad.getChildAt(i).setOnLongClickListener(l);
        }

        return root;
    }

    /**
     * Hides the toolbar total and opens the payment fragment with the entry text as the amount,
     * but only when paymentPartnerId is "1"; any other id leaves the screen as it is.
     */
    private void addMoney() {
        mToolbarBalance.setVisibility(View.GONE);
        if(paymentPartnerId.equals("1"))
        {
            mListener.navigateTo(AddMoneyPayTM.newInstance(amountEt.getText().toString()), 10);
        }
    }

    private FragmentCallbacks mListener;
    @Override
    public void onAttach(Context activity) {
        // The host activity must implement FragmentCallbacks, or attaching fails with a
        // ClassCastException that names the activity.
        super.onAttach(activity);

        try {
            mListener = (FragmentCallbacks)activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentCallbacks");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Coming back to this same instance, from another screen or from the background, does not
        // fetch again. paymentPartnerId must be non-null here.
        if(count == 0) {
            count++;
            if(paymentPartnerId.equals("1"))
                getPaytmBalance();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once mListener is null, the balance reply skips closing the dialog through it.
        mListener = null;
    }

    /**
     * "expires" holds epoch milliseconds as a string. The stored token is used only while the
     * current time is before it. Once it has passed, the session is cleared and login is shown. An
     * empty value sends no request and only closes the progress dialog.
     */
    private void getPaytmBalance() {
        // Skipped when the fragment is not added, since the activity is needed for preferences and
        // strings.
        if(isAdded()) {
            mListener.showProgressDialog(true,getString(R.string.load_wallet_balance));
            String token = getActivity().getSharedPreferences("lookupprefs", Context.MODE_PRIVATE).getString("token", "");
            final SharedPreferences sharedpreferences = getActivity().getSharedPreferences("lookupprefs", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sharedpreferences.edit();
            // Date.before compares instants, so the Calendar's time zone does not change which
            // side of the expiry the current time falls on.
            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
            Date currentLocalTime = cal.getTime();
            String expires = sharedpreferences.getString("expires", "");
            if(!expires.equals("")) {
                // A non-empty "expires" must be a decimal long, or parseLong throws here.
                Long expiryTime = Long.parseLong(expires);
                Date expTime = new Date(expiryTime);
                if (currentLocalTime.before(expTime)) {
                    PaymentUIController.checkBalance(getActivity(),new CheckBalanceResponsePayment(), token, paymentPartnerId, new PaymentIResultListener<CheckBalanceResponsePayment>() {
                        @Override
                        public void onResult(CheckBalanceResponsePayment result) {
                            // The dialog closes before parsing, whether or not the reply is
                            // usable.
                            if (mListener != null) {
                                mListener.dismissProgressDialog();
                            }
                            try {
                                if (result.responseContent != null) {
                                    JSONObject obj = new JSONObject(result.responseContent);
                                    // Success needs message to be exactly "SUCCESS"; data then
                                    // holds the balance as a number string, e.g. "250.5".
                                    if (obj.getString("message").equals("SUCCESS")) {

                                        balance = Double.parseDouble(obj.getString("data"));
                                        editor.putString("balance", "" + balance); // Storing string
                                        // With a minimum set, the entry is pre-filled with it and
                                        // the toolbar shows the sum, e.g. balance 250.5 and
                                        // minimum "100" give entry "100.0" and a total of 350.5.
                                        if (!walletAmount.equals("")) {
                                            Double amount = Double.parseDouble(walletAmount);
                                            amountEt.setText("" + amount);
                                            mBalance.setText("" + balance);
                                            mToolbarBalance.setText("" + (balance + amount));
                                            String mobile = sharedpreferences.getString("mobile", "");
                                            mPhoneNumber.setText(mobile);
                                        } else {
                                            mBalance.setText("" + balance);
                                            mToolbarBalance.setText("" + (balance));
                                            String mobile = sharedpreferences.getString("mobile", "");
                                            mPhoneNumber.setText(mobile);
                                            editor.apply();
                                        }
                                    } else {
                                        Toast.makeText(getContext(), "Unable to retrieve balance", Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    Toast.makeText(getContext(), "Unable to retrieve balance", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                try {
                                    Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                                } catch (Exception e1) {

                                }
                            }
                        }
                    });
                } else {
                    // Expired token: the dialog closes and the session is blanked with commit,
                    // which writes synchronously, before the login screen opens with a back
                    // option.
                    mListener.dismissProgressDialog();
                    Toast.makeText(getContext(), "Please reauthorize your account", Toast.LENGTH_LONG).show();
                    editor.putString("token", "");
                    editor.putString("email", ""); // Storing string
                    editor.putString("mobile", ""); // Storing string
                    editor.putString("expires", ""); // Storing string
                    editor.putString("balance", ""); // Storing string
                    editor.commit();
                    mListener.showLoginFragment(paymentPartnerId, true);
                }
            } else {
                // No stored expiry: only the dialog opened above is closed, and no view is
                // updated.
                mListener.dismissProgressDialog();
            }
        }
    }
}
