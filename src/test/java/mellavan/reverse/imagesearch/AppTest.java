package mellavan.reverse.imagesearch;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cloudinary.android.MediaManager;
import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobManager;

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
        Constant.btnSearch = Constant.btnEdit = Constant.btnsImageSelect = Constant.btnsImageEdit = Constant.flag = 0;
        MainActivity.bitmap11 = MainActivity.imageCropped = CropImageActivity.imageCropped1 = null;
        MainActivity.myuri = null;
        MainActivity.isfromplay = false;
        ReflectionHelpers.setStaticField(MediaManager.class, "_instance", null);
        ReflectionHelpers.setStaticField(JobManager.class, "instance", null);
        for (JobApi api : JobApi.values()) {
            ReflectionHelpers.setField(api, "mCachedProxy", null);
        }
    }

    @After
    public void tearDownGlide() {
        Glide.tearDown();
    }

    /** MainActivity through the launcher intent that the manifest declares. */
    protected ActivityController<MainActivity> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
