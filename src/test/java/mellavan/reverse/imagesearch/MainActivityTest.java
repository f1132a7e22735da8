package mellavan.reverse.imagesearch;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends AppTest {

    @Test
    public void startSizesViewsFromTheScreen() {
        MainActivity main = launch().get();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        ImageView imgAdd = main.findViewById(R.id.imgAdd);
        assertEquals(150 * width / 1080, imgAdd.getLayoutParams().width);
        assertEquals(150 * height / 1920, imgAdd.getLayoutParams().height);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imgSearch).getVisibility());
    }
}
