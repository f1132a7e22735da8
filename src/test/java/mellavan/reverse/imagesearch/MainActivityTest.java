/*
 * Tests MainActivity's launch sizing, permission handling, consent dialog, ads, panels, share and
 * back behaviour. The installer and locale qualifiers are set before launch, because the tests
 * expect them to take effect during launch. Each launch also records a permission request, which
 * nextScreen skips.
 */
package mellavan.reverse.imagesearch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void startSizesViewsFromTheScreen() {
        MainActivity main = launch().get();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        ImageView imgAdd = main.findViewById(R.id.imgAdd);
        // Uses the same formula as dbHelper. On a 720 x 1280 screen this is 150 * 720 / 1080 = 100
        // wide and 150 * 1280 / 1920 = 100 high.
        assertEquals(150 * width / 1080, imgAdd.getLayoutParams().width);
        assertEquals(150 * height / 1920, imgAdd.getLayoutParams().height);
        View camera = main.findViewById(R.id.camera);
        // This top margin is negative and scaled by width, not height, truncating toward zero: -15
        // * 720 / 1080 = -10.
        assertEquals(-15 * width / 1080, ((ViewGroup.MarginLayoutParams) camera.getLayoutParams()).topMargin);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imgSearch).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.LLAddImage).getVisibility());
    }

    @Test
    public void aDeniedOrEmptyPermissionResultClosesTheApp() {
        MainActivity main = launch().get();
        PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Launch asks for four permissions at once. The reply is fed in by calling the handler
        // directly.
        assertEquals(4, request.requestedPermissions.length);
        int g = PackageManager.PERMISSION_GRANTED, d = PackageManager.PERMISSION_DENIED;
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{g, g, g, g});
        assertFalse(main.isFinishing());
        // One denial among four grants is enough to finish the activity.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{g, d, g, g});
        assertTrue(main.isFinishing());

        MainActivity interrupted = launch().get();
        // An empty result also finishes the activity, even on a freshly launched screen.
        interrupted.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertTrue(interrupted.isFinishing());
    }

    @Test
    public void consentIsAskedOnceInTheEea() {
        // A French locale makes the consent library treat the device as being in the EEA. The
        // dialog then shows before any ad loads.
        RuntimeEnvironment.setQualifiers("fr-rFR");
        installFrom("com.android.vending");
        MainActivity main = launch().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertSame(ConsentSDK.Builder.dialog, dialog);
        assertTrue(dialog.isShowing());
        assertFalse(main.interstitialAd != null && main.interstitialAd.isLoaded());

        // Declining still records isDone in the consentpreff preferences and lets the interstitial
        // load. idle runs the work this posts.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(app.getSharedPreferences("consentpreff", Context.MODE_PRIVATE).getBoolean("isDone", false));
        assertTrue(main.interstitialAd.isLoaded());

        // A second launch finds isDone and creates no new dialog, so the latest dialog is still
        // the first one.
        launch();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noConsentDialogOutsideTheEea() {
        RuntimeEnvironment.setQualifiers("en-rUS");
        launch();
        // The latest dialog is null only if no AlertDialog was created during this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void onlyStoreInstallsCountAsStoreVersions() {
        installFrom("com.android.vending");
        // Two installer names count as the store. Any other name, and no name at all, do not.
        assertTrue(MainActivity.isStoreVersion(app));
        installFrom("com.google.android.feedback");
        assertTrue(MainActivity.isStoreVersion(app));
        installFrom("com.example.sideloader");
        assertFalse(MainActivity.isStoreVersion(app));
        installFrom(null);
        assertFalse(MainActivity.isStoreVersion(app));
    }

    @Test
    public void settingsOpensAfterTheAdAndAFreshAdLoads() {
        installFrom("com.android.vending");
        MainActivity main = launch().get();
        InterstitialAd shown = main.interstitialAd;
        assertTrue(shown.isLoaded());
        main.findViewById(R.id.settings).performClick();
        // Settings first shows the loaded ad, which then stops being loaded. The next screen is
        // SettingsActivity, and a new, loaded InterstitialAd replaces the old one.
        assertFalse(shown.isLoaded());
        assertEquals(SettingsActivity.class.getName(), nextScreen(main).getComponent().getClassName());
        assertNotSame(shown, main.interstitialAd);
        assertTrue(main.interstitialAd.isLoaded());
    }

    @Test
    public void sideloadedSettingsOpensWithoutAnAd() {
        MainActivity main = launch().get();
        // Without a store installer no ad loads, and settings opens at once.
        assertFalse(main.interstitialAd.isLoaded());
        main.findViewById(R.id.settings).performClick();
        assertEquals(SettingsActivity.class.getName(), nextScreen(main).getComponent().getClassName());
    }

    @Test
    public void addButtonTogglesTheAddPanel() {
        MainActivity main = launch().get();
        ImageView imgAdd = main.findViewById(R.id.imgAdd);
        View panel = main.findViewById(R.id.LLAddImage);
        imgAdd.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The add button's icon switches between the cancel and add drawables along with the panel
        // state.
        assertEquals(R.drawable.cancel, shadowOf(imgAdd.getDrawable()).getCreatedFromResId());
        imgAdd.performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals(R.drawable.btn_add, shadowOf(imgAdd.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void editButtonTogglesTheEditPanel() {
        MainActivity main = launch().get();
        View panel = main.findViewById(R.id.LLEditImage);
        main.findViewById(R.id.imgEdit).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        main.findViewById(R.id.imgEdit).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void shareOffersTheStoreLink() {
        MainActivity main = launch().get();
        main.findViewById(R.id.share).performClick();
        Intent chooser = nextScreen(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Share also goes through a chooser, and its SEND text includes the store link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=mellavan.reverse.imagesearch"));
    }

    @Test
    public void backClearsTheImageAndTheFlags() throws Exception {
        MainActivity main = launch().get();
        pickPicture(main, 40, 30);
        // Picking a picture sets btnSearch to 1.
        assertEquals(1, Constant.btnSearch);
        main.onBackPressed();
        // Back keeps the drawable but clears its bitmap, resets btnSearch and btnEdit to 0, and
        // finishes.
        assertNull(shown(main.findViewById(R.id.imageview)));
        assertEquals(0, Constant.btnSearch);
        assertEquals(0, Constant.btnEdit);
        assertTrue(main.isFinishing());
    }
}
