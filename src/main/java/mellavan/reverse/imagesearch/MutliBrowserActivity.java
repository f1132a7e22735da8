/*
 * Extends the single-page results screen with a visible row of four engine tabs that share one
 * webview. Each tab builds its engine's search URL from the image link in the "cloudurlishere"
 * extra. super.onCreate must run first, because the url and webview fields used here come from the
 * parent.
 */
package mellavan.reverse.imagesearch;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;

/**
 * BrowseActivity's screen and actions, with one tab per search engine. Each tab loads the
 * uploaded image's search-by-image page; Google, which BrowseActivity loads, comes first.
 */
public class MutliBrowserActivity extends BrowseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image link is appended to each engine's query string exactly as received, without
        // encoding.
        String image = getIntent().getStringExtra("cloudurlishere");
        // Array order matches the tab order added below, so tab position n loads urls[n]. Position
        // 0 reuses the parent's url.
        final String[] urls = {url,
                "https://www.bing.com/images/search?view=detailv2&iss=sbi&q=imgurl:" + image,
                "https://yandex.com/images/search?rpt=imageview&url=" + image,
                "https://tineye.com/search?url=" + image};

        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setVisibility(View.VISIBLE);
        // The first addTab selects that tab, but the listener is attached only afterwards, so the
        // parent's page is not loaded a second time.
        for (String engine : new String[]{"Google", "Bing", "Yandex", "TinEye"}) {
            tabs.addTab(tabs.newTab().setText(engine));
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                webview.loadUrl(urls[tab.getPosition()]);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Reselecting the tab already shown loads nothing. Only a change of tab reloads the
            // webview.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }
}
