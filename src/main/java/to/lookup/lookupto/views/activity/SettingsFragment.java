/*
 * Builds the settings tab. It shows the app version and the account's name, avatar and phone
 * number, and it binds a switch to the "offers_flag" preference. Taps on the header and on each
 * row are routed through one onClick to the profile, address, favourites, wallet, rating, about or
 * feedback screens. Logout goes through a confirmation dialog. Confirming it deletes the stored
 * user on a background thread, marks the app as first-run, opens the name-entry screen and
 * finishes the host activity.
 */
package to.lookup.lookupto.views.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.provider.DbHelper;
import to.lookup.lookupto.provider.PreferenceGeneral;
import to.lookup.payment.ui.utils.IntentUtils;
import to.lookup.payment.ui.utils.PaymentFlowManager;

public class SettingsFragment extends Fragment implements View.OnClickListener{
    Button btnLogout;
    LinearLayout llAddressRow,llPaymentRow,llFeedBackRow,llRateUsRow,llAboutRow;
    RelativeLayout favourites,mBottomLayer;
    SwitchCompat swNotificationSound;
    TextView tvVersionNum;
    private Context mContext;
    LinearLayout mContainer;
    TextView mUserName;
    TextView mPhoneNumber;
    ImageView mAvatar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is not null here, because onCreateView has already returned the inflated layout.
        // The keyboard is hidden using that layout's window token.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_settings_new, container, false);

        mContext = getActivity();

        llAddressRow = (LinearLayout)layout.findViewById(R.id.llAddressRow);
        llPaymentRow = (LinearLayout)layout.findViewById(R.id.llPaymentRow);
        llFeedBackRow = (LinearLayout)layout.findViewById(R.id.llFeedBackRow);
        llRateUsRow = (LinearLayout)layout.findViewById(R.id.llRateUsRow);
        llAboutRow = (LinearLayout)layout.findViewById(R.id.llAboutRow);
        mBottomLayer = (RelativeLayout) layout.findViewById(R.id.bottom_container);
        favourites = (RelativeLayout) layout.findViewById(R.id.bottom_favourites);
        swNotificationSound = (SwitchCompat)layout.findViewById(R.id.swNotificationSound);
        btnLogout = (Button) layout.findViewById(R.id.btnLogout);
        tvVersionNum = (TextView)layout.findViewById(R.id.tvVersionNum);
        mUserName = (TextView) layout.findViewById(R.id.textViewProfileName);
        mPhoneNumber = (TextView) layout.findViewById(R.id.textPhone);
        mAvatar = (ImageView) layout.findViewById(R.id.imageViewAvatar);
        mContainer = (LinearLayout )layout.findViewById(R.id.headerLayout);
        // This fragment is the single click listener for the header, every row, favourites and
        // logout. The view id picks the branch in onClick.
        mContainer.setOnClickListener(this);
        llAddressRow.setOnClickListener(this);
        llPaymentRow.setOnClickListener(this);
        llFeedBackRow.setOnClickListener(this);
        llRateUsRow.setOnClickListener(this);
        llAboutRow.setOnClickListener(this);
        favourites.setOnClickListener(this);
        btnLogout.setOnClickListener(this);

