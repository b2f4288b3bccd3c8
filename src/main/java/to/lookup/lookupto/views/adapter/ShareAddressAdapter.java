/*
 * Lists a user's saved addresses in a RecyclerView and, when a row is tapped, sends that address's
 * tag as a chat message to one shop through UIController.sendMessage. The shop id, name and image
 * given to the constructor go into every outgoing MessageResponse. The isFragment flag decides
 * whether the host activity is closed after sending. Every position reports the same view type, so
 * each row is inflated from the one address row layout and bound with a title and the address
 * text. A private dialog helper collects door number, area, street and landmark and submits them
 * through UIController.addModifyAddress.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import to.lookup.lookupto.R;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.MessageResponse;
import to.lookup.lookupto.server.response.SignUpResponse;
import to.lookup.lookupto.utils.Address;

public class ShareAddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Display titles, indexed by TYPE_HOME (0) and TYPE_WORK (1), used when a row's tag is "home"
     * or "work".
     */
    String[] addresTitle = {"Home", "Work", "Others"};

    int[] addresIcons = {R.drawable.ic_setting_home, R.drawable.ic_setting_work, R.drawable.ic_setting_other_address};
    private String mShopId;
    private LayoutInflater inflater;
    private Activity mContext;
    private static final int TYPE_HOME = 0;
    private static final int TYPE_WORK = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_OTHER = 3;
    private String mShopName,mShopImage;
    private Boolean isFragment;
     /**
      * May be null or empty; getItemCount then reports zero rows and binding skips its body.
      */
     ArrayList<to.lookup.lookupto.utils.Address> mAddressList;


    /**
     * isFragment must be non-null, because it is unboxed in the row click handler.
     */
    public ShareAddressAdapter(Activity context, ArrayList<to.lookup.lookupto.utils.Address> addressList, String id, String image, String name, Boolean isFragment) {
        mContext = context;
        this.mAddressList = addressList;
        this.mShopId = id;
        this.mShopName = name;
        this.isFragment = isFragment;
        this.mShopImage = image;
        inflater = LayoutInflater.from(context);
    }


    public void delete(int position) { //removes the row
        notifyItemRemoved(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // getItemViewType returns TYPE_OTHER for every position, so this branch always runs and
        // the returned holder is never null.
        if (viewType == TYPE_OTHER) {
            View view = inflater.inflate(R.layout.address_row_layout, parent, false);
            holder = new MyViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof MyViewHolder) {
            MyViewHolder holderItems = (MyViewHolder) holder;
            if (mAddressList != null && mAddressList.size() > 0) {

                // Captured as final so the click listener sends the tag of the address bound to
                // this row.
                final Address address = mAddressList.get(position);
                // Tags are matched case-sensitively: "home" shows "Home", "work" shows "Work", and
                // any other tag, for example "gym", is shown as it is.
                if (address.mTag.equals("home")) {
                    holderItems.title.setText(addresTitle[TYPE_HOME]);
                }else if(address.mTag.equals("work")){
                    holderItems.title.setText(addresTitle[TYPE_WORK]);
                }else{
                    holderItems.title.setText(""+address.mTag);
                }

                holderItems.mAddressText.setText(address.mAddress);

                holderItems.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Each tap builds a fresh message stamped with the current time in
                        // milliseconds; its text is the address tag, not the full address.
                        MessageResponse mMessage = new MessageResponse();
                        mMessage.mLookUpUserId = mShopId;
                        mMessage.mShopName = mShopName;
                        mMessage.mShopUrl = mShopImage;

                        mMessage.mTimeStamp = System.currentTimeMillis();
                        mMessage.mContentType = 0;
                        mMessage.mMessage = address.mTag;
                        UIController.sendMessage(mContext, mMessage, new IResultListener<MessageResponse>() {
                            @Override
                            public void onResult(MessageResponse result) {
                                if (result.success) {
                                }
                            }
                        });
                        // Runs right after sendMessage is called, without waiting for the result
                        // listener.
                        if(!isFragment) {
                            mContext.finish();
                        }
                    }
                });


            }
        }
    }


    @Override
    public int getItemCount() {
        int size = 0;
        // Guards against a null list; an empty list also yields zero.
        if (mAddressList != null && mAddressList.size() > 0) {
            size = mAddressList.size();
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {

        if (mAddressList != null && mAddressList.size() > 0) {
        }
        return TYPE_OTHER;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView mAddressText;

        public MyViewHolder(View itemView) {
            super(itemView);
            mAddressText = (TextView) itemView.findViewById(R.id.tvAddr);
            title = (TextView) itemView.findViewById(R.id.tvAddrTag);
        }
    }



    /**
     * Shows a themed dialog with four text fields. Submit packs them into a SignUpResponse, with
     * the door number as mAddress and the area as mLocality, plus the given tag. It passes this to
     * UIController.addModifyAddress and dismisses the dialog at once. Cancel only dismisses it.
     */
    private void addAddressDialog(final String mTag) {
        final Dialog mCustomDialog = new Dialog(mContext,
                R.style.CustomDialogTheme);
        mCustomDialog.setContentView(R.layout.dialog_add_address);

        TextView mCancel = (TextView) mCustomDialog.findViewById(R.id.cancelText);
        TextView mSubmit = (TextView) mCustomDialog.findViewById(R.id.submitText);

        final EditText mAddress = (EditText) mCustomDialog.findViewById(R.id.input_door_no);
        final EditText mArea = (EditText) mCustomDialog.findViewById(R.id.input_area);
        final EditText mStreet = (EditText) mCustomDialog.findViewById(R.id.input_street);
        final EditText mLandMak = (EditText) mCustomDialog.findViewById(R.id.input_landmark);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Fills displaymetrics with the default display's size in pixels.
        mContext.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        float screenWidth = displaymetrics.widthPixels;
        float screenHeight = displaymetrics.heightPixels;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                (int) screenWidth, (int) screenWidth);

        final RelativeLayout layout = (RelativeLayout) mCustomDialog.findViewById(R.id.display);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomDialog.dismiss();
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SignUpResponse response = new SignUpResponse();
                response.mAddress = mAddress.getText().toString();
                response.mLandMark = mLandMak.getText().toString();
                response.mStreet = mStreet.getText().toString();
                response.mLocality = mArea.getText().toString();
                response.mAddressTag =mTag;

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


}
