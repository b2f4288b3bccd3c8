/*
 * Shows the user's favourite shops in a list that pages in more results from the server and
 * switches to an empty-state panel when there are none. onCreate sends a favourites request at the
 * account's saved coordinates and starts a loader; the rows shown come from the loader's cursor,
 * not from the request's reply. Pull-to-refresh restarts paging at page 0, and the scroll listener
 * asks for the next page once the last row comes into view. The page number is the shared static
 * Constants.LOADMORE_COUNT, which each successful reply advances and which onCreate, refresh and
 * onDestroyView reset to zero.
 */
package to.lookup.lookupto.views.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.solovyev.android.views.llm.LinearLayoutManager;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.constants.Constants;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.SearchResponse;
import to.lookup.lookupto.views.adapter.NearbyPopularHeaderAdapter;
import to.lookup.lookupto.views.adapter.NearbyShopsAdapter;
import to.lookup.lookupto.views.customview.RecyclerViewPositionHelper;
import to.lookup.lookupto.views.loader.FavoritesLoader;

public class LikedShopsFragment extends Fragment {
    /**
     * Its hashCode is the loader id in both onCreate and onDestroy, so both calls must use this
     * same instance.
     */
    private final ShopsCallback mShopsCallback = new ShopsCallback();
    Toolbar mToolbar;
    ImageView mBackButton;
    RelativeLayout mdataContainer;
    private Context mContext;
    private RecyclerView mRecyclerView;
    private NearbyShopsAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private TextView exploreText;
    private LinearLayout emptyView;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Starts true so the first scroll to the end may request a page. The scroll listener clears it
     * when it sends a request, and only a successful reply sets it again, so after a failed reply
     * scrolling asks for nothing until a later request succeeds.
     */
    private boolean loading = true;
    /**
     * Written and read only by the scroll listener, on each downward scroll.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    private String catId;
    public NearbyPopularHeaderAdapter mNearbyShopsHeaderAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The counter is static and shared, so it is reset here to make this screen's first
        // request ask for page 0.
        Constants.LOADMORE_COUNT = 0;
        Location mLocation = new Location("");
        mLocation.setLatitude(((LookupApplication) mContext.getApplicationContext()).getAccount().getLatitude());
        mLocation.setLongitude(((LookupApplication) mContext.getApplicationContext()).getAccount().getLongitude());
        // onCreate runs before onCreateView, so mSwipeLayout is still null here and callSearch
        // shows no spinner for this first request.
        callSearch(((LookupApplication) mContext.getApplicationContext()).getAccount().getLatitude(), ((LookupApplication) mContext.getApplicationContext()).getAccount().getLongitude());
        getLoaderManager().initLoader(mShopsCallback.hashCode(), null, mShopsCallback);
    }

    /**
     * Sends one favourites request for the page held in Constants.LOADMORE_COUNT and shows the
     * refresh spinner while it runs, if the view exists. Only a successful reply advances the page
     * and re-enables paging; the spinner stops either way. Example: after onCreate's page 0
     * succeeds the counter is 1, so the next scroll to the end asks for page 1.
     */
    private void callSearch(double latitude, double longitude) {
        if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(true);
        }
        // A SearchResponse also carries the request: coordinates and page are filled in and passed
        // to UIController.getFavorites.
        SearchResponse response = new SearchResponse();
        response.mLatitude = latitude;
        response.mLongitude = longitude;
        //for load more
        response.mPage = Constants.LOADMORE_COUNT;
        UIController.getFavorites(mContext, response, new IResultListener<SearchResponse>() {
            @Override
            public void onResult(SearchResponse result) {
                // On failure the counter stays put, so the next request asks for the same page
                // again.
                if (result.success) {
                    Constants.LOADMORE_COUNT++;
                    loading = true;

                }
                // Guarded because the reply can arrive while no swipe layout has been created yet.
                if (mSwipeLayout != null) {
                    mSwipeLayout.setRefreshing(false);
                }


            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_favorites, container, false);
        mSwipeLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) layout.findViewById(R.id.likedList);
        emptyView = (LinearLayout) layout.findViewById(R.id.empty_data);
        mToolbar = (Toolbar) layout.findViewById(R.id.toolbar);
        TextView toolbar_title = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText("Favourites");
        exploreText = (TextView) layout.findViewById(R.id.explore_nearby);
        mdataContainer = (RelativeLayout) layout.findViewById(R.id.dataContainer);
        mBackButton = (ImageView) layout.findViewById(R.id.back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();

            }
        });
        exploreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, NearByActivity.class);
                // NearByActivity reads this "values" extra and passes it to its SearchFragment as
                // the "page" argument.
                i.putExtra("values", 0);
                startActivity(i);
            }
        });
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Refresh restarts at page 0 but leaves the loading flag as it is; a
                    // successful reply sets it again.
                    Constants.LOADMORE_COUNT = 0;

                    callSearch(((LookupApplication) mContext.getApplicationContext()).getAccount().getLatitude(), ((LookupApplication) mContext.getApplicationContext()).getAccount().getLongitude());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,
                false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mNearbyShopsHeaderAdapter=new NearbyPopularHeaderAdapter(mContext,null);
        // Both adapters start with no data; rows appear only once onLoadFinished hands the adapter
        // a cursor.
        mAdapter = new NearbyShopsAdapter(getActivity(), null,mNearbyShopsHeaderAdapter);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Upward scrolls never trigger a page request.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    if (loading)
                    {
                        // True once the last item is on screen. Example: 5 rows visible, first
                        // visible position 15, 20 items in all gives 5 + 15 = 20 ≥ 20, so one
                        // request is sent and loading turns false, so further scrolls send nothing
                        // until a reply succeeds.
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                            loading = false;
                            callSearch(((LookupApplication) mContext.getApplicationContext()).getAccount().getLatitude(), ((LookupApplication) mContext.getApplicationContext()).getAccount().getLongitude());
                        }

                        //do pagination.. i.e. fetch new data
                    }
                }
                RecyclerViewPositionHelper mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(recyclerView);
                try {

                    int firstVisibleItem = mRecyclerViewHelper.findFirstVisibleItemPosition();
                    if (firstVisibleItem == 0) {
                        mNearbyShopsHeaderAdapter.getItemCount();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same hashCode id that onCreate passed to initLoader.
        getLoaderManager().destroyLoader(mShopsCallback.hashCode());
    }

    @Override
    public void onDestroyView() {
        try {

            // Clears the shared page counter when this view is torn down, so it no longer holds
            // this list's page.
            Constants.LOADMORE_COUNT = 0;


        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Receives favourites cursors from FavoritesLoader and moves them into the adapter.
     */
    private class ShopsCallback implements LoaderManager.LoaderCallbacks<FavoritesLoader.Result> {
        boolean otpFlag = true;

        @Override
        public Loader<FavoritesLoader.Result> onCreateLoader(int id, Bundle args) {
            ((LookupApplication) mContext.getApplicationContext()).getAccount().getLocation();
            // The id and args are ignored, so every call builds a new FavoritesLoader.
            return new FavoritesLoader(mContext, "");
        }

        @Override
        public void onLoadFinished(Loader<FavoritesLoader.Result> loader, FavoritesLoader.Result data) {
            // mAdapter is set only in onCreateView, while the loader is started earlier in
            // onCreate, so this check skips any result delivered while no adapter exists.
            if (data != null && mAdapter != null) {
                mAdapter.changeCursor(data.cursor, null);
                try {
                    int count = data.cursor.getCount();
                    // No rows shows the empty panel; INVISIBLE hides the list and its container
                    // but keeps their layout space.
                    if (count == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.INVISIBLE);
                        mdataContainer.setVisibility(View.INVISIBLE);


                    } else {
                        mdataContainer.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<FavoritesLoader.Result> loader) {
            // Drops the adapter's cursor when the loader is reset.
            mAdapter.changeCursor(null);
        }
    }
}
