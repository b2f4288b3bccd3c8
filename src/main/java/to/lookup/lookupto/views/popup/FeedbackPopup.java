/*
 * Shows a three-face rating popup for a chat thread and sends the chosen rating to the server,
 * with an optional typed comment. initData takes the thread session id and buddy id from the
 * launching intent's "values" bundle. initViews wires the faces so that angry or neutral open the
 * comment box, while smile sends at once. sendFeedback builds a FeedbackResponse from the current
 * selection and text, and its callback finishes the activity and then drops this thread from the
 * pending list kept under the "feedbacktoshow" preference. PopupActivity also calls clearFeedback
 * once, right after the popup opens.
 */
package to.lookup.lookupto.views.popup;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.provider.PreferenceGeneral;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.FeedbackResponse;

public class FeedbackPopup implements PopupHelper {
    private final PopupActivity mActivity;
    Intent mIntent;
    Bundle bundle;
    HashMap<String, String> values = new HashMap<>();
    String mBuddyId;
    long mOrderId, mThreadId;
    TextView mTitle;
    ImageButton mSend;
    EditText mFeedbackEntry;
    ImageView mRate1, mRate2, mRate3;
    /**
     * Rating sent to the server: 0 for the angry face, 1 for neutral and 2 for smile. It stays 0
     * until a face is tapped.
     */
    private int mSelected;
    RelativeLayout mEntryLayout;
    AnimationDrawable smileAnimation, angryAnimation, neutralAnimation;
    ColorMatrix matrix;
    ColorMatrixColorFilter filter;

    public FeedbackPopup(PopupActivity activity) {
        mActivity = activity;
    }

    public void initData(Intent intent) { // Called after the inflation
        mIntent = intent;
        // The "values" bundle must be present. getLong gives 0 when the key is missing, and both
        // values are kept for sendFeedback.
        bundle = intent.getBundleExtra("values");
        mThreadId = bundle.getLong("thread_session_id");
        mBuddyId = bundle.getString("buddy_id");
    }

