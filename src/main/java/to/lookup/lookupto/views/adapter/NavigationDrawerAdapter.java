/*
 * Fills the navigation drawer list. Position 0 is a header showing the account's name and avatar,
 * and each later position shows one NavDrawerItem's title and icon. A data index is always the
 * adapter position minus one, and getItemCount, onBindViewHolder and delete all depend on that
 * offset. Account details are read from the LookupApplication instance at bind time, so rebinding
 * the header shows the current values. Two private helpers count unread chats and unread offers
 * through the content resolver.
 */
package to.lookup.lookupto.views.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Collections;
import java.util.List;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.provider.Tables;
import to.lookup.lookupto.views.customview.RoundedTransformation;
import to.lookup.lookupto.views.model.NavDrawerItem;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced by the constructor's list; getItemCount calls size() on it, so it must not be null.
     */
    List<NavDrawerItem> data = Collections.emptyList();
    private Context mContext;
    private LayoutInflater inflater;

    /**
     * Only position 0 gets TYPE_HEADER; every other position is TYPE_ITEM.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public NavigationDrawerAdapter(Context context, List<NavDrawerItem> data) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    /**
     * Takes an adapter position, so position 1 removes data index 0. Position 0, the header, maps
     * to index -1 and throws IndexOutOfBoundsException.
     */
    public void delete(int position) {
        data.remove(position - 1);
        notifyItemRemoved(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the two that getItemViewType returns.
        RecyclerView.ViewHolder holder = null;
        if(viewType == TYPE_HEADER) {
            View view = inflater.inflate(R.layout.header_nav_drawer, parent, false);
            holder = new HeaderViewHolder(view);
        } else if(viewType == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.nav_drawer_row, parent, false);
            holder = new MyViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof HeaderViewHolder) {
            final HeaderViewHolder holderHeader = (HeaderViewHolder) holder;

            // A null account name shows the sign-in string resource instead.
            if(((LookupApplication)mContext.getApplicationContext()).getAccount().mName != null) {
                holderHeader.titleName.setText(((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
            } else {
                holderHeader.titleName.setText(R.string.nav_item_sign_in);
            }

            if(((LookupApplication)mContext.getApplicationContext()).getAccount().mImageUrl != null) {
                // mImageUrl is used as a local file path. Picasso shows the default avatar while
                // loading or on error, then rounds the image and center-crops it to a square of
                // nav_avatar_size. With a null path the view keeps its current drawable.
                Picasso.with(mContext)
                        .load(Uri.fromFile(new File(((LookupApplication) mContext.getApplicationContext()).getAccount().mImageUrl)))
                        .placeholder(R.drawable.avatar_contact)
                        .error(R.drawable.avatar_contact)
                        .transform(new RoundedTransformation())
                        .resizeDimen(R.dimen.nav_avatar_size, R.dimen.nav_avatar_size)
                        .centerCrop()
                        .into(holderHeader.iconAvatar);
            }
        } else {
            // Shift back by one for the header, so position 3 binds data index 2.
            NavDrawerItem current = data.get(position - 1);
            final MyViewHolder holderItem = (MyViewHolder) holder;
            holderItem.title.setText(current.getTitle());
            holderItem.icon.setImageResource(current.getIcons());
        }

    }

    @Override
    public int getItemCount() {
        // One more row than data: the header.
        return (data.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleName;
        ImageView iconAvatar;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleName = (TextView) itemView.findViewById(R.id.textViewUserName);
            iconAvatar = (ImageView) itemView.findViewById(R.id.imageViewAvatar);
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            icon = (ImageView) itemView.findViewById(R.id.imageViewNavItem);
        }

    }

    private void getTotalUnreadCount() {
        // The full SQL statement is passed as the selection to a URI built by Tables.appendCustom.
        // GROUP BY user_id yields one count row per user, and only the first row is read.
        final String selection = "SELECT count(*) as unread_count FROM chat WHERE is_unread = '1' GROUP BY user_id";
        Cursor cursor = mContext.getContentResolver().query(Tables.appendCustom(Tables.Chat.CONTENT_URI.buildUpon()).build(),
                null,
                selection,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cursor.getInt(cursor.getColumnIndex("unread_count"));
            }
        }

        // Closes the cursor in every non-null case, including an empty result.
        if (cursor != null) {
            cursor.close();
        }
    }

    private void getNotificationCount() {
        // Matches offers whose is_read column equals "0".
        final String selection = "is_read = ? ";
        final String[] selectionArgs = {
                "0",
        };

        Cursor cursor = mContext.getContentResolver().query(Tables.Offer.CONTENT_URI,
                null,
                selection,
                selectionArgs,
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cursor.getCount();
            }
        }

        if(cursor != null) {
            cursor.close();
        }
    }
}
