/*
 * Lays out a shop's detail screen from one SearchResponse as a stack of section rows. About and
 * Address are always present. Timings, Features and Inventory are added only when the shop's
 * timings, services or images lists are non-empty. getItemCount and getItemViewType must stay in
 * step, so that each counted position maps to the section that exists for it. The Timings,
 * Features and Inventory rows each host a nested RecyclerView, filled by
 * BusinessDetailsTimingAdapter, BusinessDetailsFeaturesAdapter and
 * BusinessDetailsInventoryAdapter. Any exception while binding is caught and ignored, so a failing
 * section is left as inflated.
 */
package to.lookup.lookupto.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Calendar;

import org.solovyev.android.views.llm.LinearLayoutManager;

import to.lookup.lookupto.R;
import to.lookup.lookupto.server.response.SearchResponse;
import to.lookup.lookupto.utils.L;
import to.lookup.lookupto.views.customview.CustomRecyclerView;

public class BusinessDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The values follow the order in which sections appear: About first, Inventory last, with
     * missing optional sections simply skipped.
     */
    private static final int TYPE_ABOUT = 0;
    private static final int TYPE_ADDRESS = 1;
    private static final int TYPE_TIMINGS = 2;
    private static final int TYPE_FEATURES = 3;
    private static final int TYPE_INVENTORY = 4;

    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Shop data read on every count, type lookup and bind. It is not copied, so changes to it show
     * on the next rebind.
     */
    SearchResponse data;

    public BusinessDetailsAdapter(Context context, SearchResponse data) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    //notifies the recyclerview that the item at the given position has been removed
    public void delete(int position) {
        //notifying the adapter there is a change in the structure so rearrange structure
        notifyItemRemoved(position);
    }

    /**
     * Maps each section type to its layout and holder class; a type outside 0–4 returns a null
     * holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        View view = null;
        if (viewType == TYPE_ABOUT) {
            view = inflater.inflate(R.layout.row_businesss_profile_about, parent, false);
            holder = new VHAbout(view);
        } else if (viewType == TYPE_ADDRESS) {
            view = inflater.inflate(R.layout.row_businesss_profile_address, parent, false);
            holder = new VHAddress(view);
        } else if (viewType == TYPE_TIMINGS) {
            view = inflater.inflate(R.layout.row_businesss_profile_timing, parent, false);
            holder = new VHTiminngs(view);
        } else if (viewType == TYPE_FEATURES) {
            view = inflater.inflate(R.layout.row_businesss_profile_features, parent, false);
            holder = new VHFeatures(view);
        } else if (viewType == TYPE_INVENTORY) {
            L.d("Reaching here inventory");
            view = inflater.inflate(R.layout.row_businesss_profile_inventory, parent, false);
            holder = new VHInventory(view);
        }

        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Every section bind runs inside this try. An exception from missing shop data is
        // swallowed and the row keeps whatever its views already show.
        try {
            if (holder instanceof VHAbout) {
                final VHAbout holderHeader = (VHAbout) holder;
                // The category row is hidden but still takes space when any link from data down to
                // the category name is null.
                if(data != null && data.mShop != null && data.mShop.mCategory != null && data.mShop.mCategory.mName != null) {
                    holderHeader.mCategory.setVisibility(View.VISIBLE);
                    holderHeader.mCategory.setText(data.mShop.mCategory.mName);
                }
                else {
                    holderHeader.mCategory.setVisibility(View.INVISIBLE);
                }
                // data.mShop is dereferenced without the null checks made just above, so a null
                // shop ends this bind in the outer catch.
                if(data.mShop.mDesciption != null) {
                    holderHeader.mDescription.setText(""+data.mShop.mDesciption);
                }
                else {
                    holderHeader.mDescription.setVisibility(View.GONE);
                }
                try {
                    if (data.mShop.mCategory != null) {
                        // Any failure while loading the category icon is caught here, so the About
                        // text bound above is kept.
                        Picasso.with(mContext).load(data.mShop.mCategory.mUrl).into(holderHeader.mCategoryIcon);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            else if (holder instanceof VHAddress) {
                VHAddress holderItem = (VHAddress) holder;
                // Concatenating with an empty string shows the literal text null when mAddress is
                // null.
                holderItem.address.setText(""+data.mShop.mAddress);
            }

            else if (holder instanceof VHTiminngs) {
                final VHTiminngs holderTimings = (VHTiminngs) holder;

                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so mShopTimings must hold
                // seven entries ordered from Sunday. Example: on a Wednesday, day is 4 and index 3
                // is read. Times ["9-1","4-8"] show as "Today  9-1,4-8".
                int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                if(data.mShop.mShopTimings.get(day-1).mTimeList != null && data.mShop.mShopTimings.get(day-1).mTimeList.size() > 0) {
                    holderTimings.timeNow.setText("Today  " + TextUtils.join(",", data.mShop.mShopTimings.get(day - 1).mTimeList));
                }
                else {
                    holderTimings.timeNow.setText("Today  closed");
                }

                // A new layout manager and timing adapter are attached on every bind, so the full
                // week list always reflects the current data.
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayout.VERTICAL, false);
                holderTimings.timingRecycler.setLayoutManager(mLayoutManager);
                holderTimings.timingRecycler.setHasFixedSize(true);
                holderTimings.timingRecycler.setAdapter(new BusinessDetailsTimingAdapter(mContext, data.mShop.mShopTimings));

                // Tapping the "Today" line toggles the full week list between shown and gone; the
                // starting state comes from the layout.
                holderTimings.timeNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(holderTimings.timingRecycler.getVisibility() == View.GONE) {
                            holderTimings.timingRecycler.setVisibility(View.VISIBLE);
                        }
                        else {
                            holderTimings.timingRecycler.setVisibility(View.GONE);
                        }
                    }
                });
            }

            else if (holder instanceof VHFeatures) {
                VHFeatures holderTFetures = (VHFeatures) holder;

                // Services are listed vertically, one text row each.
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayout.VERTICAL, false);
                holderTFetures.featuresRecycler.setLayoutManager(mLayoutManager);
                holderTFetures.featuresRecycler.setHasFixedSize(true);
                holderTFetures.featuresRecycler.setAdapter(new BusinessDetailsFeaturesAdapter(mContext, data.mShop.mServices));
            }

            else if (holder instanceof VHInventory) {
                final VHInventory holderInventory = (VHInventory) holder;

                // Images use the standard horizontal LinearLayoutManager, so the thumbnails scroll
                // sideways in one strip.
                android.support.v7.widget.LinearLayoutManager mLayoutManager = new android.support.v7.widget.LinearLayoutManager(mContext, LinearLayout.HORIZONTAL, false);
                holderInventory.inventoryRecycler.setLayoutManager(mLayoutManager);
                holderInventory.inventoryRecycler.setHasFixedSize(true);
                holderInventory.inventoryRecycler.setAdapter(new BusinessDetailsInventoryAdapter(mContext, data.mShop.mImages));
            }
        }
        catch(Exception e) {

        }
    }

    /**
     * One row is always counted for About and one for Address, at positions 0 and 1. Example:
     * timings and images non-empty and services empty gives 4 rows: About, Address, Timings,
     * Inventory.
     */
    @Override
    public int getItemCount() {
        // data and data.mShop must be non-null here, because unlike onBindViewHolder this method
        // has no catch around the reads.
        int count = 2;

        if(data.mShop.mShopTimings != null && data.mShop.mShopTimings.size() > 0) {
            count++;
        }
        if(data.mShop.mServices != null && data.mShop.mServices.size() > 0) {
            count++;
        }

        if(data.mShop.mImages != null && data.mShop.mImages.size() > 0) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {

        // TYPE_ABOUT is also the fallback for a position that matches no section.
        int viewType = TYPE_ABOUT;
        if(position == 0){
            viewType = TYPE_ABOUT;
        }
        else if(position == 1){
            viewType = TYPE_ADDRESS;
        }
        else if(position == 2){
            // Position 2 takes the first optional section that exists, in the order timings,
            // services, images.
            if(data.mShop.mShopTimings != null && data.mShop.mShopTimings.size() > 0) {
                viewType = TYPE_TIMINGS;
            }
            else if(data.mShop.mServices != null && data.mShop.mServices.size() > 0) {
                viewType = TYPE_FEATURES;
            }
            else if(data.mShop.mImages != null && data.mShop.mImages.size() > 0) {
                viewType = TYPE_INVENTORY;
            }
        }
        else if(position == 3){
            // Position 3 is Features only when Timings already took position 2; otherwise it is
            // Inventory if images exist. Example: no timings, with services and images, gives
            // Features at 2 and Inventory at 3.
            if(data.mShop.mShopTimings != null && data.mShop.mShopTimings.size() > 0 && data.mShop.mServices != null && data.mShop.mServices.size() > 0) {
                viewType = TYPE_FEATURES;
            }
            else if(data.mShop.mImages != null && data.mShop.mImages.size() > 0) {
                viewType = TYPE_INVENTORY;
            }
        }
        else if(position == 4){
            // Position 4 is reached only when all three optional lists are non-empty, making
            // Inventory the fifth row.
            viewType = TYPE_INVENTORY;
        }

        return viewType;
    }

    /**
     * Holds the category icon, category name and description views of the About row.
     */
    class VHAbout extends RecyclerView.ViewHolder {

        ImageView mCategoryIcon;
        TextView tittle;
        TextView mCategory;
        TextView mDescription;

        public VHAbout(View itemView) {
            super(itemView);

            mCategoryIcon = (ImageView)itemView.findViewById(R.id.category_indicator);
            mCategory = (TextView)itemView.findViewById(R.id.categoryTextView);
            tittle = (TextView)itemView.findViewById(R.id.textTittle);
            mDescription = (TextView)itemView.findViewById(R.id.descriptionTextView);
        }
    }

    class VHAddress extends RecyclerView.ViewHolder {

        TextView address;

        public VHAddress(View itemView) {
            super(itemView);

            address = (TextView)itemView.findViewById(R.id.textAddress);
        }
    }

    /**
     * Holds the "Today" line and the nested week list that the line's click listener shows and
     * hides.
     */
    class VHTiminngs extends RecyclerView.ViewHolder {

        TextView timeNow;
        CustomRecyclerView timingRecycler;

        public VHTiminngs(View itemView) {
            super(itemView);

            timeNow = (TextView)itemView.findViewById(R.id.textTimingsTittle);
            timingRecycler = (CustomRecyclerView)itemView.findViewById(R.id.rbd_timings_RecyclerView);
        }
    }

    class VHFeatures extends RecyclerView.ViewHolder {

        CustomRecyclerView featuresRecycler;

        public VHFeatures(View itemView) {
            super(itemView);

            featuresRecycler = (CustomRecyclerView)itemView.findViewById(R.id.rbd_features_RecyclerView);
        }
    }

    /**
     * Holds the nested horizontal image strip of the Inventory row.
     */
    class VHInventory extends RecyclerView.ViewHolder {

        RecyclerView inventoryRecycler;

        public VHInventory(View itemView) {
            super(itemView);

            inventoryRecycler = (RecyclerView)itemView.findViewById(R.id.rbd_inventory_RecyclerView);
        }
    }
}
