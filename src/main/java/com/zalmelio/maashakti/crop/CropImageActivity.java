/*
 * Lets the user crop an image file whose path comes in the launching intent, then writes the
 * result back as a JPEG over that same file. onCreate reads the extras in initDependencies before
 * setupViews, because setupViews uses the path and aspect fields. The image is shown downsampled
 * with its EXIF data. The crop button returns the launching intent with width and height added.
 */
package com.zalmelio.maashakti.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zalmelio.maashakti.R;
import com.zalmelio.maashakti.activities.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageActivity extends BaseActivity {

    private CropImageView cropView;
    private final int maxDimension = 2048;
    private String imagePath;
    private int aspectWidth;
    private int aspectHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_crop_image);
        initDependencies();
        try {
            setupViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap decodeSampledBitmap() {
        File file = new File(this.imagePath);
        if (file != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
            // returns no bitmap, so the size is known without loading any pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
            // Example: a 5000x3000 image stays at least 2048 wide at scale 1 and 2, then measures
            // 1250x750 at scale 4, so it decodes at a quarter of each side.
            int scale = 1;

            // halve the size until both dimensions are below the limit
            while (opts.outWidth / scale >= this.maxDimension || opts.outHeight / scale >= this.maxDimension) {
                scale *= 2;
            }
            // A fresh Options object leaves inJustDecodeBounds false, so this second decode
            // returns pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } else {
            return null;
        }
    }

    @Override
    protected void initDependencies() {
        super.initDependencies();
        this.imagePath = getIntent().getStringExtra("imageFile");
        // Missing aspect extras become 0, which the crop button treats as keeping the cropped
        // size.
        this.aspectWidth = getIntent().getIntExtra("aspectWidth", 0);
        this.aspectHeight = getIntent().getIntExtra("aspectHeight", 0);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        try {
            cropView = findViewById(R.id.cropImageView);
            if (getIntent().getBooleanExtra("square", false)) {
                cropView.setCropMode(CropImageView.CropMode.RATIO_1_1);
            }
            // An IOException from reading EXIF skips the button setup and is only logged by the
            // outer catch.
            cropView.setImageBitmapWithExif(decodeSampledBitmap(), new ExifInterface(imagePath));
            findViewById(R.id.btnCrop).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bitmap bitmap;
                    FileOutputStream out = null;
                    try {
                        // Both targets must be positive to resize. With 600 and 400, the crop is
                        // stretched to exactly 600x400 with filtering, whatever its own ratio.
                        if (aspectWidth > 0 && aspectHeight > 0) {
                            bitmap = Bitmap.createScaledBitmap(cropView.getCroppedBitmap(), aspectWidth,
                                    aspectHeight, true);
                            out = new FileOutputStream(imagePath);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        } else {
                            bitmap = cropView.getCroppedBitmap();
                            out = new FileOutputStream(imagePath);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        }
                        out.close();
                        // Sizes are read from the bitmap actually written, so they match the
                        // aspect extras when resizing happened.
                        getIntent().putExtra("width", bitmap.getWidth());
                        getIntent().putExtra("height", bitmap.getHeight());
                        setResult(RESULT_OK, getIntent());

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Finishes even when the file could not be written; in that case no RESULT_OK
                    // was set.
                    finish();
                    overridePendingTransition(0, 0);

                }
            });

            findViewById(R.id.btnUseOrig).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No result is set, so the caller gets the default canceled result and the
                    // file is left unchanged.
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
