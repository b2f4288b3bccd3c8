/*
 * Callback that tells an implementer to reset its media view.
 */
package to.lookup.lookupto.utils;

public interface MediaViewResetListener {
    void resetMediaView();
}
