/*
 * Robolectric tests that drive the app's image screens and helpers through real Android calls.
 * They cover CropImageActivity's frame, aspect, square drag, EXIF rotation and use-original paths,
 * and DetailsActivity's TouchImageView loading, pinch zoom, pan and animated close. They also
 * cover FileUtils saving with its 1000-pixel cap and cache-dir fallback, BitmapUtils.sampleSize,
 * and when EndlessRecyclerViewScrollListener asks for more. The jpeg helper writes a picture into
 * the app cache dir, red on its left quarter and blue elsewhere, and the crop checks rewrite it
 * before each run because cropping overwrites that same file. start and crop launch the crop
 * screen through the "imageFile" extra, pinch and event build multi-finger touches, and scrollTo
 * lays out lists that have no window.
 */
package com.zalmelio.maashakti.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalmelio.maashakti.R;
import com.zalmelio.maashakti.crop.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

    @Test
    public void cropWritesWhatTheFrameCoversOverTheFile() throws Exception {
        // 400x300: red where x < 100, blue elsewhere. The frame starts on the middle 80%.
        File file = jpeg("photo.jpg", 400, 300);
        // With no extras the frame covers the middle 80%, so 400x300 gives 320x240 taken from x
        // 40..360; written pixel x 10 comes from source x 50, inside the red quarter below x 100.
        int[] size = crop(file, new Intent());
        assertArrayEquals(new int[]{320, 240}, size);
        assertEquals(Color.RED, nearest(BitmapFactory.decodeFile(file.getPath()).getPixel(10, 100)));

        // Rewritten because the crop above replaced the file with its 320x240 result.
        jpeg("photo.jpg", 400, 300);
        // The test expects the written size to equal the aspect extras themselves, 200x100, not a
        // share of the 400x300 source.
        assertArrayEquals(new int[]{200, 100}, crop(file, new Intent().putExtra("aspectWidth", 200).putExtra("aspectHeight", 100)));

        // Square frame at x 80..320 of the image; dragged right it stops at the edge (160..400).
        jpeg("photo.jpg", 400, 300);
        ActivityController<CropImageActivity> square = start(file, new Intent().putExtra("square", true));
        View cropView = square.get().findViewById(R.id.cropImageView);
        long now = SystemClock.uptimeMillis();
        // One drag from the view's centre to its right edge; both events carry the same timestamp.
        cropView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cropView.getWidth() / 2f, cropView.getHeight() / 2f, 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, cropView.getWidth(), cropView.getHeight() / 2f, 0));
        square.get().findViewById(R.id.btnCrop).performClick();
        Bitmap squared = BitmapFactory.decodeFile(file.getPath());
        assertEquals(Activity.RESULT_OK, shadowOf(square.get()).getResultCode());
        assertEquals(squared.getWidth(), squared.getHeight());
        // After the drag, output x 2 maps to source x 162, which is blue; had the frame stayed at
        // x 80 it would map to x 82, inside the red quarter.
        assertEquals(Color.BLUE, nearest(squared.getPixel(2, 100)));

        // EXIF "rotated 90": shown and cropped upright (taller than wide).
        jpeg("photo.jpg", 400, 300);
        // ExifInterface rewrites only the orientation tag in the JPEG; the stored pixels stay
        // 400x300.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Read upright the picture is 300x400, so the middle 80% becomes 240x320.
        assertArrayEquals(new int[]{240, 320}, crop(file, new Intent()));

        // Use original: no result, file untouched.
        jpeg("photo.jpg", 400, 300);
        // An unchanged length afterwards is taken as the sign that nothing was written.
        long length = file.length();
        CropImageActivity original = start(file, new Intent()).get();
        original.findViewById(R.id.btnUseOrig).performClick();
        assertTrue(original.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(original).getResultCode());
        assertEquals(length, file.length());
    }

    @Test
    public void imageViewerLoadsZoomsAndClosesWithAnimation() throws Exception {
        File file = jpeg("viewer.jpg", 400, 300);
        // The image goes in as a file URI string, beside four int extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra("image", Uri.fromFile(file).toString())
                .putExtra("top", 100).putExtra("left", 40).putExtra("width", 80).putExtra("height", 60);
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        TouchImageView image = activity.findViewById(R.id.ivGridItem);
        // Polls for up to 250 rounds of 20 ms, about 5 s, until the drawable is the decoded
        // 400-pixel-wide picture; the real sleep lets work on other threads go on, and idleFor
        // runs whatever reached the paused main looper.
        for (int i = 0; i < 250 && (image.getDrawable() == null || image.getDrawable().getIntrinsicWidth() != 400); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(400, image.getDrawable().getIntrinsicWidth());

        float fitted = scale(image);
        // Doubles the finger gap from 180 to 360, yet the check below asks only for more than 1.5
        // times the fitted scale.
        pinch(image, 180, 360);
        float zoomed = scale(image);
        assertTrue(zoomed > fitted * 1.5f);
        float[] before = values(image);
        long now = SystemClock.uptimeMillis();
        // Once zoomed, one finger dragged 50 px to the right is expected to shift the matrix
        // translation by the same 50 px, within half a pixel.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 150, 200, 0));
        assertEquals(before[Matrix.MTRANS_X] + 50, values(image)[Matrix.MTRANS_X], 0.5f);

        // The close button hides at once, but the activity finishes only after 700 ms of looper
        // time, which lets the closing animation run.
        activity.findViewById(R.id.ivCancel).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ivCancel).getVisibility());
        assertFalse(activity.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedImageIsScaledToAtMost1000Pixels() throws Exception {
        // FileUtils keeps the folder set here; later getFile calls, which take no context, resolve
        // names against it.
        FileUtils.createDefaultFolder(RuntimeEnvironment.getApplication());
        // 3000x2000 is scaled so the longer side is 1000: the height becomes 2000 * 1000 / 3000 =
        // 666.7, expected as 667.
        File large = FileUtils.saveBitmap(RuntimeEnvironment.getApplication(), Uri.fromFile(jpeg("large.jpg", 3000, 2000)), "a.jpg");
        assertEquals(FileUtils.getFile("a.jpg"), large);
        Bitmap saved = BitmapFactory.decodeFile(large.getPath());
        assertEquals(1000, saved.getWidth());
        assertEquals(667, saved.getHeight());

        // 600x400 is already within the cap and is stored at its own size.
        File small = FileUtils.saveBitmap(RuntimeEnvironment.getApplication(), Uri.fromFile(jpeg("small.jpg", 600, 400)), "b.jpg");
        saved = BitmapFactory.decodeFile(small.getPath());
        assertEquals(600, saved.getWidth());
        assertEquals(400, saved.getHeight());

        final Context app = RuntimeEnvironment.getApplication();
        File notImage = new File(app.getCacheDir(), "notes.jpg");
        FileOutputStream out = new FileOutputStream(notImage);
        out.write("shopping list".getBytes());
        out.close();
        // Text bytes under a .jpg name do not decode, and saveBitmap answers with null rather than
        // a file.
        assertNull(FileUtils.saveBitmap(app, Uri.fromFile(notImage), "c.jpg"));

        // A context whose external cache dir is null makes createDefaultFolder fall back to the
        // internal cache dir, as the next assertion checks.
        FileUtils.createDefaultFolder(new ContextWrapper(app) {
            @Override
            public File getExternalCacheDir() {
                return null;
            }
        });
        assertEquals(app.getCacheDir(), FileUtils.getFile("c.jpg").getParentFile());

        // The sample size moves from 1 to 2 only once the first argument reaches twice the second:
        // 1999 against 1000 stays 1, while 2000 gives 2.
        assertEquals(1, BitmapUtils.sampleSize(1999, 1000));
        assertEquals(2, BitmapUtils.sampleSize(2000, 1000));
    }

    @Test
    public void endlessListLoadsOncePerGrowthAndStartsOverWhenEmptied() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> loads = new ArrayList<>();
        Items items = new Items();

        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(items);
        list.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) list.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loads.add(page + "/" + totalItemsCount);
            }
        });
        // Rows are 100 px tall in a 400 px list, so four show at a time and each scrollTo sets the
        // last visible position.
        items.resize(20);
        scrollTo(list, 0);
        scrollTo(list, 14);
        assertEquals("[]", loads.toString());
        // Position 19 passes the threshold and fires page 1 with 20 items; going back to 18 does
        // not fire again while the count stays at 20.
        scrollTo(list, 19);
        scrollTo(list, 18);
        assertEquals("[1/20]", loads.toString());
        // Growing the count to 30 lets the next pass, at 29, fire page 2.
        items.resize(30);
        scrollTo(list, 29);
        assertEquals("[1/20, 2/30]", loads.toString());
        // One layout with zero items lets the listener see the empty list, so after refilling to
        // 20 the page count starts over at 1.
        items.resize(0);
        scrollTo(list, 0);
        items.resize(20);
        scrollTo(list, 19);
        assertEquals("[1/20, 2/30, 1/20]", loads.toString());

        // With 2 spans the threshold is 10: the last visible position must pass 10 of 20.
        final List<String> gridLoads = new ArrayList<>();
        // Two spans put 20 items into 10 rows of 100 px, so four rows or eight items are on screen
        // at once.
        RecyclerView grid = new RecyclerView(context);
        grid.setLayoutManager(new GridLayoutManager(context, 2));
        grid.setAdapter(new Items());
        ((Items) grid.getAdapter()).resize(20);
        EndlessRecyclerViewScrollListener gridListener = new EndlessRecyclerViewScrollListener((GridLayoutManager) grid.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                gridLoads.add(page + "/" + totalItemsCount);
            }
        };
        grid.addOnScrollListener(gridListener);
        scrollTo(grid, 0);
        scrollTo(grid, 9);
        assertEquals("[]", gridLoads.toString());
        scrollTo(grid, 11);
        assertEquals("[1/20]", gridLoads.toString());
    }

    /**
     * Adapter with nothing but an item count; its rows are blank views of fixed height, so which
     * positions are on screen follows from the list height alone.
     */
    private static class Items extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int count;

        void resize(int count) {
            this.count = count;
            // Without this notify the next layout would keep using the old count.
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = new View(parent.getContext());
            // A fixed 100 px height makes exactly four rows fill the 400 px list that scrollTo
            // lays out.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    /**
     * Scrolls so that position is the last one shown.
     */
    private static void scrollTo(RecyclerView list, int position) {
        // The list has no window, so it is measured and laid out by hand at 320x400 for the scroll
        // to take effect and reach the listener; idle then runs anything the layout posted to the
        // main looper.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Fills the bitmap with blue, then clips to the left quarter and paints it red, so 400 wide
     * gives red at x 0..99; it is saved at JPEG quality 95 in the app cache dir, replacing any
     * file of the same name.
     */
    private static File jpeg(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, width / 4, height);
        canvas.drawColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }

    private static ActivityController<CropImageActivity> start(File file, Intent extras) {
        // The caller's extras are copied first, then "imageFile" carries the path that the crop
        // screen reads and later overwrites.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtras(extras).putExtra("imageFile", file.getPath());
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views have a size before clicks and touches arrive.
        return Robolectric.buildActivity(CropImageActivity.class, intent).setup();
    }

    /**
     * Crops with the frame where it starts; returns the written file's size, checked against the
     * result's "width" and "height".
     */
    private static int[] crop(File file, Intent extras) {
        CropImageActivity activity = start(file, extras).get();
        activity.findViewById(R.id.btnCrop).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        Bitmap written = BitmapFactory.decodeFile(file.getPath());
        // The result extras must report the same size as the decoded file; a missing extra reads
        // as 0 and fails the check.
        assertEquals(written.getWidth(), result.getIntExtra("width", 0));
        assertEquals(written.getHeight(), result.getIntExtra("height", 0));
        return new int[]{written.getWidth(), written.getHeight()};
    }

    private static int nearest(int color) {
        // JPEG compression shifts exact colours, so a pixel counts as red whenever its red channel
        // beats its blue one, and as blue otherwise.
        return Color.red(color) > Color.blue(color) ? Color.RED : Color.BLUE;
    }

    private static float[] values(TouchImageView image) {
        float[] values = new float[9];
        // Copies out the nine entries of the 3x3 image matrix; MSCALE_X and MTRANS_X index into
        // this array.
        image.getImageMatrix().getValues(values);
        return values;
    }

    private static float scale(TouchImageView image) {
        return values(image)[Matrix.MSCALE_X];
    }

    /**
     * Two fingers on a horizontal line through the centre, moving apart from gap `from` to `to`.
     */
    private static void pinch(View view, float from, float to) {
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(now, MotionEvent.ACTION_DOWN, cx, cy, cx, cy, 1));
        // Finger 1 goes down with its index shifted into the action bits, half the starting gap
        // either side of the centre.
        view.dispatchTouchEvent(event(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - from / 2, cy, cx + from / 2, cy, 2));
        for (int step = 1; step <= 5; step++) {
            // Five even steps: going from 180 to 360 gives gaps of 216, 252, 288, 324 and 360.
            float gap = from + (to - from) * step / 5;
            view.dispatchTouchEvent(event(now + step * 20, MotionEvent.ACTION_MOVE, cx - gap / 2, cy, cx + gap / 2, cy, 2));
        }
        // Finger 1 lifts first, again with its index in the action, and then finger 0 ends the
        // gesture as a single-pointer ACTION_UP.
        view.dispatchTouchEvent(event(now + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - to / 2, cy, cx + to / 2, cy, 2));
        view.dispatchTouchEvent(event(now + 140, MotionEvent.ACTION_UP, cx - to / 2, cy, cx - to / 2, cy, 1));
    }

    private static MotionEvent event(long time, int action, float x0, float y0, float x1, float y1, int pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids 0 and 1 match the pointer index 1 encoded in the pointer-down and pointer-up
            // actions.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = i == 0 ? y0 : y1;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Every pointer has pressure and size 1; the trailing arguments set x and y precision to 1
        // and meta state, button state, device id, edge flags, source and flags to 0.
        return MotionEvent.obtain(time, time, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
