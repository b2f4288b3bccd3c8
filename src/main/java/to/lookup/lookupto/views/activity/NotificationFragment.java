/*
 * Lists stored notifications from an OffersLoader cursor and switches to an empty-state panel when
 * the cursor has no rows. On creation it starts a background thread that clears the notification
 * count in the database, and once the activity exists it hides the soft keyboard for this window.
 * The loader callbacks use mAdapter, emptyView and mRecyclerView, so they rely on onCreateView
 * having set them before it starts the loader.
 */
package to.lookup.lookupto.views.activity;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.provider.DbHelper;
import to.lookup.lookupto.views.adapter.NotificationAdapter;
import to.lookup.lookupto.views.loader.OffersLoader;

public class NotificationFragment extends Fragment {
    /**
     * Made once per fragment and passed to initLoader, which calls back into it.
     */
    private final OffersCallbacks mOffersCallback = new OffersCallbacks();
    Context mContext;
    private RecyclerView mRecyclerView;
    private NotificationAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private LinearLayout emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        clearIsRead();
    }

    /**
     * The database call runs on a new thread, off the main thread; nothing waits for it, so it may
     * finish after the list has loaded.
     */
    private void clearIsRead() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DbHelper.clearNotificationCount(mContext);
            }
        }).start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getView is not null here because onCreateView has already returned the layout.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_notification, container, false);
        mRecyclerView = (RecyclerView) layout.findViewById(R.id.notificationList);
        emptyView = (LinearLayout) layout.findViewById(R.id.empty_data);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new NotificationAdapter(getActivity(), null);
        mRecyclerView.setAdapter(mAdapter);
        // The loader starts only after mAdapter exists, because onLoadFinished uses it straight
        // away. The id is fixed, so a fragment re-created after a configuration change takes back
        // its retained loader.
        getLoaderManager().initLoader(0, null, mOffersCallback);
        return layout;
    }

    private class OffersCallbacks implements LoaderManager.LoaderCallbacks<OffersLoader.Result> {
        boolean otpFlag = true;

        @Override
        public Loader<OffersLoader.Result> onCreateLoader(int id, Bundle args) {
            Location userLocation =
                    ((LookupApplication) mContext.getApplicationContext()).getAccount().getLocation();
            // The id and args are ignored, so every call builds a new OffersLoader.
            return new OffersLoader(mContext);
        }

        @Override
        public void onLoadFinished(Loader<OffersLoader.Result> loader, OffersLoader.Result data) {

            mAdapter.changeCursor(data.cursor);
            int count = data.cursor.getCount();
            // No rows shows the empty panel; INVISIBLE hides the list but keeps its layout space.
            if (count == 0) {
                emptyView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.INVISIBLE);

            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }



        @Override
        public void onLoaderReset(Loader<OffersLoader.Result> loader) {
            // Drops the adapter's cursor when the loader is reset.
            mAdapter.changeCursor(null);
        }
    }
}
