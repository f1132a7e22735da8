/*
 * Lets the user take a photo or pick one from the gallery, shows it in imageview, and offers crop,
 * rotate and flip edits on that bitmap before a search. A search runs loadBrowseActivity, which
 * writes the displayed bitmap to the file field, then uploadToCloud sends that file through
 * Cloudinary's MediaManager and opens a browser activity with the returned URL. onCreate must
 * finish first: it loads consent and the interstitial ad, initialises MediaManager, asks for
 * permissions and sizes every control from the screen's pixel size. Panel and button state is kept
 * in static Constant flags, and bitmaps and Uris pass to and from CropImageActivity through public
 * static fields.
 */
package mellavan.reverse.imagesearch;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.cloudinary.Transformation;
import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;
import com.cloudinary.android.policy.TimeWindow;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    public static final String PREFS_NAME = "Path";
    /**
     * Where the camera app writes its photo; set in open_camera and read when request code 7
     * returns, so it must be set before the camera result arrives.
     */
    Uri out_uri;
    /**
     * Bitmap handed to CropImageActivity through this static field, filled by crop just before
     * that activity starts.
     */
    public static Bitmap imageToCrop;
    private static final int REQUEST_CAMERA1 = 111;
    ImageView imgEdit;
    ImageView imgSearch;
    ImageView imgAdd;
    ImageView imageview, settings, share, left, right, vertical, horizontal;
    TextView txtview;
    LinearLayout ll;
    int angle = 0;
    LinearLayout LLEditImage, LLAddImage;
    /**
     * Copied from CropImageActivity.imageCropped1 in onCreate and shown again when a crop result
     * (request code 12) comes back.
     */
    public static Bitmap imageCropped;
    /**
     * REQUEST_CODE tags the permission request; SELECT_PHOTO tags the gallery pick and is matched
     * in onActivityResult.
     */
    private static final int REQUEST_CODE = 101, SELECT_PHOTO = 100;
    dbHelper dbHelper;
    public static Uri myuri;
    Context context;
    RelativeLayout RLbottomButtons;
    ProgressDialog pDialog;
    RelativeLayout relativelayout;
    String urlurl1;
    /**
     * Output of loadBrowseActivity.doInBackground and input of uploadToCloud, so the background
     * task must run before any upload.
     */
    File file;
    ImageView camera, gallery;
    private ConsentSDK consentSDK;
    InterstitialAd interstitialAd;
    /**
     * Set from isStoreVersion in onCreate; loadInterstitial only requests an ad when it is true.
     */
    public static boolean isfromplay;
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is set before setContentView so the layout is inflated into the full window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // Must be set before goToMain below, because loadInterstitial reads it to decide whether
        // to request an ad.
        isfromplay = isStoreVersion(this);


        // consentSDK has to be built here, since checkConsent on the next line calls it.
        initConsentSDK(this);

        // The consent dialog is shown only when no earlier consent is stored, a network is
        // connected and the user is inside the EEA; in every other case the ad is loaded at once.
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(this)) {
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {

                    // Storing the flag first means later launches skip the dialog even if loading
                    // the ad fails.
                    setPref();
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();
                }
            });
        } else {
            // skip
            goToMain();
        }

        imageview = findViewById(R.id.imageview);
        imgEdit = findViewById(R.id.imgEdit);
        imgSearch = findViewById(R.id.imgSearch);
        imgAdd = findViewById(R.id.imgAdd);
        settings = findViewById(R.id.settings);
        share = findViewById(R.id.share);
        LLEditImage = findViewById(R.id.LLEditImage);
        LLAddImage = findViewById(R.id.LLAddImage);
        txtview = findViewById(R.id.txtview);
        RLbottomButtons = findViewById(R.id.RLbottomButtons);
        left = findViewById(R.id.left);
        right = findViewById(R.id.right);
        vertical = findViewById(R.id.vertical);
        horizontal = findViewById(R.id.horizontal);
        camera = findViewById(R.id.camera);
        gallery = findViewById(R.id.gallery);
        // If no crop has happened yet this is whatever CropImageActivity last left, possibly null,
        // which leaves the view empty.
        imageCropped = CropImageActivity.imageCropped1;
        imageview.setImageBitmap(imageCropped);
        relativelayout = findViewById(R.id.relativelayout);
        ll = findViewById(R.id.ll);
        dbHelper = new dbHelper(this);
        context = this;

        // These pixel sizes are the only input to all the layout sizing below; each size and
        // margin is dbHelper's result for the screen dimension and a design value.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        Log.e("height", String.valueOf(screenHeight));
        Log.e("width", String.valueOf(screenWidth));

        // MediaManager.init reads the cloud name and credentials from this map; any exception from
        // init is only logged, so onCreate still finishes its layout work.
        Map config = new HashMap();
        config.put("cloud_name", "YOUR_CLOUD_NAME");
        config.put("api_key", "YOUR_API_KEY");
        config.put("api_secret", "YOUR_API_SECRET");
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        try {
            MediaManager.init(this, config);
        } catch (Exception e) {
            e.printStackTrace();
        }
        grantPermissions();
