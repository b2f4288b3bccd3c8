/*
 * Shows text as a growing prefix. setText stores the full text and restarts a runnable that shows
 * the first mIndex characters, then posts itself again on mHandler every mDelay milliseconds until
 * all of the text is shown. A new setText cancels any typing still under way, so only the latest
 * text is typed.
 */
package to.lookup.lookupto.views.customview;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView that types each new text out one character at a time, every characterDelay
 * milliseconds. The typing indicator writes its status lines through it.
 */
public class Typewriter extends AppCompatTextView {

    private CharSequence mText = "";
    private BufferType mBufferType = BufferType.NORMAL;
    private int mIndex;
    private long mDelay = 150;
    /**
     * Null while TextView's own constructor sets the first text, which is then shown at once.
     */
    private final Handler mHandler = new Handler();

    private final Runnable mCharacterAdder = new Runnable() {
        @Override
        public void run() {
            // Calls TextView's setText directly, because going through the override would reset
            // mIndex and restart typing on every step.
            Typewriter.super.setText(mText.subSequence(0, mIndex), mBufferType);
            // For "abc" the view shows "", "a", "ab", "abc", so the full text appears after three
            // delays: 450 ms at the default.
            if (mIndex < mText.length()) {
                mIndex++;
                mHandler.postDelayed(mCharacterAdder, mDelay);
            }
        }
    };

    public Typewriter(Context context) {
        super(context);
    }

    public Typewriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (mHandler == null) {
            super.setText(text, type);
            return;
        }
        mText = text == null ? "" : text;
        mBufferType = type;
        mIndex = 0;
        // Drops the pending step of the previous text so that two typing loops never run at once;
        // the run below then shows the empty prefix at once.
        mHandler.removeCallbacks(mCharacterAdder);
        mCharacterAdder.run();
    }

    public void setCharacterDelay(long millis) {
        mDelay = millis;
    }
}
