/*
 * Declares one release call, destroy, taking and returning nothing.
 */
package to.lookup.lookupto.interfaces;

/**
 * Something that holds resources until its owner is done with it and calls destroy.
 */
public interface IDestroyer {
    public void destroy();
}
