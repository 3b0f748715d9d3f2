/*
 * resetFrame works out where the fitted image sits in the view and centres the frame on it. It
 * runs on a size change, a new bitmap and a mode change, and it exits early until both a bitmap
 * and a non-zero size exist. Touch drags move the frame by clamped steps and onDraw shades around
 * it. getCroppedBitmap maps the frame back to bitmap pixels with the same scale. imageRect and
 * frame are the shared state, and resetFrame must have set both before a crop is taken.
 */
package com.zalmelio.maashakti.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows an image fitted to the view with a crop frame over it. The frame starts centred on 80% of
 * the image (square in RATIO_1_1) and can be dragged within the image.
 */
public class CropImageView extends ImageView {

    public enum CropMode {
        FREE, RATIO_1_1
    }

    /**
     * The upright bitmap actually shown; crop coordinates are measured against it, not against the
     * bitmap passed in.
     */
    private Bitmap bitmap;
    private CropMode cropMode = CropMode.FREE;
    /**
     * Where the image is drawn and where the frame is, both in view coordinates.
     */
    private final RectF imageRect = new RectF();
    private final RectF frame = new RectF();
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint();
    /**
     * True only while the current gesture began inside the frame, so drags that start outside it
     * move nothing.
     */
    private boolean dragging;
    /**
     * The previous pointer position, so each move delta is relative to the event before it.
     */
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        // Shading colour for the image area outside the frame.
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
    }

    /**
     * Recomputes the frame at once, so a switch to square shows without waiting for layout. Before
     * a bitmap is set it only stores the mode.
     */
    public void setCropMode(CropMode cropMode) {
        this.cropMode = cropMode;
        resetFrame();
    }

    /**
     * Shows the bitmap turned upright as the EXIF orientation says (90, 180 or 270 degrees).
     */
    public void setImageBitmapWithExif(Bitmap bitmap, ExifInterface exif) {
        int degrees = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Orientation values other than the three rotations, such as mirrored ones, fall through
        // to 0 and are shown unrotated.
        degrees = degrees == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : degrees == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : degrees == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // A 90 or 270 degree turn swaps width and height, so a 4000x3000 source becomes
            // 3000x4000.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        resetFrame();
    }

    /**
     * The part of the (upright) image under the frame, at the image's own resolution.
     */
    public Bitmap getCroppedBitmap() {
        // imageRect keeps the bitmap's aspect, so one scale serves both axes. Example: a 2000 px
        // wide bitmap drawn 500 wide gives scale 0.25, and a frame edge 100 view px in from the
        // image's left maps to x = 400.
        float scale = imageRect.width() / bitmap.getWidth();
        int x = Math.round((frame.left - imageRect.left) / scale);
        int y = Math.round((frame.top - imageRect.top) / scale);
        // The min stops rounding from reaching past the bitmap edge. Example: x 1601 and a rounded
        // width of 400 on a 2000 px bitmap gives width 399.
        int width = Math.min(Math.round(frame.width() / scale), bitmap.getWidth() - x);
        int height = Math.min(Math.round(frame.height() / scale), bitmap.getHeight() - y);
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fitted image rectangle depends on the view size, so the frame is rebuilt and any
        // dragged position is lost.
        resetFrame();
    }

    private void resetFrame() {
        // Before layout, or before a bitmap arrives, there is nothing to fit; the later call from
        // onSizeChanged or setImageBitmapWithExif does the work.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The same fit as FIT_CENTER, using the smaller of the two ratios. Example: a 1000x500
        // view and a 2000x2000 bitmap give scale 0.25, so the image is 500x500 with its left edge
        // at 250.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - width) / 2, (getHeight() - height) / 2,
                (getWidth() + width) / 2, (getHeight() + height) / 2);
        // Continuing the example, the frame is 400x400 and centred on the image.
        float frameWidth = width * 0.8f;
        float frameHeight = height * 0.8f;
        if (cropMode == CropMode.RATIO_1_1) {
            // The square side is the shorter of the two 80% sides, so the square stays inside the
            // image.
            frameWidth = frameHeight = Math.min(frameWidth, frameHeight);
        }
        frame.set(imageRect.centerX() - frameWidth / 2, imageRect.centerY() - frameHeight / 2,
                imageRect.centerX() + frameWidth / 2, imageRect.centerY() + frameHeight / 2);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragging = frame.contains(event.getX(), event.getY());
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragging) {
            // The frame stops at the image's edges.
            float dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, event.getX() - lastX));
            // Each delta is clamped between the gaps to the image edges. Example: with the frame
            // 10 px from the image's right edge, a 30 px move right gives dx 10.
            float dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, event.getY() - lastY));
            frame.offset(dx, dy);
            invalidate();
        }
        // Updated on every action, DOWN included, so the first MOVE is measured from the
        // touch-down point.
        lastX = event.getX();
        lastY = event.getY();
        // Returning true claims the whole gesture, so MOVE events keep arriving even when the drag
        // started outside the frame.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a bitmap, imageRect and frame were never set, so only the plain ImageView is
        // drawn.
        if (bitmap == null) {
            return;
        }
        // Shade the image outside the frame, then outline the frame.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, shadePaint);
        canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, shadePaint);
        // The side bands cover only the frame's height because the top and bottom bands already
        // span the full width, so no corner is shaded twice.
        canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }
}
