/*
 * Lists saved addresses as cards with radio buttons, and the card at mSelectedAddress is shown
 * checked in the primary colour. Each card shows its tag in upper case and an address text built
 * from the address line; street, locality and city are appended when that line is missing or
 * short. A null or empty list still yields 5 placeholder cards with only the selection styling. A
 * private dialog collects door number, area, street and landmark and sends them with a tag through
 * UIController.addModifyAddress.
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

public class addressCardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType only returns TYPE_OTHER, so onCreateViewHolder builds holders for that type
     * alone and returns null for any other.
     */
    private static final int TYPE_HOME = 0;
    private static final int TYPE_WORK = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_OTHER = 3;
    private Context mContext;
    private String mShopName;
    private String mShopId;
    private String mShopImage;
    private LayoutInflater inflater;
    ArrayList<Address> mAddressList;
    /**
     * Defaults to 0, so the first card starts out checked.
     */
    private int mSelectedAddress =0;

    String addresTitle[] = new String[]{"Home","Work","Others"};
    int addresIcons[] = new int[]{R.drawable.ic_setting_home,R.drawable.ic_setting_work,R.drawable.ic_setting_other_address};

    public addressCardsAdapter(Context context, ArrayList<Address> addressList, int index, String mShopImag, String mShopNam) {
        mContext = context;
        // The list is kept by reference, so changes made to it elsewhere show on the next notify
        // call.
        mAddressList = addressList;
        inflater = LayoutInflater.from(context);
    }

    public void delete(int position) {
        // Only tells RecyclerView about the removal, so the caller must already have removed the
        // entry from the list passed in.
        notifyItemRemoved(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = null;
        if (viewType == TYPE_OTHER) {
            View view = inflater.inflate(R.layout.row_address_card, parent, false);
            holder = new MyViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder holderItems = (MyViewHolder) holder;
            // The font is loaded from assets again on every bind.
            Typeface font = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Medium.ttf");
            holderItems.mAddressText.setTypeface(font);
            // Only the selected position gets the checked state and primary text colour; every
            // other card is unchecked and grey, and recycled cards are reset either way.
            if(position == mSelectedAddress){
                holderItems.addressSelection.setChecked(true);
                holderItems.mAddressText.setTextColor(ContextCompat.getColor(mContext,  R.color.primary_text));
                holderItems.addressSelection.setTextColor(ContextCompat.getColor(mContext,  R.color.primary_text));
            }else{
                holderItems.addressSelection.setChecked(false);
                holderItems.mAddressText.setTextColor(ContextCompat.getColor(mContext,  R.color.distance_gray));
                holderItems.addressSelection.setTextColor(ContextCompat.getColor(mContext,  R.color.distance_gray));
            }

            if (mAddressList != null && mAddressList.size() > 0) {
                Address address = mAddressList.get(position);
                // mTag must be non-null or this throws; it is upper-cased in the default locale.
                holderItems.addressSelection.setText(address.mTag.toUpperCase());
                StringBuilder addressStringBuilder = new StringBuilder();
                if(address.mAddress != null) {
                    System.out.println("address.mAddress: ["+address.mAddress+"]");
                    addressStringBuilder.append(address.mAddress.trim());

                }
                // Short door-number entries are completed with street, locality and city
                if(address.mAddress == null || address.mAddress.trim().length()<15) {
                    // Example: an address line "Flat 4" (6 characters after trim) with street "MG
                    // Road", locality "Indiranagar" and city "Pune" becomes "Flat 4MG Road,
                    // Indiranagar, Pune". A 20-character line is shown alone.
                    if(address.mStreet != null) {
                        addressStringBuilder.append(address.mStreet.trim() + ", ");
                    }
                    if(address.mLocality != null) {
                        addressStringBuilder.append(address.mLocality.trim() + ", ");
                    }

                    if(address.mCity != null) {
                        addressStringBuilder.append(address.mCity.trim());
                    }
                }
                holderItems.mAddressText.setText(addressStringBuilder.toString());

            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty or null list gives 5 cards that show selection styling but no text.
        return mAddressList!= null && mAddressList.size() > 0 ? mAddressList.size()  : 5;
    }


    @Override
    public int getItemViewType(int position) {

        // Both branches return TYPE_OTHER, so every row uses row_address_card.
        if (mAddressList != null && mAddressList.size() > 0) {
            return TYPE_OTHER;
        } else {
            return TYPE_OTHER;
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mAddressText;
        RadioButton addressSelection;
        public MyViewHolder(View itemView) {
            super(itemView);

            mAddressText = (TextView) itemView.findViewById(R.id.addressText);
            addressSelection = (RadioButton) itemView.findViewById(R.id.addressSelection);
        }
    }




    private void addAddressDialog(final String mTag) {

        // mContext must be an Activity, because it is cast to one to read the display metrics.
        final Dialog mCustomDialog = new Dialog(mContext, R.style.CustomDialogTheme);
        mCustomDialog.setContentView(R.layout.dialog_add_address);
        final TextView mCancel = (TextView) mCustomDialog.findViewById(R.id.cancelText);
        final TextView mSubmit = (TextView) mCustomDialog.findViewById(R.id.submitText);
        final EditText mAddress = (EditText) mCustomDialog.findViewById(R.id.input_door_no);
        final EditText mArea = (EditText) mCustomDialog.findViewById(R.id.input_area);
        final EditText mStreet = (EditText) mCustomDialog.findViewById(R.id.input_street);
        final EditText mLandMak = (EditText) mCustomDialog.findViewById(R.id.input_landmark);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float SCREEN_WIDTH = displaymetrics.widthPixels;
        float screenHeight = displaymetrics.heightPixels;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) SCREEN_WIDTH, (int) SCREEN_WIDTH);
        RelativeLayout layout = (RelativeLayout) mCustomDialog.findViewById(R.id.display);


        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomDialog.dismiss();
            }
        });


        // Copies the four fields and the tag into a SignUpResponse and sends it. The result
        // callback does nothing, and the dialog closes right away without waiting for the result.
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

                mCustomDialog.dismiss();
            }
        });


        mCustomDialog.show();
    }

    /**
     * Rebinds every card so the old selection is cleared; an index outside the list leaves no card
     * checked.
     */
    public void selectAddress(int item) {
        mSelectedAddress = item;
        notifyDataSetChanged();
    }
}
