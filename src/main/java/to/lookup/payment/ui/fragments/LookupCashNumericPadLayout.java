/*
 * After inflation, relabels the inherited keypad's digit buttons so they show the digits of the
 * device locale, and labels the delete button "C". Each digit's character is worked out by adding
 * its value (0 to 9) to the locale's zero digit. Children that are not Buttons, or that have other
 * ids, keep the text from the layout. The shorter constructors pass a null attribute set and a
 * zero default style down to the three-argument one, which defers to the superclass.
 */
package to.lookup.payment.ui.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import to.lookup.payment.ui.R;

/**
 * Layout used for keypad input of amounts. 0 through 9 are changed dynamically to show the
 * numbers as they are represented in the current locale, and the delete button is labelled "C".
 *
 * @see LookupCashPadLayout
 */
public class LookupCashNumericPadLayout extends LookupCashPadLayout {

    public LookupCashNumericPadLayout(Context context) {
        this(context, null);
    }

    public LookupCashNumericPadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LookupCashNumericPadLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs once the XML children have been inflated, so getChildCount already sees the buttons;
     * super runs first so the parent finishes its own setup before any labels change.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The primary locale of the current resource configuration decides which digit set is
        // shown.
        final Locale locale = getResources().getConfiguration().locale;
        final DecimalFormatSymbols symbols =
                DecimalFormatSymbols.getInstance(locale);
        // Adding works because each Unicode decimal digit set is contiguous: with a zero digit of
        // '0' (U+0030), digit_7 gets U+0030 + 7 = U+0037, which is '7'.
        final char zeroDigit = symbols.getZeroDigit();
        // Only direct children are visited, so buttons nested inside a child group are not
        // relabelled. The loop runs backwards, but order has no effect because each button is
        // handled on its own.
        for (int childIndex = getChildCount() - 1; childIndex >= 0; childIndex--) {

            final View v = getChildAt(childIndex);

            if (v instanceof Button) {

                final Button b = (Button) v;
                final int i = b.getId();

                if (i == R.id.digit_0) {

                    b.setText(String.valueOf(zeroDigit));

                } else if (i == R.id.digit_1) {

                    b.setText(String.valueOf((char) (zeroDigit + 1)));

                } else if (i == R.id.digit_2) {

                    b.setText(String.valueOf((char) (zeroDigit + 2)));

                } else if (i == R.id.digit_3) {

                    b.setText(String.valueOf((char) (zeroDigit + 3)));

                } else if (i == R.id.digit_4) {

                    b.setText(String.valueOf((char) (zeroDigit + 4)));

                } else if (i == R.id.digit_5) {

                    b.setText(String.valueOf((char) (zeroDigit + 5)));

                } else if (i == R.id.digit_6) {

                    b.setText(String.valueOf((char) (zeroDigit + 6)));

                } else if (i == R.id.digit_7) {

                    b.setText(String.valueOf((char) (zeroDigit + 7)));

                } else if (i == R.id.digit_8) {

                    b.setText(String.valueOf((char) (zeroDigit + 8)));

                } else if (i == R.id.digit_9) {

                    b.setText(String.valueOf((char) (zeroDigit + 9)));

                } else if (i == R.id.del) {

                    // The delete key's label does not depend on the locale.
                    b.setText("C");
                }
            }
        }
    }
}
