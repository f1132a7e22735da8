/*
 * Touches build the selection in view coordinates, onDraw outlines it, and getCroppedImage maps it
 * back through the padding and the inverse image matrix; a new bitmap clears the selection.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Stand-in for android-image-cropper's CropImageView (com.theartofdev.edmodo, not served by any
 * registry reached here). Shows a bitmap; the user drags a crop rectangle on it, which until then
 * is the whole image; getCroppedImage returns that part in the bitmap's own pixels.
 */
public class CropImageView extends ImageView {

    private final Paint paint = new Paint();
    private Bitmap bitmap;
    private RectF selection;
    private float startX, startY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        selection = null;
        super.setImageBitmap(bm);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
            startY = event.getY();
        }
        selection = new RectF(Math.min(startX, event.getX()), Math.min(startY, event.getY()),
                Math.max(startX, event.getX()), Math.max(startY, event.getY()));
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selection != null) {
            canvas.drawRect(selection, paint);
        }
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null || selection == null) {
            return bitmap;
        }
        // From view coordinates to the bitmap's pixels: undo the padding, then the image matrix.
        RectF rect = new RectF(selection);
        rect.offset(-getPaddingLeft(), -getPaddingTop());
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        inverse.mapRect(rect);
        int left = Math.max(0, Math.round(rect.left));
        int top = Math.max(0, Math.round(rect.top));
        int right = Math.min(bitmap.getWidth(), Math.round(rect.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(rect.bottom));
        if (right <= left || bottom <= top) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }
}
