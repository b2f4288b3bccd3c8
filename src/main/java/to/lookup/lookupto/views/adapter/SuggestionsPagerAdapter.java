/*
 * Drives a one-page pager whose page is a vertical suggestions list. instantiateItem inflates the
 * page, attaches a SuggestionsListAdapter that starts with no cursor, and starts a loader. The
 * loader callbacks hand each result cursor to that adapter, or null on reset. The callbacks always
 * write to the adapter created by the latest instantiateItem, which replaces mSuggestionsAdapter
 * each time.
 */
package to.lookup.lookupto.views.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.solovyev.android.views.llm.LinearLayoutManager;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.views.loader.SuggestionsLoader;

public class SuggestionsPagerAdapter extends PagerAdapter {

    AppCompatActivity mActivity;
    Context mContext;
    EditText mEntryText;
    RecyclerView mCategoryRecyclerView;
    private LinearLayoutManager mLayoutManager;
    SuggestionsListAdapter mSuggestionsAdapter;
    SuggestionsListAdapter.KeyClickListener mListener;
    private static final int NO_OF_EMOTICONS_PER_PAGE = 4;
    private final SuggestionsCallbacks mCategoryCallback = new SuggestionsCallbacks();

    public SuggestionsPagerAdapter(AppCompatActivity activity,EditText entryText, SuggestionsListAdapter.KeyClickListener listener) {
        mActivity = activity;
        mListener = listener;
        mContext = activity;
        mEntryText = entryText;
    }

    @Override
    public int getCount() {
        // The pager always holds exactly one page.
        return 1;
    }

    @Override
    public Object instantiateItem(View collection, int position) {

        // Inflated without a parent; the view is attached to the ViewPager below and returned as
        // the page key.
        View layout = mActivity.getLayoutInflater().inflate(R.layout.suggestions_list, null);
        mCategoryRecyclerView = (RecyclerView) layout.findViewById(R.id.suggestionsList);
        mCategoryRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false);
        mCategoryRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts with a null cursor and shows no rows until onLoadFinished supplies
        // one.
        mSuggestionsAdapter = new SuggestionsListAdapter(mActivity,null,mEntryText);
        mCategoryRecyclerView.setAdapter(mSuggestionsAdapter);
        // The id is the hashCode of the single callbacks instance, so calling this again reuses
        // the existing loader instead of starting a new one.
        mActivity.getSupportLoaderManager().initLoader(mCategoryCallback.hashCode(), null,  mCategoryCallback);

        ((ViewPager) collection).addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its root view, so the two are matched by identity.
        return view == object;
    }


    private class SuggestionsCallbacks implements LoaderManager.LoaderCallbacks<SuggestionsLoader.Result> {

        boolean otpFlag = true;

        @Override
        public Loader<SuggestionsLoader.Result> onCreateLoader(int id, Bundle args) {
            ((LookupApplication)mContext.getApplicationContext()).getAccount().getLocation();

            // Every loader is built with an empty string as its second argument.
            return new SuggestionsLoader(mContext,"");
        }

        @Override
        public void onLoadFinished(Loader<SuggestionsLoader.Result> loader,
                                   SuggestionsLoader.Result data) {
            // changeCursor closes the previous cursor when this one differs from it.
            mSuggestionsAdapter.changeCursor(data.cursor);
        }

        @Override
        public void onLoaderReset(Loader<SuggestionsLoader.Result> loader) {
            mSuggestionsAdapter.changeCursor(null);
        }
    }


}
