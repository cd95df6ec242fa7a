/*
 * Shows a fixed list of photos bundled in the app's assets in a swipeable pager, and lets the user
 * toggle captions, share the current photo or set it as wallpaper. A fragment-state adapter builds
 * one photo fragment per entry of the photo-file string array and keeps a weak reference per
 * position, so caption changes can reach the fragments that are still alive when captions are
 * toggled or pages scroll. Sharing copies the asset into internal storage and hands out a
 * file-provider URI. Setting wallpaper first checks the storage permission (request code 2), then
 * either streams the asset straight to the wallpaper manager or exports it to public picture
 * storage and offers an attach-data chooser. A receiver registered in onCreate and unregistered in
 * onDestroy reports success when a wallpaper change arrives while wallpaperPending is set, and
 * caption visibility survives recreation under the "CaptionState" bundle key.
 */
package com.brarano.TinyHouse.Decoration;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the gallery's photos from the app's assets in a {@link PhotoViewPager},
 * one {@link com.brarano.TinyHouse.Decoration.PhotoViewerFragment} per page.
 */
public class Gallery59068_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static helper shared by every instance and consulted only by isParentReachable.
     */
    private static AndromoActivity.ThemeHelper parentChecker = new AndromoActivity.ThemeHelper();

    // Whether or not to use the integer extra in the Intent to determine which photo to view
    // initially.
    private boolean useIntentIndex = true;
    /**
     * Both adapter and pager are created in onCreate, and the menu handlers, page callbacks and
     * wallpaper paths all dereference them, so none of those may run before onCreate.
     */
    PhotoPagerAdapter adapter;
    PhotoViewPager pager;
    /**
     * Set to 2 before a permission request, which is the only code that onRequestPermissionsResult
     * handles itself.
     */
    private int permissionRequestCode;
    int lastIndex = -1;

    /**
     * Computed once when the activity object is constructed and never changed afterwards.
     */
    private boolean wallpaperEnabled = !DeviceUtils.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsDefault = true;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set just before a direct stream write to the wallpaper manager and cleared on failure or
     * when the receiver sees the change, so only wallpaper changes started here produce the
     * success toast.
     */
    private boolean wallpaperPending = false;

    /**
     * The initializer copies captionsDefault, and onCreate then replaces the value with any saved
     * state.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Assigned in onCreate before the adapter exists, because getItem passes it to every fragment
     * it creates.
     */
    private FragmentHelper captionStore = null;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery59068_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart, for example UnpinnedNoImage
     * becomes PinnedNoImage, and passes any other style through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        final int overrides = super.getDetailOverridesResId();
        if (overrides == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (overrides == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return overrides;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent counts as reachable only when the shared helper's hasTheme check for
        // "material" returns true.
        return parentChecker.hasTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Looks up the external images table for a row whose DATA column equals the file's absolute
     * path and builds a content URI from its _ID, so an id of 42 gives EXTERNAL_CONTENT_URI/42.
     * With no row, it inserts one holding only the path, but only if the file exists on disk. It
     * returns null when neither case applies.
     */
    private static Uri getMediaUri(Context context, File f) {
        Uri mediaUri = null;
        String path = f.getAbsolutePath();
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[] { path }, null);
        if (c != null && c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (f.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            mediaUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The cursor is closed after either branch, including when the lookup found no row.
        if (c != null) {
            c.close();
        }
        return mediaUri;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public boolean onContextItemSelected(MenuItem item){
        // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share.
        // Groups 1 to 3 return true even when the feature is off, so the item counts as handled,
        // and any other group goes to the superclass.
        int position = pager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    if (wallpaperEnabled) {
                        checkStoragePermissionThenSetWallpaper();
                    }
                    return (true);
                }
                case 2: {
                    return (true);
                }
                case 3: {
                    if (shareEnabled) {
                        // Null when sharing is off or copying the asset failed; in that case
                        // nothing is started.
                        Intent i = createShareChooser(position);
                        if (i != null) {
                            startActivity(i);
                        }
                    }
                    return (true);
                }
            }
        }

        return (super.onContextItemSelected(item));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: captionsVisible and captionStore are set before the adapter is
        // attached, so the first fragments created already get the right caption state and store.
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery59068_activity_title);

        // Infer the captions visibility by reading the instance state Bundle
        captionsVisible = savedInstanceState != null ?
                savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;

        captionStore = FragmentHelper.getInstance(this);

        final IntentFilter wallpaperIntent = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Balanced by unregisterReceiver in onDestroy.
        this.registerReceiver(wallpaperReceiver, wallpaperIntent);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager)findViewById(R.id.pager);
        // A 16dp gap between pages converted to pixels, for example 32 px at a density of 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(adapter);
        // The activity listens to the pager so that scrolling and page selection keep caption
        // visibility in step.
        pager.setOnPageChangeListener(this);

        int index = -1;
        // If there is an extra Intent, show that photo to start
        if (useIntentIndex) {
            final Bundle extras = getIntent().getExtras();
            // A missing extras bundle or key yields -1, which leaves the pager on its first page.
            index = (extras != null) ? extras.getInt("index_position", -1) : -1;
            if (index != -1) {
                // Passing false jumps straight to the page with no smooth-scroll animation.
                pager.setCurrentItem(index, false);
            }
        }


        final LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // The same ad load is repeated in onDelayedAdLoad.
        AdLoader.loadAd(this, contentAdLayout, AdConfig.AdPlacements.CONTENT);
     }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Item ids are all 0; only the group id, 1 here and 3 below, tells
            // onContextItemSelected which action was chosen.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // The captions item is dropped when captions default to off and the wallpaper item when
        // wallpaper is unsupported. The share item is added in code with id R.id.share, which
        // onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (captionsDefault == false) {
                menu.removeItem(R.id.captions);
            }

            if (wallpaperEnabled == false) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        MenuItem share;
        // The assignment inside the condition runs only when sharing is enabled, because of the
        // short-circuit.
        if (shareEnabled && (share = menu.add(Menu.NONE, R.id.share, Menu.NONE,
                R.string.options_menu_share)) != null) {
            share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                share.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        final LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.AdPlacements.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case R.id.captions:
                // The current page fades its caption with animation, and every other live fragment
                // is switched without animation.
                captionsVisible = !captionsVisible;
                final int centerIndex = pager.getCurrentItem();
                updateFragmentCaption(centerIndex, captionsVisible, true);

                // Update the rest of the fragments
                for (int i = 0, bound = adapter.getCount(); i < bound; i ++) {
                    Fragment existing = null;
                    // Positions never created, or already destroyed, have no reference or a
                    // cleared one and are skipped; getItem reads captionsVisible, so those pages
                    // get the new state when they are recreated.
                    final WeakReference<Fragment> fragmentRef = adapter.fragmentRefs.get(i);
                    if (fragmentRef != null) {
                        existing = fragmentRef.get();
                    }
                    final PhotoViewerFragment fragment = (PhotoViewerFragment) existing;
                    // We've already updated the caption visibility for the center-most fragment.
                    if (i != centerIndex && fragment != null) {
                        fragment.setCaptionVisibility(captionsVisible, false);
                    }
                }
                return true;

            case R.id.set_as_wallpaper:
                checkStoragePermissionThenSetWallpaper();
                return true;

            case R.id.share:
                final Intent chooser = createShareChooser(pager.getCurrentItem());
                if (chooser != null) {
                    startActivity(chooser);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        // Only code 2, the storage request made for wallpaper, is handled here; on a grant the
        // current page becomes the wallpaper, while a denial or an empty result array from a
        // cancelled request does nothing.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same key and default as onCreate.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Stored under the key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public final void onPageScrollStateChanged(int newState) {
        // Do nothing
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe position is the left page and position + 1 the right one, so both visible
        // pages are refreshed; on the last page position + 1 falls outside the range and is
        // ignored.
        updateFragmentCaption(position, captionsVisible, false);
        updateFragmentCaption(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // After the pager's pendingState is cleared, only the newly selected page is refreshed,
        // without animation.
        pager.pendingState = null;
        updateFragmentCaption(position, captionsVisible, false);
    }

    /**
     * Ignores indices outside 0 to count - 1. For valid ones, instantiateItem returns the fragment
     * already held for that position or builds one through getItem, and in either case updates the
     * weak-reference map.
     */
    private void updateFragmentCaption(final int i, final boolean visibility, final boolean animated) {
        if (i >= 0 && i < adapter.getCount()) {
            final PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, i);

            if (fragment != null) {
                fragment.setCaptionVisibility(visibility, animated);
            }
        }
    }

    @Override
    protected void setContentView() {
       setContentView(R.layout.photo_main);
    }

    /**
     * The page count is the length of the photo-file array, and getItem reads titles and captions
     * at the same index, so those arrays must be at least as long as the file array.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by pager position; weak references stop the map from keeping destroyed fragments
         * in memory, and entries are cleared or replaced but never removed.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Clearing the reference makes the caption toggle loop skip this destroyed page.
            final WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        @Override
        public int getCount() {
            // Reads the resource array again on every call instead of caching its length.
            return getResources().getStringArray(R.array.Gallery59068_photo_files).length;
        }

        @Override
        public Fragment getItem(int i) {
            final Resources res = getResources();

            if (res != null) {
                final String[] files = res.getStringArray(R.array.Gallery59068_photo_files);
                final String [] titles = res.getStringArray(R.array.Gallery59068_photo_titles);
                final String [] captions = res.getStringArray(R.array.Gallery59068_photo_captions);

                if (files != null && titles != null && captions != null) {
                    // Uses the same asset folder prefix as getPhotoAssetPath, so file entry
                    // "a.jpg" becomes "Gallery59068/gallery_0/a.jpg".
                    return PhotoViewerFragment.newInstance("Gallery59068/gallery_0/" + files[i], titles[i],
                            captions[i], captionsVisible, captionStore);
                }
            }

            // Reached only when resources or one of the arrays is unavailable.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already held for this position or one newly
            // built by getItem.
            final Object o = super.instantiateItem(container, position);

            if (o != null) {
                final PhotoViewerFragment fragment = (PhotoViewerFragment) o;
                final WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);

                if (fragmentRef != null) {
                    fragmentRef.clear();
                }

                // Replaces any older reference for the same position after clearing it above.
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return (o);
        }

    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The same listener handles both buttons and tells them apart by the which argument.
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create()
                .show();
    }

    /**
     * Streams the asset descriptor into the file in 8 KB chunks until read returns -1. On success
     * both streams are closed and set to null so finally does not close them again; on failure the
     * exception is printed and rethrown, finally closes whatever is still open, and the caller
     * deletes the partial file.
     */
    private static void copyAsset(final AssetFileDescriptor afd, final File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buf = new byte[8192];

            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));

            int i = 0;
            while ((i = in.read(buf)) != -1) {
                out.write(buf, 0, i);
            }

            in.close();
            in = null;
            out.close();
            out = null;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    private static String uniqueFileName(final String folder, final String prefix, final String suffix) {
        String filename = prefix + suffix;
        File f = new File(folder, filename);

        // If file already exists, then append a number until a name doesn't exist
        int count = 0;
        while (f.exists()) {
            filename = prefix + (++count) + suffix;
            f = new File(folder, filename);
        }

        return "file://" + folder + File.separator + filename;
    }

    /**
     * Copies asset i into a fixed subfolder of public picture storage under a unique name, asks
     * the media scanner to index it and returns its file URI, or null when the asset path is empty
     * or the copy fails.
     */
    private Uri exportPhoto(final int i, final boolean isWallpaper) {
        final String assetPath = getPhotoAssetPath(i);
        String folder;
        File outputFile = null;
        String filename;
        String suffix;
        Uri inputUri, outputUri = null;

        if (assetPath != "") {
            if ((inputUri = Uri.parse(assetPath)) != null) {
                filename = inputUri.getLastPathSegment();
                // The suffix keeps the dot, so "house.png" gives ".png".
                suffix = filename.substring(filename.lastIndexOf("."));

                // Wallpaper exports are always named "wallpaper" plus the original suffix, so
                // repeated exports become wallpaper, wallpaper1, wallpaper2 and so on.
                if (isWallpaper) {
                    if (filename != null && !"".equals(filename)) {
                        suffix = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        suffix = ".jpg";
                    }
                }
                else if (filename == null || "".equals(filename)) {
                    filename = "image";
                    suffix = ".jpg";
                }

                // From Froyo on, the platform's public Pictures directory is used; older releases
                // build the same path by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Tiny Houses").getAbsolutePath();
                } else {
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                            File.separator + "Tiny Houses").getAbsolutePath();
                }

                // Creates the folder and any missing parents before uniqueFileName checks for
                // existing names inside it.
                if (!new File(folder).exists()) {
                    (new File(folder)).mkdirs();
                }

                if (folder != null) {
                    filename = uniqueFileName(folder, filename, suffix);
                }

                if (filename != null) {
                    outputUri = Uri.parse(filename);

                    if (outputUri != null) {
                        outputFile = new File(outputUri.getPath());
                    }
                }

                if (outputFile != null) {
                    try {
                        // openFd throws for assets stored compressed in the package; like any
                        // IOException here, this deletes the output file and makes the method
                        // return null.
                        copyAsset(getResources().getAssets().openFd(assetPath), outputFile);
                        // The scan request lets the new file show up in the media store;
                        // getMediaUri also inserts a row itself if the file is not yet indexed.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        outputFile.delete();
                        outputUri = null;
                    }
                }
            }
        }

        return (outputUri);
    }

    /**
     * With the permission already granted, the wallpaper is set at once. Otherwise it shows a
     * rationale dialog whose OK button makes the request, or it requests straight away; both use
     * code 2, answered in onRequestPermissionsResult, and Cancel does nothing.
     */
    private void checkStoragePermissionThenSetWallpaper() {
        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery59068_Content.this,
                                    new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                        }
                    }
                });
            }
            else {
                // Permission is not granted and should not be explained; request.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        }
        else {
            // Permission is granted; continue with the action.
            setWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Copies the asset into internal storage under a name made of the current time in milliseconds
     * plus the original extension, so each share writes a new file. It attaches that file as a
     * content URI from the "<package>.provider" authority with read access granted, and returns
     * null when sharing is off, the path is empty or any exception occurs.
     */
    private Intent buildShareIntent(final int i) {
        Intent shareIntent;

        if (!shareEnabled) {
            shareIntent = null;
        }
        else {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            final String assetPath = getPhotoAssetPath(i);

            if (assetPath != "") {
                final String extension = assetPath.substring(assetPath.lastIndexOf("."));
                final String filename = System.currentTimeMillis() + extension;
                final File file = new File(getFilesDir(), filename);

                try (InputStream in = getAssets().open(assetPath);
                     FileOutputStream fos = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int read = -1;

                    // Stops once read returns 0 or -1, and the try-with-resources closes both
                    // streams.
                    while ((read = in.read(buffer, 0, buffer.length)) > 0) {
                        fos.write(buffer, 0, read);
                    }

                    final Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                            getPackageName() + ".provider", file);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, contentUri);
                } catch (Exception e) {
                    shareIntent = null;
                }
            }
            else {
                shareIntent = null;
            }

        }

        return (shareIntent);
    }

    /**
     * Wraps the share intent in a chooser titled with share_using; the result is null when sharing
     * is off or building the intent failed.
     */
    private Intent createShareChooser(final int pagerIndex) {
        Intent shareIntent = null;

        if (shareEnabled && (shareIntent = buildShareIntent(pagerIndex)) != null) {
            return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }

        return (shareIntent);
    }

    /**
     * Returns the empty string for an out-of-range index or an empty array entry, and callers
     * treat that as "nothing to act on".
     */
    private String getPhotoAssetPath(int i) {
        String assetPath = "";
        final String[] files = getResources().getStringArray(R.array.Gallery59068_photo_files);

        if (i >= 0 && i < files.length && !"".equals(files[i])) {
            assetPath = "Gallery59068/gallery_0/" + files[i];
        }

        return (assetPath);
    }

    /**
     * The direct stream path runs only below Gingerbread and when WallpaperSupport.useChooser() is
     * false; every other case goes through the export-and-chooser path. wallpaperPending is raised
     * before setStream so the receiver can confirm the change.
     */
    private void setWallpaper(int i) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
                    !WallpaperSupport.useChooser()) {
                // On older devices set the wallpaper directly from the asset.
                final String assetPath = getPhotoAssetPath(i);

                if (assetPath != "") {
                    try {
                        wallpaperPending = true;
                        try (InputStream in = getResources().getAssets().open(assetPath)) {
                            WallpaperManager.getInstance(this).setStream(in);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setWallpaperWithChooser(i);
            }
        }
    }

    /**
     * Exports the photo under a wallpaper name, maps the file to a media store URI and offers an
     * ACTION_ATTACH_DATA chooser. If no activity can handle the chooser, it opens
     * WallpaperSupport's fallback when there is one, or else streams the asset to the wallpaper
     * manager directly. When getMediaUri returns null, no chooser and no toast appear.
     */
    private void setWallpaperWithChooser(int i) {
        if (wallpaperEnabled) {
            final String assetPath = getPhotoAssetPath(i);
            Uri wallpaperUri;
            Uri resultUri = null;

            if (assetPath != "") {
                wallpaperUri = exportPhoto(i, wallpaperEnabled);

                if (wallpaperUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
                // Convert new file's local content URI to external media URI
                else if ((resultUri = getMediaUri(this, new File(wallpaperUri.getPath()))) != null) {
                    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(resultUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The flags are distinct single bits, so adding them gives the same value as
                    // combining them with OR.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION +
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    final Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // Needed for the chooser to start in its own task, separate from this
                    // activity.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.openFallback(this);
                        }
                        else try {
                            if (assetPath != "") {
                                try {
                                    wallpaperPending = true;
                                    try (InputStream in = getResources().getAssets().open(assetPath)) {
                                        WallpaperManager.getInstance(this).setStream(in);
                                    }
                                    getActivityTitleForAnalytics();
                                } catch (IOException e1) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException e2) {
                            // Ignored.
                        }
                    }
                }
            }
        }
    }

    /**
     * An inner, non-static class, so it can read and clear the activity's wallpaperPending. It is
     * registered for ACTION_WALLPAPER_CHANGED and shows the success toast only for a pending
     * change started here, then clears the flag so later wallpaper changes stay silent.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {

        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }

        }

    }
}