//-------------------------settings and share---------------------------------//
        share.getLayoutParams().width = dbHelper.getWidth(screenWidth, 100);
        share.getLayoutParams().height = dbHelper.getHeight(screenHeight, 100);
        settings.getLayoutParams().width = dbHelper.getWidth(screenWidth, 100);
        settings.getLayoutParams().height = dbHelper.getHeight(screenHeight, 100);
//---------------------------linear layout--------------------//
        ll.getLayoutParams().height = dbHelper.getHeight(screenHeight, 160);
        int Settings_LeftMargin = dbHelper.getWidth(screenWidth, 20);
        int Settings_topMargin = dbHelper.getHeight(screenHeight, 30);
        int Settings_rightMargin = dbHelper.getWidth(screenWidth, 65);
        int Settings_BottomMargin = dbHelper.getHeight(screenHeight, 30);
        // Each new LayoutParams copies the width and height set just above, then adds margins and
        // a rule; settings sits at the parent's right edge.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(settings.getLayoutParams());
        layoutParams.setMargins(Settings_LeftMargin, Settings_topMargin, Settings_rightMargin, Settings_BottomMargin);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        settings.setLayoutParams(layoutParams);

        int Share_LeftMargin = dbHelper.getWidth(screenWidth, 25);
        int Share_topMargin = dbHelper.getHeight(screenHeight, 30);
        int Share_rightMargin = dbHelper.getWidth(screenWidth, 15);
        int Share_BottomMargin = dbHelper.getHeight(screenHeight, 30);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(share.getLayoutParams());
        layoutParams1.setMargins(Share_LeftMargin, Share_topMargin, Share_rightMargin, Share_BottomMargin);
        // share is placed left of settings, so settings must keep its id and rule for this to
        // hold.
        layoutParams1.addRule(RelativeLayout.LEFT_OF, R.id.settings);
        share.setLayoutParams(layoutParams1);
//----------------------------text view layout---------------------------//
        int txt_leftmargin = dbHelper.getWidth(screenWidth, 85);
        RelativeLayout.LayoutParams layoutParamstxt = new RelativeLayout.LayoutParams(txtview.getLayoutParams());
        layoutParamstxt.setMargins(txt_leftmargin, 0, 0, 0);
        txtview.setLayoutParams(layoutParamstxt);
