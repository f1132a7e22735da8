/*
 * Tests the search button end to end against a local CloudinaryServer. The picture is saved as a
 * JPEG and uploaded by an android-job job that the test runs itself. The returned link then opens
 * the results screen that Constant.flag selects. A failed upload or a missing network must close
 * the progress dialog and show a message.
 */
package mellavan.reverse.imagesearch;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.cloudinary.android.MediaManager;
import com.evernote.android.job.v21.PlatformJobService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import standin.CloudinaryServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTest {

    CloudinaryServer server;
    MainActivity main;

    @Before
    public void startServer() throws Exception {
        server = new CloudinaryServer();
        // Launching first creates the MediaManager whose config the lines below change. The
        // picture is picked before each test, and its started activities are cleared so that
        // search() sees only what the search starts.
        main = launch().get();
        // The settings of this run: the stand-in's address, and a cloud name that puts "webp" in
        // the returned URL.
        MediaManager.get().getCloudinary().config.uploadPrefix = server.prefix();
        MediaManager.get().getCloudinary().config.cloudName = "webp-demo";
        pickPicture(main, 40, 30);
        shadowOf(main).clearNextStartedActivities();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Taps search and plays the OS's part: runs android-job's scheduled upload job. */
    private Intent search() throws Exception {
        // Search shows a ProgressDialog and schedules the upload as a platform job instead of
        // uploading at once.
        main.findViewById(R.id.imgSearch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        JobInfo job = null;
        // Polls up to 100 times, 50 ms apart, until the job appears in the scheduler.
        for (int i = 0; i < 100 && job == null; i++) {
            Thread.sleep(50);
            idle();
            job = uploadJob();
        }
        // Robolectric's JobScheduler never runs jobs, so the test starts android-job's service
        // with the job's id and extras, leaving the other JobParameters arguments empty.
        Robolectric.setupService(PlatformJobService.class).onStartJob(new JobParameters(null, null,
                job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        // Allows up to 200 waits of 50 ms (10 s) for the upload to finish and close the dialog.
        for (int i = 0; i < 200 && dialog.isShowing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertFalse(dialog.isShowing());
        return shadowOf(main).getNextStartedActivity();
    }

    private JobInfo uploadJob() {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo pending : scheduler.getAllPendingJobs()) {
            if (pending.getService().getClassName().equals(PlatformJobService.class.getName())) {
                // Cancelling removes the job, so a second search() finds only its own new job.
                scheduler.cancel(pending.getId());
                return pending;
            }
        }
        return null;
    }

    @Test
    public void searchUploadsTheImageAndOpensTheResults() throws Exception {
        Intent browse = search();
        assertEquals(BrowseActivity.class.getName(), browse.getComponent().getClassName());
        String cloudUrl = browse.getStringExtra("cloudurlishere");
        // The link is also saved under CLoudUrl in the Path preferences.
        assertEquals(cloudUrl, app.getSharedPreferences("Path", Context.MODE_PRIVATE).getString("CLoudUrl", null));
        // The app's link has "jpg" where the server's had "webp", so the path reads jpg-demo and
        // the name ends in .jpg. The fetch below undoes this to reach the stored file.
        assertTrue(cloudUrl, cloudUrl.startsWith(server.prefix() + "/jpg-demo/image/upload/") && cloudUrl.endsWith(".jpg"));

        File[] written = new File(Environment.getExternalStorageDirectory(), "ReverseImage").listFiles();
        // Exactly one file is written to ReverseImage on external storage, and it starts with the
        // JPEG start marker FF D8.
        assertEquals(1, written.length);
        byte[] jpeg = Files.readAllBytes(written[0].toPath());
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // Fetching under the webp-demo path proves the server holds exactly the bytes saved
        // locally.
        try (InputStream served = new URL(cloudUrl.replace("/jpg-demo/", "/webp-demo/")).openStream()) {
            assertArrayEquals(jpeg, served.readAllBytes());
        }

        // A Wi-Fi-only device has no mobile NetworkInfo.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Leaves only Wi-Fi connected, so the app's network check must accept a device with no
        // mobile network at all.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A second search with flag 1 must open MutliBrowserActivity.
        Constant.flag = 1;
        assertEquals(MutliBrowserActivity.class.getName(), search().getComponent().getClassName());
    }

    @Test
    public void aFailedUploadClosesTheDialog() throws Exception {
        // The server answers an error: nothing is found at this upload address.
        MediaManager.get().getCloudinary().config.uploadPrefix = server.prefix() + "/missing";
        // A failed upload starts no activity, so search() returns null.
        assertNull(search());
        assertTrue(hasText(main.getWindow().getDecorView(), "Upload Failed, Please Try Again"));
    }

    @Test
    public void withoutNetworkNothingIsUploaded() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        main.findViewById(R.id.imgSearch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No job is expected here, so only the dialog is awaited, for up to 100 waits of 50 ms.
        // Afterwards the scheduler must hold no upload job.
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertFalse(dialog.isShowing());
        assertTrue(hasText(main.getWindow().getDecorView(), "No internet Connection Available"));
        assertNull(uploadJob());
    }
}
