/*
 * Base class for the Robolectric tests. Before each test it clears the app's static state and the
 * library singletons that would otherwise carry over between tests in one JVM, and after each test
 * it tears down Glide. Subclasses first launch MainActivity through its manifest launcher intent.
 * They then drive it as a user would, acting through activity shadows instead of real system apps.
 */
package mellavan.reverse.imagesearch;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cloudinary.android.MediaManager;
import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobManager;

import java.io.File;
import java.io.IOException;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as Android does, and resets what outlives one application between tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;

    @Before
    public void resetStatics() {
        app = RuntimeEnvironment.getApplication();
        // The chained assignment sets all five static ints to 0. Tests rely on flag 0 (one engine)
        // and btnSearch 0 as the starting state.
        Constant.btnSearch = Constant.btnEdit = Constant.btnsImageSelect = Constant.btnsImageEdit = Constant.flag = 0;
        MainActivity.imageToCrop = MainActivity.imageCropped = CropImageActivity.imageCropped1 = null;
        MainActivity.myuri = null;
        MainActivity.isfromplay = false;
        // Each test gets a fresh Application, but these static singletons stay in the JVM.
        // Clearing them by reflection makes the next code that needs them create them again
        // against the new Application.
        ReflectionHelpers.setStaticField(MediaManager.class, "_instance", null);
        ReflectionHelpers.setStaticField(JobManager.class, "instance", null);
        // JobApi enum constants live for the whole JVM. Each one caches a proxy in this field,
        // which is cleared so it is rebuilt.
        for (JobApi api : JobApi.values()) {
            ReflectionHelpers.setField(api, "mCachedProxy", null);
        }
    }

    @After
    public void tearDownGlide() {
        // Releases Glide's global instance so the next test starts a new one.
        Glide.tearDown();
    }

    /** The host's record of who installed the app. */
    protected void installFrom(String installer) {
        // Robolectric's package manager records this name, which MainActivity.isStoreVersion
        // reads. Passing null leaves no installer recorded.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), installer);
    }

    /** MainActivity through the launcher intent that the manifest declares. */
    protected ActivityController<MainActivity> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, postCreate, resume and visible, so the screen is fully shown
        // before a test touches its views.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** Picks a picture of the given size from the gallery, as the user does. */
    protected Uri pickPicture(MainActivity main, int width, int height) throws IOException {
        File file = new File(app.getCacheDir(), "picked.png");
        // Writes an all-black PNG of the requested size. Only the size matters to the tests, since
        // a 40 x 30 pick is shown as a 40 x 30 bitmap.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        main.findViewById(R.id.gallery).performClick();
        // The gallery tap must have started an activity for result. This takes that request so the
        // reply is matched to its request code.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // A path Uri: the host decodes content and file Uris only with its native graphics.
        Uri uri = Uri.parse(file.getAbsolutePath());
        // Delivers RESULT_OK with the Uri to onActivityResult, under the code that started the
        // pick.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        return uri;
    }

    protected static void idle() {
        // Runs every task queued on the main looper, including callbacks posted from background
        // threads.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The next screen that the activity started, skipping the system's own requests. */
    protected static Intent nextScreen(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Launching MainActivity requests permissions, which Robolectric records as a started
        // intent with this action, so those intents are skipped. Returns null when nothing else
        // was started.
        while (started != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    protected static boolean hasText(View view, String text) {
        // contentEquals compares the CharSequence directly, so spanned text also matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Searches depth-first and returns on the first match anywhere under the view.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static Bitmap shown(ImageView view) {
        // The view must hold a BitmapDrawable: any other drawable throws ClassCastException, and
        // no drawable throws NullPointerException. A BitmapDrawable holding no bitmap returns
        // null.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