//--------------------------bottom buttons--------------------------------------//
        imgAdd.getLayoutParams().height = dbHelper.getHeight(screenHeight, 150);
        imgAdd.getLayoutParams().width = dbHelper.getWidth(screenWidth, 150);
        Settings_LeftMargin = dbHelper.getWidth(screenWidth, 65);
        Settings_topMargin = dbHelper.getHeight(screenHeight, 55);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(imgAdd.getLayoutParams());
        layoutParams2.setMargins(0, 0, Settings_LeftMargin, Settings_topMargin);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imgAdd.setLayoutParams(layoutParams2);

        imgEdit.getLayoutParams().height = dbHelper.getHeight(screenHeight, 150);
        imgEdit.getLayoutParams().width = dbHelper.getWidth(screenWidth, 150);
        Settings_LeftMargin = dbHelper.getWidth(screenWidth, 65);
        Settings_topMargin = dbHelper.getHeight(screenHeight, 55);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(imgEdit.getLayoutParams());
        layoutParams3.setMargins(Settings_LeftMargin, 0, 0, Settings_topMargin);
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imgEdit.setLayoutParams(layoutParams3);

        imgSearch.getLayoutParams().height = dbHelper.getHeight(screenHeight, 150);
        imgSearch.getLayoutParams().width = dbHelper.getWidth(screenWidth, 150);
        Settings_LeftMargin = dbHelper.getWidth(screenWidth, 65);
        Settings_topMargin = dbHelper.getHeight(screenHeight, 55);
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(imgSearch.getLayoutParams());
        layoutParams4.setMargins(0, 0, 0, Settings_topMargin);
        layoutParams4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imgSearch.setLayoutParams(layoutParams4);
//----------------------------select image buttons-------------------------------//

        camera.getLayoutParams().height = dbHelper.getHeight(screenHeight, 222);
        camera.getLayoutParams().width = dbHelper.getWidth(screenWidth, 222);
        int c1 = dbHelper.getWidth(screenWidth, -15);
        int c2 = dbHelper.getWidth(screenWidth, 27);
        int c3 = dbHelper.getHeight(screenHeight, -10);
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(camera.getLayoutParams());
        layoutParams5.setMargins(0, c1, c2, c3);
        camera.setLayoutParams(layoutParams5);

        gallery.getLayoutParams().height = dbHelper.getHeight(screenHeight, 222);
        gallery.getLayoutParams().width = dbHelper.getWidth(screenWidth, 222);
        int g1 = dbHelper.getWidth(screenWidth, 27);
        int g2 = dbHelper.getHeight(screenHeight, -20);
        int g3 = dbHelper.getHeight(screenHeight, -15);
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(gallery.getLayoutParams());
        layoutParams6.setMargins(0, 0, g1, g2);
        gallery.setLayoutParams(layoutParams6);

        ///-------------------------------------right------------------------
        int r1 = dbHelper.getWidth(screenWidth, 27);
        int r2 = dbHelper.getWidth(screenWidth, -20);
        right.getLayoutParams().height = dbHelper.getHeight(screenHeight, 222);
        right.getLayoutParams().width = dbHelper.getWidth(screenWidth, 222);
        int r3 = dbHelper.getWidth(screenWidth, -15);
        int r4 = dbHelper.getWidth(screenWidth, 27);
        int r5 = dbHelper.getHeight(screenHeight, -10);
        LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(right.getLayoutParams());
        layoutParams7.setMargins(r4, r3, 0, r5);
        right.setLayoutParams(layoutParams7);
        ///-------------------------------------vertical------------------------
        vertical.getLayoutParams().height = dbHelper.getHeight(screenHeight, 222);
        vertical.getLayoutParams().width = dbHelper.getWidth(screenWidth, 222);
        LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(vertical.getLayoutParams());
        layoutParams8.setMargins(r1, g3, 0, r2);
        vertical.setLayoutParams(layoutParams8);
        ///-------------------------------------horizontal------------------------
        horizontal.getLayoutParams().height = dbHelper.getHeight(screenHeight, 222);
        horizontal.getLayoutParams().width = dbHelper.getWidth(screenWidth, 222);
        LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(horizontal.getLayoutParams());
        layoutParams9.setMargins(r1, g3, 0, r2);
        horizontal.setLayoutParams(layoutParams9);
        ///-------------------------------------left------------------------
        left.getLayoutParams().height = dbHelper.getHeight(screenHeight, 222);
        left.getLayoutParams().width = dbHelper.getWidth(screenWidth, 222);
        LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(left.getLayoutParams());
        layoutParams10.setMargins(r1, 0, 0, r2);
        left.setLayoutParams(layoutParams10);

        ///-------------------------------------imageView------------------------
        Settings_LeftMargin = dbHelper.getWidth(screenWidth, 20);
        Settings_topMargin = dbHelper.getHeight(screenHeight, 20);
        RelativeLayout.LayoutParams layoutParams11 = new RelativeLayout.LayoutParams(imageview.getLayoutParams());
        layoutParams11.setMargins(Settings_LeftMargin, Settings_topMargin, Settings_LeftMargin, Settings_topMargin);
        layoutParams11.addRule(RelativeLayout.BELOW, R.id.ll);
        imageview.setLayoutParams(layoutParams11);

        // The static flags persist across activity instances, so a returning user sees the edit
        // and search buttons only after an image was loaded; values other than 0 or 1 leave the
        // layout's visibility.
        if (Constant.btnEdit == 0) {
            imgEdit.setVisibility(View.INVISIBLE);
        } else if (Constant.btnEdit == 1) {
            imgEdit.setVisibility(View.VISIBLE);
        }

        if (Constant.btnSearch == 0) {
            imgSearch.setVisibility(View.INVISIBLE);
        } else if (Constant.btnSearch == 1) {
            imgSearch.setVisibility(View.VISIBLE);
        }
        //--------------------------------------search-----------------------------------------------------------
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new task is created per click because an AsyncTask instance can be executed
                // only once.
                new loadBrowseActivity().execute();
            }
        });

