/*
 * Shows a full-screen settings page whose radio group reads and writes the global Constant.flag,
 * with a back button that leaves the page. The header and back-button sizes are scaled from the
 * screen through dbHelper.
 */
package mellavan.reverse.imagesearch;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

/**
 * The search mode: one engine (Constant.flag 0, BrowseActivity) or several engines
 * (Constant.flag 1, MutliBrowserActivity). MainActivity reads Constant.flag when a search ends.
 */
public class SettingsActivity extends AppCompatActivity {

    ImageView back;
    LinearLayout lltop;
    RadioGroup searchMode;
    dbHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_settings);

        back = findViewById(R.id.back);
        lltop = findViewById(R.id.lltop);
        searchMode = findViewById(R.id.searchMode);
        dbHelper = new dbHelper(SettingsActivity.this);

        // The check happens before the listener is attached, so showing the current flag does not
        // write it back. Any flag other than 0 shows severalEngines.
        searchMode.check(Constant.flag == 0 ? R.id.oneEngine : R.id.severalEngines);
        searchMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This screen writes the choice only to the static field. Nothing here saves it to
                // storage, so it lasts only as long as the process.
                Constant.flag = checkedId == R.id.oneEngine ? 0 : 1;
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Takes the same path as the system back key, which finishes this screen.
                onBackPressed();
            }
        });

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Reference sizes are in 1080 x 1920 pixels. On a 720 x 1280 screen the header is 160 *
        // 1280 / 1920 = 106 px, and the back button is 100 * 720 / 1080 = 66 px wide by 66 px
        // high.
        lltop.getLayoutParams().height = dbHelper.getHeight(height, 160);
        back.getLayoutParams().width = dbHelper.getWidth(width, 100);
        back.getLayoutParams().height = dbHelper.getHeight(height, 100);
    }
}
