/*
 * Shows the cash popup layout, with Sign up and Cancel buttons, inside PopupActivity. Cancel
 * closes the popup by finishing the host activity. initData and clearFeedback do nothing here, so
 * the launching intent is never read.
 */
package to.lookup.lookupto.views.popup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;

import to.lookup.lookupto.R;

public class LookupCashPopup implements PopupHelper {
    private final PopupActivity mActivity;

    Button mCancel,mSignUp;
    AnimationDrawable smileAnimation, angryAnimation, neutralAnimation;
    public Context mContext;
    private ProgressDialog mProgressDialog;


    private int mSelected;



    public LookupCashPopup(PopupActivity activity) {
        mActivity = activity;
    }

    public void initData(Intent intent) { // Called after the inflation

    }

    public void initViews(final View view) { // Called after the inflation

        mSignUp = (Button) view.findViewById(R.id.btnSignUp);
        mCancel = (Button) view.findViewById(R.id.btnCancel);



        mSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Follows the same path as a dismissal through the popup listener, which finishes
                // the activity.
                onCustomPopupDismiss();
            }
        });

    }

    public void onCustomPopupDismiss() { // Called when the popup is about to be dismissed
        mActivity.finish();
    }

    @Override
    public void clearFeedback(Intent intent) {

    }

    public int getLayoutResource() {
        return R.layout.dialog_cash;
    }


    private void dismissProgress() {

        try {
            // Dismissing a missing or hidden dialog does nothing, and an exception during
            // dismissal is only printed.
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
