/*
 * Shows a cart's items as expandable rows in a RecyclerView and keeps the cart total and the
 * server copy in step with quantity changes. Each bind fills both the collapsed and the expanded
 * views of a row from one Item, and a list of flags, one per position, chooses which of the two is
 * visible. The plus and minus buttons replace the Item at their position with a copy that holds
 * the new quantity and total. They then zero the running totals, recompute them with setAmount,
 * rebind every row and send the whole list with updateCart. When the list runs empty, the hosting
 * ChatThreadActivity is told to clear and hide the cart, so the context must be that activity.
 */
package to.lookup.lookupto.views.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import to.lookup.lookupto.R;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.BasicResponse;
import to.lookup.lookupto.utils.AppUtils;
import to.lookup.lookupto.utils.L;
import to.lookup.lookupto.views.activity.ChatThreadActivity;
import to.lookup.lookupto.views.model.Item;

public class OldProductCardAdapter extends RecyclerView.Adapter<OldProductCardAdapter.MyViewHolder> {
    /**
     * Backing list that this adapter edits in place with set and remove, so the caller's list
     * object changes along with it.
     */
    List<Item> data = Collections.emptyList();
    private LayoutInflater inflater;
    Handler handler;
    private Context mContext;
    private String mChatId;
    /**
     * Expanded flag per row position, true while the open layout shows; it is sized once from the
     * starting item count.
     */
    List<Boolean> list;
    private int mTotalCount;
    /**
     * Running item total summed by setAmount; it is zeroed before each recount because setAmount
     * adds onto it.
     */
    private double mTotalAmount = 0;
    /**
     * Total label outside the list, rewritten by setAmount.
     */
    TextView mTotalAmountView;
    /**
     * Sum of the rows' delivery charges, kept apart from mTotalAmount and added to it both for
     * display and for the amount sent to the server.
     */
    private double mDeliveryCharge=0;

