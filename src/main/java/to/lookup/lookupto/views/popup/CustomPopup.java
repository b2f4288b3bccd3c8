/*
 * Holds at most one content view. setContentView clears the frame, adds the view centred at full
 * width and scales it from half size to full in 300 ms. dismiss scales it down to nothing in 250
 * ms and only then calls the listener, so the listener runs after the animation ends. The frame's
 * own click listener sends background taps to dismiss.
 */
package to.lookup.lookupto.views.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Full-screen frame that shows one content view in its centre over its own (dimmed) background.
 * The content grows in with an overshoot. A tap on the background, while the frame is enabled,
 * shrinks the content away and then tells the listener; a disabled frame ignores those taps.
 */
public class CustomPopup extends FrameLayout {

    /**
     * Told once the content has gone.
     */
    public interface PopupListener {
        void onDismiss();
    }

    private View mContentView;
    private PopupListener mPopupListener;

    public CustomPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Replaces the content. The content takes its own taps so that they don't reach the background.
     */
    public void setContentView(View view) {
        removeAllViews();
        mContentView = view;
        // Without this, a tap on the content would pass to the frame and dismiss the popup.
        mContentView.setClickable(true);
        addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mContentView.setScaleX(0.5f);
        mContentView.setScaleY(0.5f);
        mContentView.animate().scaleX(1f).scaleY(1f).setDuration(300)
                .setInterpolator(new PopupOvershootInterpolator()).start();
    }

    public void setPopupListener(PopupListener popupListener) {
        mPopupListener = popupListener;
    }

    public void dismiss() {
        // Before any content is set, dismiss does nothing and the listener is never told.
        if (mContentView == null) {
            return;
        }
        // The content is not removed: it stays in the frame at zero scale until setContentView
        // replaces it.
        mContentView.animate().scaleX(0f).scaleY(0f).setDuration(250)
                .setInterpolator(new PopupAnticipateInterpolator()).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (mPopupListener != null) {
                            mPopupListener.onDismiss();
                        }
                    }
                }).start();
    }
}
