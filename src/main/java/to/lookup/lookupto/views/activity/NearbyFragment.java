/*
 * Shows shops near the account's stored location in a list with a popular-items header, and lets
 * the user narrow it by category through a second list or by text from a toolbar search dialog or
 * searchInCategory. Three loader callbacks fill the adapters: ShopsCallback feeds the shop list
 * through NearbyLoader using mQuery and a catId argument, PopularCallbacks feeds the header, and
 * CategoryCallbacks feeds the category picker. Alongside them, callSearch and
 * UIController.getCategories send paged server requests whose page numbers live in the static
 * Constants.LOADMORE_COUNT and catLoad. A successful request advances its counter and re-arms the
 * scroll paging flag. Each change of filter or query resets the page counter to 0 and restarts the
 * shops loader so it reloads with the new arguments.
 */
package to.lookup.lookupto.views.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;

import java.util.HashMap;

import org.solovyev.android.views.llm.LinearLayoutManager;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.constants.Constants;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.server.Analytics;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.OrderResponse;
import to.lookup.lookupto.server.response.SearchResponse;
import to.lookup.lookupto.utils.L;
import to.lookup.lookupto.views.adapter.CategoryAdapter;
import to.lookup.lookupto.views.adapter.NearbyPopularHeaderAdapter;
import to.lookup.lookupto.views.adapter.NearbyShopsAdapter;
import to.lookup.lookupto.views.customview.RecyclerItemClickListener;
import to.lookup.lookupto.views.customview.RecyclerViewPositionHelper;
import to.lookup.lookupto.views.loader.CategoryLoader;
import to.lookup.lookupto.views.loader.NearbyLoader;
import to.lookup.lookupto.views.loader.PopularLoader;
import to.lookup.lookupto.views.model.Category;

public class NearbyFragment extends Fragment {
    protected static final String ADDRESS_REQUESTED_KEY = "address-request-pending";
    protected static final String LOCATION_ADDRESS_KEY = "location-address";
    /**
     * Request code handed to startActivityForResult in openAutocompleteActivity, so the
     * autocomplete result can be told apart from other activity results.
     */
    private static final int REQUEST_CODE_AUTOCOMPLETE = 1;
    /**
     * Scroll bookkeeping refreshed from the layout managers on each downward scroll; the first
     * three serve the shop list and the cat-prefixed three serve the category list.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount,catPastVisiblesItems, catVisibleItemCount, catTotalItemCount;
    private RecyclerView mRecyclerView, mCategoryRecyclerView;
    private CategoryAdapter mCategoryAdapter;
    private Context mContext;
    private Bundle b;
    private boolean mRefreshing;
    int mutedColor = R.attr.colorPrimary;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.LayoutManager mCategoryLayoutManager;
    private NearbyShopsAdapter mAdapter;
    private final ShopsCallback mShopsCallback = new ShopsCallback();
    private final PopularCallbacks mPopularCallback = new PopularCallbacks();
    private final CategoryCallbacks mCategoryCallback = new CategoryCallbacks();
    private LinearLayout emptyView, mTopLayout;
    private SwipeRefreshLayout mSwipeLayout;
    private CardView mCategoryContainer;
    /**
     * Current category filter; null means no filter. It is sent with every paging, refresh and
     * text search request, and searchInCategory passes it to the shops loader.
     */
    private String catId;
    private TextView mfilterTitle, mCategoryTitle;
    /**
     * Current text query. ShopsCallback reads it only when a loader is created, so it must be
     * assigned before restartLoader is called, as every caller here does.
     */
    private String mQuery;
    public  NearbyPopularHeaderAdapter mNearbyShopsHeaderAdapter;
    /**
     * Paging gates, both starting true so the first time the list end is reached triggers a
     * request. Each is cleared when a request goes out and set again only on success, so after a
     * failed request no more pages load until some other request succeeds.
     */
    private boolean loading = true,catLoading = true;
    private double mLat, mLong;
    Category mCategory = new Category();
    ProgressBar mProgress;
    /**
     * CategorySelected becomes true when a category is picked and decides whether the close button
     * clears the filter or only closes the picker.
     */
    boolean SearchClicked = false,CategorySelected = false;
    private ImageView mFilterButton;
    private ImageView mCloseButton;
    private RelativeLayout mLayoutCategory;
    private RelativeLayout mLayoutLocation;
	/**
	 * Page number for the next category request. Being static, it is shared by every instance of
	 * this fragment, which is why onDestroyView and the filter button reset it.
	 */
	public static int catLoad = 0;
	/**
	 * Extras of the host activity's intent, read in onCreate; they are null when the activity was
	 * started without extras, and the three tags then stay null.
	 */
	Bundle addressExtras;
	String home_tag, work_tag, others_tag;
    protected boolean mAddressRequested;
    protected String mAreaOutput;
    protected String mCityOutput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity serves as the context for the adapters, loaders, server calls and
        // dialogs below.
        mContext = getActivity();
		addressExtras = getActivity().getIntent().getExtras();

