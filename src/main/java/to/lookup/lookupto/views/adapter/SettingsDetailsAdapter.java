/*
 * Builds the settings screen as a RecyclerView with four fixed rows, chosen by position: profile
 * header, address list, about list and a notification switch. The address and about rows each host
 * a nested RecyclerView. Each time one of those rows is bound, it gets a new adapter: a
 * SettingsAddressAdapter over the shared address list, or a SettingsAboutAdapter over items from
 * getData. The header reads the account from LookupApplication to show name, avatar and phone, and
 * opens ProfileActivity or a verification dialog. getCurrentDialog returns this adapter's last
 * verification dialog, or else the nested address adapter's. The switch reads and writes the
 * "offers_flag" preference.
 */
package to.lookup.lookupto.views.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.solovyev.android.views.llm.LinearLayoutManager;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.provider.PreferenceGeneral;
import to.lookup.lookupto.utils.Address;
import to.lookup.lookupto.views.activity.ProfileActivity;
import to.lookup.lookupto.views.activity.SettingsFragment;
import to.lookup.lookupto.views.dialogs.VerificationDialog;
import to.lookup.lookupto.views.model.NavDrawerItem;
import to.lookup.payment.ui.utils.IntentUtils;

public class SettingsDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ADDRESS = 1;
    private static final int TYPE_ABOUT = 2;
    private static final int TYPE_NOTIFICATION = 3;
    List<NavDrawerItem> data = Collections.emptyList();
    RelativeLayout backgroundSend;
    RelativeLayout backgroundVerify;
    private LayoutInflater inflater;
    private Activity mContext;
    VerificationDialog currentDialog;
    ArrayList<Address> mAddressList;
    public SettingsFragment parent;
    private TextView mPhoneNumber;
    private ImageView mEditPhone;
    SettingsAddressAdapter mSettingsAddressAdapter;
    /**
     * Static and refilled by every constructor from the about_lookup_labels resource; getData
     * reads it, so it throws NullPointerException if called before any adapter has been
     * constructed.
     */
    private static String[] titles = null;
    /**
     * Paired with titles by index in getData, so the titles array may hold at most five entries or
     * icons[i] goes out of bounds.
     */
    private static Integer[] icons = {R.drawable.ic_setting_about_lookup, R.drawable.ic_setting_rate_us, R.drawable.ic_setting_faq,
            R.drawable.ic_setting_how_it_works, R.drawable.ic_setting_feedback};

    public SettingsDetailsAdapter(Activity context, List<NavDrawerItem> data, ArrayList<Address> addressList) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        mAddressList = addressList;
        titles = context.getResources().getStringArray(R.array.about_lookup_labels);
    }

    /**
     * Prefers this adapter's own dialog, then the nested address adapter's; if the address row has
     * not been bound yet, mSettingsAddressAdapter is null, the exception is caught and null is
     * returned.
     */
    public VerificationDialog getCurrentDialog() {
        VerificationDialog dialog = null;
        try {
            dialog = currentDialog != null ? currentDialog : mSettingsAddressAdapter.getCurrentDialog();
        } catch (Exception e){}
        return dialog;
    }

    public void delete(int position) {
        data.remove(position);
        notifyItemRemoved(position);

    }

    public SettingsFragment getParent() {
        return parent;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a type other than the four getItemViewType produces.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_HEADER) {
            View view = inflater.inflate(R.layout.row_profile_header, parent, false);
            holder = new VhHeader(view);
        } else if (viewType == TYPE_ADDRESS) {
            View view = inflater.inflate(R.layout.row_profile_address_list, parent, false);
            holder = new VhAddress(view);
        } else if (viewType == TYPE_ABOUT) {
            View view = inflater.inflate(R.layout.row_profile_about_list, parent, false);
            holder = new VhAbout(view);
        } else if (viewType == TYPE_NOTIFICATION) {
            View view = inflater.inflate(R.layout.row_profile_notification, parent, false);
            holder = new VhNotification(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // configure view holder based on type
        if (holder instanceof VhHeader) {
            VhHeader holderHeader = (VhHeader) holder;

            // Any exception while reading the account is printed and skipped, so the click
            // listeners below are still attached.
            try {
                holderHeader.mUserName.setText(((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
                if (((LookupApplication) mContext.getApplicationContext()).getAccount().mImageUrl != null) {
                    // mImageUrl is used as a local file path, turned into a file Uri, resized to
                    // small_avatar_size on both sides and center-cropped, with avatar_contact
                    // shown while loading and on error.
                    Picasso.with(mContext)
                            .load(Uri.fromFile(new File(((LookupApplication) mContext.getApplicationContext()).getAccount().mImageUrl))).placeholder(R.drawable.avatar_contact)
                            .error(R.drawable.avatar_contact).resizeDimen(R.dimen.small_avatar_size, R.dimen.small_avatar_size)
                            .centerCrop()
                            .into(holderHeader.mAvatr);
                }
                if (((LookupApplication) mContext.getApplicationContext()).getAccount().mPhoneNumber != null) {
                    // Concatenating with "" hands setText a String whatever type the phone field
                    // has.
                    holderHeader.mPhoneNumber.setText("" + ((LookupApplication) mContext.getApplicationContext()).getAccount().mPhoneNumber);
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            holderHeader.mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (((LookupApplication) mContext.getApplicationContext()).getAccount().mPhoneNumber != null) {
                        Intent i = new Intent(mContext, ProfileActivity.class);
                        IntentUtils.getInstance().startActivity(mContext, i);
                    } else {
                        // A new TrueClient is made on each tap, and the host Activity must
                        // implement ITrueCallback for the cast to succeed.
                        TrueClient mTrueClient = new TrueClient(mContext, (ITrueCallback) mContext);
                        currentDialog = new VerificationDialog(mContext, false, mTrueClient, null);
                        currentDialog.showVerificationDialog();
                    }

                }
            });

            // Unlike the card itself, the bottom area opens the verification dialog whether or not
            // a phone number is already set.
            holderHeader.mBottomLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    TrueClient mTrueClient = new TrueClient(mContext, (ITrueCallback) mContext);
                    currentDialog = new VerificationDialog(mContext, false, mTrueClient, null);
                    currentDialog.showVerificationDialog();
                }
            });

        } else if (holder instanceof VhAddress) {

            VhAddress holderAddres = (VhAddress) holder;

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,
                    false);
            holderAddres.addressRecycler.setLayoutManager(mLayoutManager);
            holderAddres.addressRecycler.setHasFixedSize(true);

            // Replaced on every bind of this row, so getCurrentDialog only sees the dialog of the
            // latest nested adapter.
            mSettingsAddressAdapter = new SettingsAddressAdapter(mContext, mAddressList);
            holderAddres.addressRecycler.setAdapter(mSettingsAddressAdapter);


        } else if (holder instanceof VhPayment) {

            VhPayment payment = (VhPayment) holder;

        } else if (holder instanceof VhAbout) {

            VhAbout holderAbout = (VhAbout) holder;

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,
                    false);
            holderAbout.aboutRecycler.setLayoutManager(mLayoutManager);
            holderAbout.aboutRecycler.setHasFixedSize(true);
            // getData builds a fresh list each bind, from the titles loaded by the constructor.
            SettingsAboutAdapter mSettingsAboutAdapter = new SettingsAboutAdapter(mContext, getData());
            holderAbout.aboutRecycler.setAdapter(mSettingsAboutAdapter);


        } else if (holder instanceof VhNotification) {

            VhNotification holderInventory = (VhNotification) holder;

            // Defaults to on when the preference has never been stored.
            holderInventory.mOffersWitch.setChecked(PreferenceGeneral.getInstance(mContext).getBoolean("offers_flag", true));

            // Attached after setChecked, so on a freshly created holder the initial state from the
            // preference is not written straight back.
            holderInventory.mOffersWitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PreferenceGeneral.getInstance(mContext).addPreference("offers_flag", isChecked);
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // The row count is fixed at four and does not depend on data or the address list.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions beyond 0 to 3 would fall back to the header type, but getItemCount keeps
        // position inside that range.
        int viewType = TYPE_HEADER;
        if (position == 0) {
            viewType = TYPE_HEADER;
        } else if (position == 1) {
            viewType = TYPE_ADDRESS;
        } else if (position == 2) {
            viewType = TYPE_ABOUT;
        } else if (position == 3) {
            viewType = TYPE_NOTIFICATION;
        }
        return viewType;
    }

    class VhNotification extends RecyclerView.ViewHolder {

        private Switch mOffersWitch;

        public VhNotification(View itemView) {
            super(itemView);
            mOffersWitch = (Switch) itemView.findViewById(R.id.switchNotification);
        }
    }

    class VhAbout extends RecyclerView.ViewHolder {
        RecyclerView aboutRecycler;

        public VhAbout(View itemView) {
            super(itemView);
            aboutRecycler = (RecyclerView) itemView.findViewById(R.id.profileAboutList);
        }
    }

    class VhPayment extends RecyclerView.ViewHolder {

        public VhPayment(View itemView) {
            super(itemView);
        }

    }


    class VhAddress extends RecyclerView.ViewHolder {
        RecyclerView addressRecycler;

        public VhAddress(View itemView) {
            super(itemView);
            addressRecycler = (RecyclerView) itemView.findViewById(R.id.profileAddressList);
        }

    }

    /**
     * Holds the avatar, name and phone views plus the two clickable areas: the card, whose tap
     * depends on the phone number, and the bottom layer, whose tap always opens verification.
     */
    class VhHeader extends RecyclerView.ViewHolder {

        ImageView mAvatr;
        CardView mContainer;
        TextView mUserName, mPhoneNumber;
        RelativeLayout mBottomLayer, favourites;


        public VhHeader(View itemView) {
            super(itemView);
            mAvatr = (ImageView) itemView.findViewById(R.id.imageViewAvatar);
            mContainer = (CardView) itemView.findViewById(R.id.card_view);
            mUserName = (TextView) itemView.findViewById(R.id.textViewProfileName);
            mPhoneNumber = (TextView) itemView.findViewById(R.id.textPhone);
            mBottomLayer = (RelativeLayout) itemView.findViewById(R.id.bottom_container);
            favourites = (RelativeLayout) itemView.findViewById(R.id.bottom_favourites);
        }
    }

    /**
     * Builds one NavDrawerItem per title, pairing titles[i] with icons[i]; for example, three
     * titles give three items using the first three icons.
     */
    public static List<NavDrawerItem> getData() {
        List<NavDrawerItem> data = new ArrayList<>();

        // preparing navigation drawer items
        for (int i = 0; i < titles.length; i++) {
            NavDrawerItem navItem = new NavDrawerItem();
            navItem.setTitle(titles[i]);
            navItem.setIcons(icons[i]);
            data.add(navItem);
        }
        return data;
    }
}
