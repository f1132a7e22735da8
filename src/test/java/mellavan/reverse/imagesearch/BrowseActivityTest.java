/*
 * Tests the results screens. These are the single Google page with its progress bar, copy, share
 * and open-in-browser buttons and back handling, the tabbed multi-engine screen, and the settings
 * screen that chooses between them. Each results screen is built directly with the image link in
 * the "cloudurlishere" extra, so no upload runs.
 */
package mellavan.reverse.imagesearch;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BrowseActivityTest extends AppTest {

    /**
     * Only the text of this link matters: it is pasted into every engine URL, and the shadow
     * WebView fetches nothing.
     */
    private static final String IMAGE = "http://127.0.0.1:8080/demo/image/upload/v1/abc.jpg";
    /**
     * The URL that BrowseActivity, and the first tab of the multi-engine screen, must load.
     */
    private static final String GOOGLE = "https://images.google.com/searchbyimage?image_url=" + IMAGE;

    private <T extends BrowseActivity> T open(Class<T> screen) {
        Intent intent = new Intent(app, screen).putExtra("cloudurlishere", IMAGE);
        // Generic over the screen class, so the same helper builds BrowseActivity and its
        // MutliBrowserActivity subclass.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the first item of the primary clip. It throws if nothing was ever
        // copied.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void resultsPageAndItsActions() {
        BrowseActivity browse = open(BrowseActivity.class);
        WebView webview = browse.findViewById(R.id.webview);
        assertEquals(GOOGLE, shadowOf(webview).getLastLoadedUrl());
        View progress = browse.findViewById(R.id.ProgressBar);
        // The bar is hidden first so that the next assertion proves onPageStarted shows it, rather
        // than the layout having left it visible.
        progress.setVisibility(View.GONE);
        shadowOf(webview).getWebViewClient().onPageStarted(webview, GOOGLE, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(webview).getWebViewClient().onPageFinished(webview, GOOGLE);
        assertEquals(View.GONE, progress.getVisibility());

        browse.findViewById(R.id.copyUrl).performClick();
        // Drains the main looper so that anything the copy click posted has run before the checks.
        idle();
        assertEquals(GOOGLE, clipboard());
        assertTrue(hasText(browse.getWindow().getDecorView(), "Link Copied"));

        browse.findViewById(R.id.shareApp).performClick();
        // Share goes through a chooser whose EXTRA_INTENT is the SEND intent. Its text starts with
        // the page URL and also contains the store link.
        Intent send = nextScreen(browse).getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(GOOGLE));
        assertTrue(text.contains("https://play.google.com/store/apps/details?id=mellavan.reverse.imagesearch"));

        browse.findViewById(R.id.openInBrowser).performClick();
        Intent view = nextScreen(browse);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(GOOGLE), view.getData());
    }

    @Test
    public void backGoesThroughTheHistoryThenCloses() {
        BrowseActivity browse = open(BrowseActivity.class);
        WebView webview = browse.findViewById(R.id.webview);
        // The shadow reports whatever canGoBack is set to. Back steps through the page history
        // while there is history, and finishes the screen only when there is none.
        shadowOf(webview).setCanGoBack(true);
        browse.onBackPressed();
        assertEquals(1, shadowOf(webview).getGoBackInvocations());
        assertFalse(browse.isFinishing());
        shadowOf(webview).setCanGoBack(false);
        browse.onBackPressed();
        assertTrue(browse.isFinishing());
    }

    @Test
    public void backWaitsForTheAd() {
        // With isfromplay set, the screen starts with a loaded interstitial. Back must show it,
        // after which it is no longer loaded, and must still finish the screen.
        MainActivity.isfromplay = true;
        BrowseActivity browse = open(BrowseActivity.class);
        assertTrue(browse.interstitialAd.isLoaded());
        browse.onBackPressed();
        assertFalse(browse.interstitialAd.isLoaded());
        assertTrue(browse.isFinishing());
    }

    @Test
    public void eachEngineHasItsTab() {
        MutliBrowserActivity multi = open(MutliBrowserActivity.class);
        WebView webview = multi.findViewById(R.id.webview);
        TabLayout tabs = multi.findViewById(R.id.tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(GOOGLE, shadowOf(webview).getLastLoadedUrl());
        String[] expected = {
                "https://www.bing.com/images/search?view=detailv2&iss=sbi&q=imgurl:" + IMAGE,
                "https://yandex.com/images/search?rpt=imageview&url=" + IMAGE,
                "https://tineye.com/search?url=" + IMAGE,
                GOOGLE};
        // Visits Bing, Yandex and TinEye, then returns to Google, so every selection is a real
        // change that fires onTabSelected. Selecting tab 0 first would load nothing.
        int[] order = {1, 2, 3, 0};
        for (int i = 0; i < order.length; i++) {
            tabs.getTabAt(order[i]).select();
            assertEquals(expected[i], shadowOf(webview).getLastLoadedUrl());
        }
        // Copy takes the page shown now, not the starting url, so after selecting Bing the
        // clipboard must hold the Bing link.
        tabs.getTabAt(1).select();
        multi.findViewById(R.id.copyUrl).performClick();
        assertEquals(expected[0], clipboard());
    }

    @Test
    public void settingsChoosesTheSearchMode() {
        MainActivity main = launch().get();
        main.findViewById(R.id.settings).performClick();
        Intent open = nextScreen(main);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        RadioGroup mode = settings.findViewById(R.id.searchMode);
        // AppTest reset the flag to 0, so the one-engine button starts checked.
        assertEquals(R.id.oneEngine, mode.getCheckedRadioButtonId());
        settings.findViewById(R.id.severalEngines).performClick();
        assertEquals(1, Constant.flag);
        // A second SettingsActivity built from the same intent reads the static flag and shows
        // severalEngines checked, which proves the choice outlives the first screen.
        assertEquals(R.id.severalEngines, Robolectric.buildActivity(SettingsActivity.class, open).setup().get()
                .<RadioGroup>findViewById(R.id.searchMode).getCheckedRadioButtonId());
        settings.findViewById(R.id.oneEngine).performClick();
        assertEquals(0, Constant.flag);
        settings.findViewById(R.id.back).performClick();
        assertTrue(settings.isFinishing());
    }
}
