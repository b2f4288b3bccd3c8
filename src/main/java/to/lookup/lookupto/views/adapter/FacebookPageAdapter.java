/*
 * Builds a RecyclerView address list with a home row at position 0, a work row at 1, one row for
 * each other address, and an add row at the end. getItemCount splits the full address list into
 * home/work entries and all others. getItemViewType and onBindViewHolder read those split lists,
 * so they rely on getItemCount having run for the current data. A row click first checks that the
 * account has a phone number. If it has one, the click opens AddAddressActivity prefilled for an
 * existing address, or PIckLocationActivity to pick a new one; if not, it shows a
 * VerificationDialog kept in currentDialog.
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
import android.widget.ImageView;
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

public class FacebookPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; a code
     * other than work, footer or other becomes a home row.
     */
    private static final int TYPE_HOME = 0;
    private static final int TYPE_WORK = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_OTHER = 3;


    /**
     * Titles and icons are read by index: 0 for the home row, 1 for the work row, and icon 2 for
     * every other-address row.
     */
    String[] addresTitle = {"Home", "Work", "Others"};
    int[] addresIcons = {R.drawable.ic_setting_home, R.drawable.ic_setting_work, R.drawable.ic_setting_other_address};
    private Activity mContext;
    private LayoutInflater inflater;
    /**
     * Full list from the caller. The two lists below are rebuilt from it on every getItemCount
     * call: entries tagged home or work go to mheaderAddressList, and all others go, in order, to
     * mOtherAddressList.
     */
    ArrayList<Address> mAddressList;
    ArrayList<Address> mheaderAddressList;
    ArrayList<Address> mOtherAddressList;
    /**
     * One client shared by every VerificationDialog this adapter creates.
     */
    TrueClient mTrueClient;
    /**
     * Most recent verification dialog shown from a row click, or null until one is shown; read
     * through getCurrentDialog.
     */
    VerificationDialog currentDialog;

    public VerificationDialog getCurrentDialog() {
        return currentDialog;
    }

    /**
     * The activity must implement ITrueCallback, because it is cast to that type for the
     * TrueClient callback; otherwise construction throws ClassCastException.
     */
    public FacebookPageAdapter(Activity context, ArrayList<Address> addressList) {
        mContext = context;
        this.mAddressList = addressList;
        inflater = LayoutInflater.from(context);
        mTrueClient = new TrueClient(mContext, (ITrueCallback) mContext);


    }


    /**
     * Only sends RecyclerView a removal notice for position; the row count it reads next is
     * recomputed from mAddressList in getItemCount.
     */
    public void delete(int position) {  //removes the row
        notifyItemRemoved(position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row type shares the one row layout.
        View view = inflater.inflate(R.layout.row_profile_home, parent, false);
        RecyclerView.ViewHolder holder;
        // Picks the holder class that onBindViewHolder later detects with instanceof; TYPE_HOME
        // and any unknown code fall through to VhHomeHeader.
        if (viewType == TYPE_WORK) {
            holder = new VhWorkHeader(view);
        } else if (viewType == TYPE_FOOTER) {
            holder = new FooterViewHolder(view);
        } else if (viewType == TYPE_OTHER) {
            holder = new MyViewHolder(view);
        } else {
            holder = new VhHomeHeader(view);
        }

        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Bound for position 0. If several entries are tagged home, the last one in the list sets
        // the text; if none is, title, icon and text are not set here.
        if (holder instanceof VhHomeHeader) {
            VhHomeHeader holderItems = (VhHomeHeader) holder;
            if (mheaderAddressList != null && mheaderAddressList.size() > 0) {

                for (int i = 0; i < mheaderAddressList.size(); i++) {
                    if (mheaderAddressList.get(i).mTag.equals("home")) {

                        holderItems.title.setText(addresTitle[0]);
                        holderItems.icon.setImageResource(addresIcons[0]);
                        holderItems.mAddressText.setText(mheaderAddressList.get(i).mAddress);
                    }

                }
            }


            holderItems.mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every row click is gated on the account phone number: a null number takes
                    // the else branch and shows the verification dialog instead of an address
                    // screen.
                    if (((LookupApplication) mContext.getApplicationContext()).getAccount().mPhoneNumber != null) {

                        if (mheaderAddressList != null && mheaderAddressList.size() > 0) {
                            // hasHome records whether any home entry was found, so the picker
                            // below opens only when none was. Each matching entry starts its own
                            // AddAddressActivity.
                            boolean hasHome = false;
                            for (int i = 0; i < mheaderAddressList.size(); i++) {
                                if (mheaderAddressList.get(i).mTag.equals("home")) {
                                    hasHome = true;
                                    Address mAdrsObjhome = mheaderAddressList.get(i);
                                    Intent mIntent = new Intent(mContext, AddAddressActivity.class);
                                    // The editor gets every field in one Bundle under the extra
                                    // key values: home_tag gives the address kind, and update is
                                    // true with the entry's id, which the picker launches do not
                                    // send.
                                    Bundle b = new Bundle();
                                    b.putString("area", mAdrsObjhome.mLocality);
                                    b.putString("addressLine", mAdrsObjhome.mAddress);
                                    b.putString("city", mAdrsObjhome.mCity);
                                    b.putString("street", mAdrsObjhome.mStreet);
                                    b.putInt("id", mAdrsObjhome.mId);
                                    b.putDouble("lat", mAdrsObjhome.mLatitude);
                                    b.putDouble("lng", mAdrsObjhome.mLongitude);
                                    b.putString("home_tag", "HOME");
                                    b.putString("landMark", mAdrsObjhome.mLandMark);
                                    b.putString("phonNo", mAdrsObjhome.mPhoneNo);
                                    b.putBoolean("update", true);
                                    mIntent.putExtra("values", b);
                                    mContext.startActivity(mIntent);
                                }
                            }
                            if (!hasHome) {
                                // No home entry among the header addresses: open the location
                                // picker with only home_tag in the bundle.
                                Intent intetnt = new Intent(mContext, PIckLocationActivity.class);
                                Bundle b = new Bundle();
                                b.putString("home_tag", "HOME");
                                intetnt.putExtra("values", b);
                                IntentUtils.getInstance().startActivity(mContext, intetnt);
                            }
                        } else {
                            // Same picker launch as above, taken when there are no home or work
                            // entries at all.
                            Intent intetnt = new Intent(mContext, PIckLocationActivity.class);
                            Bundle b = new Bundle();
                            b.putString("home_tag", "HOME");
                            intetnt.putExtra("values", b);
                            IntentUtils.getInstance().startActivity(mContext, intetnt);
                        }
                    } else {
                        // Each unverified click builds a new dialog with the shared TrueClient and
                        // replaces the stored reference.
                        currentDialog = new VerificationDialog(mContext, false, mTrueClient, null);
                        currentDialog.showVerificationDialog();
                    }

                }
            });
        }


        // Bound for position 1; works like the home row, but with the work tag, the work_tag
        // bundle key and index 1 of the title and icon arrays.
        if (holder instanceof VhWorkHeader) {


            VhWorkHeader holderItems = (VhWorkHeader) holder;

            if (mheaderAddressList != null && mheaderAddressList.size() > 0) {

                for (int i = 0; i < mheaderAddressList.size(); i++) {
                    if (mheaderAddressList.get(i).mTag.equals("work")) {
                        holderItems.title.setText(addresTitle[1]);
                        holderItems.icon.setImageResource(addresIcons[1]);
                        holderItems.mAddressText.setText(mheaderAddressList.get(i).mAddress);
                    }


                }
            }


            holderItems.mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((LookupApplication) mContext.getApplicationContext()).getAccount().mPhoneNumber != null) {

                        boolean hasWork = false;
                        if (mheaderAddressList != null && mheaderAddressList.size() > 0) {
                            for (int i = 0; i < mheaderAddressList.size(); i++) {
                                if (mheaderAddressList.get(i).mTag.equals("work")) {
                                    hasWork = true;
                                    Address mAdrsObj = mheaderAddressList.get(i);
                                    Intent mIntent = new Intent(mContext, AddAddressActivity.class);
                                    Bundle b = new Bundle();
                                    b.putString("area", mAdrsObj.mLocality);
                                    b.putString("addressLine", mAdrsObj.mAddress);
                                    b.putString("city", mAdrsObj.mCity);
                                    b.putString("street", mAdrsObj.mStreet);
                                    b.putInt("id", mAdrsObj.mId);
                                    b.putDouble("lat", mAdrsObj.mLatitude);
                                    b.putDouble("lng", mAdrsObj.mLongitude);
                                    b.putString("work_tag", "WORK");
                                    b.putString("landMark", mAdrsObj.mLandMark);
                                    b.putString("phonNo", mAdrsObj.mPhoneNo);
                                    b.putBoolean("update", true);
                                    mIntent.putExtra("values", b);
                                    mContext.startActivity(mIntent);
                                }
                            }
                            // No work entry: the picker opens with only work_tag in the bundle.
                            if (!hasWork) {

                                Intent intetnt = new Intent(mContext, PIckLocationActivity.class);
                                Bundle b = new Bundle();
                                b.putString("work_tag", "WORK");
                                intetnt.putExtra("values", b);
                                IntentUtils.getInstance().startActivity(mContext, intetnt);

                            }
                        } else {
                            Intent intetnt = new Intent(mContext, PIckLocationActivity.class);
                            Bundle b = new Bundle();
                            b.putString("work_tag", "WORK");
                            intetnt.putExtra("values", b);
                            IntentUtils.getInstance().startActivity(mContext, intetnt);

                        }
                    } else {

                        currentDialog = new VerificationDialog(mContext, false, mTrueClient, null);
                        currentDialog.showVerificationDialog();


                    }
                }
            });

        }

        // Footer, the last row: opens the picker with no bundle, so no tag is passed.
        if (holder instanceof FooterViewHolder) {

            FooterViewHolder holderFooter = (FooterViewHolder) holder;
            holderFooter.mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    if (((LookupApplication) mContext.getApplicationContext()).getAccount().mPhoneNumber != null) {

                        Intent i = new Intent(mContext, PIckLocationActivity.class);
                        IntentUtils.getInstance().startActivity(mContext, i);
                    } else {
                        currentDialog = new VerificationDialog(mContext, false, mTrueClient, null);
                        currentDialog.showVerificationDialog();


                    }


                }
            });
        } else if (holder instanceof MyViewHolder) {
            // Other rows start at position 2, after the home and work rows, so the index into
            // mOtherAddressList is position minus 2. Example: with home, work and two others,
            // positions 2 and 3 map to indices 0 and 1.
            MyViewHolder holderItems = (MyViewHolder) holder;
            if (mOtherAddressList != null && mOtherAddressList.size() > 0) {
                final int actualPosition = position - 2;
                Address mAdrsObj = mOtherAddressList.get(actualPosition);
                holderItems.title.setText(mAdrsObj.mTag);
                holderItems.icon.setImageResource(addresIcons[2]);
                holderItems.mAddressText.setText(mAdrsObj.mAddress);
            }

            holderItems.mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((LookupApplication) mContext.getApplicationContext()).getAccount().mPhoneNumber != null) {


                        // Opens the editor for the other address at the bound position minus 2,
                        // with other_tag carrying that address's own tag; the picker branch runs
                        // only when the other list is empty at click time.
                        if (mOtherAddressList != null && mOtherAddressList.size() >= 1) {
                            final int actualPosition = position - 2;
                            Address mAdrsObj = mOtherAddressList.get(actualPosition);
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
                            b.putBoolean("update", true);
                            i.putExtra("values", b);
                            IntentUtils.getInstance().startActivity(mContext, i);

                        } else {
                            Intent i = new Intent(mContext, PIckLocationActivity.class);
                            IntentUtils.getInstance().startActivity(mContext, i);
                        }
                    } else {
                        currentDialog = new VerificationDialog(mContext, false, mTrueClient, null);
                        currentDialog.showVerificationDialog();
                    }

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Rebuilds both split lists on each call, then counts rows as other addresses plus three
        // fixed rows (home, work, footer), which appear even when no home or work entry exists.
        // Example: home, work and two others give 4 - 2 + 3 = 5 rows; a null or empty list gives
        // 3.
        int mCount;

        mheaderAddressList = new ArrayList<Address>();
        mOtherAddressList = new ArrayList<Address>();
        if (mAddressList != null) {
            for (int j = 0; j < mAddressList.size(); j++) {
                // Tags are compared case-sensitively, and each mTag must be non-null because
                // equals is called on it.
                if (mAddressList.get(j).mTag.equals("home") || mAddressList.get(j).mTag.equals("work")) {
                    mheaderAddressList.add(mAddressList.get(j));
                } else {
                    mOtherAddressList.add(mAddressList.get(j));

                }
            }

            mCount = (mAddressList.size() - mheaderAddressList.size()) + 3;


        } else
            mCount = 3;


        return mCount;
    }


    @Override
    public int getItemViewType(int position) {
        int type;
        if (mAddressList != null && mAddressList.size() > 0) {


            // The footer position is the other-address count plus 2, the last index of the count
            // from getItemCount, and it is tested first. With home, work and two others it is 4 -
            // 2 + 2 = 4. This reads mheaderAddressList from the latest getItemCount call.
            if (position == mAddressList.size() - mheaderAddressList.size() + 2)
                type = TYPE_FOOTER;
            else if (position == 1) {
                type = TYPE_WORK;
            } else if (position == 0) {
                type = TYPE_HOME;
            } else {
                type = TYPE_OTHER;
            }
        } else {

            // With a null or empty address list only the three fixed rows exist, and the footer
            // sits at position 2.
            if (position == 2)
                type = TYPE_FOOTER;
            else if (position == 1) {
                type = TYPE_WORK;
            } else if (position == 0) {
                type = TYPE_HOME;
            } else {
                type = TYPE_OTHER;
            }
        }


        return type;
    }

    /**
     * Holder for other-address rows. It, VhHomeHeader and VhWorkHeader find the same four views in
     * row_profile_home and differ only in class, which decides how onBindViewHolder binds them.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView mAddressText;
        TextView title;
        RelativeLayout mContainer;
        ImageView icon;

        public MyViewHolder(View itemView) {
            super(itemView);
            mAddressText = (TextView) itemView.findViewById(R.id.addressText);
            title = (TextView) itemView.findViewById(R.id.addressTitle);
            icon = (ImageView) itemView.findViewById(R.id.addressCategory);
            mContainer = (RelativeLayout) itemView.findViewById(R.id.parrent_add_address);

        }

    }

    class VhHomeHeader extends RecyclerView.ViewHolder {

        TextView mAddressText;
        TextView title;
        RelativeLayout mContainer;
        ImageView icon;

        public VhHomeHeader(View itemView) {
            super(itemView);
            mAddressText = (TextView) itemView.findViewById(R.id.addressText);
            title = (TextView) itemView.findViewById(R.id.addressTitle);
            icon = (ImageView) itemView.findViewById(R.id.addressCategory);
            mContainer = (RelativeLayout) itemView.findViewById(R.id.parrent_add_address);

        }
    }

    class VhWorkHeader extends RecyclerView.ViewHolder {

        TextView mAddressText;
        TextView title;
        RelativeLayout mContainer;
        ImageView icon;

        public VhWorkHeader(View itemView) {
            super(itemView);
            mAddressText = (TextView) itemView.findViewById(R.id.addressText);
            title = (TextView) itemView.findViewById(R.id.addressTitle);
            icon = (ImageView) itemView.findViewById(R.id.addressCategory);
            mContainer = (RelativeLayout) itemView.findViewById(R.id.parrent_add_address);
        }
    }

    /**
     * The footer row needs only its clickable container.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mContainer;

        public FooterViewHolder(View itemView) {
            super(itemView);
            mContainer = (RelativeLayout) itemView.findViewById(R.id.parrent_add_address);
        }
    }

    class AddressSort implements Comparator<Address> {
        @Override
        public int compare(Address e1, Address e2) {
            if (e1.mTag.equals("home") || !e1.mTag.equals("work")) {
            }
            return -1;
        }
    }

    /**
     * Shows a dialog with door number, area, street and landmark fields. Submit copies them, with
     * mTag, into a SignUpResponse, sends it through UIController.addModifyAddress and dismisses
     * the dialog at once without waiting for the result callback, whose body is empty. Cancel only
     * dismisses.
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
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) SCREEN_WIDTH, (int) SCREEN_WIDTH);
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
                mCustomDialog.dismiss();
            }
        });


        mCustomDialog.show();

    }
}
