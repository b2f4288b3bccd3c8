/*
 * Shows a shop's saved addresses as a list of radio-button cards, with one position marked as
 * selected. onBindViewHolder checks and darkens the card whose position equals mSelectedAddress,
 * greys the others, and builds the address line from the Address fields. selectAddress moves the
 * selection and rebinds every card. When the list is null or empty, five cards are counted and
 * bound with only font and selection state, so their address text stays as the layout gives it.
 * addAddressDialog collects new address fields and hands them to UIController.addModifyAddress.
 */
package to.lookup.lookupto.views.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import to.lookup.lookupto.R;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.SignUpResponse;
import to.lookup.lookupto.utils.Address;

public class AddressCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Every position maps to TYPE_OTHER, the only type onCreateViewHolder builds a holder for; any
     * other view type would get a null holder back.
     */
    private static final int TYPE_HOME = 0;
    private static final int TYPE_WORK = 1;
    private static final int TYPE_OTHER = 3;
    private static final int TYPE_FOOTER = 2;

    private LayoutInflater inflater;
    private Context mContext;
    ArrayList<Address> mAddressList;
    /**
     * Index of the checked card. It starts at 0, so the first card is checked until selectAddress
     * is called.
     */
    private int mSelectedAddress = 0;
    /**
     * Parallel to addresIcons by index: 0 pairs with the home icon, 1 with work and 2 with the
     * other-address icon.
     */
    String[] addresTitle = { "Home", "Work", "Others"};
    int[] addresIcons = { R.drawable.ic_setting_home, R.drawable.ic_setting_work, R.drawable.ic_setting_other_address};
    private String mShopId;
    private String mShopImage;
    private String mShopName;

    /**
     * Keeps the caller's list reference rather than a copy, so entries the caller adds or removes
     * show up on the next count or bind.
     */
    public AddressCardAdapter(Context context, ArrayList<Address> addressList, int pos, String shopImage, String shopName) {
        mContext = context;
        mAddressList = addressList;
        inflater = LayoutInflater.from(context);
    }

    //notifies the recyclerview that the item at the given position has been removed
    public void delete(int position) {
        //notifying the adapter there is a change in the structure so rearrange structure
        notifyItemRemoved(position);
    }

    /**
     * A row_address_card view is inflated only for TYPE_OTHER, which getItemViewType returns for
     * every position.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        View view = null;
        if (viewType == TYPE_OTHER) {
            view = inflater.inflate(R.layout.row_address_card, parent, false);
            holder = new MyViewHolder(view);
        }

        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyViewHolder) {

            final MyViewHolder holderItems = (MyViewHolder) holder;
            // The typeface is read from the app assets on every bind, once per card shown or
            // recycled.
            Typeface font = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Medium.ttf");
            holderItems.mAddressText.setTypeface(font);
            // Both branches set the checked state and colour, so a recycled card never keeps the
            // previous position's selection.
            if(position == mSelectedAddress) {
                holderItems.addressSelection.setChecked(true);
                holderItems.addressSelection.setTextColor(ContextCompat.getColor(mContext, R.color.primary_text));
            }
            else {
                holderItems.addressSelection.setChecked(false);
                holderItems.addressSelection.setTextColor(ContextCompat.getColor(mContext, R.color.distance_gray));
            }
            // With a null or empty list, getItemCount still reports five cards, and this guard
            // keeps them from reading the list.
            if(mAddressList != null && mAddressList.size() > 0) {
                Address address = mAddressList.get(position);
                // mTag must be non-null, because toUpperCase is called on it without a check.
                holderItems.addressSelection.setText(address.mTag.toUpperCase());
                StringBuilder addressStringBuilder = new StringBuilder();
                if (address.mAddress != null) {
                    System.out.println("address.mAddress: [" + address.mAddress + "]");
                    addressStringBuilder.append(address.mAddress.trim());
                }
                //short addresses are completed with street, locality and city
                if(address.mAddress == null || address.mAddress.trim().length() < 15) {
                    // Each part is separated by ", " only once the builder already has text, so no
                    // leading comma appears. Example: mAddress "12 Main Rd" (10 chars, under 15),
                    // street "Oak St", locality null, city "Springfield" gives "12 Main Rd, Oak
                    // St, Springfield".
                    if (address.mStreet != null) {
                        addressStringBuilder.append(addressStringBuilder.length() > 0 ? ", " : "").append(address.mStreet.trim());
                    }
                    if (address.mLocality != null) {
                        addressStringBuilder.append(addressStringBuilder.length() > 0 ? ", " : "").append(address.mLocality.trim());
                    }
                    if (address.mCity != null) {
                        addressStringBuilder.append(addressStringBuilder.length() > 0 ? ", " : "").append(address.mCity.trim());
                    }
                }
                holderItems.mAddressText.setText(addressStringBuilder.toString());
            }
        }
    }

    @Override
    public int getItemCount() {
        // Falls back to five placeholder cards when there is no address data, rather than zero
        // rows.
        return mAddressList != null && mAddressList.size() > 0 ? mAddressList.size() : 5;
    }

    @Override
    public int getItemViewType(int position) {

        if(mAddressList != null && mAddressList.size() > 0) {
        }
        // Returns TYPE_OTHER for every position, whether or not the list has entries.
        return TYPE_OTHER;
    }

    /**
     * Holds the radio button that shows the tag and selection, and the text view that shows the
     * built address line.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        RadioButton addressSelection;
        TextView mAddressText;

        public MyViewHolder(View itemView) {
            super(itemView);
            mAddressText = (TextView) itemView.findViewById(R.id.addressText);
            addressSelection = (RadioButton) itemView.findViewById(R.id.addressSelection);
        }
    }
    /**
     * Opens a themed dialog with door number, area, street and landmark fields. Cancel only
     * dismisses it; Submit sends the values with the given tag.
     */
    private void addAddressDialog(final String mTag) {
        final Dialog mCustomDialog  = new Dialog(mContext,
                R.style.CustomDialogTheme);

        mCustomDialog.setContentView(R.layout.dialog_add_address);
        TextView mCancel = (TextView)mCustomDialog.findViewById(R.id.cancelText);
        TextView mSubmit = (TextView)mCustomDialog.findViewById(R.id.submitText);

        final EditText mAddress = (EditText)mCustomDialog.findViewById(R.id.input_door_no);
        final EditText mArea = (EditText)mCustomDialog.findViewById(R.id.input_area);
        final EditText mStreet = (EditText)mCustomDialog.findViewById(R.id.input_street);
        final EditText mLandMak = (EditText)mCustomDialog.findViewById(R.id.input_landmark);

        // mContext must be an Activity here; any other Context makes this cast throw
        // ClassCastException.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        float SCREEN_WIDTH = displaymetrics.widthPixels;
        float screenHeight = displaymetrics.heightPixels;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) SCREEN_WIDTH, (int) SCREEN_WIDTH);
        RelativeLayout layout = (RelativeLayout) mCustomDialog.findViewById(R.id.display );

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCustomDialog.dismiss();
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {
                                           // The door-number field goes into mAddress and the area
                                           // field into mLocality; the tag comes from the method
                                           // argument.
                                           SignUpResponse response = new SignUpResponse();
                                           response.mAddress = mAddress.getText().toString();
                                           response.mLandMark = mLandMak.getText().toString();
                                           response.mStreet = mStreet.getText().toString();
                                           response.mLocality = mArea.getText().toString();
                                           response.mAddressTag=mTag;
                                           // The result listener is empty, so dismissing the
                                           // dialog on the next step does not wait for or depend
                                           // on the server result.
                                           UIController.addModifyAddress(mContext, response, new IResultListener<SignUpResponse>() {
                                               @Override
                                               public void onResult(SignUpResponse result) {

                                               }
                                           });
                                           mCustomDialog.dismiss();
                                       }
                                   }
        );

        mCustomDialog.show();
    }

    /**
     * notifyDataSetChanged rebinds every card, so the old card unchecks and turns grey. Example:
     * selectAddress(2) checks the third card and greys all others.
     */
    public void selectAddress(int item) {
        mSelectedAddress = item;
        notifyDataSetChanged();
    }
}
