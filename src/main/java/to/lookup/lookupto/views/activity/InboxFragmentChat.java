/*
 * Lists recent chats in a RecyclerView fed by a RecentChatLoader through the fragment's
 * LoaderManager. Each cursor the loader delivers is swapped into InboxChatAdapter, and either the
 * list or an empty view is shown depending on the row count. The explore link in the empty view
 * asks the host activity, which must be DemoHome, to switch its navigation tab.
 */
package to.lookup.lookupto.views.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import to.lookup.lookupto.R;
import to.lookup.lookupto.views.adapter.InboxChatAdapter;
import to.lookup.lookupto.views.loader.RecentChatLoader;

public class InboxFragmentChat extends Fragment {

    private InboxChatAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private Context mContext;
    private TextView exploreText;
    private LinearLayout emptyView;

    private final RecentChatCallback mRecentChatsCallback = new RecentChatCallback();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cached here and used later to build the loader and for the DemoHome cast
        // in the explore click.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_inbox_chat,container,false);
        mRecyclerView = (RecyclerView) layout.findViewById(R.id.inboxChatList);
        emptyView = (LinearLayout) layout.findViewById(R.id.empty_data);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts with no cursor, and rows appear only once the loader delivers one.
        mAdapter = new InboxChatAdapter(getActivity(), null);
        exploreText = (TextView)layout.findViewById(R.id.explore_nearby);
        // The cast requires the host to be DemoHome; any other host throws ClassCastException on
        // click.
        exploreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DemoHome)mContext).setNavbar(1);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // The id comes from the hash of the single callback instance, so the second initLoader
        // call in onActivityCreated uses the same id and reuses this loader instead of creating a
        // second one.
        getLoaderManager().initLoader(mRecentChatsCallback.hashCode(),null,mRecentChatsCallback);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(mRecentChatsCallback.hashCode(), null, mRecentChatsCallback);
    }

    /**
     * Connects the LoaderManager to this fragment's views: it builds the loader, and it pushes
     * each result or reset into the adapter.
     */
    private class RecentChatCallback implements LoaderManager.LoaderCallbacks<RecentChatLoader.Result> {

        boolean otpFlag = true;

        @Override
        public Loader<RecentChatLoader.Result> onCreateLoader(int id, Bundle args) {
            return new RecentChatLoader(mContext);
        }

        @Override
        public void onLoadFinished(Loader<RecentChatLoader.Result> loader, RecentChatLoader.Result data) {

            // The cursor is handed over before the visibility check, so the adapter is always
            // current even when the empty view ends up shown.
            mAdapter.changeCursor(data.cursor);

            // Only a non-null cursor with zero rows shows the empty view. A null cursor falls to
            // the else branch and shows the list.
            if(data.cursor!=null && data.cursor.getCount()==0){
                emptyView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.INVISIBLE);
            }
            else{
                mRecyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }


        }

        @Override
        public void onLoaderReset(Loader<RecentChatLoader.Result> loader) {
            // On reset the adapter is given null so it stops reading the loader's cursor.
            mAdapter.changeCursor(null);
        }
    }

}
