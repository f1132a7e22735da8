/*
 * Scales proportionally: the value times the screen size, divided by the reference size, truncated
 * once. The constructor ignores its Context.
 */
package mellavan.reverse.imagesearch;

import android.content.Context;

/**
 * Scales sizes and margins given in pixels of a 1080 x 1920 reference screen to this screen.
 * Negative values stay negative.
 */
public class dbHelper {

    public dbHelper(Context context) {
    }

    public int getWidth(int screenWidth, int value) {
        return value * screenWidth / 1080;
    }

    public int getHeight(int screenHeight, int value) {
        return value * screenHeight / 1920;
    }
}
