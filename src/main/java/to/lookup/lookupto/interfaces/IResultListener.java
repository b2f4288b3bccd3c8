/*
 * Generic over the response, so onResult receives each call's own type.
 */
package to.lookup.lookupto.interfaces;

/**
 * Receives the filled-in response object once a UIController call finishes, on the UI thread.
 */
public interface IResultListener<T> {
    public void onResult(T result);
}
