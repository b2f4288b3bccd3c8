/*
 * An AppCompatButton with nothing added. Its three constructors only pass on to the base class, so
 * it can be made in code or inflated with or without a default style.
 */
package to.lookup.lookupto.views.customview;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The capture button of the media chooser's camera tab. MediaChooserFragment shows it while
 * nothing is captured and swaps it for the send button once a picture is taken.
 */
public class RecordButton extends AppCompatButton {

    public RecordButton(Context context) {
        super(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
