/*
 * Shows one list row per gallery and opens that gallery when its row is tapped. Row contents come
 * from three parallel arrays indexed by adapter position. Each bind loads the gallery's first
 * asset photo with Glide into the row's image. Unless the per-position palette pool already holds
 * a palette, a second Glide request decodes the same photo into a Palette, caches it on disk in
 * serialized form and colours the row from its dominant swatch. The settings menu item opens
 * SettingsActivity.
 */
package com.brarano.TinyHouse.Decoration;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarano.TinyHouse.Decoration.databinding.DecorationItemBinding;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.stream.StreamUriLoader;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.InputStream;

/**
 * The launcher: one item per gallery, with its title, its first photo and colours taken from
 * that photo.
 */
public class MainActivity extends AndromoActivity {

    /**
     * Index i in GALLERIES, TITLES and PHOTO_FILES describes the same gallery, so the three arrays
     * must keep the same length and order. The row count comes from GALLERIES alone.
     */
    private static final Class<?>[] GALLERIES = {
            Gallery59068_Content.class, Gallery59069_Content.class, Gallery59070_Content.class,
            Gallery59071_Content.class, Gallery59072_Content.class, Gallery59073_Content.class,
            Gallery59074_Content.class, Gallery59075_Content.class,
            Photogallery_1577954923_a733c3355f_Content.class,
    };
    private static final int[] TITLES = {
            R.string.Gallery59068_activity_title, R.string.Gallery59069_activity_title,
            R.string.Gallery59070_activity_title, R.string.Gallery59071_activity_title,
            R.string.Gallery59072_activity_title, R.string.Gallery59073_activity_title,
            R.string.Gallery59074_activity_title, R.string.Gallery59075_activity_title,
            R.string.Photogallery_1577954923_a733c3355f_activity_title,
    };
    private static final int[] PHOTO_FILES = {
            R.array.Gallery59068_photo_files, R.array.Gallery59069_photo_files,
            R.array.Gallery59070_photo_files, R.array.Gallery59071_photo_files,
            R.array.Gallery59072_photo_files, R.array.Gallery59073_photo_files,
            R.array.Gallery59074_photo_files, R.array.Gallery59075_photo_files,
            R.array.Photogallery_1577954923_a733c3355f_photo_files,
    };

    /**
     * Holds one palette array per row position. Slot 0 caches the palette of that row's first
     * photo, so rebinding the row skips the palette request.
     */
    private final ObservablePool palettes = new ObservablePool();
    private final BindingViewProvider2 viewProvider = new BindingViewProvider();
    private final InterstitialHelperBase interstitialHelper = new NoOpInterstitialHelper();
    private PaletteBitmapDecoder paletteDecoder;

    /**
     * Picks the gallery from the clicked holder's current adapter position. The start of that
     * activity is wrapped in a runnable and handed to the interstitial helper rather than started
     * here.
     */
    private final OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, BindingViewHolder holder) {
            Intent intent = new Intent(MainActivity.this, GALLERIES[holder.getAdapterPosition()]);
            interstitialHelper.showWhenReady(new StartActivityRunnable(MainActivity.this, intent));
        }
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than at field initialisation because StreamBitmapDecoder needs the
        // activity as context. The same decoder serves both fresh decodes and disk-cache reads.
        paletteDecoder = new PaletteBitmapDecoder(new SerializedPaletteDecoder(), new StreamBitmapDecoder(this));
        RecyclerView.Adapter<BindingViewHolder> adapter = new GalleryAdapter();
        // The pool's observer is registered with the adapter so that changes to the adapter's data
        // reach the cached palettes.
        adapter.registerAdapterDataObserver(palettes.observer);
        DetachingRecyclerView recyclerView = (DetachingRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new PaddingItemDecoration(this, 8));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflated before calling the base, whose loop tints every item already in the menu;
        // inflating after it would leave these icons untinted.
        getMenuInflater().inflate(R.menu.main_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private Uri firstPhotoUri(int position) {
        String gallery = GALLERIES[position].getSimpleName().replace("_Content", "");
        return Uri.parse("file:///android_asset/" + gallery + "/gallery_" + position + "/"
                + getResources().getStringArray(PHOTO_FILES[position])[0]);
    }

    private void applyPalette(BindingViewHolder holder, Palette palette) {
        Palette.Swatch swatch = palette.getDominantSwatch();
        // A palette with no swatches has no dominant one, and the row then keeps its current
        // colours.
        if (swatch != null) {
            holder.binding.getRoot().setBackgroundColor(swatch.getRgb());
            ((TextView) viewProvider.getTextView(holder.binding)).setTextColor(swatch.getTitleTextColor());
        }
    }

    final class GalleryAdapter extends RecyclerView.Adapter<BindingViewHolder> {

        @Override
        public BindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final DecorationItemBinding binding = DecorationItemBinding.inflate(getLayoutInflater(), parent, false);
            BindingViewHolder holder = new BindingViewHolder(binding);
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(view, binding.getHolder());
                }
            };
            binding.getRoot().setOnClickListener(click);
            viewProvider.getActionView(binding).setOnClickListener(click);
            return holder;
        }

        @Override
        public void onBindViewHolder(final BindingViewHolder holder, final int position) {
            ((TextView) viewProvider.getTextView(holder.binding)).setText(TITLES[position]);
            Uri photo = firstPhotoUri(position);
            ImageView imageView = (ImageView) viewProvider.getImageView(holder.binding);
            // The request is kept on the holder so that onViewRecycled can clear it.
            holder.setRequest(Glide.with(MainActivity.this).load(photo).into(imageView).getRequest());

            SparseViewArray itemPalettes = (SparseViewArray) palettes.get(position);
            // A palette already cached for this position is applied at once, with no new request.
            if (itemPalettes.get(0) != null) {
                applyPalette(holder, itemPalettes.get(0));
                return;
            }
            // This is a second request for the same photo. StreamUriLoader opens the photo as a
            // stream and paletteDecoder turns it into a Palette. The encoder and the cache decoder
            // write and read that palette as a serialized PaletteHolder in Glide's disk cache.
            Glide.with(MainActivity.this)
                    .using(new StreamUriLoader(MainActivity.this), InputStream.class)
                    .load(photo)
                    .as(Palette.class)
                    .decoder(paletteDecoder)
                    .cacheDecoder(new FileToStreamDecoder<>(paletteDecoder))
                    .encoder(new PaletteEncoder(new SerializedPaletteEncoder()))
                    .into(new SimpleTarget<Palette>(100, 100) {
                        // The target asks for 100 by 100, so the palette comes from a small decode
                        // of the photo. The palette is cached for its position whatever happens
                        // next.
                        @Override
                        public void onResourceReady(Palette palette, GlideAnimation<? super Palette> animation) {
                            ((SparseViewArray) palettes.get(position)).set(0, palette);
                            // The palette is applied only if the holder still shows the position
                            // it was requested for; a holder reused for another row in the
                            // meantime is left alone.
                            if (holder.getAdapterPosition() == position) {
                                applyPalette(holder, palette);
                            }
                        }
                    });
        }

        @Override
        public void onViewRecycled(BindingViewHolder holder) {
            // Clears the photo request so that a load still in flight cannot land in the image
            // view after it is reused for another row.
            if (holder.getRequest() != null) {
                holder.getRequest().clear();
                holder.setRequest(null);
            }
        }

        @Override
        public int getItemCount() {
            return GALLERIES.length;
        }
    }
}
