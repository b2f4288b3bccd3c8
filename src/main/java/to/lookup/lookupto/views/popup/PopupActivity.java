/*
 * Hosts every popup type in one activity. It reads "popupType" from the intent's "values" bundle,
 * picks the matching PopupHelper, inflates that helper's layout into the CustomPopup and passes
 * the popup's dismissal on to the helper. After setup it calls initViews with the inflated view,
 * then initData and clearFeedback with the launching intent, in that order.
 */
package to.lookup.lookupto.views.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import to.lookup.lookupto.R;
import to.lookup.lookupto.utils.L;

public class PopupActivity extends Activity {
    PopupHelper mPopupHelper;
    CustomPopup mPopup;
    Bundle bundle;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_popup);


        init();

    }


    public void init() {

        bundle = getIntent().getBundleExtra("values");

        mPopup = (CustomPopup) findViewById(R.id.custompopup_base_popup);


        // The stored value must be an int, because equals compares against boxed Integer 0, 3 and
        // 4. Any other value, such as 1 or a Long, selects the feedback popup.
        if (bundle.get("popupType").equals(0))
            mPopupHelper = new OrderDetailsPopup(this);

        else if (bundle.get("popupType").equals(3))
            mPopupHelper = new LookupCashPopup(this);

        else if (bundle.get("popupType").equals(4))
            mPopupHelper = new InviteReferralPopup(this);

        else {
            mPopupHelper = new FeedbackPopup(this);
        }


        if (mPopupHelper == null)
            throw new IllegalStateException("PopupHelper not defined");

        View view;

        try {
            // Any inflation failure is rethrown as IllegalStateException, so a bad layout id stops
            // the activity.
            view = View.inflate(this, mPopupHelper.getLayoutResource(), null);
        } catch (Exception ex) {
            throw new IllegalStateException("getLayoutResource() is not implemented or the layout resource does not exist");
        }

        mPopup.setContentView(view);
        mPopup.setEnabled(false);
        mPopup.setPopupListener(new CustomPopup.PopupListener() {

            @Override
            public void onDismiss() {
                L.d("REMOVINGGGGG");
                mPopupHelper.onCustomPopupDismiss();

            }
        });
        // initViews must precede initData, because helpers such as OrderDetailsPopup write to
        // their views from initData.
        mPopupHelper.initViews(view);
        mPopupHelper.initData(getIntent());
        mPopupHelper.clearFeedback(getIntent());

    }

    public CustomPopup getPopup() {
        return mPopup;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
