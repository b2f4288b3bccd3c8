/*
 * Holds the name of the app's C2D_MESSAGE permission as a constant.
 */
package to.lookup.lookupto;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "to.lookup.lookupto.permission.C2D_MESSAGE";
    }
}
