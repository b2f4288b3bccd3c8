/*
 * Methods an implementing class provides: a layout resource id, and handlers that take an Intent,
 * a View, or nothing.
 */
package to.lookup.lookupto.views.popup;

import android.content.Intent;
import android.view.View;

public interface PopupHelper {

	void initData(Intent activityIntent);
	
	void clearFeedback(Intent intent);

    void onCustomPopupDismiss();

    void initViews(View view);

    int getLayoutResource();
}
