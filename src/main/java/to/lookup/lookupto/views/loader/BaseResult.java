/*
 * Common base for loader results; clear() does nothing here, and subclasses may override it.
 */
package to.lookup.lookupto.views.loader;

public abstract class BaseResult {

    protected void clear() {
    }
}
