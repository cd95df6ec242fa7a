/*
 * Checks the launcher's RecyclerView against resources: item i is the gallery whose class is entry
 * i+1 of activity_000_classes. Each item must show that gallery's activity title, its first photo
 * and a background coloured from that photo's palette. Further tests check that tapping opens
 * exactly that gallery once, and that PaletteBitmapDecoder and PaletteEncoder round-trip a Palette
 * through a cache stream. The last one checks that ObservablePool drops stored palettes when
 * adapter notifications report changes.
 */
package com.brarano.TinyHouse.Decoration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The launcher: its list of galleries, opening one, and the palettes that colour its items. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {
    /**
     * Entry 0 is skipped everywhere: launcher position i maps to entry i+1, and removing _Content
     * yields the prefix used for resource names and the asset folder.
     */
    private static final String[] CLASSES = RuntimeEnvironment.getApplication().getResources()
            .getStringArray(R.array.activity_000_classes);

    /**
     * Example: position 0 reads the first file listed in <name>_photo_files under
     * <name>/gallery_0/ and returns its top-left pixel.
     */
    private static int firstPhotoColour(int position) throws IOException {
        String gallery = CLASSES[position + 1].replace("_Content", "");
        String[] files = RuntimeEnvironment.getApplication().getResources().getStringArray(
                RuntimeEnvironment.getApplication().getResources().getIdentifier(
                        gallery + "_photo_files", "array", RuntimeEnvironment.getApplication().getPackageName()));
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open(gallery + "/gallery_" + position + "/" + files[0]);
        return BitmapFactory.decodeStream(in).getPixel(0, 0);
    }

    /**
     * Drawing into a fixed 8x8 bitmap compares drawables by their centre colour, whatever their
     * intrinsic size.
     */
    private static int centreColour(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 8, 8);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(4, 4);
    }

    /** Palette quantizes colours to five bits a channel. */
    private static void assertCloseColour(int expected, int actual) {
        // Compares only the blue, green and red bytes (shifts 0, 8 and 16), each within 7; alpha
        // is ignored. Example: 0x336699 against 0x37629A passes, since the channels differ by 4, 4
        // and 1.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Math.abs(((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF)) < 8);
        }
    }

    @Test
    public void listsEveryGalleryWithItsTitlePhotoAndColour() throws IOException {
        MainActivity launcher = Launching.startLauncher().get();
        RecyclerView list = (RecyclerView) launcher.findViewById(R.id.recycler_view);
        assertEquals(Launching.GALLERY_COUNT, list.getAdapter().getItemCount());
        for (int i = 0; i < Launching.GALLERY_COUNT; i++) {
            // findViewHolderForAdapterPosition returns null for items not laid out, so each
            // position is scrolled into view and settled first.
            list.scrollToPosition(i);
            Launching.settle();
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            String title = launcher.getString(launcher.getResources().getIdentifier(
                    CLASSES[i + 1].replace("_Content", "") + "_activity_title", "string", launcher.getPackageName()));
            assertEquals(title, ((TextView) item.findViewById(R.id.text)).getText().toString());
            assertEquals(firstPhotoColour(i), centreColour(((ImageView) item.findViewById(R.id.image)).getDrawable()));
            // The background is derived from the quantized palette, so it is only required to be
            // close to the pixel, not equal.
            assertCloseColour(firstPhotoColour(i), ((ColorDrawable) item.getBackground()).getColor());
        }
    }

    @Test
    public void tappingAnItemOrItsButtonOpensThatGalleryOnce() {
        MainActivity launcher = Launching.startLauncher().get();
        for (int i = 0; i < Launching.GALLERY_COUNT; i++) {
            assertEquals(launcher.getPackageName() + "." + CLASSES[i + 1],
                    Launching.tapItem(launcher, i).getComponent().getClassName());
            // Nothing more may be queued after tapItem, so one tap starts exactly one activity.
            assertNull(shadowOf(launcher).getNextStartedActivity());
        }
        RecyclerView list = (RecyclerView) launcher.findViewById(R.id.recycler_view);
        list.scrollToPosition(0);
        Launching.settle();
        // The item's action button must start the gallery once, not once for the button and again
        // for the item.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action).performClick();
        assertEquals(launcher.getPackageName() + "." + CLASSES[1],
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void paletteIsCachedWithAZeroByteAndReadBack() throws IOException {
        PaletteBitmapDecoder decoder = new PaletteBitmapDecoder(new SerializedPaletteDecoder(),
                new StreamBitmapDecoder(RuntimeEnvironment.getApplication()));
        InputStream photo = RuntimeEnvironment.getApplication().getAssets().open("Gallery59068/gallery_0/photo_1.jpg");
        Palette palette = decoder.decode(photo, 100, 100).get();
        assertCloseColour(firstPhotoColour(0), palette.getDominantSwatch().getRgb());

        ByteArrayOutputStream cache = new ByteArrayOutputStream();
        Resource<Palette> resource = new SimpleResource<>(palette);
        // encode must report success and write a leading zero byte; the same decoder then reads
        // that cache stream in place of image data.
        assertEquals(true, new PaletteEncoder(new SerializedPaletteEncoder()).encode(resource, cache));
        assertEquals(0, cache.toByteArray()[0]);

        Palette read = decoder.decode(new ByteArrayInputStream(cache.toByteArray()), 100, 100).get();
        assertEquals(palette.getSwatches().size(), read.getSwatches().size());
        for (int i = 0; i < palette.getSwatches().size(); i++) {
            // The swatches must come back equal and in the same order.
            assertEquals(palette.getSwatches().get(i), read.getSwatches().get(i));
        }
    }

    @Test
    public void poolDropsPalettesFromTheChangedPositionOn() {
        MainActivity launcher = Launching.startLauncher().get();
        RecyclerView.Adapter<?> adapter = ((RecyclerView) launcher.findViewById(R.id.recycler_view)).getAdapter();
        ObservablePool pool = new ObservablePool();
        adapter.registerAdapterDataObserver(pool.observer);
        Palette palette = Palette.from(java.util.Collections.singletonList(new Palette.Swatch(0xFF336699, 10)));
        // Positions 0 to 5 each get a palette stored at key 0 of the SparseViewArray that pool.get
        // returns.
        for (int i = 0; i < 6; i++) {
            ((SparseViewArray) pool.get(i)).set(0, palette);
        }

        // A change clears only its own position: 1 becomes empty while 2 keeps its palette.
        adapter.notifyItemChanged(1);
        assertNull(((SparseViewArray) pool.get(1)).get(0));
        assertNotNull(((SparseViewArray) pool.get(2)).get(0));
        // An insert clears its position and every position after it, here 4 and 5, while 3 stays.
        adapter.notifyItemInserted(4);
        assertNotNull(((SparseViewArray) pool.get(3)).get(0));
        assertNull(((SparseViewArray) pool.get(4)).get(0));
        assertNull(((SparseViewArray) pool.get(5)).get(0));
        // A removal also clears from its position onward, 2 and 3, while 0 before it stays.
        adapter.notifyItemRemoved(2);
        assertNotNull(((SparseViewArray) pool.get(0)).get(0));
        assertNull(((SparseViewArray) pool.get(2)).get(0));
        assertNull(((SparseViewArray) pool.get(3)).get(0));
    }
}