    public OldProductCardAdapter(Context context, List<Item> data, int count,String chatid,TextView textAmount) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        mTotalCount = count;
        // Arrays.asList over a new Boolean array gives one null slot per item, and fill turns them
        // all false so every row starts collapsed; with 3 items the list is [false, false, false].
        list = new ArrayList<>(Arrays.asList(new Boolean[getItemCount()]));
        Collections.fill(list, false);
        mTotalAmountView=textAmount;
        mChatId=chatid;
    }

    /**
     * Only the row is removed here, and the rows after it are rebound so their listeners get their
     * new positions. The expanded flags, the totals and the server cart are left as they are.
     */
    public void delete(int position) {
        data.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Inflated without attaching to the parent, since RecyclerView adds the row view itself.
        View view = inflater.inflate(R.layout.row_old_productcard_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The click listeners below capture this position, so they act on the index as of this
        // bind; notifyDataSetChanged after each edit rebinds the rows and refreshes it.
        final Item current = data.get(position);
        holder.name.setText(current.getItem());
        holder.openName.setText(current.getItem());
        holder.undoName.setText(current.getItem());
        // The thumbnail card shows only when there is at least one image; with more, an overlay
        // counts the extra ones, so 3 images show the first and "+2".
        if(null!=current.getImages() && current.getImages().size()>0) {
            holder.imgCard.setVisibility(View.VISIBLE);
            if(current.getImages().size()>1) {
                holder.imageOverLay.setVisibility(View.VISIBLE);
                holder.imageCountText.setText("+"+(current.getImages().size()-1));
            }else{
                holder.imageOverLay.setVisibility(View.GONE);
            }
            // Glide loads the first image entry into the thumbnail.
            Glide.with(mContext).load(current.getImages().get(0)).into(holder.image);
        }else {
            holder.imgCard.setVisibility(View.GONE);
        }

        // Price and quantity appear in both the collapsed and the expanded layouts, so both are
        // set from the same Item.
        holder.price.setText( "" + AppUtils.formatNumber(current.getTotal()));
        holder.openPrice.setText( "" + AppUtils.formatNumber(current.getTotal()));
        holder.openQty.setText("X " + current.getQuantity() + " ");
        holder.qty.setText("X " + current.getQuantity() + " ");
        holder.changeQuantity.setText(current.getQuantity() + " ");
        // Delivery fields are optional: set when present and cleared otherwise, since holders are
        // reused. The delivery time is a count of seconds for timeConversion.
        if(current.getDeliveryCharge()!=null)
            holder.textDeliveryCharge.setText(""+AppUtils.formatNumber(Double.parseDouble(current.getDeliveryCharge())));
        else
            holder.textDeliveryCharge.setText("");
        if(current.getDeliveryTime()!=null)
            holder.textDeliveryTime.setText(""+timeConversion(Long.parseLong(current.getDeliveryTime())));
        else
            holder.textDeliveryTime.setText("");
        if(current.getDeliveryPartner()!=null)
            holder.textDeliveryPartner.setText(""+current.getDeliveryPartner());
        else
            holder.textDeliveryPartner.setText("");

        // A new image pager adapter is built on each bind; the pager and its indicator are shown
        // only when that adapter reports at least one page.
        final ProductImageAdapter adapter = new ProductImageAdapter(mContext, current.getImages(), 0, true);
        if (adapter.getCount() > 0) {
            holder.pager.setAdapter(adapter);
            holder.indicator.setViewPager(holder.pager);
            holder.topImageContainer.setVisibility(View.VISIBLE);
        } else {
            holder.topImageContainer.setVisibility(View.GONE);
        }
        // Builds a replacement Item rather than changing the old one: all fields are copied, the
        // quantity drops by one and the total is recomputed from the price, so quantity 3 at price
        // 40 becomes 2 and 80.
        holder.mMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item item = new Item();
                if (data != null && data.size() > 0) {
                    try {
                        item.setQuantity(data.get(position).getQuantity() - 1);
                        item.setItem(data.get(position).getItem());
                        item.setPrice(data.get(position).getPrice());
                        item.setTotal(item.getQuantity() * item.getPrice());
                        item.setId(data.get(position).getId());
                        item.setImages(data.get(position).getImages());
                        item.setDeliveryCharge(data.get(position).getDeliveryCharge());
                        L.e("Delivery ", data.get(position).getDeliveryCharge() + "");
                        item.setDeliveryTime(data.get(position).getDeliveryTime());
                        item.setDeliveryPartner(data.get(position).getDeliveryPartner());
                        // At zero the row is dropped instead of being kept with quantity 0.
                        if (item.getQuantity() != 0) {
                            data.set(position, item);
                        } else {
                            data.remove(position);
                        }

                        // Both totals are reset first because setAmount adds onto them; without
                        // this the shown total would keep the old sum as well.
                        mTotalAmount = 0;
                        mDeliveryCharge=0;
                        setAmount();
                        // Every row is rebound so the positions held by listeners and the divider
                        // on the last row follow the new list.
                        notifyDataSetChanged();
                        // The server sync comes after setAmount because the amount it sends is
                        // read from the fresh totals.
                        updateCart("1000");
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }
            }
        });

        // Same copy-and-replace as the minus button but with the quantity up by one and no removal
        // case, so quantity 2 at price 40 becomes 3 and 120.
        holder.mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item item = new Item();
                if (data != null && data.size() > 0) {
                    try {
                        item.setQuantity(data.get(position).getQuantity() + 1);
                        item.setItem(data.get(position).getItem());
                        item.setPrice(data.get(position).getPrice());
                        item.setTotal(item.getQuantity() * item.getPrice());
                        item.setId(data.get(position).getId());
                        item.setImages(data.get(position).getImages());
                        item.setDeliveryCharge(data.get(position).getDeliveryCharge());
                        item.setDeliveryTime(data.get(position).getDeliveryTime());
                        item.setDeliveryPartner(data.get(position).getDeliveryPartner());
                        data.set(position, item);
                        mTotalAmount = 0;
                        mDeliveryCharge=0;
                        setAmount();
                        notifyDataSetChanged();
                        updateCart("1000");
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        }catch (Exception e1){
                            e1.printStackTrace();
                        }
                    }

                }
            }
        });

        holder.imageRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Hides the undo bar and shows the collapsed row again, after clearing every pending
        // callback and message on the handler.
        holder.undoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacksAndMessages(null);
                holder.undoLayout.setVisibility(View.GONE);
                holder.closeLayout.setVisibility(View.VISIBLE);
            }
        });

        // Visibility comes from the stored flag, not from the recycled view, so a reused holder
        // shows the state of its new position.
        if (!list.get(position)) {
            holder.openLayout.setVisibility(View.GONE);
            holder.closeLayout.setVisibility(View.VISIBLE);
        } else {
            holder.openLayout.setVisibility(View.VISIBLE);
            holder.closeLayout.setVisibility(View.GONE);
        }

        // Tapping the collapsed row flips its flag and swaps the two layouts directly, without a
        // rebind.
        holder.closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!list.get(position)) {
                    list.set(position, true);
                    holder.openLayout.setVisibility(View.VISIBLE);
                    holder.closeLayout.setVisibility(View.GONE);

                } else {
                    list.set(position, false);
                    holder.openLayout.setVisibility(View.GONE);
                    holder.closeLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // The bottom area toggles the same flag in the same way, so a tap on either expands or
        // collapses the row.
        holder.bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!list.get(position)) {
                    list.set(position, true);
                    holder.openLayout.setVisibility(View.VISIBLE);
                    holder.closeLayout.setVisibility(View.GONE);

                } else {
                    list.set(position, false);
                    holder.openLayout.setVisibility(View.GONE);
                    holder.closeLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // No divider under the last row.
        if (position == getItemCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != data ? data.size() : 0);

    }

    /**
     * Holds the views for all three row states (collapsed, expanded and undo) so one bind can fill
     * them together.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, qty, price, openName, openQty, changeQuantity, openPrice,textDeliveryCharge,textDeliveryTime,textDeliveryPartner, undoName, undoText,imageCountText;
        ImageView image,imageRemove, mMinus, mAdd;
        LinearLayout divider,imageOverLay;
        RelativeLayout openLayout, closeLayout, bottomLayout, undoLayout, topImageContainer;
        ViewPager pager;
        CircleIndicator indicator;
        CardView imgCard;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.titleItemName);
            qty = (TextView) itemView.findViewById(R.id.textQuantity);
            price = (TextView) itemView.findViewById(R.id.textAmount);
            image = (ImageView) itemView.findViewById(R.id.img);
            divider = (LinearLayout) itemView.findViewById(R.id.divider);
            imgCard = (CardView) itemView.findViewById(R.id.imgCard);

            openName = (TextView) itemView.findViewById(R.id.openLayoutTitleItemName);
            openQty = (TextView) itemView.findViewById(R.id.openLayoutTextQuantity);
            changeQuantity = (TextView) itemView.findViewById(R.id.textChangeQuantity);
            openPrice = (TextView) itemView.findViewById(R.id.openLayoutTextAmount);
            openLayout = (RelativeLayout) itemView.findViewById(R.id.openedLayout);
            closeLayout = (RelativeLayout) itemView.findViewById(R.id.tolLayout);
            bottomLayout = (RelativeLayout) itemView.findViewById(R.id.openLayout);
            textDeliveryCharge=(TextView)itemView.findViewById(R.id.textDelCharge);
            textDeliveryTime=(TextView) itemView.findViewById(R.id.textDelTime);
            textDeliveryPartner=(TextView)itemView.findViewById(R.id.textOnlinePartner);
            topImageContainer = (RelativeLayout) itemView.findViewById(R.id.topImageContainer);

            pager = (ViewPager) itemView.findViewById(R.id.pager);
            indicator = (CircleIndicator) itemView.findViewById(R.id.indicator);

            undoName = (TextView) itemView.findViewById(R.id.textItemRemoved);
            undoText = (TextView) itemView.findViewById(R.id.textUndo);
            undoLayout = (RelativeLayout) itemView.findViewById(R.id.undoLayout);
            imageRemove = (ImageView) itemView.findViewById(R.id.imgRemove);
            mMinus = (ImageView) itemView.findViewById(R.id.minus);
            mAdd = (ImageView) itemView.findViewById(R.id.plus);
            imageOverLay=(LinearLayout)itemView.findViewById(R.id.overlayImageCount);
            imageCountText=(TextView) itemView.findViewById(R.id.textImageCount);


        }

    }

    /**
     * Sends the whole current list to the server as the cart for this chat message, under the shop
     * id given by the caller. The amount sent is the item total plus the delivery charges, so
     * setAmount must run first.
     */
    private void updateCart(final String shopID) {
        BasicResponse response = new BasicResponse();
        response.mShopId = shopID;
        response.update = true;
        response.mMessageId = mChatId;
        response.mAmount = mTotalAmount+mDeliveryCharge;
        response.updateMessage = true;;
        // An empty list sends nothing and asks the activity to clear its cart instead.
        if (data != null && data.size() > 0) {


            Gson gson = new Gson();
            // Gson writes the items as a JSON array, which is wrapped as {"items": [...]} and
            // stored as text in mItems; if the wrapping throws, the request still goes out with
            // mItems unset.
            Type type = new TypeToken<List<Bundle>>() {
            }.getType();
            String json = gson.toJson(data, type);
            try {
                response.mItems = "" + new JSONObject().put("items", new JSONArray(json));


            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The result is ignored; the local list and totals are already updated by then.
            UIController.updateShoppingList(mContext, response, new IResultListener<BasicResponse>() {

                @Override
                public void onResult(BasicResponse result) {
                }
            });

        } else {
            ((ChatThreadActivity) mContext).clearCart();
        }

    }

    /**
     * Same request as updateCart, built from the same list and amount, with the delete flag also
     * set.
     */
    private void removeCart(String shopID) {
        BasicResponse response = new BasicResponse();
        response.mShopId = shopID;
        response.mDelete = true;
        response.update = true;
        response.mMessageId = mChatId;
        response.mAmount = mTotalAmount+mDeliveryCharge;
        response.updateMessage = true;

        if (data != null && data.size() > 0) {

            Gson gson = new Gson();
            Type type = new TypeToken<List<Bundle>>() {
            }.getType();
            String json = gson.toJson(data, type);
            try {
                response.mItems = "" + new JSONObject().put("items", new JSONArray(json));


            } catch (JSONException e) {
                e.printStackTrace();
            }
            UIController.updateShoppingList(mContext, response, new IResultListener<BasicResponse>() {

                @Override
                public void onResult(BasicResponse result) {
                }
            });

        } else {
            ((ChatThreadActivity) mContext).clearCart();
        }


    }

    /**
     * Turns a count of seconds into a short label. Days win outright: a day or more shows only the
     * days, so 90061 gives "1 day(s) ". Under a day it shows whole hours and the leftover minutes,
     * each only if above zero, so 3720 gives "1 hr(s) 2 min(s) " and 0 gives an empty string.
     */
    public String timeConversion(Long value) {
        StringBuilder sb = new StringBuilder();
        long Hours;
        long Mins;
        long Secs;
        int Days;
        Days = (int) TimeUnit.SECONDS.toDays(value);
        // Each unit subtracts the whole count of the next larger unit and keeps the remainder, so
        // 3720 seconds give 1 hour and 62 - 60 = 2 minutes.
        Hours = TimeUnit.SECONDS.toHours(value) - (Days * 24);
        Mins = TimeUnit.SECONDS.toMinutes(value) -
                (TimeUnit.SECONDS.toHours(value) * 60);
        Secs = TimeUnit.SECONDS.toSeconds(value) -
                (TimeUnit.SECONDS.toMinutes(value) * 60);
        if (Days > 0) {
            sb.append(Days + " day(s) ");
        } else if (!(Hours <= 0) && Days == 0) {
            sb.append(Hours + " hr(s) ");

        }
        if (!(Mins <= 0) && Days == 0) {
            sb.append(Mins + " min(s) ");

        }
        return sb.toString();

    }

    /**
     * Accumulates onto mTotalAmount and mDeliveryCharge, which callers zero first. A delivery
     * charge is optional and may be decimal, as in the bind. Totals 100 and 50 with charges "20"
     * and "10.5" show 180.5.
     */
    private void setAmount(){
        // An empty list hides the cart in the activity instead of showing a zero total.
        if (data != null && data.size() > 0 ) {
            for(int i=0;i<data.size();i++){
                mTotalAmount+=data.get(i).getTotal();
                // Rows without a delivery charge add nothing to it.
                if(data.get(i).getDeliveryCharge()!=null)
                    mDeliveryCharge=mDeliveryCharge+Double.parseDouble(data.get(i).getDeliveryCharge());
                // The label is rewritten on each pass, and the last pass leaves the full sum.
                mTotalAmountView.setText(""+AppUtils.formatNumber(mTotalAmount+mDeliveryCharge));
            }
        }else{
            ((ChatThreadActivity) mContext).clearCart();
            ((ChatThreadActivity) mContext).showCart(false);

        }

    }
}
