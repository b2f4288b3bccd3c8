/*
 * Caches the last delivered result so that a restarted loader hands it over at once. It loads
 * again only when nothing is cached or the observer has flagged a change. The observer is made and
 * registered on the first start and posts its callbacks to the main thread. It lives until reset,
 * when it is unregistered and the cached result is cleared.
 */
package to.lookup.lookupto.views.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Base of the app's loaders: loads in the background, keeps the last result, and reloads when
 * the content observer that a subclass registers sees a change.
 */
public abstract class AsyncLoader<T extends BaseResult> extends AsyncTaskLoader<T> {

    protected Context mContext;
    private T mResult;
    private ContentObserver mObserver;

    public AsyncLoader(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Registers observer on the URIs whose changes make this loader load again.
     */
    protected abstract void registerContentObserver(ContentObserver observer);

    protected abstract void unRegisterContentObserver(ContentObserver observer);

    @Override
    public void deliverResult(T result) {
        // A result that arrives after reset is neither kept nor delivered.
        if (isReset()) {
            return;
        }
        // Kept even while the loader is stopped, so the next onStartLoading can deliver it.
        mResult = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mObserver == null) {
            mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    onContentChanged();
                }
            };
            registerContentObserver(mObserver);
        }
        if (mResult != null) {
            deliverResult(mResult);
        }
        // takeContentChanged also clears the flag that onContentChanged set while the loader was
        // stopped.
        if (takeContentChanged() || mResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        if (mObserver != null) {
            unRegisterContentObserver(mObserver);
            // Set to null so that a start after reset registers a new observer.
            mObserver = null;
        }
        if (mResult != null) {
            mResult.clear();
            mResult = null;
        }
    }
}
