/*
 * Shows a full-size image that grows out of a thumbnail's screen rectangle, passed in as extras
 * together with the image URL. On first creation, a one-time pre-draw listener measures the
 * laid-out view and derives translation offsets and start scales. animateOpen then expands the
 * image from the thumbnail rectangle while fading the background in. Back and the cancel icon both
 * run animateClose, which shrinks the image back and fades the background out, finishing only when
 * the shrink ends.
 */
package com.zalmelio.maashakti.utils;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.zalmelio.maashakti.R;
import com.zalmelio.maashakti.activities.BaseActivity;
import com.squareup.picasso.Picasso;

public class DetailsActivity extends BaseActivity {

    private TouchImageView imageView;
    private String imageUrl;
    /**
     * Thumbnail rectangle in screen coordinates, read from the launch extras; a missing key gives
     * 0.
     */
    private int imageTop;
    private int imageLeft;
    private int imageWidth;
    private int imageHeight;
    /**
     * Distance from the full view's on-screen position to the thumbnail's, used as the translation
     * at the small end of both animations.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Thumbnail size divided by full view size, for example 200/1000 = 0.2.
     */
    private float startScaleX;
    private float startScaleY;
    private RelativeLayout mainLayout;
    private ColorDrawable backgroundDrawable;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void animateClose(Runnable endAction) {
        AccelerateInterpolator interpolator = new AccelerateInterpolator();
        // The pivot stays at the top-left corner from animateOpen, so the image shrinks toward the
        // thumbnail's corner. finish runs only through the end action, after the 600 ms shrink.
        imageView.animate().setDuration(600).scaleX(startScaleX).scaleY(startScaleY)
                .translationX(offsetX).translationY(offsetY).setInterpolator(interpolator)
                .withEndAction(endAction);

        // With a single value, the alpha animates from its current level to 0, over the same 600
        // ms as the image.
        ObjectAnimator bgAnim = ObjectAnimator.ofInt(backgroundDrawable, "alpha", 0);
        bgAnim.setDuration(600);
        bgAnim.start();
    }

    @Override
    protected void initDependencies() {
        super.initDependencies();

        Bundle bundle = getIntent().getExtras();
        imageTop = bundle.getInt("top");
        imageLeft = bundle.getInt("left");
        imageWidth = bundle.getInt("width");
        imageHeight = bundle.getInt("height");
        imageUrl = bundle.getString("image");

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void setupViews() {
        super.setupViews();

        imageView = findViewById(R.id.ivGridItem);
        Picasso.with(getApplicationContext()).load(imageUrl).into(imageView);

        // The repeated request adds a placeholder and error image and fires after the 600 ms open
        // animation would be over. Picasso lets a newer request into the same ImageView replace a
        // pending one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Picasso.with(getApplicationContext()).load(imageUrl).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(imageView);
            }
        }, 800);

        mainLayout = findViewById(R.id.rlMain);
        // The drawable is kept in a field so the ObjectAnimators can animate its alpha.
        backgroundDrawable = new ColorDrawable(getResources().getColor(R.color.trans_fifty));
        mainLayout.setBackground(backgroundDrawable);
        findViewById(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void animateOpen() {
        // Example: a thumbnail at (100,300) sized 200x150 and a full view at (0,200) sized
        // 1000x750 give offset (100,100) and scale 0.2. The corner pivot then draws the view
        // exactly over the thumbnail.
        imageView.setPivotX(0f);
        imageView.setPivotY(0f);

        imageView.setScaleX(startScaleX);
        imageView.setScaleY(startScaleY);
        imageView.setTranslationX(offsetX);
        imageView.setTranslationY(offsetY);

        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        imageView.animate().setDuration(600).scaleX(1f).scaleY(1f).translationX(0).translationY(0)
                .setInterpolator(interpolator);

        // Fades the background from fully clear to fully opaque.
        ObjectAnimator bgAnim = ObjectAnimator.ofInt(backgroundDrawable, "alpha", 0, 255);
        bgAnim.setDuration(600);
        bgAnim.start();
    }

    @Override
    public void onBackPressed() {
        findViewById(R.id.ivCancel).setVisibility(View.INVISIBLE);
        animateClose(new Runnable() {
            @Override
            public void run() {
                // super.onBackPressed is not called; finishing waits for the close animation.
                DetailsActivity.this.finish();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        initDependencies();
        setupViews();

        // The open animation runs only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            imageView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself, so the measurement and the open
                            // animation happen once.
                            imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                            int[] screenLocation = new int[2];
                            imageView.getLocationOnScreen(screenLocation);
                            offsetX = imageLeft - screenLocation[0];
                            offsetY = imageTop - screenLocation[1];

                            startScaleX = (float) imageWidth / imageView.getWidth();
                            startScaleY = (float) imageHeight / imageView.getHeight();
                            animateOpen();
                            // animateOpen has already applied the start scale and translation, so
                            // this first allowed frame shows the image at thumbnail size.
                            return true;
                        }
                    });
        }
    }
}
