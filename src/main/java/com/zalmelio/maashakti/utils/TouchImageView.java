/*
 * Shows the image with FIT_CENTER until the first touch. It then copies the fitted image matrix
 * and switches to MATRIX mode. After that, the pinch listener and one-finger moves both post
 * changes to the same matrix, and applyMatrix pulls the image back over the view after each
 * change. zoom tracks the total scale relative to the fitted size.
 */
package com.zalmelio.maashakti.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image fitted to the view that zooms with a pinch (1x to 4x) and pans with one finger while
 * zoomed in; the image is kept over the view.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    /**
     * Holds every zoom and pan step since the first touch, on top of the fitted start.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * The product of all applied factors, kept between 1 and MAX_ZOOM.
     */
    private float zoom = 1f;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is chosen so the product lands within bounds. Example: at zoom 3.5, a
                // gesture factor of 1.5 would give 5.25, which is clamped to 4, so the factor
                // applied is 4/3.5 ≈ 1.14.
                float factor = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor())) / zoom;
                zoom *= factor;
                // Scaling about the focal point keeps the spot between the fingers still.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            // Without a drawable there are no bounds for applyMatrix, and returning false lets the
            // touch go to other views.
            return false;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            // Zooming starts from the fitted image.
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        // The detector sees every event first. Panning needs one pointer and zoom above 1, so a
        // pinch is not also taken as a pan.
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && zoom > 1f) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            applyMatrix();
        }
        // Recorded on every event, so each pan step is measured from the previous event.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /**
     * Centres an image smaller than the view; a larger one may not leave a gap at an edge.
     */
    private void applyMatrix() {
        // Maps the drawable's own bounds to where they now land in the view.
        RectF bounds = new RectF(getDrawable().getBounds());
        matrix.mapRect(bounds);
        matrix.postTranslate(offset(bounds.left, bounds.right, getWidth()), offset(bounds.top, bounds.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            // An image smaller than the view is centred. Example: an image spanning 100 to 300 in
            // a 600 px view moves by (600-100-300)/2 = 100, to 200 to 400.
            return (size - start - end) / 2;
        }
        // A larger image has any gap closed from the edge that shows one. Example: spanning 50 to
        // 900 in a 600 px view gives -50; with both edges covered it moves 0.
        return start > 0 ? -start : end < size ? size - end : 0;
    }
}
