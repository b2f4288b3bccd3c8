/*
 * Lists a shop's service names in a nested list, one text row per string, in list order.
 * SetOnItemClickListener stores a listener that FeaturesViewHolder.onClick forwards the clicked
 * view and adapter position to.
 */
package to.lookup.lookupto.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import to.lookup.lookupto.R;

public class BusinessDetailsFeaturesAdapter extends RecyclerView.Adapter<BusinessDetailsFeaturesAdapter.FeaturesViewHolder>{

    /**
     * Replaced by the constructor argument. It must be non-null, because getItemCount and
     * onBindViewHolder read it without a check.
     */
    public ArrayList<String> mServices = new ArrayList<>();

    OnItemClickListener clickListener;
    Context context;

    /**
     * Set to true by the constructor, so every instance built through it carries true.
     */
    Boolean isHomeList = false;

    public BusinessDetailsFeaturesAdapter(Context context, ArrayList<String> services) {
        isHomeList = true;
        this.context = context;
        mServices = services;
    }

    @Override
    public FeaturesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_businesss_profile_features_items, viewGroup, false);
        FeaturesViewHolder viewHolder = new FeaturesViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(FeaturesViewHolder featuresViewHolder, int i) {
        // Each row shows the service string at the same index, unchanged.
        featuresViewHolder.textfeatures.setText(mServices.get(i));
    }

    @Override
    public int getItemCount() {
        return mServices.size();
    }

    class FeaturesViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {

        TextView textfeatures;

        public FeaturesViewHolder(View itemView) {
            super(itemView);
            textfeatures = (TextView)itemView.findViewById(R.id.rbp_features_item_textView);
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
