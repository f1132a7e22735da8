/*
 * Tests how a picture reaches the main screen and how it is edited: camera capture into a temp
 * folder, gallery pick, flips and left rotation, and the crop round trip with its done, cancel and
 * ad paths. Results are read from the ImageView's bitmap. Where Robolectric's legacy graphics keep
 * no pixels, they are read from the bitmap and matrix each step was created from.
 */
package mellavan.reverse.imagesearch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ImageTest extends AppTest {

    private static void assertImageShown(MainActivity main) {
        // Once a picture is shown, the search and edit buttons appear, the add panel hides and the
        // background turns black.
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgSearch).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgEdit).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.LLAddImage).getVisibility());
        assertEquals(Color.BLACK, ((ColorDrawable) main.findViewById(R.id.relativelayout).getBackground()).getColor());
    }

    @Test
    public void cameraPhotoIsShown() throws Exception {
        MainActivity main = launch().get();
        // Opens the add panel, whose camera button starts the capture.
        main.findViewById(R.id.imgAdd).performClick();
        main.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(output.getPath());
        // The app names an output file inside a folder called tempPhoto. The test then writes the
        // photo itself, playing the camera app's part.
        assertEquals("tempPhoto", photo.getParentFile().getName());

        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 64 x 48 frame saved at JPEG quality 90. Its 4:3 ratio is what the display
            // check below looks for.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The reply has null data, so the app must read the file it named in EXTRA_OUTPUT rather
        // than a returned Uri.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
        ImageView imageview = main.findViewById(R.id.imageview);
        // Glide decodes off the main thread. The loop polls up to 100 times, 20 ms apart (about 2
        // s), draining the looper until a bitmap is set.
        for (int i = 0; i < 100 && !(imageview.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            idle();
        }
        // Glide fits the photo to the view, keeping its 4:3 shape.
        Bitmap shown = shown(imageview);
        // Height must be three quarters of width within 1 px: a bitmap 400 px wide must be 299 to
        // 301 px high.
        assertEquals(shown.getWidth() * 3 / 4, shown.getHeight(), 1);
        assertImageShown(main);

        // Opened again, with the last photo and then with none in the folder: the folder is
        // emptied and is there for the next photo.
        for (int i = 0; i < 2; i++) {
            main.findViewById(R.id.camera).performClick();
            File next = new File(shadowOf(main).getNextStartedActivityForResult().intent
                    .<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
            assertTrue(next.getParentFile().isDirectory());
            assertFalse(photo.exists());
        }
    }

    @Test
    public void galleryPictureIsShown() throws Exception {
        MainActivity main = launch().get();
        Uri uri = pickPicture(main, 40, 30);
        // The picked Uri is stored in the static myuri, and the 40 x 30 picture is shown at its
        // own size, unscaled.
        assertEquals(uri, MainActivity.myuri);
        Bitmap shown = shown(main.findViewById(R.id.imageview));
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
        assertImageShown(main);
    }

    /**
     * The host's legacy graphics keep no pixels through a matrix: each step is checked by the
     * bitmap it came from, the matrix it used and its size.
     */
    private static void assertStep(ImageView imageview, int viewId, float[] point, float[] mapped, int width, int height) {
        Bitmap before = shown(imageview);
        imageview.getRootView().findViewById(viewId).performClick();
        Bitmap after = shown(imageview);
        // The new bitmap must be made from the one shown just before, not from the original
        // picture, so each step builds on the last.
        assertSame(before, shadowOf(after).getCreatedFromBitmap());
        // Maps the point through the recorded matrix. For example, a horizontal flip sends (3, 5)
        // to (-3, 5).
        shadowOf(after).getCreatedFromMatrix().mapPoints(point);
        assertArrayEquals(mapped, point, 0.001f);
        assertEquals(width, after.getWidth());
        assertEquals(height, after.getHeight());
    }

    @Test
    public void rotateAndFlipTransformTheImage() {
        // The picture that a crop left: the host's legacy graphics decode no pixels from a file.
        CropImageActivity.imageCropped1 = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        MainActivity main = launch().get();
        ImageView imageview = main.findViewById(R.id.imageview);
        main.findViewById(R.id.imgEdit).performClick();
        assertStep(imageview, R.id.horizontal, new float[]{3, 5}, new float[]{-3, 5}, 40, 30);
        assertStep(imageview, R.id.vertical, new float[]{3, 5}, new float[]{3, -5}, 40, 30);
        // Left rotation sends (3, 5) to (5, -3), a turn of -90 degrees, and swaps 40 x 30 to 30 x
        // 40.
        assertStep(imageview, R.id.left, new float[]{3, 5}, new float[]{5, -3}, 30, 40);
    }

    /** Opens the crop screen on the shown picture, as crop does. */
    private CropImageActivity openCrop(MainActivity main) {
        // R.id.right starts the crop screen for result with request code 12. Any reply must carry
        // that code.
        main.findViewById(R.id.right).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(12, crop.requestCode);
        return Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
    }

    /** Drags on the crop view from one bitmap pixel to another. */
    private static void drag(CropImageView view, float fromX, float fromY, float toX, float toY) {
        float[] points = {fromX, fromY, toX, toY};
        // The image matrix turns bitmap pixels into view coordinates. Padding is then added
        // because touch positions are measured from the view's outer edge.
        view.getImageMatrix().mapPoints(points);
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // Sends DOWN at the start point, then MOVE and UP at the end point, all with the same
            // timestamp.
            int p = i == 0 ? 0 : 2;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i],
                    points[p] + view.getPaddingLeft(), points[p + 1] + view.getPaddingTop(), 0));
        }
    }

    @Test
    public void cropKeepsTheDraggedRectangle() throws Exception {
        MainActivity main = launch().get();
        pickPicture(main, 200, 100);
        ImageView imageview = main.findViewById(R.id.imageview);
        Bitmap picked = shown(imageview);
        main.findViewById(R.id.imgEdit).performClick();

        CropImageActivity crop = openCrop(main);
        CropImageView cropView = crop.findViewById(R.id.imagecropp);
        assertSame(picked, ((BitmapDrawable) cropView.getDrawable()).getBitmap());
        // Before any drag, the crop covers the whole picture, so the cropped image is the picked
        // bitmap itself.
        assertSame(picked, cropView.getCroppedImage());
        // The expected result is the rectangle from (50, 20) to (150, 80), which is 100 x 60
        // pixels and is checked below.
        drag(cropView, 50, 20, 150, 80);
        crop.findViewById(R.id.done).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The crop screen's own intent carries request code 12. Receiving it makes MainActivity
        // show the crop and hide the edit panel.
        shadowOf(main).receiveResult(crop.getIntent(), Activity.RESULT_OK, null);
        Bitmap cropped = shown(imageview);
        assertEquals(100, cropped.getWidth());
        assertEquals(60, cropped.getHeight());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.LLEditImage).getVisibility());

        // Back cancels the crop: RESULT_CANCELED leaves the same cropped bitmap object shown.
        CropImageActivity cancelled = openCrop(main);
        cancelled.findViewById(R.id.back).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        shadowOf(main).receiveResult(cancelled.getIntent(), Activity.RESULT_CANCELED, null);
        assertSame(cropped, shown(imageview));
    }

    @Test
    public void cropDoneWaitsForTheAd() throws Exception {
        // With a store installer recorded, the crop screen has a loaded interstitial. Done shows
        // it, and still returns RESULT_OK and finishes.
        installFrom("com.android.vending");
        MainActivity main = launch().get();
        pickPicture(main, 200, 100);
        CropImageActivity crop = openCrop(main);
        assertTrue(crop.interstitialAd.isLoaded());
        crop.findViewById(R.id.done).performClick();
        assertFalse(crop.interstitialAd.isLoaded());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
    }
}
