/*
 * A numeric keypad screen that builds an amount as text in a custom edit field. Digit buttons
 * append their labels, delete removes the last character, a long press on delete clears the field,
 * and done does nothing. The fragment also puts one always-visible item in the action bar, whose
 * action view is a bold white TextView with fixed text. onCreate must turn on the options menu, or
 * onCreateOptionsMenu is never called.
 */
package to.lookup.lookupto.views.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import to.lookup.lookupto.R;
import to.lookup.lookupto.views.customview.LookupCashEditText;

public class LookupCashFragment extends Fragment {

    /**
     * Group id of the single action-bar item.
     */
    private static final int FILTER_ID = 0;
    private View mClearButton;
    private Context mContext;
    private Button bt_1,bt_2,bt_3,bt_4,bt_5,bt_6,bt_7,bt_8,bt_9,bt_0,bt_del,bt_done;
    private View mDeleteButton;
    private LookupCashEditText mFormulaEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Without this the host never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_lookup_cash, container, false);
        mFormulaEditText = (LookupCashEditText) layout.findViewById(R.id.formula);

        bt_1 = (Button) layout.findViewById(R.id.digit_1);
        bt_2 = (Button) layout.findViewById(R.id.digit_2);
        bt_3 = (Button) layout.findViewById(R.id.digit_3);
        bt_4 = (Button) layout.findViewById(R.id.digit_4);
        bt_5 = (Button) layout.findViewById(R.id.digit_5);
        bt_6 = (Button) layout.findViewById(R.id.digit_6);
        bt_7 = (Button) layout.findViewById(R.id.digit_7);
        bt_8 = (Button) layout.findViewById(R.id.digit_8);
        bt_9 = (Button) layout.findViewById(R.id.digit_9);
        bt_0 = (Button) layout.findViewById(R.id.digit_0);
        bt_del = (Button) layout.findViewById(R.id.del);
        bt_done = (Button) layout.findViewById(R.id.done);
        mClearButton = layout.findViewById(R.id.clr);
        // Both this and bt_del look up R.id.del, so they are the same view.
        mDeleteButton = layout.findViewById(R.id.del);


        // Only the delete button registers this listener; it returns false for any other view, so
        // those long presses are not consumed.
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                boolean handled = false;
                if (view.getId() == R.id.del) {
                    onClear();
                    handled = true;
                }
                return handled;
            }
        };
        // Delete removes one character and done adds nothing. Every other button appends its own
        // label text.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.del:
                        onDelete();
                        break;
                    case R.id.done:
                        break;
                    default:
                        // The cast holds because only Buttons are wired to this listener. Example:
                        // pressing the 7 key appends its label text to the end of the field.
                        mFormulaEditText.append(((Button) view).getText());
                        break;
                }
            }
        };
        bt_1.setOnClickListener(onClickListener);
        bt_2.setOnClickListener(onClickListener);
        bt_3.setOnClickListener(onClickListener);
        bt_4.setOnClickListener(onClickListener);
        bt_5.setOnClickListener(onClickListener);
        bt_6.setOnClickListener(onClickListener);
        bt_7.setOnClickListener(onClickListener);
        bt_8.setOnClickListener(onClickListener);
        bt_9.setOnClickListener(onClickListener);
        bt_0.setOnClickListener(onClickListener);
        bt_del.setOnClickListener(onClickListener);
        bt_done.setOnClickListener(onClickListener);
        bt_del.setOnLongClickListener(onLongClickListener);
        return layout;
    }

    /**
     * Empties the whole field; an already empty field is left alone.
     */
    private void onClear() {
        if (!TextUtils.isEmpty(mFormulaEditText.getText())) {
            mFormulaEditText.getEditableText().clear();
        }
    }

    /**
     * Removes just the last character. Example: "120" has length 3, so delete(2, 3) leaves "12".
     * An empty field has length 0 and is left unchanged.
     */
    private void onDelete() {
        final Editable formulaText = mFormulaEditText.getEditableText();
        final int formulaLength = formulaText.length();
        if (formulaLength > 0) {
            formulaText.delete(formulaLength - 1, formulaLength);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // This view is shown in the action bar in place of the item's title.
        TextView tv = new TextView(mContext);
        tv.setText("23565");
        tv.setTextColor(mContext.getResources().getColor(R.color.white));
        tv.setPadding(5, 5, 5, 5);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextSize(14);

        // SHOW_AS_ACTION_ALWAYS keeps the item on the bar instead of the overflow menu.
        menu.add(FILTER_ID, 0, 1, "666") // group id, item id, order, title
                .setActionView(tv)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here; every selection goes to the default handling.
        return super.onOptionsItemSelected(item);
    }


}
