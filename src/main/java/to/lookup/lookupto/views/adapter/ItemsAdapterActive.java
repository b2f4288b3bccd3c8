/*
 * Shows a list of Item rows in a RecyclerView, each with its name, price, quantity and a thumbnail
 * of its first image. Tapping a row's image-count overlay opens all of that item's images full
 * screen. The same item list feeds the cart helpers: setAmount sums item totals and delivery
 * charges into two fields, and updateCart and removeCart send the list as an {"items": [...]} JSON
 * string, with the combined amount, through UIController. When the list is empty these helpers
 * call the hosting ChatThreadActivity instead, so on those paths the Context must be that
 * activity.
 */
package to.lookup.lookupto.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import to.lookup.lookupto.R;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.BasicResponse;
import to.lookup.lookupto.utils.AppUtils;
import to.lookup.lookupto.views.activity.ChatThreadActivity;
import to.lookup.lookupto.views.activity.FullscreenImageActivity;
import to.lookup.lookupto.views.model.Item;
import to.lookup.payment.ui.utils.IntentUtils;

public class ItemsAdapterActive extends RecyclerView.Adapter<ItemsAdapterActive.MyViewHolder> {
    /**
     * Replaced by the constructor's list, which may be null; getItemCount treats null as zero
     * rows.
     */
    List<Item> data = Collections.emptyList();
    TextView mTotalAmountView;
    private Context mContext;
    /**
     * Running sum of Item.getTotal over every row, built by setAmount and added to mDeliveryCharge
     * when a cart request is sent.
     */
    private double mTotalAmount = 0.0;
    /**
     * Running sum of every item's delivery charge, parsed from its string form as an int.
     */
    private int mDeliveryCharge = 0;
    Handler handler;
    /**
     * One flag per row, all false after construction.
     */
    List<Boolean> list;
    private LayoutInflater inflater;
    /**
     * Copied into mMessageId of every cart request built by updateCart and removeCart.
     */
    private String mChatId;