//----------------------------------------add-------------------------------------------------
        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("edit", String.valueOf(Constant.btnsImageSelect));
                // Toggles the picker panel: at 0 it opens and the icon becomes cancel, at 1 it
                // closes and the add icon returns, and the flag flips each time.
                if (Constant.btnsImageSelect == 0) {
                    LLAddImage.setVisibility(View.VISIBLE);
                    Constant.btnsImageSelect = 1;
                    imgAdd.setImageResource(R.drawable.cancel);
                } else if (Constant.btnsImageSelect == 1) {
                    LLAddImage.setVisibility(View.INVISIBLE);
                    Constant.btnsImageSelect = 0;
                    imgAdd.setImageResource(R.drawable.btn_add);
                }
            }
        });
//---------------------------------------------------edit--------------------------------------------------------------------------------------
        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("edit", String.valueOf(Constant.btnsImageEdit));
                // Same toggle for the edit panel, without changing the button icon.
                if (Constant.btnsImageEdit == 0) {
                    LLEditImage.setVisibility(View.VISIBLE);
                    Constant.btnsImageEdit = 1;
                } else if (Constant.btnsImageEdit == 1) {
                    LLEditImage.setVisibility(View.INVISIBLE);
                    Constant.btnsImageEdit = 0;
                }
            }
        });

//---------------------------------------------------settings--------------------------------------------------------------------------------------
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When an ad is ready, settings opens only after the ad is closed, and a new
                // interstitial is loaded since a shown one cannot be shown again; otherwise
                // settings opens directly.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Intent in = new Intent(MainActivity.this, SettingsActivity.class);
                            startActivity(in);
                            loadInterstitial();
                        }
                    });
                    interstitialAd.show();
                } else {
                    Intent in = new Intent(MainActivity.this, SettingsActivity.class);
                    startActivity(in);
                }
            }
        });