        PackageManager manager = mContext.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(mContext.getPackageName(), 0);
            // Shown as, for example, "Version 2.1" from the manifest's versionName.
            tvVersionNum.setText("Version "+info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // INVISIBLE keeps the label's space in the layout, so the rows below do not shift.
            tvVersionNum.setVisibility(View.INVISIBLE);
            e.printStackTrace();
        }
        // Any exception while reading the account is printed, and the header keeps whatever was
        // set before the failure, for example a name without an avatar.
        try {
            mUserName.setText(((LookupApplication)mContext.getApplicationContext()).getAccount().mName);
            if(((LookupApplication)mContext.getApplicationContext()).getAccount().mImageUrl != null){
                // The image URL is treated as a local file path. Picasso shows the default avatar
                // while loading and on error, then center-crops the image into a square of
                // small_avatar_size.
                Picasso.with(mContext).load(Uri.fromFile(new File(((LookupApplication)mContext.getApplicationContext()).getAccount().mImageUrl)))
                        .placeholder(R.drawable.avatar_contact)
                        .error(R.drawable.avatar_contact).resizeDimen(R.dimen.small_avatar_size,R.dimen.small_avatar_size).centerCrop().into(mAvatar);
            }
            if(((LookupApplication)mContext.getApplicationContext()).getAccount().mPhoneNumber != null) {
                // Concatenating with an empty string turns the stored phone number into text,
                // whatever its field type.
                mPhoneNumber.setText(""+((LookupApplication) mContext.getApplicationContext()).getAccount().mPhoneNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The switch defaults to on until the user first changes it.
        swNotificationSound.setChecked(PreferenceGeneral.getInstance(mContext).getBoolean("offers_flag", true));

        swNotificationSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is written at once, so no save step is needed in onPause.
                PreferenceGeneral.getInstance(mContext).addPreference("offers_flag", isChecked);

            }
        });
        return layout;

    }

    @Override
    public void onResume() {
        super.onResume();
        hideKeyboard();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void hideKeyboard() {
        // The flag is set on the host activity's window, so it also affects other content in that
        // activity and not only this fragment.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.headerLayout:
                // The profile screen opens only for accounts with a phone number. Otherwise
                // tapping the header does nothing.
                if(((LookupApplication)mContext.getApplicationContext()).getAccount().mPhoneNumber != null) {
                    Intent i = new Intent(mContext, ProfileActivity.class);
                    IntentUtils.getInstance().startActivity(mContext, i);
                }
                break;
            case R.id.llAddressRow:
                Intent i = new Intent(mContext, AddressActivity.class);
                IntentUtils.getInstance().startActivity(mContext, i);
                break;
            case R.id.bottom_favourites:
                IntentUtils.getInstance().startActivity(mContext, new Intent(mContext, FavouritesActivity.class));
                break;
            case R.id.llPaymentRow:
                // The wallet flow is started with two empty string arguments.
                PaymentFlowManager.startWalletFlow(getActivity(),"","");
                break;
            case R.id.llFeedBackRow:
                sendMailToUs();
                break;
            case R.id.llRateUsRow:
                Intent ratingIntent = new Intent(mContext, RatingActivity.class);
                // This is the only branch that starts its activity straight through the context
                // instead of IntentUtils. It also adds FLAG_ACTIVITY_NEW_TASK.
                ratingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(ratingIntent);
                break;
            case R.id.llAboutRow:
                Intent aboutIntent = new Intent(mContext, AboutActivity.class);
                aboutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IntentUtils.getInstance().startActivity(mContext, aboutIntent);
                break;
            case R.id.btnLogout:
                showLogoutDialog();
                break;

        }

    }

    private void showLogoutDialog() {
        final Dialog mCustomDialog = new Dialog(mContext, R.style.CustomDialogTheme);
        mCustomDialog.setContentView(R.layout.dialog_logout);
        TextView mCancel = (TextView) mCustomDialog.findViewById(R.id.cancelText);
        TextView mSubmit = (TextView) mCustomDialog.findViewById(R.id.submitText);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCustomDialog.dismiss();
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user delete runs on its own thread and nothing waits for it. The preference
                // write, the start of the next screen and finish all go ahead at once.
                logout();
                SharedPreferences.Editor prefsEditor = getActivity().
                        getApplicationContext().getSharedPreferences("lookupPreference", Context.MODE_PRIVATE).edit();
                // "firstime" in the private "lookupPreference" file is set back to true. apply
                // writes it to disk asynchronously.
                prefsEditor.putBoolean("firstime", true);
                prefsEditor.apply();
                Intent logoutIntent = new Intent(mContext, GetNameActivity.class);
                IntentUtils.getInstance().startActivity(mContext, logoutIntent);
                mCustomDialog.dismiss();
                // The host activity is finished so that back from the name-entry screen cannot
                // return to settings.
                getActivity().finish();
            }
        });
        mCustomDialog.show();
    }

    private void logout(){
        // The thread keeps the database delete off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DbHelper.deleteUser(mContext);

            }
        }).start();
    }
    /**
     * Builds an ACTION_SEND intent with text/html type, a fixed recipient and a fixed subject. It
     * then looks for an activity from the package named below that handles the intent, and pins
     * the intent to that component. The loop stops at the first match with a non-empty class name.
     * Any exception while resolving or starting it is printed, and the tap has no other effect.
     */
    private void sendMailToUs() {
        try {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/html");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                    new String[] { "feedback@mail.example" });
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    "Feedback for Lookup ");

            List<ResolveInfo> matches = mContext.getPackageManager().queryIntentActivities(emailIntent, 0);

            String className = null;
            for (ResolveInfo info : matches) {
                if (info.activityInfo.packageName.equals("com.google.android.gm")) {
                    className = info.activityInfo.name;

                    if(className != null && !className.isEmpty()){
                        break;
                    }
                }
            }

            emailIntent.setClassName("com.google.android.gm", className);
            mContext.startActivity(emailIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear is called on the shared IntentUtils instance once this fragment is torn down.
        IntentUtils.getInstance().clear();
    }

    /**
     * Writes a JSON message into the local store as if it had arrived from sender id "1000" under
     * the name "Lookup", addressed to the current user. The account is refreshed first, so the
     * user id used below is current. For user "42" at time 1700000000000, message_id becomes
     * "42_1000_1700000000000". A JSONException is printed and nothing is written.
     */
    private void addShoppingCart(JSONObject data) {
        try {

            ((LookupApplication)mContext.getApplicationContext()).getAccount().refresh();

            JSONObject mShoppingCart = new JSONObject();
            mShoppingCart.put("from_type", 3);
            mShoppingCart.put("from_id","1000");
            mShoppingCart.put("content_type", 3);
            mShoppingCart.put("message_id", ((LookupApplication)mContext.getApplicationContext()).getAccount().userId + "_" + "1000" + "_" + System.currentTimeMillis());
            mShoppingCart.put("to", ((LookupApplication)mContext.getApplicationContext()).getAccount().userId);
            mShoppingCart.put("medium", "APP");
            mShoppingCart.put("from_name", "Lookup");
            mShoppingCart.put("timestamp", System.currentTimeMillis());
            mShoppingCart.put("type", 8);
            // Create card
            if(((LookupApplication)mContext.getApplicationContext()).getAccount().mName != null) {
                JSONObject card = new JSONObject();
                card.put("card", data);
                mShoppingCart.put("content", card);
            }

            DbHelper.writeIncomingMessage(mContext, mShoppingCart);
        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

}
