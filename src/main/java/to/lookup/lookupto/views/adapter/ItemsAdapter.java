/*
 * Shows a list of ordered items as cards in a RecyclerView, one row per Item in the given list.
 * Binding copies each item's name, delivery partner, delivery charge and time, first image, total
 * and quantity into the row. The charge and total are formatted through AppUtils and the delivery
 * time through timeConversion. The last row hides its divider, which is why delete also rebinds
 * the row that becomes last. A Boolean flag per item is created at construction, all false.
 */
package to.lookup.lookupto.views.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import to.lookup.lookupto.R;
import to.lookup.lookupto.utils.AppUtils;
import to.lookup.lookupto.views.model.Item;

public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.MyViewHolder> {

    List<Item> data = Collections.emptyList();
    List<Boolean> list;
    private LayoutInflater inflater;
    private Context mContext;
    private int mTotalCount;


    public ItemsAdapter(Context context, List<Item> data,int totalCount) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        mTotalCount=totalCount;
        // Arrays.asList over a new Boolean array gives getItemCount() null slots, which are copied
        // into a resizable list and then set to false. The count comes from data, so data must be
        // assigned before this line.
        list = new ArrayList<Boolean>(Arrays.asList(new Boolean[getItemCount()]));
        // fill false
        Collections.fill(list, Boolean.FALSE);
    }

    public void delete(int position) {//removes the row
        // data must be a mutable list; the default emptyList or an Arrays.asList view throws
        // UnsupportedOperationException on remove.
        data.remove(position);
        notifyItemRemoved(position);
        // The row before a removed last row becomes the last and loses its divider.
        if (position > 0 && position == getItemCount()) {
            notifyItemChanged(position - 1);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_old_productcard_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Item current = data.get(position);
        holder.name.setText(current.getItem());
        holder.openName.setText(current.getItem());

        if (current.getDeliveryPartner() != null) {
            holder.textOnlinePartner.setText(current.getDeliveryPartner());
        } else {
            holder.textOnlinePartner.setText("");
        }

        // The charge and time arrive as strings. The charge must parse as a double and the time as
        // whole seconds, or the bind throws NumberFormatException.
        if (current.getDeliveryCharge() != null) {
            holder.textDelCharge.setText( AppUtils.formatNumber(Double.parseDouble(current.getDeliveryCharge())));
        } else {
            holder.textDelCharge.setText("");
        }

        if (current.getDeliveryTime() != null) {
            holder.textDelTime.setText(timeConversion(Long.parseLong(current.getDeliveryTime())));
        } else {
            holder.textDelTime.setText("");
        }

        // Only the first image is loaded; with no images the whole image card is hidden with GONE.
        if (current.getImages() != null && current.getImages().size() > 0) {
            holder.imgCard.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(current.getImages().get(0))
                    .into(holder.image);
        } else {
                holder.imgCard.setVisibility(View.GONE);
        }
        // getTotal must be non-null, since its double value is passed to AppUtils for formatting.
        holder.price.setText(""+AppUtils.formatNumber(current.getTotal().doubleValue()));
        holder.qty.setText("Qty " + current.getQuantity() + " ");

        // Visibility is set both ways because a recycled holder keeps the divider state of the row
        // it showed before.
        if (position==getItemCount()-1) {
            holder.divider.setVisibility(View.GONE);
        }else{
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    /**
     * Splits seconds into days, leftover hours and leftover minutes, and keeps only the day count
     * when there is at least one day. Example: 5400 gives 0 days, 1 hour and 30 minutes, so the
     * result is "1 hr(s) 30 min(s) " with a trailing space. 90061 gives "1 day(s) " alone. 45
     * gives an empty string, since seconds are never appended.
     */
    public String timeConversion(Long seconds) {

        StringBuilder sb = new StringBuilder();
        int day = (int) TimeUnit.SECONDS.toDays(seconds);
        long hours = TimeUnit.SECONDS.toHours(seconds) -
                (day * 24);
        long minute = TimeUnit.SECONDS.toMinutes(seconds) -
                (TimeUnit.SECONDS.toHours(seconds) * 60);
        long second = TimeUnit.SECONDS.toSeconds(seconds) -
                (TimeUnit.SECONDS.toMinutes(seconds) * 60);
        if (day > 0) {
            sb.append(day + " day(s) ");
        } else if (hours > 0 && day == 0) {
            sb.append(hours + " hr(s) ");
        }
        if (minute > 0 && day == 0) {
            sb.append(minute + " min(s) ");
        }
        return (sb.toString());
    }

    /**
     * Finds the row's views once per holder. Besides the main fields, the open and undo layout
     * views are looked up here, and of those only openName is filled by binding.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView qty;
        TextView textDelCharge;
        TextView textDelTime;
        TextView textOnlinePartner;
        TextView price;
        ImageView image;
        LinearLayout divider;
        CardView imgCard;
        TextView openName;
        TextView openQty;
        TextView changeQuantity;
        TextView openPrice;
        RelativeLayout openLayout;
        RelativeLayout closeLayout;
        TextView undoName;
        TextView undoText;
        RelativeLayout undoLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.titleItemName);
            qty = (TextView) itemView.findViewById(R.id.textQuantity);
            price = (TextView) itemView.findViewById(R.id.textAmount);
            textDelCharge = (TextView) itemView.findViewById(R.id.textDelCharge);
            textDelTime = (TextView) itemView.findViewById(R.id.textDelTime);
            textOnlinePartner = (TextView) itemView.findViewById(R.id.textOnlinePartner);
            image = (ImageView) itemView.findViewById(R.id.img);
            divider = (LinearLayout) itemView.findViewById(R.id.divider);
            imgCard = (CardView) itemView.findViewById(R.id.imgCard);

            openName = (TextView) itemView.findViewById(R.id.openLayoutTitleItemName);
            openQty = (TextView) itemView.findViewById(R.id.openLayoutTextQuantity);
            changeQuantity = (TextView) itemView.findViewById(R.id.textChangeQuantity);
            openPrice = (TextView) itemView.findViewById(R.id.openLayoutTextAmount);
            openLayout = (RelativeLayout) itemView.findViewById(R.id.openedLayout);
            closeLayout = (RelativeLayout) itemView.findViewById(R.id.tolLayout);

            undoName = (TextView) itemView.findViewById(R.id.textItemRemoved);
            undoText = (TextView) itemView.findViewById(R.id.textUndo);
            undoLayout = (RelativeLayout) itemView.findViewById(R.id.undoLayout);
        }

    }
}