    public void initViews(final View view) { // Called after the inflation

        mRate1 = (ImageView) view.findViewById(R.id.rate1);
        mRate2 = (ImageView) view.findViewById(R.id.rate2);
        mRate3 = (ImageView) view.findViewById(R.id.rate3);
        mTitle = (TextView) view.findViewById(R.id.ibr_contact_name);

        matrix = new ColorMatrix();
        // Saturation 0 turns the faces grey. The selected face has this filter cleared, so only
        // that face shows in colour.
        matrix.setSaturation(0);
        filter = new ColorMatrixColorFilter(matrix);



        mRate1.setBackgroundResource(R.drawable.anim_angry);
        angryAnimation = (AnimationDrawable) mRate1.getBackground();

        mRate2.setBackgroundResource(R.drawable.anim_neutral);
        neutralAnimation = (AnimationDrawable) mRate2.getBackground();

        mRate3.setBackgroundResource(R.drawable.anim_smile);
        smileAnimation = (AnimationDrawable) mRate3.getBackground();

        mFeedbackEntry = (EditText) view.findViewById(R.id.entry);
        mSend = (ImageButton) view.findViewById(R.id.btn_send);

        mEntryLayout = (RelativeLayout) view.findViewById(R.id.entry_layout);

        smileAnimation.setColorFilter(filter);

        angryAnimation.setColorFilter(filter);

        neutralAnimation.setColorFilter(filter);
        // All three animations run greyed out from the start, until a face is picked.
        smileAnimation.start();
        angryAnimation.start();
        neutralAnimation.start();

        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only text is refused with a toast, so sending through this
                // button always carries a comment.
                if (mFeedbackEntry.getText().toString().trim().length() > 0) {
                    sendFeedback();
                } else
                    Toast.makeText(mActivity, "Please share your feedback", Toast.LENGTH_SHORT).show();
            }
        });

        mRate3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Smile needs no comment: the entry box is hidden and the feedback goes out
                // straight away, along with any text already typed.
                mSelected = 2;

                mEntryLayout.setVisibility(View.GONE);

                // Only the chosen face keeps animating; the other two are stopped and greyed.
                if (angryAnimation.isRunning())
                    angryAnimation.stop();
                if (neutralAnimation.isRunning())
                    neutralAnimation.stop();

                smileAnimation.start();

                smileAnimation.clearColorFilter();

                angryAnimation.setColorFilter(filter);

                neutralAnimation.setColorFilter(filter);

                // MULTIPLY tinting dims the unselected faces with white_sec and leaves the
                // selected face at white.
                mRate1.setColorFilter(mActivity.getResources().getColor(R.color.white_sec), android.graphics.PorterDuff.Mode.MULTIPLY);
                mRate2.setColorFilter(mActivity.getResources().getColor(R.color.white_sec), android.graphics.PorterDuff.Mode.MULTIPLY);
                mRate3.setColorFilter(mActivity.getResources().getColor(R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);

                mTitle.setText("Sending...");
                sendFeedback();
            }
        });

        mRate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Angry and neutral only record the choice and show the comment box; sending waits
                // for the Send button.
                mSelected = 0;
                mEntryLayout.setVisibility(View.VISIBLE);

                if (smileAnimation.isRunning())
                    smileAnimation.stop();
                if (neutralAnimation.isRunning())
                    neutralAnimation.stop();

                angryAnimation.start();

                smileAnimation.setColorFilter(filter);

                angryAnimation.clearColorFilter();

                neutralAnimation.setColorFilter(filter);

                mRate1.setColorFilter(mActivity.getResources().getColor(R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
                mRate2.setColorFilter(mActivity.getResources().getColor(R.color.white_sec), android.graphics.PorterDuff.Mode.MULTIPLY);
                mRate3.setColorFilter(mActivity.getResources().getColor(R.color.white_sec), android.graphics.PorterDuff.Mode.MULTIPLY);

            }
        });

        mRate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mSelected = 1;

                mEntryLayout.setVisibility(View.VISIBLE);

                if (smileAnimation.isRunning())
                    smileAnimation.stop();
                if (angryAnimation.isRunning())
                    angryAnimation.stop();

                smileAnimation.setColorFilter(filter);

                angryAnimation.setColorFilter(filter);

                neutralAnimation.clearColorFilter();

                neutralAnimation.start();


                mRate1.setColorFilter(mActivity.getResources().getColor(R.color.white_sec), android.graphics.PorterDuff.Mode.MULTIPLY);
                mRate2.setColorFilter(mActivity.getResources().getColor(R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
                mRate3.setColorFilter(mActivity.getResources().getColor(R.color.white_sec), android.graphics.PorterDuff.Mode.MULTIPLY);
            }
        });

        // The faces appear one after another, counted from initViews: the middle one at 400 ms,
        // the left at 600 ms and the right at 800 ms.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        mRate2.setVisibility(View.VISIBLE);
                    }
                }
                , 400);

        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        mRate1.setVisibility(View.VISIBLE);
                    }
                }
                , 600);

        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        mRate3.setVisibility(View.VISIBLE);
                    }
                }
                , 800);
    }

    /**
     * Reached from the popup listener in PopupActivity and from the send callback; in both cases
     * it finishes the host activity.
     */
    public void onCustomPopupDismiss() { // Called when the popup is about to be dismissed
        mActivity.finish();
    }

    public int getLayoutResource() {
        return R.layout.dialog_feedback;
    }


    /**
     * The faces and Send are disabled first so the rating cannot change and the feedback is not
     * sent again while the request is in flight.
     */
    private void sendFeedback() {
        FeedbackResponse response = new FeedbackResponse();
        mRate1.setEnabled(false);
        mRate2.setEnabled(false);
        mRate3.setEnabled(false);
        mSend.setEnabled(false);

        response.mThreadSessionId = mThreadId;

        // Only non-empty text is attached, and it is trimmed first, so an entry of spaces alone
        // gives an empty comment.
        if (mFeedbackEntry != null && mFeedbackEntry.length() > 0) {
            response.mComment = mFeedbackEntry.getText().toString().trim();
            values.put("comments", mFeedbackEntry.getText().toString().trim());
        }

        // The application context must be a LookupApplication whose account supplies the name and
        // user id.
        values.put("name", ((LookupApplication) mActivity.getApplicationContext()).getAccount().mName);
        values.put("username", ((LookupApplication) (mActivity.getApplicationContext())).getAccount().userId);

        values.put("rating", mSelected + "");
        // The face selection becomes the feedback value; for example, tapping smile sends 2.
        response.mFeedbackValue = mSelected;

        response.mBuddyId = mBuddyId;
        UIController.sendFeedback(mActivity, response, new IResultListener<FeedbackResponse>() {
            @Override
            public void onResult(FeedbackResponse result) {
                // Any exception from the toast or the dismissal is printed and swallowed, so
                // clearFeedback below still runs.
                try {
                    Toast.makeText(mActivity, "Thank you for your valuable feedback", Toast.LENGTH_SHORT).show();
                    onCustomPopupDismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                clearFeedback(mIntent);
            }
        });
    }

    @Override
    public void clearFeedback(Intent intent) {
        // Entries are matched on the launching intent's thread session id, the same id that was
        // sent with the feedback.
        long id = intent.getBundleExtra("values").getLong("thread_session_id");
        String feedbackstring = PreferenceGeneral.getInstance(mActivity).getString("feedbacktoshow", null);
        if (feedbackstring != null) {
            try {
                JSONArray feedbackArray = new JSONArray(feedbackstring);
                JSONArray newFeedbackarray = new JSONArray();
                // Every entry except this thread's is copied; for example, stored ids [5, 7] with
                // id 7 leave [5].
                for (int i = 0; i < feedbackArray.length(); i++) {
                    if (feedbackArray.getJSONObject(i).getLong("thread_session_id") != id)
                        newFeedbackarray.put(feedbackArray.getJSONObject(i));
                }
                // An empty result removes the key rather than storing an empty array, so stored
                // ids [5] with id 5 make the preference disappear.
                if (newFeedbackarray.length() > 0)
                    PreferenceGeneral.getInstance(mActivity).addPreference("feedbacktoshow", newFeedbackarray.toString());
                else
                    PreferenceGeneral.getInstance(mActivity).removePreference("feedbacktoshow");
            } catch (JSONException e) {
                // Malformed JSON, or an entry without thread_session_id, discards the whole
                // pending list.
                e.printStackTrace();
                PreferenceGeneral.getInstance(mActivity).removePreference("feedbacktoshow");
            }
        }
    }
}
