/*
 * Shows the saved addresses as rows in a RecyclerView, each with its tag and its address text
 * flattened onto one line. A row tap first checks whether the app's account has a phone number.
 * With a number, it opens AddAddressActivity with that row's fields packed into a "values" Bundle,
 * or PIckLocationActivity if the list has become empty. Without one, it shows a VerificationDialog
 * built on the adapter's TrueClient and keeps it in currentDialog, where the host can reach it
 * through getCurrentDialog. The host Activity must implement ITrueCallback, because the
 * constructor casts it to that type.
 */
package to.lookup.lookupto.views.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueClient;

import java.util.ArrayList;
import java.util.Comparator;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.SignUpResponse;
import to.lookup.lookupto.utils.Address;
import to.lookup.lookupto.views.activity.AddAddressActivity;
import to.lookup.lookupto.views.activity.PIckLocationActivity;
import to.lookup.lookupto.views.dialogs.VerificationDialog;
import to.lookup.payment.ui.utils.IntentUtils;

public class SettingsAddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HOME = 0;
    private static final int TYPE_WORK= 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_OTHER = 3;

    String[] addresTitle = {"HOME", "WORK", "Others"};
    int[] addresIcons = {R.drawable.ic_setting_home, R.drawable.ic_setting_work, R.drawable.ic_setting_other_address};

    /**
     * The caller's list, held by reference rather than copied, so changes the caller makes show up
     * after the matching notify call; it may be null, which getItemCount treats as zero rows.
     */
    ArrayList<Address> mAddressList;
    private LayoutInflater inflater;
    private Activity mContext;
    TrueClient mTrueClient;
    VerificationDialog currentDialog;

    public SettingsAddressAdapter(Activity context, ArrayList<Address> addressList) {

        mContext = context;
        mAddressList = addressList;
        inflater = LayoutInflater.from(context);
        // The cast throws ClassCastException here if the Activity does not implement
        // ITrueCallback; one TrueClient is made per adapter and is shared by every verification
        // dialog it opens.
        mTrueClient = new TrueClient(mContext, (ITrueCallback) mContext);


    }

    /**
     * Only tells the RecyclerView that the row at position is gone; mAddressList is not touched,
     * so the caller must already have removed that entry or the item count and the shown rows will
     * disagree.
     */
    public void delete(int position) {
        notifyItemRemoved(position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every view type inflates the same address_row_layout into a MyViewHolder, so the
        // instanceof check in onBindViewHolder holds for every row.
        View view = inflater.inflate(R.layout.address_row_layout, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof MyViewHolder) {


            final MyViewHolder holderItems = (MyViewHolder) holder;
            Address mAdrsObj = mAddressList.get(position);
            holderItems.title.setText(mAdrsObj.mTag);
            // Each system line separator becomes a space and the ends are trimmed, so an address
            // "12 Main St\nBlock B\n" shows as "12 Main St Block B".
            holderItems.mAddressText.setText(mAdrsObj.mAddress.replaceAll(System.getProperty("line.separator"), " ").trim());

            holderItems.mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The phone number is read when the row is tapped, not when it was bound, so a
                    // number verified later takes effect without a rebind.
                    if (((LookupApplication) mContext.getApplicationContext()).getAccount().mPhoneNumber != null) {

                        // A row can only be tapped if the list had an entry when it was bound, so
                        // this branch runs only if the list became null or empty after that.
                        if (mAddressList == null || mAddressList.size() < 1) {
                            Intent i = new Intent(mContext, PIckLocationActivity.class);
                            IntentUtils.getInstance().startActivity(mContext, i);
                        } else {

                            // The row's position now, not the one captured when it was bound.
                            Address mAdrsObj = mAddressList.get(holderItems.getAdapterPosition());
                            Intent i = new Intent(mContext, AddAddressActivity.class);
                            Bundle b = new Bundle();
                            b.putString("area", mAdrsObj.mLocality);
                            b.putString("addressLine", mAdrsObj.mAddress);
                            b.putString("city", mAdrsObj.mCity);
                            b.putString("street", mAdrsObj.mStreet);
                            b.putInt("id", mAdrsObj.mId);
                            b.putDouble("lat", mAdrsObj.mLatitude);
                            b.putDouble("lng", mAdrsObj.mLongitude);
                            b.putString("other_tag", mAdrsObj.mTag);
                            b.putString("landMark", mAdrsObj.mLandMark);
                            b.putString("phonNo", mAdrsObj.mPhoneNo);
                            // The receiving activity reads these key names, including the spelling
                            // "phonNo", so they must be changed together with it.
                            b.putBoolean("update", true);
                            i.putExtra("values", b);

                            IntentUtils.getInstance().startActivity(mContext, i);
                        }

                    } else {
                        // Each tap without a phone number makes a new dialog and overwrites
                        // currentDialog, so getCurrentDialog always returns the most recent one.
                        currentDialog = new VerificationDialog(mContext, false, mTrueClient, null);
                        currentDialog.showVerificationDialog();

                    }
                }
            });
        }
    }

    /**
     * Null until a row has been tapped while the account had no phone number.
     */
    public VerificationDialog getCurrentDialog() {
        return currentDialog;
    }

    @Override
    public int getItemCount() {
        return (mAddressList != null) ? mAddressList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same type, so onCreateViewHolder needs no branching.
        return TYPE_OTHER;
    }


    /**
     * Looks up the tag text, the address text and the clickable container once for each inflated
     * row, so binding does no findViewById calls.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mAddressText;
        TextView title;
        RelativeLayout mContainer;

        public MyViewHolder(View itemView) {
            super(itemView);
            mAddressText = (TextView) itemView.findViewById(R.id.tvAddr);
            title = (TextView) itemView.findViewById(R.id.tvAddrTag);
            mContainer = (RelativeLayout) itemView.findViewById(R.id.cvRowContainer);

        }
    }

    class VhHomeHeader extends RecyclerView.ViewHolder {

        TextView mAddressText;
        TextView title;
        RelativeLayout mContainer;

        public VhHomeHeader(View itemView) {
            super(itemView);
            mAddressText = (TextView) itemView.findViewById(R.id.tvAddr);
            title = (TextView) itemView.findViewById(R.id.tvAddrTag);
            mContainer = (RelativeLayout) itemView.findViewById(R.id.cvRowContainer);
        }
    }

    class VhWorkHeader extends RecyclerView.ViewHolder {
        TextView mAddressText;
        TextView title;
        RelativeLayout mContainer;

        public VhWorkHeader(View itemView) {
            super(itemView);
            mAddressText = (TextView) itemView.findViewById(R.id.tvAddr);
            title = (TextView) itemView.findViewById(R.id.tvAddrTag);
            mContainer = (RelativeLayout) itemView.findViewById(R.id.cvRowContainer);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }

    }


    /**
     * Shows a dialog with four text inputs; on submit their text, empty strings included, goes
     * into a SignUpResponse tagged with mTag and is passed to UIController.addModifyAddress.
     */
    private void addAddressDialog(final String mTag) {

        final Dialog mCustomDialog = new Dialog(mContext, R.style.CustomDialogTheme);
        mCustomDialog.setContentView(R.layout.dialog_add_address);
        TextView mCancel = (TextView) mCustomDialog.findViewById(R.id.cancelText);
        TextView mSubmit = (TextView) mCustomDialog.findViewById(R.id.submitText);

        final EditText mAddress = (EditText) mCustomDialog.findViewById(R.id.input_door_no);
        final EditText mArea = (EditText) mCustomDialog.findViewById(R.id.input_area);
        final EditText mStreet = (EditText) mCustomDialog.findViewById(R.id.input_street);
        final EditText mLandMak = (EditText) mCustomDialog.findViewById(R.id.input_landmark);


        DisplayMetrics displaymetrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float SCREEN_WIDTH = displaymetrics.widthPixels;
        float screenHeight = displaymetrics.heightPixels;

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams((int) SCREEN_WIDTH, (int) SCREEN_WIDTH);

        RelativeLayout layout = (RelativeLayout) mCustomDialog.findViewById(R.id.display);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCustomDialog.dismiss();
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignUpResponse response = new SignUpResponse();
                response.mAddress = mAddress.getText().toString();
                response.mLandMark = mLandMak.getText().toString();
                response.mStreet = mStreet.getText().toString();
                response.mLocality = mArea.getText().toString();
                response.mAddressTag = mTag;

                UIController.addModifyAddress(mContext, response, new IResultListener<SignUpResponse>() {
                    @Override
                    public void onResult(SignUpResponse result) {

                    }
                });

                // The dialog closes straight after the request is handed off, without waiting for
                // onResult.
                mCustomDialog.dismiss();
            }
        });

        mCustomDialog.show();

    }

    class AddressSort implements Comparator<Address> {
        @Override
        public int compare(Address e1, Address e2) {
            if (e1.mTag.trim().toLowerCase().equals("home") || !e1.mTag.trim().toLowerCase().equals("work")) {
                return -1;
            }
            return -1;
        }
    }


}
