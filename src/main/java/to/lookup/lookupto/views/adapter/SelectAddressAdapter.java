/*
 * Lists saved addresses in a RecyclerView, each row showing a title and icon taken from the
 * address tag, plus the address text. Every position maps to one view type, so a single row layout
 * is inflated. The adapter also keeps the shop id, name and image given at construction. A private
 * helper can show a dialog that collects address fields and sends them to the server controller
 * under a given tag.
 */
package to.lookup.lookupto.views.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import to.lookup.lookupto.R;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.SignUpResponse;
import to.lookup.lookupto.utils.Address;

public class SelectAddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private Activity mContext;
    private String mShopId = "";
    private String mShopName = "";
    private String mShopImage = "";
    /**
     * getItemViewType returns only TYPE_OTHER, and onCreateViewHolder builds a holder for that
     * type alone, returning null for any other.
     */
    private static final int TYPE_HOME = 0;
    private static final int TYPE_WORK = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_OTHER = 3;
    ArrayList<Address> mAddressList = null;
    /**
     * Both arrays share indexes: 0 for a home tag, 1 for a work tag, 2 for any other tag.
     */
    String[] addresTitle = {"Home","Work","Others"};
    int[] addresIcons = {R.drawable.ic_setting_home,R.drawable.ic_setting_work,R.drawable.ic_setting_other_address};


    /**
     * Only notifies the RecyclerView; the caller must already have removed the entry from the
     * shared list, or the item count will not match the notification.
     */
    public void delete(int position) {
        notifyItemRemoved(position);
    }

    /**
     * The address list is kept by reference, so binds read whatever the caller later puts in it.
     */
    public SelectAddressAdapter(Activity context, ArrayList<Address> addressList, String id, String image,String name) {

        this.mContext = context;
        this.mAddressList = addressList;
        this.mShopId = id;
        this.mShopName = name;
        this.mShopImage = image;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_OTHER) {
            View view = inflater.inflate(R.layout.row_share_address, parent, false);
            holder = new MyViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            final MyViewHolder holderItems = (MyViewHolder) holder;
            if (mAddressList != null && mAddressList.size() > 0) {

                final Address address = mAddressList.get(position);
                // Tags are lowercased and trimmed before comparing, so " Home " and "HOME" both
                // get the home title and icon, while a tag such as "Office" is shown as typed with
                // the other-address icon.
                if(address.mTag.toLowerCase().trim().equals("home")){
                    holderItems.title.setText(addresTitle[0]);
                    holderItems.icon.setImageResource(addresIcons[0]);
                }else if(address.mTag.toLowerCase().trim().equals("work")){
                    holderItems.title.setText(addresTitle[1]);
                    holderItems.icon.setImageResource(addresIcons[1]);
                }else{
                    holderItems.title.setText("" + address.mTag);
                    holderItems.icon.setImageResource(addresIcons[2]);
                }
                holderItems.mAddressText.setText(address.mAddress);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both give zero rows.
        return mAddressList != null && mAddressList.size() > 0 ? mAddressList.size() : 0;
    }


    @Override
    public int getItemViewType(int position) {
        if (mAddressList != null && mAddressList.size() > 0) {
        }
        // Every position maps to TYPE_OTHER, the one type onCreateViewHolder can build.
        return TYPE_OTHER;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mAddressText;
        TextView title;
        ImageView icon;
        RelativeLayout mContainer;

        public MyViewHolder(View itemView) {
            super(itemView);
            mAddressText = (TextView) itemView.findViewById(R.id.addressText);
            title = (TextView) itemView.findViewById(R.id.addressTitle);
            icon = (ImageView)itemView.findViewById(R.id.addressCategory);
            mContainer = (RelativeLayout) itemView.findViewById(R.id.parrent_add_address);
        }

    }

    /**
     * Builds a dialog in CustomDialogTheme from dialog_add_address, where Cancel only dismisses
     * and Submit sends the four typed fields under mTag.
     */
    private void addAddressDialog(final String mTag){

        final Dialog mCustomDialog;
        TextView mCancel, mSubmit;
        EditText mAddress, mArea, mStreet, mLandMak;
        mCustomDialog = new Dialog(mContext, R.style.CustomDialogTheme);

        mCustomDialog.setContentView(R.layout.dialog_add_address);
        mCancel = (TextView) mCustomDialog.findViewById(R.id.cancelText);
        mSubmit = (TextView) mCustomDialog.findViewById(R.id.submitText);
        mAddress = (EditText) mCustomDialog.findViewById(R.id.input_door_no);
        mArea = (EditText) mCustomDialog.findViewById(R.id.input_area);
        mStreet = (EditText) mCustomDialog.findViewById(R.id.input_street);
        mLandMak = (EditText) mCustomDialog.findViewById(R.id.input_landmark);

        // The screen width is read from the activity's window to make square layout params, width
        // by width pixels.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float SCREEN_WIDTH = displaymetrics.widthPixels;
        float SCREEN_HEIGHT = displaymetrics.heightPixels;
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams((int) SCREEN_WIDTH,
                        (int) SCREEN_WIDTH
                );
        RelativeLayout layout = (RelativeLayout) mCustomDialog.findViewById(R.id.display);

        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mCustomDialog.dismiss();
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Fields are copied into a SignUpResponse used as the request body: door number
                // into mAddress, area into mLocality, and street and landmark into their own
                // fields.
                SignUpResponse response = new SignUpResponse();
                response.mAddress = mAddress.getText().toString();
                response.mLandMark = mLandMak.getText().toString();
                response.mStreet = mStreet.getText().toString();
                response.mLocality = mArea.getText().toString();
                response.mAddressTag = mTag;

                // The dialog is dismissed right after the request is sent, not in the empty
                // callback, so closing it does not wait on the server's answer.
                UIController.addModifyAddress(mContext, response,
                        new IResultListener<SignUpResponse>() {
                            @Override
                            public void onResult(SignUpResponse result) {

                            }
                        });
                mCustomDialog.dismiss();
            }
        });

        mCustomDialog.show();
    }

}
