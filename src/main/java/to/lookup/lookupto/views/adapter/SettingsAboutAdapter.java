/*
 * Shows the settings About section as a list of NavDrawerItem rows, each with a title and icon,
 * and the first row also shows the installed app version. Tapping a row dispatches on its current
 * layout position: positions 0 to 4 open the About, rating, FAQ and tutorial screens or compose a
 * feedback email, and any other position does nothing. Clicks depend on position rather than on
 * the item's data, so the order of the list passed in must follow that mapping.
 */
package to.lookup.lookupto.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import to.lookup.lookupto.R;
import to.lookup.lookupto.views.activity.AboutActivity;
import to.lookup.lookupto.views.activity.FaqActivity;
import to.lookup.lookupto.views.activity.RatingActivity;
import to.lookup.lookupto.views.activity.Tutorial_screen;
import to.lookup.lookupto.views.model.NavDrawerItem;
import to.lookup.payment.ui.utils.IntentUtils;

public class SettingsAboutAdapter extends RecyclerView.Adapter<SettingsAboutAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Defaults to an immutable empty list; the constructor swaps in the caller's list by
     * reference.
     */
    List<NavDrawerItem> data = Collections.emptyList();

    /**
     * data must be a mutable list.
     */
    public void delete(int position) {
        // Removing shifts later items up by one, which also changes the screen their tap opens,
        // since clicks dispatch by position.
        data.remove(position);
        notifyItemRemoved(position);
    }

    public SettingsAboutAdapter(Context context, List<NavDrawerItem> data) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_profile_about_lookup, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NavDrawerItem current = data.get(position);
        holder.mTitle.setText(current.getTitle());

        holder.mIcon.setImageResource(current.getIcons());
        // Only position 0 shows the version label; the other rows hide it with INVISIBLE, which
        // keeps its space and also clears it on recycled rows that had shown it.
        if(position == 0){
            holder.mCash.setVisibility(View.VISIBLE);
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = null;
            try {
                // Flag 0 asks for basic package info on the app's own package; if the lookup
                // fails, the label keeps whatever text it had from an earlier binding.
                info = manager.getPackageInfo(
                        mContext.getPackageName(), 0);

                holder.mCash.setText("Version "+info.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }else{
            holder.mCash.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder{

        TextView mTitle;
        ImageView mIcon;
        TextView mCash;

        public MyViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.titleLookupCash);
            mIcon = (ImageView) itemView.findViewById(R.id.imageLookupCash);
            mCash = (TextView) itemView.findViewById(R.id.textLookupCash);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition gives the position as currently laid out, so it follows
                    // removals already drawn on screen.
                    switch (getLayoutPosition()){
                        case 0:
                            Intent aboutIntent = new Intent(mContext,AboutActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK lets the start work when mContext is not an
                            // Activity, such as an application context.
                            aboutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(aboutIntent);
                            break;
                        case 1:
                            Intent ratimngIntent = new Intent(mContext,RatingActivity.class);
                            ratimngIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(ratimngIntent);
                            break;
                        case 2:
                            Intent faqIntent = new Intent(mContext,FaqActivity.class);
                            faqIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The FAQ start goes through IntentUtils instead of calling the
                            // context directly.
                            IntentUtils.getInstance().startActivity(mContext,faqIntent);
                            break;
                        case 3:
                            Intent i = new Intent(mContext, Tutorial_screen.class);
                            // Unlike cases 0 to 2, this intent sets no FLAG_ACTIVITY_NEW_TASK, so
                            // starting it relies on mContext being an Activity.
                            i.putExtra("settings","settings");
                            mContext.startActivity(i);
                            break;
                        case 4:
                            try {
                                // Builds an ACTION_SEND email with a fixed recipient and subject,
                                // then scans the activities that can handle it for one in a
                                // specific mail app package, keeping the first non-empty class
                                // name found there.
                                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                emailIntent.setType("text/html");
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@shop.example"});
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Lookup ");
                                PackageManager pm = mContext.getPackageManager();
                                List matches = pm.queryIntentActivities(emailIntent, 0);
                                String className = null;
                                for (Object info : matches) {
                                    ResolveInfo best = (ResolveInfo) info;
                                    if (best.activityInfo.packageName.equals("com.google.android.gm")){
                                        className = best.activityInfo.name;
                                        if(className != null && !className.isEmpty()) {
                                            break;
                                        }
                                    }
                                }
                                // The intent is pinned to that package and class; if no match was
                                // found, className is still null, building the component throws,
                                // and the catch below prints it, so the tap does nothing.
                                emailIntent.setClassName("com.google.android.gm", className);
                                mContext.startActivity(emailIntent);
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            });
        }
    }
}
