/*
 * Adapts a list of Item objects for a RecyclerView, using one view type that inflates
 * row_show_more_cards. The row count is the list size, or 0 when the list is null or empty, so no
 * placeholders appear. Each holder looks up an address text view and a radio button, and binding
 * reads the Item at the row's position.
 */
package to.lookup.lookupto.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import to.lookup.lookupto.R;
import to.lookup.lookupto.views.model.Item;

public class showMoreCardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_OTHER = 3;
    private Context mContext;
    private String mShopName;
    private String mShopId;
    private LayoutInflater inflater;
    List<Item> itemsList;
    private int mSelectedAddress = 0;
    private String mChatId;


    public showMoreCardsAdapter(Context context, List<Item> items, String chatId, String mShopIm, String mShopNam) {
        mContext = context;
        itemsList = items;
        mShopId= mShopIm;
        mShopName  = mShopNam;
        // String concatenation turns a null chatId into the text "null" rather than storing null.
        mChatId = chatId + "";
        inflater = LayoutInflater.from(context);
    }

    public void delete(int position) {
        // Only notifies RecyclerView; the caller must have removed the item from the list first.
        notifyItemRemoved(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType always returns TYPE_OTHER, so this branch runs for every row; any other
        // type would get a null holder.
        MyViewHolder holder = null;
        if (viewType == TYPE_OTHER) {
            View view = inflater.inflate(R.layout.row_show_more_cards, parent, false);
            holder = new MyViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder holderItems = (MyViewHolder) holder;
            if (itemsList != null && itemsList.size() > 0) {
                Item item = itemsList.get(position);


            }
        }
    }

    @Override
    public int getItemCount() {
        return itemsList!= null && itemsList.size() > 0 ? itemsList.size()  : 0;
    }


    @Override
    public int getItemViewType(int position) {

        if (itemsList != null && itemsList.size() > 0) {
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

}