		if (addressExtras!=null) {
			home_tag = addressExtras.getString("home_tag");
			work_tag = addressExtras.getString("work_tag");
			others_tag = addressExtras.getString("others_tag");
		}
        Location mLocation = new Location("");
        mLocation.setLatitude(((LookupApplication) mContext.getApplicationContext()).getAccount().getLatitude());
        mLocation.setLongitude(((LookupApplication) mContext.getApplicationContext()).getAccount().getLongitude());
        // The page counter is static and may still hold a value left by an earlier screen, so each
        // new fragment starts its searches from page 0.
        Constants.LOADMORE_COUNT = 0;

    }

    /**
     * Builds a SearchResponse request from the coordinates, mQuery, the given category and the
     * page in Constants.LOADMORE_COUNT, and shows the refresh spinner while it runs. Only
     * result.success is read in the callback. For example, a request for page 0 that succeeds
     * moves the counter to 1 and re-arms paging, so the next scroll to the end asks for page 1.
     */
    private void callSearch(double lat, double lng, int search, String catId) {
        // mSwipeLayout is assigned in onCreateView, so it is null if a search starts before the
        // view exists.
        if(mSwipeLayout != null ){
            mSwipeLayout.setRefreshing(true); 
        }
        
        SearchResponse mResponse = new SearchResponse();
        mResponse.mLatitude = lat;
        mResponse.mLongitude = lng;
        mResponse.mQuery = mQuery;
        mResponse.mCatId =catId;
        mResponse.mPage = Constants.LOADMORE_COUNT;
        UIController.search(mContext, mResponse, new IResultListener<SearchResponse>() {
            @Override
            public void onResult(SearchResponse result) {
                // On failure the counter stays put and loading stays false, so the same page is
                // asked for again only after another request succeeds or the counter is reset.
                if (result.success) {
                    Constants.LOADMORE_COUNT++;
                    loading = true;

                }

                // The spinner is stopped whether or not the request succeeded.
                if(mSwipeLayout != null ){
                    mSwipeLayout.setRefreshing(false);
                }
                
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loader ids are the callbacks' hashCodes, so each callback object owns one loader.
        // initLoader reuses an existing loader with that id and ignores new arguments, so the
        // catId from the fragment arguments applies only when the loader is first created; later
        // filter changes go through restartLoader.
        if (getArguments() != null) {
            catId = getArguments().getString("catId");
            Bundle b = new Bundle();
            b.putString("catId", catId);
            getLoaderManager().initLoader(mShopsCallback.hashCode(), b, mShopsCallback);
        } else {
            getLoaderManager().initLoader(mShopsCallback.hashCode(), null, mShopsCallback);
        }
        // Hides any keyboard left open, using the fragment's root view, which exists once
        // onCreateView has run.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_nearby, container, false);
        mSwipeLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) layout.findViewById(R.id.nearbyList);
        emptyView = (LinearLayout) layout.findViewById(R.id.empty_data);
        mCategoryRecyclerView = (RecyclerView) layout.findViewById(R.id.categoryList);
        mCategoryContainer = (CardView) layout.findViewById(R.id.cardViewCategory);
        mfilterTitle = (TextView) layout.findViewById(R.id.filterTittle);
        mCategoryTitle = (TextView) layout.findViewById(R.id.NbsTextViewCurrentCategory);
        mProgress = (ProgressBar) layout.findViewById(R.id.progressBar);
        mFilterButton = (ImageView) layout.findViewById(R.id.NbsImageViewFilter);
        mCloseButton = (ImageView) layout.findViewById(R.id.NbsImageViewIcon);
        mLayoutCategory = (RelativeLayout) layout.findViewById(R.id.layout_category);
        mLayoutLocation = (RelativeLayout) layout.findViewById(R.id.layout_location);
        mTopLayout = (LinearLayout) layout.findViewById(R.id.layout_top);
        // A pull-to-refresh goes back to page 0 and searches again with the current category.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    Constants.LOADMORE_COUNT = 0;
                    callSearch(((LookupApplication) mContext.getApplicationContext()).getAccount().getLatitude(), ((LookupApplication) mContext.getApplicationContext()).getAccount().getLongitude(),
                            -1, catId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each opening asks for the first page again, so the page counter restarts; a
                // successful request moves it on and re-enables category paging.
                catLoad = 0;
                UIController.getCategories(mContext, new OrderResponse(), new IResultListener<OrderResponse>() {
                    @Override
                    public void onResult(OrderResponse result) {
                        if (result.success) {
                            catLoading = true;
                            catLoad++;
                        }
                    }
                });
                mLayoutCategory.setVisibility(View.VISIBLE);
                mLayoutLocation.setVisibility(View.GONE);
                mCategoryContainer.setVisibility(View.VISIBLE);
                mCategoryRecyclerView.setVisibility(View.VISIBLE);
                // mCategoryLayoutManager is created further down in onCreateView; that works
                // because this listener only runs on a click, after onCreateView has returned.
                mCategoryRecyclerView.setLayoutManager(mCategoryLayoutManager);
                // A fresh adapter with no cursor is built on each opening;
                // CategoryCallbacks.onLoadFinished puts the category rows into it.
                mCategoryAdapter = new CategoryAdapter(getActivity(), null);
                mCategoryRecyclerView.setAdapter(mCategoryAdapter);
                // On the first opening this creates the category loader. Later openings reuse the
                // existing loader, which hands its data to the callbacks again and so fills the
                // new adapter.
                getLoaderManager().initLoader(mCategoryCallback.hashCode(), null, mCategoryCallback);
                mCategoryTitle.setText("Categories");
                // The shop list stays hidden while the picker is open; the close button or picking
                // a category shows it again.
                mRecyclerView.setVisibility(View.GONE);
            }
        });
        // With a category chosen this clears the filter: it searches from page 0 with no category
        // and restarts the shops loader with no arguments, so its catId is null. Otherwise it only
        // closes the picker and shows the shop list again.
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CategorySelected) {
                    CategorySelected = false;
                    catId = null;
                    Constants.LOADMORE_COUNT = 0;
                    callSearch(((LookupApplication) mContext.getApplicationContext()).getAccount().getLatitude(), ((LookupApplication) mContext.getApplicationContext()).getAccount().getLongitude(),
                            -1, null);
                    getLoaderManager().restartLoader(mShopsCallback.hashCode(), null, mShopsCallback);
                    mLayoutCategory.setVisibility(View.GONE);
                    mLayoutLocation.setVisibility(View.VISIBLE);
                    if (mCategoryContainer.getVisibility() == View.VISIBLE) {
                        mCategoryContainer.setVisibility(View.GONE);
                        mCategoryRecyclerView.setVisibility(View.GONE);
                    }
                }
                else {
                    mLayoutCategory.setVisibility(View.GONE);
                    mLayoutLocation.setVisibility(View.VISIBLE);
                    mCategoryContainer.setVisibility(View.GONE);
                    mCategoryRecyclerView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);

                }
            }
        });
        mRecyclerView.setHasFixedSize(true);
        mCategoryRecyclerView.setHasFixedSize(true);
        // The shop and category lists each need their own layout manager, because a layout manager
        // can serve only one RecyclerView.
        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mCategoryLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The header adapter is given to the shops adapter, which receives the popular rows
        // through changePopularHeaderCursor.
        mNearbyShopsHeaderAdapter = new NearbyPopularHeaderAdapter(mContext, null);
        mAdapter = new NearbyShopsAdapter(getActivity(), null, mNearbyShopsHeaderAdapter);
        mRecyclerView.setAdapter(mAdapter);
        // The popular header loader is started once per view and is destroyed in onDestroy.
        getLoaderManager().initLoader(mPopularCallback.hashCode(), null, mPopularCallback);

        // Loads the next page when the user scrolls down far enough that the last visible row is
        // the last item. For example, with 4 rows on screen, the first at position 16 and 20 items
        // in all, 4 + 16 >= 20 triggers a request.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) //check for scroll down
                {

                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
                    if (loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the request so further scroll events cannot send the
                            // same page again while it is in flight.
                            loading = false;
  
                            // Both branches send the current category, which is null in the else
                            // branch.
                            if (catId != null) {
                                L.e("CategorySelected ", CategorySelected + " ;;;" + catId);
							callSearch(((LookupApplication) mContext.getApplicationContext()).getAccount().getLatitude(),
									((LookupApplication) mContext.getApplicationContext()).getAccount().getLongitude(),
									-1, catId);
                            } else {
							callSearch(((LookupApplication) mContext.getApplicationContext()).getAccount().getLatitude(),
									((LookupApplication) mContext.getApplicationContext()).getAccount().getLongitude(),
									-1, null);
                            }

                        }
                    }

                }
                RecyclerViewPositionHelper mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(recyclerView);
                try {
                    if (mRecyclerViewHelper.findFirstVisibleItemPosition() == 0) {
                        mNearbyShopsHeaderAdapter.getItemCount();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        // Same end-of-list paging for categories, driven by catLoad. The child count is stored in
        // catVisibleItemCount and the first visible position in catPastVisiblesItems; only their
        // sum is used.
        mCategoryRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) //check for scroll down
                {

                            // Same end test as the shop list, against the category layout manager.
                            catVisibleItemCount = mCategoryLayoutManager.getChildCount();
                            catTotalItemCount = mCategoryLayoutManager.getItemCount();
                            catPastVisiblesItems = ((LinearLayoutManager) mCategoryLayoutManager).findFirstVisibleItemPosition();


                    if (catLoading) {
                        if ((catVisibleItemCount + catPastVisiblesItems) >= catTotalItemCount) {
                            // Blocks further category requests until this one succeeds.
                            catLoading = false;

                            OrderResponse mResponse = new OrderResponse();
							// Example: after the filter button's page-0 request succeeds, catLoad
							// is 1, so this asks for page 1 and, on success, moves catLoad to 2.
							mResponse.mPage = catLoad;
							L.d("Pageeee" + catLoad);
                            UIController.getCategories(mContext, mResponse, new IResultListener<OrderResponse>() {
                                @Override
                                public void onResult(OrderResponse result) {
                                    if (result.success) {
										catLoad++;
                                        catLoading = true;
                                    }
                                }
                            });
                        }
                    }


                }

            }

        });

        // Picking a category hides the picker, shows its name and searches within it from page 0.
        // catId keeps it for later pages and searches, and the shops loader is restarted with it
        // so it reloads with that filter. An analytics event records the account name, user ID
        // and category name.
        mCategoryRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        try {
						CategorySelected = true;
                            mCategoryRecyclerView.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            // The location row is made visible and then hidden again, so the net
                            // result is the category row shown and the location row gone.
                            mLayoutLocation.setVisibility(View.VISIBLE);
                            mLayoutCategory.setVisibility(View.VISIBLE);
                            mLayoutLocation.setVisibility(View.GONE);

                             // The chosen category comes from the adapter's current cursor at the
                             // tapped position.
                             mCategory = mCategoryAdapter.getSelectedCatgory(position);
                            mCategoryTitle.setText(mCategory.mName);
                            catId = mCategory.mId;
                            // Reset before callSearch so the first request for the new category
                            // asks for page 0.
                            Constants.LOADMORE_COUNT = 0;
						callSearch(((LookupApplication) mContext.getApplicationContext()).getAccount().getLatitude(),
								((LookupApplication) mContext.getApplicationContext()).getAccount().getLongitude(),
								-1, mCategory.mId);

                            Bundle b = new Bundle();
                            b.putString("catId", mCategory.mId);
                            getLoaderManager().restartLoader(mShopsCallback.hashCode(), b, mShopsCallback);

                            HashMap<String, String> values = new HashMap<String, String>();
                        values.put("name",
                                    ((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
						values.put("username",
								((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                        values.put("Category", mCategory.mName);
                        Analytics analytics = new Analytics(mContext);
                        analytics.recordEvent(mContext, "Nearby", "Category filter", values);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
        );


        return layout;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the shops and popular loaders by the same hashCode ids used to create them.
        getLoaderManager().destroyLoader(mShopsCallback.hashCode());
        getLoaderManager().destroyLoader(mPopularCallback.hashCode());
    }

    private void openAutocompleteActivity() {
        try {
            // The autocomplete activity requires Google Play Services to be available. The intent
            // builder checks this and throws an exception if it is not the case.
            Intent intent = new PlaceAutocomplete.IntentBuilder(REQUEST_CODE_AUTOCOMPLETE).build(getActivity());
            // The activity's result comes back to this fragment tagged with
            // REQUEST_CODE_AUTOCOMPLETE.
            startActivityForResult(intent, REQUEST_CODE_AUTOCOMPLETE);
        } catch (GooglePlayServicesRepairableException e) {
            // Indicates that Google Play Services is either not installed or not up to date. Prompt
            // the user to correct the issue.
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), e.getConnectionStatusCode(),
                    0 /* requestCode */).show();
        } catch (GooglePlayServicesNotAvailableException e) {
            // Indicates that Google Play Services is not available and the problem is not easily
            // resolvable.
            String message = "Google Play Services is not available: " +
                    GoogleApiAvailability.getInstance().getErrorString(e.errorCode);
            // The message is logged and also shown to the user as a short toast.
            L.d(message);
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a full-screen search dialog whose result list shares mAdapter with the main list, so
     * cursor changes from ShopsCallback show in both. Typing non-empty text searches; the back key
     * or the back image clears the query and reloads the shops loader.
     */
    public void loadToolBarSearch() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.view_toolbar_search, null);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.parent_toolbar_search);
        ImageView imgToolBack = (ImageView) view.findViewById(R.id.img_tool_back);
        final EditText edtToolSearch = (EditText) view.findViewById(R.id.edt_tool_search);
        RecyclerView listSearch = (RecyclerView) view.findViewById(R.id.list_search);

        final TextView txtEmpty = (TextView) view.findViewById(R.id.txt_empty);

        listSearch.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // This shares the adapter instance, not a copy, so the header hidden below is hidden in
        // the main list as well.
        listSearch.setAdapter(mAdapter);

        edtToolSearch.setHint("Search for business");

        final Dialog toolbarSearchDialog = new Dialog(mContext, R.style.MaterialSearch);
        toolbarSearchDialog.setContentView(view);
        // Non-cancelable, so the back key does not close the dialog on its own; the key listener
        // below clears the query and dismisses it.
        toolbarSearchDialog.setCancelable(false);
        toolbarSearchDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        toolbarSearchDialog.getWindow().setGravity(Gravity.BOTTOM);

        toolbarSearchDialog.show();

        // Set after show() so the keyboard opens together with the dialog.
        toolbarSearchDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        edtToolSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Hides the popular header while the user is typing a search.
                    mAdapter.hideHeader(true);
                }
            }
        });

        toolbarSearchDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns true only for the back key, marking it handled; other keys pass on to
                // normal handling.
                boolean flag = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    Bundle b = new Bundle();
                    // This bundle has no catId, so ShopsCallback gets null for it and the
                    // restarted loader also runs without the category filter, even though the
                    // catId field is kept.
                    b.putString("query", null);
                    mQuery = null;
                    getLoaderManager().restartLoader(mShopsCallback.hashCode(), b, mShopsCallback);
                    Constants.LOADMORE_COUNT = 0;
                    toolbarSearchDialog.dismiss();
                    hideKeyboard();
                    flag = true;
                }
                return flag;
            }
        });

        edtToolSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Empty text, for example after the field is cleared, does nothing, so the
                    // previous query and list stay in place.
                    if (s.toString() != null && !s.toString().isEmpty()) {
                        Bundle b = new Bundle();
                        // The bundle carries no catId, so the restarted loader runs without a
                        // category, while the server search below still sends the current catId.
                        b.putString("query", s.toString());
                        mQuery = s.toString();
                        getLoaderManager().restartLoader(mShopsCallback.hashCode(), b, mShopsCallback);
                        Constants.LOADMORE_COUNT = 0;
						callSearch(((LookupApplication) mContext.getApplicationContext()).getAccount().getLatitude(),
								((LookupApplication) mContext.getApplicationContext()).getAccount().getLongitude(),
                                -1, catId);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        imgToolBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();

                Bundle b = new Bundle();
                b.putString("query", null);
                mQuery = null;
                getLoaderManager().restartLoader(mShopsCallback.hashCode(), b, mShopsCallback);
                Constants.LOADMORE_COUNT = 0;
                // Unlike the back key path, this one also brings back the popular header that was
                // hidden when the field got focus.
                mAdapter.hideHeader(false);
                SearchClicked = false;
                toolbarSearchDialog.dismiss();
            }
        });
    }
    /**
     * Resets both static page counters so a view created later starts paging from page 0 for shops
     * and categories.
     */
    @Override
    public void onDestroyView() {
        try {
            Constants.LOADMORE_COUNT = 0;
            catLoad = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroyView();

    }

    /**
     * Closes the soft keyboard of whichever view in the activity has focus; with no focused view
     * there is nothing to hide.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View v = getActivity().getCurrentFocus();
        if (v == null)
            return;

        // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }



    /**
     * Text search that keeps the category filter: unlike the dialog path, it puts catId in the
     * loader bundle, so both the loader and the server search use it. Empty text is ignored; a
     * null newText throws on toString, and the exception is caught and printed, so nothing
     * changes.
     */
    public void searchInCategory(String newText) {
        try {
            if (newText.toString() != null && !newText.toString().isEmpty()) {
                Bundle b = new Bundle();
                b.putString("query", newText.toString());
                b.putString("catId", catId);
                mQuery = newText.toString();
                getLoaderManager().restartLoader(mShopsCallback.hashCode(), b, mShopsCallback);
                Constants.LOADMORE_COUNT = 0;
				callSearch(((LookupApplication) mContext.getApplicationContext()).getAccount().getLatitude(),
						((LookupApplication) mContext.getApplicationContext()).getAccount().getLongitude(),
						-1, catId);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Feeds the popular header: a PopularLoader built for the account's stored location supplies a
     * cursor that goes into the shops adapter's header.
     */
    private class PopularCallbacks implements LoaderManager.LoaderCallbacks<PopularLoader.Result> {
        boolean otpFlag = true;

        @Override
        public Loader<PopularLoader.Result> onCreateLoader(int id, Bundle args) {
           Location location = ((LookupApplication) mContext.getApplicationContext()).getAccount().getLocation();
           return new PopularLoader(mContext, location);
        }

        @Override
        public void onLoadFinished(Loader<PopularLoader.Result> loader, PopularLoader.Result data) {

            // If the data or its cursor is unusable, the exception is printed and the header keeps
            // its old rows.
            try {
                mAdapter.changePopularHeaderCursor(data.cursor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoaderReset(Loader<PopularLoader.Result> loader) {
            // Releases the header's cursor when the loader is reset.
            mAdapter.changePopularHeaderCursor(null);
        }
    }
        /**
         * Feeds the category picker. mCategoryAdapter is created by the filter button before it
         * calls initLoader, so it exists when results arrive.
         */
        private class CategoryCallbacks implements LoaderManager.LoaderCallbacks<CategoryLoader.Result> {
            boolean otpFlag = true;

            @Override
            public Loader<CategoryLoader.Result> onCreateLoader(int id, Bundle args) {
                Location location = ((LookupApplication) mContext.getApplicationContext()).getAccount().getLocation();
                return new CategoryLoader(mContext, "");

            }

            @Override
            public void onLoadFinished(Loader<CategoryLoader.Result> loader, CategoryLoader.Result data) {
                // Swaps the loaded category rows into the picker's adapter.
                mCategoryAdapter.changeCursor(data.cursor);

            }

            @Override
            public void onLoaderReset(Loader<CategoryLoader.Result> loader) {
                mCategoryAdapter.changeCursor(null);
            }


        }

        /**
         * Feeds the shop list. A loader takes mQuery as it stands when the loader is created and
         * takes catId only from the arguments bundle, with null when there is no bundle, so both
         * must be set before restartLoader.
         */
        private class ShopsCallback implements LoaderManager.LoaderCallbacks<NearbyLoader.Result> {
            boolean otpFlag = true;

            @Override
            public Loader<NearbyLoader.Result> onCreateLoader(int id, Bundle args) {
                Location location = ((LookupApplication) mContext.getApplicationContext()).getAccount().getLocation();
                return new NearbyLoader(mContext, location, mQuery, args == null ? null : args.getString("catId"));
            }

            @Override
            public void onLoadFinished(Loader<NearbyLoader.Result> loader, NearbyLoader.Result data) {
                if (data != null && mAdapter != null) {
                    // The query goes to the adapter along with the rows.
                    mAdapter.changeCursor(data.cursor, data.query);

                    try {
                        // Only a non-empty result shows the list and hides the empty view and
                        // progress bar; an empty result leaves those views as updateLoad last set
                        // them.
                        if (data.cursor.getCount() != 0) {
                            mRecyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            mProgress.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onLoaderReset(Loader<NearbyLoader.Result> loader) {
                mAdapter.changeCursor(null);
            }


        }


    /**
     * Switches between the loading state (progress shown, empty view hidden) and the no-results
     * state (progress hidden, empty view shown). In both states the list is INVISIBLE, keeping its
     * space in the layout, and ShopsCallback makes it visible again when rows arrive.
     */
    public void updateLoad(boolean show) {
        if (show) {
            try {
                if (mProgress != null) {
                    mProgress.setVisibility(View.VISIBLE);
                }
                emptyView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Unlike the show branch, there is no null check here, so a call made before
                // onCreateView throws, and the exception is caught and printed.
                mProgress.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
