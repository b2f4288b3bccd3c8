/*
 * Drives the app from its launcher entry to the first screen that starts no other, then renders
 * that screen into a PNG file. The stub server is started before any activity is built, so calls
 * made during setup already find it. It is stopped in the finally block even when a step throws.
 * The launcher activity is resolved through the package manager rather than named, so the run
 * follows whatever the manifest declares.
 */
package to.lookup.lookupto;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import to.lookup.stubserver.StubServer;

/**
 * The start command's driver (the host's part): starts the stub server, opens the activity that
 * the manifest names MAIN/LAUNCHER under Robolectric and saves a PNG of the screen it leads to
 * (target/start.png, or the path in the start.png property). Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0).useAsHosts();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // resolveActivity returns null when no activity in this package matches MAIN/LAUNCHER,
            // and the next line would then throw a NullPointerException.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
            launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            // setup() runs create, start, post-create, resume and visible, so the screen is
            // attached and laid out before idleMainLooper runs the work it posted.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
            ShadowLooper.idleMainLooper();
            // The launcher routes on (walkthrough, name form or home): show where it leads.
            Intent next;
            // getNextStartedActivity removes the intent it returns, so each pass follows one start
            // made by the current screen. The loop ends on the first screen that starts nothing.
            // Further intents from earlier screens are never looked at.
            while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                ShadowLooper.idleMainLooper();
            }
            // The decor view's root covers the whole window, not only the content view.
            View screen = activity.getWindow().getDecorView().getRootView();
            // The size comes from the last layout pass; createBitmap throws on a width or height
            // of zero.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The start.png system property overrides the default; FileOutputStream does not
            // create a missing directory.
            String path = System.getProperty("start.png", "target/start.png");
            try (FileOutputStream out = new FileOutputStream(path)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + info.activityInfo.name + ", showing " + activity.getClass().getName()
                    + "; screen saved to " + path);
        } finally {
            server.stop();
        }
    }
}
