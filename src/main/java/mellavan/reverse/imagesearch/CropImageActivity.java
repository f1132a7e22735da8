/*
 * Shows the bitmap held in MainActivity.imageToCrop in a CropImageView so the user can crop it. On
 * done, the cropped bitmap is written to the static MainActivity.imageCropped and the activity
 * finishes with RESULT_OK. If an interstitial is loaded it is shown first, and the crop is taken
 * only once the ad closes. The back button and the system back key finish without setting a
 * result. onCreate also sizes the toolbar and the cropper's margins from screen pixels through
 * dbHelper. getBitmap is a standalone helper that decodes an image from a content Uri.
 */
package mellavan.reverse.imagesearch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.FileDescriptor;
import java.io.IOException;

public class CropImageActivity extends AppCompatActivity {

    CropImageView cropImageView;
    ImageView back,done;
    LinearLayout lltop;
    Context context;
    dbHelper dbHelper;
    public static Bitmap imageCropped1;
    TextView txtview;
    Uri uri;
    InterstitialAd interstitialAd ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop_image);
        loadInterstitial();

        cropImageView = findViewById(R.id.imagecropp);
        lltop = findViewById(R.id.lltop);
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        txtview = findViewById(R.id.txtview);
        context = this;
        dbHelper = new dbHelper(CropImageActivity.this);

        uri = MainActivity.myuri;

        // The source image comes from a static field, so the caller must set
        // MainActivity.imageToCrop before starting this activity.
        cropImageView.setImageBitmap(MainActivity.imageToCrop);



        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same deferral as in the browse screen. With a loaded ad, the crop is read in
                // onAdClosed. Otherwise, including when no ad was ever requested, it is read
                // straight away.
                if (interstitialAd.isLoaded()){
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // The result travels through a static field, not the result intent, so
                            // the caller reads MainActivity.imageCropped after receiving
                            // RESULT_OK.
                            MainActivity.imageCropped = cropImageView.getCroppedImage();
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    interstitialAd.show();
                }
                else
                {
                    MainActivity.imageCropped = cropImageView.getCroppedImage();
                    setResult(RESULT_OK);
                    finish();
                }

            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No result is set on this path, so the caller receives RESULT_CANCELED.
                onBackPressed();
            }
        });

        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        lltop.getLayoutParams().height = dbHelper.getHeight(height,160);
        back.getLayoutParams().width = dbHelper.getWidth(width,100);
        back.getLayoutParams().height = dbHelper.getHeight(height,100);

        done.getLayoutParams().width = dbHelper.getWidth(width,100);
        done.getLayoutParams().height = dbHelper.getHeight(height,100);



        int left = dbHelper.getWidth(width,45);
        int top = dbHelper.getHeight(height,30);
        int right = dbHelper.getWidth(width,20);
        int bottom = dbHelper.getHeight(height,30);
        // Copying the params keeps only the width and height set above. Any XML rules are lost,
        // and the margins set next fully define the spacing.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(back.getLayoutParams());
        relativeParams.setMargins(left, top, right, bottom);
        back.setLayoutParams(relativeParams);


        int left1 = dbHelper.getWidth(width,15);
        int top1 = dbHelper.getHeight(height,30);
        int right1 = dbHelper.getWidth(width,55);
        int bottom1 = dbHelper.getHeight(height,30);
        RelativeLayout.LayoutParams relativeParams1 = new RelativeLayout.LayoutParams(done.getLayoutParams());
        relativeParams1.setMargins(left1, top1, right1, bottom1);
        // done sits at the parent's right edge, and the 55-unit right margin spaces it from that
        // edge.
        relativeParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        done.setLayoutParams(relativeParams1);



        int left4 = 0;
        int top4 = 0;
        int right4 = 0;
        int bottom4 = 0;
        RelativeLayout.LayoutParams relativeParams4 = new RelativeLayout.LayoutParams(txtview.getLayoutParams());
        relativeParams4.setMargins(left4, top4, right4, bottom4);
        // The title is placed to the right of back, with zero margins.
        relativeParams4.addRule(RelativeLayout.RIGHT_OF,R.id.back);
        txtview.setLayoutParams(relativeParams4);



        int left3 = dbHelper.getWidth(width,20);
        int top3 = dbHelper.getHeight(height,20);
        int right3 = dbHelper.getWidth(width,20);
        int bottom3 = dbHelper.getHeight(height,20);
        // The replacement params carry over the cropper's width and height and add equal 20-unit
        // margins on all four sides, each passed through dbHelper.
        LinearLayout.LayoutParams linearParams3 = new LinearLayout.LayoutParams(cropImageView.getLayoutParams());
        linearParams3.setMargins(left3, top3, right3, bottom3);
        cropImageView.setLayoutParams(linearParams3);
    }

    /**
     * Opens the Uri read-only through the ContentResolver and decodes it at full size. Returns
     * null if the descriptor cannot be opened or the data cannot be decoded.
     */
    public static Bitmap getBitmap(Context context,
                                   Uri imageUri) {
        Bitmap image = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor =
                    context.getContentResolver().openFileDescriptor(imageUri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }



    @Override
    public void onBackPressed() {
        // Delegates to the default handling, which finishes the activity with no result set, so
        // the caller sees RESULT_CANCELED.
        super.onBackPressed();
    }

    /**
     * The ad object always exists so isLoaded() is safe to call in the done handler. A request is
     * sent only when MainActivity.isfromplay is set.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_id));
        if (MainActivity.isfromplay) {
            interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
        }
    }
}
