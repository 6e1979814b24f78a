/*
 * An ImageView in which a two-finger pinch zooms the image about the point between the fingers.
 * Every touch event goes to a ScaleGestureDetector. Its onScale callback multiplies one kept
 * Matrix by each step's scale factor and applies the result as the image matrix.
 */
package com.dranevan.android.animatedchristmaswallpaper;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The slide's image: a pinch scales the shown image about the fingers' focus.
 */
public class TouchImageView extends ImageView {

    /**
     * The accumulated transform lasts across pinches, so each new gesture scales further from
     * where the last one stopped.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // The first pinch starts from the image as the scale type fitted it.
                        if (getScaleType() != ScaleType.MATRIX) {
                            matrix.set(getImageMatrix());
                            setScaleType(ScaleType.MATRIX);
                        }
                        // Example: a factor of 1.1 with focus (160, 200) enlarges the image by 10%
                        // while that screen point stays fixed.
                        matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                                detector.getFocusX(), detector.getFocusY());
                        setImageMatrix(matrix);
                        return true;
                    }
                });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returning true claims every gesture, so the view keeps receiving the move events the
        // detector needs, even when no pinch follows.
        return true;
    }
}
