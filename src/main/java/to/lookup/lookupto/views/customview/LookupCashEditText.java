/*
 * Adds nothing to AppCompatEditText. With only the attribute constructor it can be inflated from a
 * layout but not built in code.
 */
package to.lookup.lookupto.views.customview;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The amount field of the Lookup Cash pad; the pad's keys type into it.
 */
public class LookupCashEditText extends AppCompatEditText {

    public LookupCashEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
