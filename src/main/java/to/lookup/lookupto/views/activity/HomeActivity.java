/*
 * Has no members except a private constructor, so it can never be instantiated.
 */
package to.lookup.lookupto.views.activity;

/**
 * The home screen's earlier name, kept as DemoHome's log tag (DemoHome reads its simple name).
 */
public final class HomeActivity {

    private HomeActivity() {
    }
}