//----------------------------------------------share--------------------------------------------------------------------------------------------

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Shares a plain-text message through the system chooser; any failure is only
                    // logged.
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(android.content.Intent.EXTRA_SUBJECT, "My app Name");
                    String sAux = "https://play.google.com/store/apps/details?id=mellavan.reverse.imagesearch\n\n";
                    i.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "choose one"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // After the activity finishes, the image and the static crop bitmap are cleared and both
        // button flags reset to 0, so a new instance starts with the edit and search buttons
        // hidden.
        super.onBackPressed();

        imageview.setImageBitmap(null);
        CropImageActivity.imageCropped1 = null;
        Constant.btnSearch = 0;
        Constant.btnEdit = 0;
    }

    public void open_camera(View view) {
        Intent in2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Calendar cal = Calendar.getInstance();
        int msec = cal.get(Calendar.MILLISECOND);
        int sec = cal.get(Calendar.SECOND);
        int mint = cal.get(Calendar.MINUTE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // The name joins hour, minute, second and millisecond with no separators, e.g. 9:05:07.042
        // gives "image_95742.jpeg".
        String filename = "image_" + hour + mint + sec + msec + ".jpeg";
        String dp = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "tempPhoto";
        try {
            File file = new File(dp);
            // An existing tempPhoto directory is wiped and recreated, so only the newest capture
            // is kept there; if this block throws, out_uri keeps its previous value.
            if (!file.exists()) {
                file.mkdirs();
            } else {
                deleteDirectory(file);
                file.mkdirs();
            }
            out_uri = Uri.fromFile(new File(file, filename));
        } catch (Exception e) {
            e.printStackTrace();
        }

        in2.putExtra(MediaStore.EXTRA_OUTPUT, out_uri);
        // Request code 7 is what onActivityResult matches for a camera result.
        int requestCode1 = 7;
        startActivityForResult(in2, requestCode1);
    }


    /**
     * Deletes depth-first, children before their parent, because a directory can be deleted only
     * once it is empty; a missing path does nothing.
     */
    public static void deleteDirectory(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    deleteDirectory(child);
                }
            }
            file.delete();
        }
    }

    /**
     * The picker panel is hidden and its flag reset as soon as the gallery opens, not when the
     * result arrives.
     */
    public void openGallery(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, SELECT_PHOTO);
        LLAddImage.setVisibility(View.INVISIBLE);
        Constant.btnsImageSelect = 0;
    }


    public void crop(View view) {

        // The cast needs imageview to hold a BitmapDrawable, i.e. a bitmap set directly on the
        // view.
        imageToCrop = ((BitmapDrawable) imageview.getDrawable()).getBitmap();
        int requestCode = 12;
        Intent in1 = new Intent(this, CropImageActivity.class);
        // Request code 12 is matched in onActivityResult, which then shows imageCropped.
        startActivityForResult(in1, requestCode);
    }

    public void Rotate(View view) {
        Bitmap bitmap = ((BitmapDrawable) imageview.getDrawable()).getBitmap();
        Matrix matrix = new Matrix();
        // Each press turns the image 90 degrees counterclockwise into a new bitmap with swapped
        // sides, e.g. 400x300 becomes 300x400.
        matrix.postRotate(-90);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imageview.setImageBitmap(scaledBitmap);
    }

    public void vertical(View view) {
        Bitmap bitmap = ((BitmapDrawable) imageview.getDrawable()).getBitmap();
        Matrix matrix = new Matrix();
        // Scaling y by -1 mirrors the image top to bottom; width and height are unchanged.
        matrix.preScale(1.0f, -1.0f);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imageview.setImageBitmap(scaledBitmap);
    }

    public void horizontal(View view) {
        Bitmap bitmap = ((BitmapDrawable) imageview.getDrawable()).getBitmap();
        Matrix matrix = new Matrix();
        // Scaling x by -1 mirrors the image left to right.
        matrix.preScale(-1.0f, 1.0f);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imageview.setImageBitmap(scaledBitmap);
    }


    public void uploadToCloud() {

        // One-element arrays let the anonymous callback change values that a lambda or inner class
        // could otherwise only read.
        final int[] time2 = {0};
        final int[] diff = new int[1];

        try {
            // Seconds since the epoch at the call; onSuccess subtracts it from the onStart time,
            // e.g. 1003 - 1000 gives a logged 3.
            final int time1 = (int) (System.currentTimeMillis() / 1000);
            Log.e("trans", String.valueOf(time1));

            Transformation transformation = new Transformation().crop("fit")
                    .width(100)
                    .angle(90);
            // Uploads the file saved by loadBrowseActivity; TimeWindow.immediate asks for the
            // request to run at once instead of being deferred.
            String requestId = MediaManager.get().upload(file.getAbsolutePath())
                    .constrain(TimeWindow.immediate())
                    .callback(new UploadCallback() {
                        @Override
                        public void onStart(String requestId) {
                            time2[0] = (int) (System.currentTimeMillis() / 1000);
                            Log.e("trans1", String.valueOf(time2[0]));
                            Log.e("requestId", requestId);
                        }

                        @Override
                        public void onProgress(String requestId, long bytes, long totalBytes) {
                        }

                        @Override
                        public void onSuccess(String requestId, Map resultData) {

                            diff[0] = time2[0] - time1;
                            Log.e("diff", String.valueOf(diff[0]));
                            // Every "webp" in the returned URL is replaced by "jpg" before it is
                            // stored and passed on.
                            String Cloudurl = resultData.get("url").toString();
                            Cloudurl = Cloudurl.replace("webp", "jpg");

                            sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            // commit writes synchronously, so the URL is saved before the browser
                            // activity starts.
                            editor.putString("CLoudUrl", Cloudurl);
                            editor.commit();

                            // Constant.flag chooses the target: 0 opens BrowseActivity, any other
                            // value MutliBrowserActivity, both getting the URL as
                            // "cloudurlishere".
                            if (Constant.flag == 0) {
                                Intent intent = new Intent(MainActivity.this, BrowseActivity.class);
                                intent.putExtra("cloudurlishere", Cloudurl);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(MainActivity.this, MutliBrowserActivity.class);
                                intent.putExtra("cloudurlishere", Cloudurl);
                                startActivity(intent);
                            }

                            // The dialog from onPreExecute is dismissed here and in onError,
                            // ending the wait in both outcomes.
                            pDialog.dismiss();
                        }

                        @Override
                        public void onError(String requestId, ErrorInfo error) {
                            Log.d("MYTAG", error.getDescription());
                            Snackbar.make(relativelayout, "Upload Failed, Please Try Again", Snackbar.LENGTH_LONG).show();
                            pDialog.dismiss();
                        }

                        @Override
                        public void onReschedule(String requestId, ErrorInfo error) {
                        }
                    })


                    .dispatch(getApplicationContext());
            Log.d("MYTAG", requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a blocking progress dialog on the UI thread, saves the displayed bitmap to a file in
     * the background, then, back on the UI thread, starts the upload or reports that no network is
     * available.
     */
    private class loadBrowseActivity extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage("Preparing Image for Search, Please Wait...");
            pDialog.setCancelable(false);
            pDialog.show();
            // The progress bar can be found only after show, which creates the dialog's views;
            // SRC_IN recolours the spinner with the given colour.
            ProgressBar progressBar = pDialog.findViewById(android.R.id.progress);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#5b50d3"), PorterDuff.Mode.SRC_IN );

        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.e("angle", String.valueOf(angle));
            Bitmap bitmap = ((BitmapDrawable) imageview.getDrawable()).getBitmap();
            File sdCardDirectory = Environment.getExternalStorageDirectory();
            File dir = new File(sdCardDirectory + "/ReverseImage/");
            dir.mkdirs();
            // The millisecond prefix gives each save its own name in the ReverseImage directory.
            file = new File(dir, System.currentTimeMillis() + "image.png");
            Log.e("filepath", String.valueOf(file));
            try {
                FileOutputStream outputStream = new FileOutputStream(file);
                // Written as JPEG at quality 50; a write failure is only logged, and the upload
                // still tries this file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo netInfoMob = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean Wifi = false, Mob = false;
            if (netInfo != null) {
                Wifi = true;
            }
            if (netInfoMob != null) {
                Mob = true;
            }
            // Upload starts when the Wi-Fi or the mobile NetworkInfo exists and is connected; a
            // missing one counts as not connected. Otherwise the snackbar is shown and the dialog
            // is dismissed.
            if ((Wifi && netInfo.isConnected()) || (Mob && netInfoMob.isConnected())) {
                uploadToCloud();
            } else {
                Snackbar.make(relativelayout, "No internet Connection Available", Snackbar.LENGTH_LONG).show();
                pDialog.dismiss();

            }
        }
    }


    /**
     * At the first permission still missing, all four permissions are requested together under
     * REQUEST_CODE, the code onRequestPermissionsResult acts on. The break makes sure only one
     * request is made.
     */
    private void grantPermissions() {
        String[] PERMISSIONS = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET,
        };
        for (int i = 0; i < PERMISSIONS.length; i++) {
            if (ContextCompat.checkSelfPermission(this, PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                // Do something, when permissions not granted
                ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE);
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only REQUEST_CODE is handled: a single denied permission, or an empty result when the
        // request was interrupted, closes the activity.
        switch (requestCode)
        {
            case REQUEST_CODE:
                if (grantResults.length > 0)
                {
                    for (int grantResult : grantResults)
                    {
                        if (grantResult != PackageManager.PERMISSION_GRANTED)
                        {
                            finish();       // close app if one of the permissions is not granted
                            return;
                        }
                    }
                }
                else
                {
                    finish();
                }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Glide loads the photo from out_uri asynchronously; the flags are set to 1 so the edit
        // and search buttons stay visible in later instances.
        if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
            Log.e("uri--", out_uri.toString());
            Glide.with(this).load(out_uri).into(imageview);
            imgSearch.setVisibility(View.VISIBLE);
            imgEdit.setVisibility(View.VISIBLE);
            Constant.btnSearch = 1;
            Constant.btnEdit = 1;
            Constant.btnsImageSelect = 0;
            imgAdd.setImageResource(R.drawable.btn_add);
            relativelayout.setBackgroundColor(Color.BLACK);
            LLAddImage.setVisibility(View.INVISIBLE);
        }

        // The picked image comes back as the data Uri, which is also published in the static
        // myuri.
        if (requestCode == SELECT_PHOTO && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            myuri = uri;
            Log.e("urigallery", String.valueOf(uri));

            if (uri != null) {
                imageview.setImageURI(uri);
                imgSearch.setVisibility(View.VISIBLE);
                imgEdit.setVisibility(View.VISIBLE);
                Constant.btnSearch = 1;
                Constant.btnEdit = 1;
                Constant.btnsImageSelect = 0;
                imgAdd.setImageResource(R.drawable.btn_add);
                relativelayout.setBackgroundColor(Color.BLACK);
                LLAddImage.setVisibility(View.INVISIBLE);

            }
        }
        // Shows the static imageCropped and closes the edit panel after a successful crop.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            imageview.setImageBitmap(imageCropped);
            relativelayout.setBackgroundColor(Color.BLACK);
            Constant.btnsImageEdit = 0;
            LLEditImage.setVisibility(View.INVISIBLE);
        }
    }


    private void loadInterstitial() {
        // A new instance is built each time, so the settings listener always checks the latest ad.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_id));
        // For installs not from the listed stores no ad is requested, so isLoaded stays false and
        // settings always opens directly.
        if (isfromplay) {
            interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
        }
    }

    private void initConsentSDK(Context context) {
        // The builder takes a log tag, the privacy policy link and the publisher id, all from
        // resources apart from the tag.
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG") // Add custom tag default: ConsentSDK
                .addPrivacyPolicy(getString(R.string.privacy_link)) // Add your privacy policy url
                .addPublisherId(getString(R.string.admob_publisher_id)) // Add your admob publisher id
                .build();
    }

    private void goToMain() {
        loadInterstitial();
    }

    void setPref() {
        // apply writes asynchronously; isConsentDone reads the same "consentpreff" file and key.
        SharedPreferences.Editor editor = getSharedPreferences("consentpreff", MODE_PRIVATE).edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    boolean isConsentDone() {

        // Returns false until setPref has run once.
        return getSharedPreferences("consentpreff", MODE_PRIVATE).getBoolean("isDone", false);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean isStoreVersion(Context context) {
        boolean isStore = false;
        // The installer's package name must exactly match one of these two names.
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
        final String installer;
        try {
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            // An empty or null installer, e.g. a sideloaded install, gives false; an exception
            // from the lookup also leaves the result false.
            if (!TextUtils.isEmpty(installer) && validInstallers.contains(installer)) {
                return true;

            }
        } catch (Exception e) {
            isStore = false;
        }

        return isStore;
    }
}
