/*
 * Loads the font from assets in the constructor each time a title view is made. In the layout
 * editor the asset is not read and the default typeface shows.
 */
package to.lookup.lookupto.views.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A toolbar title drawn in the Roboto Medium font from the assets.
 */
public class ToolbarTitleFontView extends AppCompatTextView {

    public ToolbarTitleFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf"));
        }
    }
}
