/*
 * Loads a Google "search by image" page in a WebView, built from the image URL passed in the
 * intent extra "cloudurlishere". Three toolbar buttons act on whatever page the WebView shows at
 * that moment: copy its URL, share it with a store link, or open it in another app. An
 * interstitial ad is created on start, but it is requested only when MainActivity.isfromplay is
 * set. A back press shows that ad when it is loaded and waits for it to close, then walks back
 * through the WebView history or closes the screen. The rest of onCreate sizes and positions the
 * toolbar views from raw screen pixels through dbHelper.getWidth and dbHelper.getHeight.
 */
package mellavan.reverse.imagesearch;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class BrowseActivity extends AppCompatActivity {

    ImageView back;
    LinearLayout lltop;
    Context context;
    RelativeLayout relativelayout;
    dbHelper dbHelper;
    TextView txtview;
    ImageView copyUrl,shareApp,openInBrowser;
    private ClipData myClip;
    private ClipboardManager myClipboard;
    /**
     * Created in loadInterstitial at the start of onCreate. onBackPressed dereferences it without
     * a null check, so that call has to stay ahead of any user interaction.
     */
    InterstitialAd interstitialAd;

    String url;

    ProgressBar progressBar;
    WebView webview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_browse);
        // Runs before the back button is wired up, so interstitialAd is never null by the time
        // onBackPressed can fire.
        loadInterstitial();

        back = findViewById(R.id.back);

        copyUrl = findViewById(R.id.copyUrl);
        shareApp = findViewById(R.id.shareApp);
        openInBrowser = findViewById(R.id.openInBrowser);

        lltop = findViewById(R.id.lltop);
        relativelayout = findViewById(R.id.relativelayout);
        txtview = findViewById(R.id.txtview);
        context = this;
        dbHelper =new dbHelper(BrowseActivity.this);

        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

         // The extra is appended exactly as received. If it is absent, getStringExtra gives null
         // and string concatenation inserts the text "null".
         url =  "https://images.google.com/searchbyimage?image_url="+getIntent().getStringExtra("cloudurlishere");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This runs the override below, which may show the ad or step the WebView back.
                // finish() then closes the activity no matter which branch was taken.
                onBackPressed();
                finish();

            }
        });

        webview = findViewById(R.id.webview);
        progressBar = findViewById(R.id.ProgressBar);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(true);
        // With a WebViewClient set, link navigation stays inside this WebView instead of going to
        // an external browser. myWebClient also toggles the progress bar.
        webview.setWebViewClient(new myWebClient());

        webview.loadUrl(url);




        copyUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // getUrl() can return null before any page has loaded. The
                    // NullPointerException from toString() is then caught below, so no Snackbar
                    // appears.
                    String s = webview.getUrl().toString();
                    myClip = ClipData.newPlainText("Text", s);
                    myClipboard.setPrimaryClip(myClip);
                    Snackbar.make(relativelayout, "Link Copied", Snackbar.LENGTH_LONG).show();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });

        openInBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String s = webview.getUrl().toString();
                try {
                    // ACTION_VIEW lets the system choose a handler for the page URI. An
                    // ActivityNotFoundException, thrown when nothing can open it, is caught and
                    // only logged.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                    startActivity(browserIntent);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // The shared text is the current page URL, then four line breaks, the store
                    // listing link, and two more line breaks.
                    String s1 = webview.getUrl().toString() + "\n\n\n\nhttps://play.google.com/store/apps/details?id=mellavan.reverse.imagesearch" + "\n\n";

                    Intent in = new Intent(Intent.ACTION_SEND);
                    in.setType("text/plain");
                    String shareSub = "My app Name";
                    in.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                    in.putExtra(Intent.EXTRA_TEXT, s1);
                    // createChooser shows the app picker on every share, even when the user has
                    // set a default handler.
                    startActivity(Intent.createChooser(in, "choose one"));
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // Sizes come from raw screen pixels. The lines below change each view's existing params in
        // place, and that must happen before those params are copied further down.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        lltop.getLayoutParams().height = dbHelper.getHeight(height,160);
        back.getLayoutParams().width = dbHelper.getWidth(width,100);
        back.getLayoutParams().height = dbHelper.getHeight(height,100);

        shareApp.getLayoutParams().width = dbHelper.getWidth(width,100);
        shareApp.getLayoutParams().height = dbHelper.getHeight(height,100);

        copyUrl.getLayoutParams().width = dbHelper.getWidth(width,100);
        copyUrl.getLayoutParams().height = dbHelper.getHeight(height,100);

        openInBrowser.getLayoutParams().width = dbHelper.getWidth(width,100);
        openInBrowser.getLayoutParams().height = dbHelper.getHeight(height,100);



        int left = dbHelper.getWidth(width,45);
        int top = dbHelper.getHeight(height,30);
        int right = dbHelper.getWidth(width,20);
        int bottom = dbHelper.getHeight(height,30);
        // The copy constructor takes only the width and height set just above. Any rules from the
        // XML layout are dropped, so positioning comes only from the margins and addRule calls
        // that follow.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(back.getLayoutParams());
        relativeParams.setMargins(left, top, right, bottom);
        back.setLayoutParams(relativeParams);


        int left1 = dbHelper.getWidth(width,15);
        int top1 = dbHelper.getHeight(height,30);
        int right1 = dbHelper.getWidth(width,30);
        int bottom1 = dbHelper.getHeight(height,30);
        RelativeLayout.LayoutParams relativeParams1 = new RelativeLayout.LayoutParams(openInBrowser.getLayoutParams());
        relativeParams1.setMargins(left1, top1, right1, bottom1);
        // Together with the blocks below, this builds a right-to-left chain: openInBrowser sits at
        // the parent's right edge, copyUrl to its left, and shareApp to the left of copyUrl. Each
        // rule names the previous view's id, so changing this order breaks the chain.
        relativeParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        openInBrowser.setLayoutParams(relativeParams1);


        int left2 = dbHelper.getWidth(width,15);
        int top2 = dbHelper.getHeight(height,30);
        int right2 = dbHelper.getWidth(width,0);
        int bottom2 = dbHelper.getHeight(height,30);
        RelativeLayout.LayoutParams relativeParams2 = new RelativeLayout.LayoutParams(copyUrl.getLayoutParams());
        relativeParams2.setMargins(left2, top2, right2, bottom2);
        relativeParams2.addRule(RelativeLayout.LEFT_OF,R.id.openInBrowser);
        copyUrl.setLayoutParams(relativeParams2);


        int left3 = dbHelper.getWidth(width,0);
        int top3 = dbHelper.getHeight(height,30);
        int right3 = dbHelper.getWidth(width,0);
        int bottom3 = dbHelper.getHeight(height,30);
        RelativeLayout.LayoutParams relativeParams3 = new RelativeLayout.LayoutParams(shareApp.getLayoutParams());
        relativeParams3.setMargins(left3, top3, right3, bottom3);
        relativeParams3.addRule(RelativeLayout.LEFT_OF,R.id.copyUrl);
        shareApp.setLayoutParams(relativeParams3);


        int tx1 = dbHelper.getWidth(width,20);

        int left4 = 0;
        int top4 = 0;
        int right4 = 0;
        int bottom4 = 0;
        // txtview keeps its own width and height with zero margins. It is placed between back on
        // the left and shareApp on the right.
        RelativeLayout.LayoutParams relativeParams4 = new RelativeLayout.LayoutParams(txtview.getLayoutParams());
        relativeParams4.setMargins(left4, top4, right4, bottom4);
        relativeParams4.addRule(RelativeLayout.LEFT_OF,R.id.shareApp);
        relativeParams4.addRule(RelativeLayout.RIGHT_OF,R.id.back);
        txtview.setLayoutParams(relativeParams4);

    }


    /**
     * Inner (non-static) class so it can reach the activity's progressBar. The bar is shown from
     * the start of each page load until that page finishes.
     */
    public class myWebClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {

        // When an ad is ready, navigation waits until the user closes it. Each back press sets a
        // fresh listener, which replaces the previous one.
        if (interstitialAd.isLoaded()){
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Log.e("loglgo", String.valueOf(webview.canGoBack()));
                    if (webview.canGoBack()) {
                        webview.goBack();
                    } else {
                        // After the ad closes on the first page of the history, the activity ends
                        // through finish() rather than the default back handling.
                        finish();
                    }
                }
            });
            interstitialAd.show();

        }
        else
        {
            // With no ad loaded, back steps through WebView history first. Only on the first page
            // does the default handling close the activity.
            Log.e("loglgo", String.valueOf(webview.canGoBack()));
            if (webview.canGoBack()) {
                webview.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * The ad object is always created so isLoaded() can be called safely. Without isfromplay no
     * request is sent, isLoaded() stays false, and back presses take the no-ad branch.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_id));
        if (MainActivity.isfromplay) {
            interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
        }
    }
}
