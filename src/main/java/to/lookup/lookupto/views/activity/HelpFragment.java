/*
 * Inflates a fixed layout with no arguments, state or listeners. attachToRoot is false because the
 * fragment manager adds the view to its container.
 */
package to.lookup.lookupto.views.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import to.lookup.lookupto.R;

/**
 * DemoHome's help page: a short text on where each part of the app is.
 */
public class HelpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }
}
