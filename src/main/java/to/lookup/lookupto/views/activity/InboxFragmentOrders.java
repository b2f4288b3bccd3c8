/*
 * Shows the user's orders in a pull-to-refresh list. OrdersLoader supplies a cursor through the
 * LoaderManager that InboxOrdersAdapter displays, while getOrders asks UIController for orders and
 * drives only the refresh spinner, never the rows. getOrders runs once when the fragment is
 * created and again on each pull. The fragment also serves as the adapter's ScrollChangeListener,
 * so the adapter can scroll the list to a row. The host activity must be DemoHome for the explore
 * link to work.
 */
package to.lookup.lookupto.views.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import to.lookup.lookupto.R;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.OrderResponse;
import to.lookup.lookupto.utils.LinearLayoutManagerWithSmoothScroller;
import to.lookup.lookupto.utils.ScrollChangeListener;
import to.lookup.lookupto.views.adapter.InboxOrdersAdapter;
import to.lookup.lookupto.views.loader.OrdersLoader;
import to.lookup.lookupto.views.model.ShoppingList;

public class InboxFragmentOrders extends Fragment implements ScrollChangeListener {

    private Context mContext;

    private LinearLayoutManagerWithSmoothScroller mLayoutManager;
    private InboxOrdersAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView exploreText;
    private SwipeRefreshLayout mSwipeLayout;


    private LinearLayout emptyView;



    private final OrdersCallback mOrdersCallback = new OrdersCallback();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // This runs before onCreateView, so mSwipeLayout is still null and getOrders skips turning
        // the spinner on for this first request.
        getOrders();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_inbox_orders,container,false);
        mSwipeLayout = (SwipeRefreshLayout)layout.findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) layout.findViewById(R.id.inboxOrdersList);
        emptyView = (LinearLayout) layout.findViewById(R.id.empty_data);
        Toolbar mToolBar = (Toolbar) layout.findViewById(R.id.toolbar);
        TextView title = (TextView)mToolBar.findViewById(R.id.toolbar_title);
        title.setText("Orders");

        mRecyclerView.setHasFixedSize(true);
        // showGivenPositionOnTop relies on this layout manager, because RecyclerView passes
        // smoothScrollToPosition on to its layout manager.
        mLayoutManager = new LinearLayoutManagerWithSmoothScroller(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts without a cursor and receives this fragment as its
        // ScrollChangeListener, along with the "Orders" label.
        mAdapter = new InboxOrdersAdapter(getActivity(), null,this,"Orders");
        mRecyclerView.setAdapter(mAdapter);
        exploreText = (TextView)layout.findViewById(R.id.explore_nearby);
        // The cast requires the host to be DemoHome.
        exploreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DemoHome)mContext).setNavbar(1);
            }
        });
        // The id is fixed, so a fragment re-created after a configuration change takes back its
        // retained loader. The repeat call in onActivityCreated reuses this loader rather than
        // creating another.
        getLoaderManager().initLoader(0, null, mOrdersCallback);
        // A pull calls getOrders, which keeps the spinner on until the result callback turns it
        // off.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getOrders();
            }
        });
        return layout;
    }

    /**
     * Turns the spinner on when the view exists, requests orders, and turns it off when any result
     * arrives. The response itself is not read; the rows come only from the loader.
     */
    private void getOrders() {
        if(mSwipeLayout!= null) {
            mSwipeLayout.setRefreshing(true);
        }
        UIController.getOrders(mContext, new OrderResponse(), new IResultListener<OrderResponse>() {
            @Override
            public void onResult(OrderResponse result) {
                // Posting to the main looper's handler makes the spinner change run on the UI
                // thread, whatever thread delivers the result.
                Handler mainHandler = new Handler(mContext.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // The null check covers a result that arrives before onCreateView has
                            // set mSwipeLayout.
                            if(mSwipeLayout!= null) {
                                mSwipeLayout.setRefreshing(false);
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                };
                mainHandler.post(myRunnable);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, mOrdersCallback);
    }

    private class OrdersCallback implements LoaderManager.LoaderCallbacks<OrdersLoader.Result> {

        boolean otpFlag = true;

        /**
         * The LoaderManager calls this only when it has no loader with id 0 yet.
         */
        @Override
        public Loader<OrdersLoader.Result> onCreateLoader(int id, Bundle args) {
            return new OrdersLoader(mContext,"");
        }

        @Override
        public void onLoadFinished(Loader<OrdersLoader.Result> loader, OrdersLoader.Result data) {
            // Every new cursor is swapped in, so a changed status or amount shows even when the
            // row count stays the same. data.cursor must be non-null here.
            mAdapter.changeOrdersCursor(data.cursor);
            // With zero rows, the list and the swipe layout are both hidden, so pull-to-refresh
            // cannot be reached until a later load brings rows back.
            if(data.cursor.getCount()==0) {
                emptyView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                mSwipeLayout.setVisibility(View.GONE);
            } else {
                // The views are switched back only when coming out of the empty state. For
                // example, a load with 0 rows hides the list, and a later load with 3 rows finds
                // it GONE and restores the list, the swipe layout and the hidden empty view.
                if(mRecyclerView.getVisibility() == View.GONE) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    mSwipeLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<OrdersLoader.Result> loader) {
            // On reset the adapter is given null so it stops reading the loader's cursor.
            mAdapter.changeOrdersCursor(null);
        }
    }

    @Override
    public void showGivenPositionOnTop(int pos) {
        // The adapter calls this through ScrollChangeListener to bring a row into view with an
        // animated scroll.
        mRecyclerView.smoothScrollToPosition(pos);
    }

    @Override
    public void showPaymentOptions(String chatId, ShoppingList shoppingListId, Double totalAmount, Boolean retryPayment,List<String> paymentMethods) {

    }

}
