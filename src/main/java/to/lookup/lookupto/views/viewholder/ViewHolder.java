/*
 * Minimal RecyclerView holder that only wraps the item view it is given.
 */
package to.lookup.lookupto.views.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewHolder extends RecyclerView.ViewHolder {

	public ViewHolder(View view) {
		super(view);
	}

}
