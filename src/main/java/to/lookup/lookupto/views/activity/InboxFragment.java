/*
 * Builds the inbox screen from its layout and joins the tab strip to a pager whose pages come from
 * InboxPagerAdapter, so tapping a tab and swiping a page keep each other in step.
 */
package to.lookup.lookupto.views.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import to.lookup.lookupto.R;
import to.lookup.lookupto.views.adapter.InboxPagerAdapter;

/**
 * DemoHome's inbox tab: recent chats and orders, the two tabs of InboxPagerAdapter.
 */
public class InboxFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox, container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.inboxPager);
        // The child fragment manager owns the pages because they are fragments nested in this one,
        // and the titles go in tab order: chats first, then orders.
        pager.setAdapter(new InboxPagerAdapter(getChildFragmentManager(),
                new CharSequence[]{getString(R.string.title_chats), getString(R.string.title_Orders)}, 2));
        ((TabLayout) view.findViewById(R.id.inboxTabs)).setupWithViewPager(pager);
        return view;
    }
}
