/*
 * A Robolectric test runs the app without a device: a local upload server starts, the launcher
 * activity goes through its whole startup, the shared Cloudinary client is pointed at that server,
 * and print then walks the window's view tree depth first.
 */
package mellavan.reverse.imagesearch;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloudinary.android.MediaManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudinaryServer;

/**
 * The start: plays the host's part. Starts the Cloudinary stand-in, launches the app through the
 * launcher intent that the manifest declares, points the client at the stand-in and prints what
 * the screen shows. Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        CloudinaryServer server = new CloudinaryServer();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher intent names the activity only by class name, so the class is loaded by
        // reflection; asSubclass throws ClassCastException if it is not an Activity.
        Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start, launcher).setup().get();
        // This runs after setup(), so only uploads started from here on go to the local server.
        MediaManager.get().getCloudinary().config.uploadPrefix = server.prefix();
        System.out.println("Started " + start.getSimpleName() + "; uploads go to " + server.prefix());
        print(activity.getWindow().getDecorView(), "");
        server.stop();
    }

    private static void print(View view, String indent) {
        // isShown is false when this view or any ancestor is hidden, so returning here skips the
        // whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Ids above 0x7f000000 belong to the app's own resource package, so framework views are
        // not listed. Their children are still visited, at the same indent, so only listed views
        // add a level.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getResources().getResourceEntryName(view.getId()) + " ("
                    + view.getClass().getSimpleName() + ", " + view.getWidth() + "x" + view.getHeight() + ")" + text);
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
