/*
 * Supplies the inbox tabs to a ViewPager. The pager creates a tab's fragment on demand and, as a
 * state pager adapter, may destroy and recreate it while keeping its saved state.
 */
package to.lookup.lookupto.views.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import to.lookup.lookupto.views.activity.InboxFragmentChat;
import to.lookup.lookupto.views.activity.InboxFragmentOrders;

public class InboxPagerAdapter extends FragmentStatePagerAdapter {
    CharSequence[] Titles;
    int NumbOfTabs;


    public InboxPagerAdapter(FragmentManager fm, CharSequence[] mTitles, int mNumbOfTabs) {
        super(fm);
        Titles = mTitles;
        NumbOfTabs = mNumbOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is the chat list and 1 is the orders list; any other position returns null,
        // so NumbOfTabs must not exceed 2.
        Fragment fragment=null;
        if (position == 0) {
            fragment = new InboxFragmentChat();
        }else if (position == 1) {
            fragment = new InboxFragmentOrders();
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles must hold at least NumbOfTabs entries, since the pager asks for a title for each
        // counted page.
        return Titles[position];
    }


    @Override
    public int getCount() {
        return NumbOfTabs;
    }


}