    public ItemsAdapterActive(Context context, List<Item> data, String chatid) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        // Arrays.asList over a new Boolean array gives getItemCount() null entries, and the next
        // line sets them all to false. The size is fixed here and delete does not change it; a
        // null data list gives an empty list.
        list = new ArrayList<>(Arrays.asList(new Boolean[getItemCount()]));
        Collections.fill(list, false);
        mChatId = chatid;
    }

    /**
     * Removes the row from the backing list and animates only that row. The list must be mutable,
     * since an immutable one such as the default empty list throws UnsupportedOperationException.
     */
    public void delete(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.row_list_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Item current = data.get(position);
        holder.name.setText(current.getItem());
        if (current.getImages() != null && current.getImages().size() > 0) {
            holder.imgCard.setVisibility(View.VISIBLE);
            if (current.getImages().size() > 0) {
                holder.imageOverLay.setVisibility(View.VISIBLE);
                holder.imageCountText.setText("+" + (current.getImages().size() - 1));
            } else {
                holder.imageOverLay.setVisibility(View.GONE);
            }
            // Glide loads the first image asynchronously into the recycled ImageView and replaces
            // whatever an earlier binding put there.
            Glide.with(mContext).load(current.getImages().get(0)).into(holder.image);
        } else {
            holder.imgCard.setVisibility(View.GONE);
        }
        // The empty-string concatenation only turns the formatted value into text for setText.
        holder.price.setText(AppUtils.formatNumber(current.getPrice().doubleValue()) + "");
        // A quantity of 3 displays as " X 3 ".
        holder.qty.setText(" X "+ current.getQuantity() + " ");

        // The listener keeps the Item bound at this moment. The cast below needs getImages() to
        // hold an ArrayList, otherwise it throws ClassCastException.
        holder.imageOverLay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (current.getImages().size() > 0) {
                    Intent intent = new Intent(mContext, FullscreenImageActivity.class);
                    Bundle b = new Bundle();
                    b.putBoolean("isProductCard", true);
                    b.putStringArrayList("chatImage", (ArrayList<String>)current.getImages());
                    intent.putExtra("values", b);
                    IntentUtils.getInstance().startActivity(mContext, intent);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return (data != null) ? data.size() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, price;
        TextView qty;
        ImageView image;
        CardView imgCard;
        LinearLayout imageOverLay;
        TextView imageCountText;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.titleItemName);
            qty = (TextView) itemView.findViewById(R.id.textQuantity);
            price = (TextView) itemView.findViewById(R.id.textAmount);
            image = (ImageView) itemView.findViewById(R.id.img);
            imgCard = (CardView) itemView.findViewById(R.id.imgCard);
            imageOverLay = (LinearLayout) itemView.findViewById(R.id.overlayImageCount);
            imageCountText = (TextView) itemView.findViewById(R.id.textImageCount);
        }
    }

    /**
     * Builds an update request for the shop with the current totals and item list. With no items
     * it asks the activity to clear its cart instead and sends nothing.
     */
    private void updateCart(String shopID) {
        BasicResponse response = new BasicResponse();
        response.mShopId = shopID;
        response.update = true;
        response.mMessageId = mChatId;
        // Total sent is item totals plus delivery charges, for example 450.0 + 30 = 480.0. Both
        // values come from setAmount, so they are zero unless it has run.
        response.mAmount = mTotalAmount + mDeliveryCharge;
        response.updateMessage = true;

        if(data != null && data.size() > 0) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<Bundle>>(){}.getType();
            String json = gson.toJson(data, type);

            try {
                // Gson's output is parsed back into a JSONArray and nested under "items", giving a
                // string such as {"items":[...]}. If parsing throws, mItems stays unset and the
                // request below is still sent.
                response.mItems = "" + new JSONObject().put( "items", new JSONArray(json ));
            }catch (JSONException e) {
                e.printStackTrace();
            }


            // The result callback does nothing, so the outcome of the update does not reach this
            // adapter.
            UIController.updateShoppingList(mContext, response, new IResultListener<BasicResponse>() {
                @Override
                public void onResult(BasicResponse result) {

                }
            });
        } else {
            ((ChatThreadActivity)mContext).clearCart();
        }
    }

    /**
     * Builds the same request as updateCart, with mDelete also set, and clears the activity's cart
     * when no items remain.
     */
    private void removeCart(String shopID) {
        BasicResponse response = new BasicResponse();
        response.mShopId = shopID;
        response.mDelete = true;
        response.update = true;
        response.mMessageId = mChatId;
        response.mAmount = mTotalAmount + mDeliveryCharge;
        response.updateMessage = true;

        if(data != null && data.size() > 0) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<Bundle>>(){}.getType();
            String json = gson.toJson(data, type);

            try {
                response.mItems = "" + new JSONObject().put( "items", new JSONArray(json ));
            }catch (JSONException e) {
                e.printStackTrace();
            }


            UIController.updateShoppingList(mContext, response, new IResultListener<BasicResponse>() {
                @Override
                public void onResult(BasicResponse result) {

                }
            });
        } else {
            ((ChatThreadActivity)mContext).clearCart();
        }
    }

    /**
     * Formats a count of seconds as text. For 3720 this gives hours 1 and minute 62 - 60 = 2, so
     * "1 hr(s) 2 min(s) ". For 90061 days is 1, which suppresses hours and minutes, giving "1
     * day(s) ". A null value throws NullPointerException when it is unboxed.
     */
    public String timeConversion(Long value) {
        StringBuilder sb = new StringBuilder();

        int days = (int) TimeUnit.SECONDS.toDays(value);
        long hours = TimeUnit.SECONDS.toHours(value) - (days * 24);
        long minute = TimeUnit.SECONDS.toMinutes(value) - (TimeUnit.SECONDS.toHours(value) * 60);
        long second = TimeUnit.SECONDS.toSeconds(value) - (TimeUnit.SECONDS.toMinutes(value) * 60);

        // Days take precedence. Hours appear only on a zero-day value, and minutes only when days
        // is zero, so 59 seconds gives an empty string.
        if (days > 0) {
            sb.append(days + " day(s) ");
        } else if (hours > 0 && days == 0) {
            sb.append(hours + " hr(s) ");
        }

        if (minute > 0 && days == 0) {
            sb.append(minute + " min(s) ");
        }

        return (sb.toString());
    }

    /**
     * Adds each item's total and delivery charge onto the current values of the two amount fields,
     * which start at zero. An empty or null list makes the activity clear and hide its cart
     * instead.
     */
    private void setAmount() {
        if(data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                mTotalAmount   += data.get(i).getTotal();
                // A delivery charge that is not an integer string throws NumberFormatException.
                mDeliveryCharge = mDeliveryCharge + Integer.parseInt(data.get(i).getDeliveryCharge());
            }
        } else {
            ((ChatThreadActivity)mContext).clearCart();
            ((ChatThreadActivity)mContext).showCart(false);
        }
    }
}
