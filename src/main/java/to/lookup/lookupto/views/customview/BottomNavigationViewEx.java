/*
 * Keeps two flags, text shown and shifting, and turns the pair into one label visibility mode
 * whenever either changes. The animation switches go straight to the view's horizontal
 * translation. Selection is converted between menu index and item id, since the base view tracks
 * items by id.
 */
package to.lookup.lookupto.views.customview;

import android.content.Context;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.view.Menu;

/**
 * The design library's bottom navigation with the switches the home screen and the media chooser
 * use: item animation, shifting and labels turned on or off, and the selected item read and set
 * by its index in the menu.
 */
public class BottomNavigationViewEx extends BottomNavigationView {

    /**
     * Both flags start true, but no mode is applied until a setter runs, so the base view keeps
     * its own label mode until then.
     */
    private boolean mShiftingMode = true;
    private boolean mTextVisible = true;

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Turns the items' slide towards the selected item on or off.
     */
    public void enableAnimation(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    /**
     * With shifting, only the selected item shows its label; without it every label shows.
     */
    public void enableShiftingMode(boolean enable) {
        mShiftingMode = enable;
        updateLabels();
    }

    /**
     * Turns the selected item's widening on or off.
     */
    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    /**
     * Hidden text leaves the items as icons only.
     */
    public void setTextVisibility(boolean visible) {
        mTextVisible = visible;
        updateLabels();
    }

    /**
     * Hidden text wins: with mTextVisible false the items stay unlabeled whatever mShiftingMode
     * is, and shifting matters only while text is shown.
     */
    private void updateLabels() {
        if (!mTextVisible) {
            setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
        } else if (mShiftingMode) {
            setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_SELECTED);
        } else {
            setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        }
    }

    /**
     * Index of the selected item in the menu. Inside the item selected listener this is still the
     * item selected before the tap.
     */
    public int getCurrentItem() {
        // Walks the menu comparing each item's id with the selected id. It returns -1 when none
        // matches, as with an empty menu.
        Menu menu = getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == getSelectedItemId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Selects the item at the index as a tap would, so the item selected listener hears of it.
     */
    public void setCurrentItem(int index) {
        // The index must name an item of the menu, counted from 0 in menu order.
        setSelectedItemId(getMenu().getItem(index).getItemId());
    }
}
