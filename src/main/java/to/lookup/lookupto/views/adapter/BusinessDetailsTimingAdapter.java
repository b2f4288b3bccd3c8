/*
 * Lists a shop's week of opening hours, one row per ShopTime in list order. Each row shows the day
 * and either its time ranges joined by commas or "Closed". BusinessDetailsAdapter fills it from
 * the same list it indexes for today's line.
 */
package to.lookup.lookupto.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import to.lookup.lookupto.R;
import to.lookup.lookupto.utils.ShopTime;

public class BusinessDetailsTimingAdapter  extends RecyclerView.Adapter<BusinessDetailsTimingAdapter.TimingsViewHolder>{

    OnItemClickListener clickListener;
    Boolean isHomeList = false;
    /**
     * Replaced by the constructor argument. getItemCount treats null as empty.
     */
    ArrayList<ShopTime> mShopTimings = new ArrayList<>();
    Context context;

    public BusinessDetailsTimingAdapter(Context context, ArrayList<ShopTime> shoptimings) {
        isHomeList = true;
        this.context = context;
        mShopTimings = shoptimings;
    }

    @Override
    public TimingsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_businesss_profile_timing_items, viewGroup, false);
        TimingsViewHolder viewHolder = new TimingsViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TimingsViewHolder timingsViewHolder, int i) {
        // The day label is shown as stored in mDay, with no formatting.
        timingsViewHolder.titleTimings.setText(mShopTimings.get(i).mDay);
        // A null or empty time list reads as "Closed". Example: ["10-2","5-9"] shows as
        // "10-2,5-9", with no space after the comma.
        if(mShopTimings.get(i).mTimeList != null && mShopTimings.get(i).mTimeList.size() > 0) {
            timingsViewHolder.timings.setText(TextUtils.join(",", mShopTimings.get(i).mTimeList));
        }
        else {
            timingsViewHolder.timings.setText("Closed");
        }
    }

    @Override
    public int getItemCount() {
        // A null timings list yields no rows.
        return mShopTimings != null ? mShopTimings.size() : 0;
    }

    class TimingsViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {

        TextView titleTimings;
        TextView timings;

        public TimingsViewHolder(View itemView) {
            super(itemView);
            titleTimings = (TextView)itemView.findViewById(R.id.rbt_timings_items_title_textView);
            timings = (TextView)itemView.findViewById(R.id.rbt_timings_items_textView);
        }

        @Override
        public void onClick(View v) {
            // The listener must be set through SetOnItemClickListener before a click reaches this
            // method, or the call throws NullPointerException.
            clickListener.onItemClick(v, getPosition());
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void SetOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

}
