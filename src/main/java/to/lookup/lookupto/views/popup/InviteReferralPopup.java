/*
 * Shows a two-choice prompt and hands the answer back to whichever activity launched
 * PopupActivity. Tapping Verify or Skip sets the verify flag and then calls onCustomPopupDismiss.
 * That method puts the flag into the result intent under "MESSAGE" with result code 2 and finishes
 * the activity.
 */
package to.lookup.lookupto.views.popup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.truecaller.android.sdk.TrueClient;

import to.lookup.lookupto.R;
import to.lookup.lookupto.utils.L;
import to.lookup.lookupto.views.dialogs.VerificationDialog;

public class InviteReferralPopup implements PopupHelper {
    /**
     * Stays false unless Verify was tapped, so a dismissal through the popup listener reports
     * false.
     */
    Boolean verify = false;

    private final PopupActivity mActivity;

    TextView mVerify, mSkip;
    private ProgressDialog mProgressDialog;
    VerificationDialog currentDialog;
    private TrueClient mTrueClient;


    public InviteReferralPopup(PopupActivity activity) {
        mActivity = activity;
    }

    public void initData(Intent intent) { // Called after the inflation

    }

    public void initViews(final View view) { // Called after the inflation

        mVerify = (TextView) view.findViewById(R.id.textVerify);
        mSkip = (TextView) view.findViewById(R.id.textSkip);



        mVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verify = true;
                onCustomPopupDismiss();

            }
        });

        mSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify = false;
                onCustomPopupDismiss();

            }
        });

    }

    public void onCustomPopupDismiss() { // Called when the popup is about to be dismissed
        Intent intent = new Intent();
        L.d("SKIP VALUEEEE" + verify);

        intent.putExtra("MESSAGE", verify);
        // setResult must come before finish, or the caller would not receive code 2 and the
        // "MESSAGE" extra.
        mActivity.setResult(2, intent);
        mActivity.finish();

    }


    @Override
    public void clearFeedback(Intent intent) {

    }

    public int getLayoutResource() {
        return R.layout.dialog_invite_referral;
    }


    private void dismissProgress() {

        // Only a dialog that exists and is showing is dismissed, and any failure while dismissing
        // is printed rather than thrown.
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
