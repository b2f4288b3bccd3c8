/*
 * Builds and shows a rating dialog with three tappable images, and wraps a verification request
 * behind a blocking progress dialog. showFeedbackDialog inflates a fresh dialog on each call and
 * binds its views into the fields. It wires each image to tint itself green and the other two
 * grey; only the first and second also reveal the text entry area. The images are then revealed
 * one after another at 400, 600 and 800 ms. sendFeedback shows a non-cancelable progress dialog,
 * calls UIController.requestVerify, and dismisses the progress dialog when the result arrives.
 */
package to.lookup.lookupto.views.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import to.lookup.lookupto.R;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.SignUpResponse;

public class FeedbackDialog {

    public Context mContext;
    Dialog mCustomDialog;
    Animation animBounce, animBounce2, animBounce3;
    ImageView mRate1, mRate2, mRate3;
    EditText mFeedbackEntry;
    RelativeLayout mEntryLayout;
    /**
     * Created fresh on each sendFeedback call and dismissed only from that request's result
     * callback.
     */
    private ProgressDialog mProgressDialog;

    public FeedbackDialog(Context mContext) {
        this.mContext = mContext;
        animBounce = AnimationUtils.loadAnimation(mContext, R.anim.bounce);
        animBounce2 = AnimationUtils.loadAnimation(mContext, R.anim.bounce);
        animBounce3 = AnimationUtils.loadAnimation(mContext, R.anim.bounce);
    }

    public void showFeedbackDialog() {
        mCustomDialog = new Dialog(mContext, R.style.FeedbackDialogTheme);
        mCustomDialog.setContentView(R.layout.dialog_feedback);
        // Resizing the window when the soft keyboard opens keeps the entry field from being
        // covered by it.
        mCustomDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mRate1 = (ImageView) mCustomDialog.findViewById(R.id.rate1);
        mRate2 = (ImageView) mCustomDialog.findViewById(R.id.rate2);
        mRate3 = (ImageView) mCustomDialog.findViewById(R.id.rate3);
        mFeedbackEntry = (EditText) mCustomDialog.findViewById(R.id.entry);
        mEntryLayout = (RelativeLayout) mCustomDialog.findViewById(R.id.entry_layout);
        // Choosing the third rating tints the images but does not show the entry area, so if the
        // first or second was picked before, the area stays visible.
        mRate3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MULTIPLY tints the image by the color: grey marks the unselected ratings and
                // green the selected one.
                mRate1.setColorFilter(mContext.getResources().getColor(R.color.l_grey), PorterDuff.Mode.MULTIPLY);
                mRate2.setColorFilter(mContext.getResources().getColor(R.color.l_grey), PorterDuff.Mode.MULTIPLY);
                mRate3.setColorFilter(mContext.getResources().getColor(R.color.colorLookupGreen), PorterDuff.Mode.MULTIPLY);
            }
        });
        mRate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEntryLayout.setVisibility(View.VISIBLE);
                mRate1.setColorFilter(mContext.getResources().getColor(R.color.colorLookupGreen), PorterDuff.Mode.MULTIPLY);
                mRate2.setColorFilter(mContext.getResources().getColor(R.color.l_grey), PorterDuff.Mode.MULTIPLY);
                mRate3.setColorFilter(mContext.getResources().getColor(R.color.l_grey), PorterDuff.Mode.MULTIPLY);
            }
        });
        mRate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEntryLayout.setVisibility(View.VISIBLE);
                mRate1.setColorFilter(mContext.getResources().getColor(R.color.l_grey), PorterDuff.Mode.MULTIPLY);
                mRate2.setColorFilter(mContext.getResources().getColor(R.color.colorLookupGreen), PorterDuff.Mode.MULTIPLY);
                mRate3.setColorFilter(mContext.getResources().getColor(R.color.l_grey), PorterDuff.Mode.MULTIPLY);
            }
        });
        // Each Handler binds to the calling thread's looper, so this method must run on a thread
        // that has one, such as the main thread. The delays count from here and reveal the images
        // in the order rate2, rate1, rate3.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRate2.setVisibility(View.VISIBLE);
            }
        }, 400);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRate1.setVisibility(View.VISIBLE);
            }
        }, 600);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRate3.setVisibility(View.VISIBLE);
            }
        }, 800);
        mCustomDialog.show();
    }

    private void sendFeedback(SignUpResponse mResponse, int mType) {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage("please wait...");
        // Not cancelable, so only the result callback below can take it down.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        UIController.requestVerify(mContext, mResponse, new IResultListener<SignUpResponse>() {
            @Override
            public void onResult(SignUpResponse result) {
                // Dismissing after the hosting window is gone can throw; the exception is printed
                // so the callback still continues.
                try {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                if (result.success == true) {

                }
            }
        });
    }


}
