/*
 * A single boolean switch with a setter and a matching getter.
 */
package to.lookup.lookupto.interfaces;

/**
 * Something that can be switched on and off, such as an adapter that ignores touches while off.
 */
public interface IEnabler {
    public void setEnabled(boolean enable);

    public boolean isEnabled();
}
