/*
 * Shows a swipeable gallery of photos bundled as assets, built from three parallel string arrays
 * of file names, titles and captions, with menu actions to toggle captions, share the current
 * photo or set it as wallpaper. The pager adapter builds one viewer fragment per page and keeps
 * weak references to them, so a caption toggle can reach pages that already exist, while the
 * page-change callbacks keep visible pages in step. Setting a wallpaper first goes through a
 * storage-permission check using request code 2. It then either streams the asset straight to
 * WallpaperManager, or exports a copy to the public Pictures folder, registers it with MediaStore
 * and offers an ATTACH_DATA chooser. A receiver registered in onCreate and unregistered in
 * onDestroy shows a success toast only while wallpaperSetPending is true.
 */
package com.brarano.TinyHouse.Decoration;

import android.Manifest;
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
 * Implements the pager's page-change listener itself, so the onPage* callbacks below keep caption
 * visibility consistent as pages move.
 */
public class Gallery59074_Content
        extends AndromoActivity
        implements ViewPager.OnPageChangeListener {
    // URI of an image, or null if the copy fails
    private Uri exportImage(int index, boolean isWallpaper) {
        Uri uri = null;
        // getPhotoPath yields "" when the index is out of range or its array entry is blank, and
        // then no copy is attempted.
        String path = getPhotoPath(index);
        if (path != "") {
            Uri assetUri = Uri.parse(path);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its dot, e.g. "cabin.png" gives ".png".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                // Wallpaper exports always use the base name "wallpaper" with the source
                // extension, so repeated sets produce wallpaper.png, wallpaper1.png and so on;
                // other exports keep their own name, with "image.jpg" as the fallback when the
                // name is empty.
                if (isWallpaper) {
                    if ((fileName != null) && (!"".equals(fileName))) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if ((fileName == null) || ("".equals(fileName))) {
                    fileName = "image";
                    extension = ".jpg";
                }
                File mediaStorageDir;
                // getExternalStoragePublicDirectory exists from API 8, so older devices build the
                // Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Tiny Houses");
                } else {
                    mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tiny Houses");
                }
                // The result of mkdirs is not checked; if the folder cannot be made, opening the
                // output file fails inside copyAsset and the catch below returns null.
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }
                String rootPath = mediaStorageDir.getAbsolutePath();
                String uriPath = null;
                if (rootPath != null) {
                    uriPath = uniqueFileUri(rootPath, fileName, extension);
                }
                if (uriPath != null) {
                    uri = Uri.parse(uriPath);
                }
                File copyOfImage = null;
                if (uri != null) {
                    copyOfImage = new File(uri.getPath());
                }
                if (copyOfImage != null) {
                    try {
                        // openFd only works for assets stored uncompressed in the package;
                        // otherwise it throws an IOException, which lands in the catch below.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(path);
                        copyAsset(afd, copyOfImage);
                        // The scan request makes the new file visible to gallery apps;
                        // findOrInsertImageUri later looks it up by path.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The partial copy is removed, and the null return makes setAsImage show
                        // the failure toast.
                        copyOfImage.delete();
                        uri = null;
                    }
                }
            }
        }
        return uri;
    }

    private static Uri findOrInsertImageUri(Context context, File imageFile) {
        String file_path = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{file_path}, null);
        Uri uri = null;
        // The scan started by exportImage runs asynchronously, so the row may not exist yet; the
        // insert branch covers that case.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file_path);
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The cursor is closed whichever branch ran.
        if (cursor != null) {
            cursor.close();
        }

        return uri;
    }

    private static String uniqueFileUri(String rootPath, String fileName, String extension) {
        File fi = null;
        String uniqueFileName = fileName + extension;
        fi = new File(rootPath, uniqueFileName);
        int i = 0;
        while (fi.exists()) {
            i++;
            uniqueFileName = fileName + i + extension;
            fi = new File(rootPath, uniqueFileName);
        }
        return "file://" + rootPath + File.separator + uniqueFileName;
    }

    /**
     * Code 2 is the value onRequestPermissionsResult matches. If the permission is already
     * granted, the wallpaper is applied at once. After an earlier denial, a confirm dialog comes
     * first and only OK re-requests it; otherwise the request is made directly. When granted
     * later, the result handler applies the page that is current at that time.
     */
    private void checkPermissionAndSetWallpaper() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(Gallery59074_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // We already have permission. Apply wallpaper right away.
            applyWallpaper(viewPager.getCurrentItem());
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // User has denied permission in the past. Show an explanation dialog
                // and request permission again upon confirmation.
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            // showConfirmDialog passes this one listener to both buttons, so
                            // "which" tells OK from Cancel, and Cancel does nothing.
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // Request permission.
                                    ActivityCompat.requestPermissions(Gallery59074_Content.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(Gallery59074_Content.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        }
    }

    /**
     * FragmentStatePagerAdapter.instantiateItem returns the fragment already held for a position
     * and only creates one through getItem when none exists. Positions outside 0..count-1 are
     * ignored, so onPageScrolled's position+1 on the last page does nothing.
     */
    private void setCaptionsVisible(int position, boolean visible, boolean animated) {
        // Is this a valid page?
        if ((position >= 0) && (position < pagerAdapter.getCount())) {
            // Try to retrieve the corresponding page.
            final PhotoViewerFragment fragment
                    = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null)
                fragment.setCaptionVisibility(visible, animated);
        }
    }

    int pendingIndex = -1;
    /**
     * When true, onCreate jumps to the page given by the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;
    private int permissionRequestCode;
    /**
     * Shared by all instances; isParentReachable uses it to test the active theme.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    // Copy an asset to the local filesystem
    private static void copyAsset(AssetFileDescriptor afd, File dstFile) throws IOException
    {
        // Copies in 8 KB chunks until read returns -1. An IOException is logged and rethrown so
        // exportImage can delete the partial file. The finally block closes both streams; an
        // exception thrown while closing replaces any earlier one.
        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dstFile));
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1)
            {
                out.write(buf, 0, len);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2, from checkPermissionAndSetWallpaper, is handled here. An empty grantResults
        // array, which happens when the request is interrupted, is treated like a denial, and
        // nothing is shown.
        switch (requestCode) {
            case 2: {
                // We expect only a single permission here.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Permission was granted.
                    applyWallpaper(viewPager.getCurrentItem());
                } else {
                    // Permission was denied.
                }
                return;
            }

            default: {
                // Other request codes go to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
    // Initialize UI guts
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setToolbarTitle(R.string.Gallery59074_activity_title);
        if (icicle != null) {
            // The saved caption state defaults to shown; onRestoreInstanceState reads the same key
            // again.
            captionsShown = icicle.getBoolean("CaptionState", true);
        }
        // Assigned before the adapter exists, so every fragment built in getItem receives this
        // provider.
        captionProvider = FragmentHelper.getInstance(this);
        // Register to listen for wallpapers being set.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy. The receiver object is created along with
        // the activity, so it exists here.
        registerReceiver(wallpaperReceiver, filter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Puts a 16dp gap between pages, converted to pixels; at a density of 2.0 that is 32 px.
        viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // A missing extra leaves -1 and keeps the pager on page 0; a given index is shown without
        // animation.
        if (useIntentIndex) {
            Bundle args = getIntent().getExtras();
            int initialIndex = -1;
            if (args != null) {
                initialIndex = args.getInt("index_position", -1);
            }
            if (initialIndex != -1)
                viewPager.setCurrentItem(initialIndex, false);
        }
        LinearLayout adLayout =
                (LinearLayout) findViewById(R.id.contentAdLayout);
        // The same ad placement is loaded again from onDelayedAdLoad.
        AdLoader.loadAd(this, adLayout, AdConfig.AdPlacements.CONTENT);
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Group IDs 1 (wallpaper) and 3 (share) are what onContextItemSelected switches on; all
        // item IDs are 0.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (canSetWallpaper)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (canShare)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister wallpaper-change listener.
        unregisterReceiver(wallpaperReceiver);
    }
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        // The same listener handles OK and Cancel; dismissing the dialog in another way invokes
        // neither button.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }
    /**
     * Evaluated once when the activity is constructed. It gates the wallpaper menu and context
     * items and the applyWallpaper and setAsImage paths.
     */
    private boolean canSetWallpaper = !DeviceUtils.isWallpaperUnsupported();
    private boolean canShare = true;
    /**
     * Copies the current asset into the app's private files directory as "<current
     * millis><extension>" and wraps it in a FileProvider URI whose authority is the package name
     * plus ".provider". It returns null when sharing is off, the path is "", or any step throws.
     */
    private Intent createShareIntent(int position) {
        if (canShare) {
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String path = getPhotoPath(position);
            if (path != "") {
                String extension = path.substring(path.lastIndexOf("."));
                String privateFilename = System.currentTimeMillis() + extension;
                File privateFile = new File(getFilesDir(), privateFilename);
                // copy it out from assets
                // Read the file and write it locally so a FileProvider URI can be
                // used in the Intent.
                // Copy file from assets to local filesystem
                try (InputStream in = getAssets().open(path);
                     FileOutputStream fos = new FileOutputStream(privateFile)) {
                    byte[] buf = new byte[1024];
                    int lengthRead;
                    // Stops once read returns 0 or -1, i.e. at end of stream.
                    while ((lengthRead = in.read(buf, 0, buf.length)) > 0) {
                        fos.write(buf, 0, lengthRead);
                    }
                    Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                            getPackageName() + ".provider",
                            privateFile);
                    // The read grant lets the receiving app open the content URI without holding
                    // storage permission.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (Exception e) {
                    return null;
                }
                return shareIntent;
            }
        }
        return null;
    }
    /**
     * Wraps the share intent in a chooser. Callers check for null before calling startActivity, so
     * a failed copy simply does nothing.
     */
    private Intent createShareChooser(int position) {
        if (canShare) {
            Intent shareIntent = createShareIntent(position);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }
    /**
     * Maps a page index to its asset path under "Gallery59074/gallery_6/". It returns "" for an
     * index outside the array or a blank entry, and callers treat "" as no photo.
     */
    private String getPhotoPath(int index) {
        Resources res = getResources();
        String[] files = res.getStringArray(R.array.Gallery59074_photo_files);
        if ((index >= 0) && (index < files.length) && (!"".equals(files[index]))) {
            return "Gallery59074/gallery_6/" + files[index];
        }
        return "";
    }
    /**
     * Below Gingerbread, and only when WallpaperSupport.useChooser() is false, the asset is
     * streamed straight into WallpaperManager. In every other case setAsImage hands the image to
     * another app.
     */
    private void applyWallpaper(int index) {
        // Can we even set the wallpaper?
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useChooser()) {
                String path = getPhotoPath(index);
                if (path != "") {
                    try {
                        // Set before setStream so the WALLPAPER_CHANGED broadcast that follows
                        // triggers the success toast.
                        wallpaperSetPending = true;
                        try (InputStream in = getResources().getAssets().open(path)) {
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                            wallpaperManager.setStream(in);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Cleared on failure so a later wallpaper change from elsewhere does not
                        // show a false success toast.
                        wallpaperSetPending = false;
                        Toast.makeText(this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setAsImage(index);
            }
        }
    }

    /**
     * Exports a copy, resolves it to a MediaStore content URI and offers a "set as" chooser with
     * read and write grants. If no app can handle the intent, it uses WallpaperSupport's fallback
     * when one exists, or else sets the wallpaper directly from the asset. If the content URI is
     * null, nothing further happens.
     */
    private void setAsImage(int index) {
        if (canSetWallpaper) {
            String path = getPhotoPath(index);
            if (path != "") {
                Uri contentUri;
                // canSetWallpaper is true here, so the copy is named "wallpaper" with the asset's
                // extension.
                Uri exportedUri = exportImage(index, canSetWallpaper);
                if (exportedUri == null) {
                    Toast.makeText(this,
                            R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                contentUri = findOrInsertImageUri(this, new File(exportedUri.getPath()));
                if (contentUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(contentUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    final Intent openInIntent = Intent.createChooser(intent,
                            getString(R.string.set_as_chooser_title));
                    // NEW_TASK makes the chooser start in its own task.
                    openInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(openInIntent);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.openFallback(this);
                        } else {
                            try {
                                if (path != "") {
                                    try {
                                        // Same pending-flag sequence as in applyWallpaper, so the
                                        // receiver reports success only for this set.
                                        wallpaperSetPending = true;
                                        try (InputStream in = getResources().getAssets().open(path)) {
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            wallpaperManager.setStream(in);
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ex) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this,
                                                R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {

                            }
                        }
                    }
                }
            }
        }
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Both handled actions act on whichever page is showing.
        int index = viewPager.getCurrentItem();
        if (index != -1) {
            switch (item.getGroupId()) {
                // Group 1 goes through the permission check before setting the wallpaper; group 2
                // is consumed with no action; group 3 opens the share chooser. Any other group
                // goes to the base class.
                case 1: {
                    if (canSetWallpaper) {
                        checkPermissionAndSetWallpaper();
                    }
                    return true;
                }
                case 2: {
                    return true;
                }
                case 3: {
                    if (canShare) {
                        Intent intent = createShareChooser(index);
                        if (intent != null)
                            startActivity(intent);
                    }
                    return true;
                }
            }
        }
        return super.onContextItemSelected(item);
    }
    /**
     * Created along with the activity, so onCreate can register it and onDestroy unregister this
     * same instance.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Shared between the wallpaper-setting paths, which raise it just before setStream, and the
     * receiver, which lowers it.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Any WALLPAPER_CHANGED broadcast arriving while the flag is raised shows one success toast
     * and clears the flag; broadcasts arriving while it is down are ignored. As an inner class it
     * reads and writes the activity's flag directly.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Should we show a message?
            if (wallpaperSetPending) {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * When false, onCreateOptionsMenu removes the captions toggle.
     */
    private boolean captionsAvailable = true;
    /**
     * Toggled by the captions menu item and saved under "CaptionState". getItem reads it, so pages
     * created later start in the current state.
     */
    private boolean captionsShown = captionsAvailable;
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Uses the same key and default as onCreate.
        if (savedInstanceState != null)
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Stores the caption state for onCreate and onRestoreInstanceState to read back.
            savedInstanceState.putBoolean("CaptionState", captionsShown);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.set_as_wallpaper) {
            checkPermissionAndSetWallpaper();
            return true;
        } else if (id == R.id.share) {
            Intent chooser = createShareChooser(viewPager.getCurrentItem());
            if (chooser != null) {
                startActivity(chooser);
            }
            return true;
        } else if (id == R.id.captions) {
            // After the flip, the current page animates to the new state. Every other page whose
            // fragment is still referenced switches without animation; pages with no live fragment
            // pick the state up from getItem when created.
            captionsShown = !captionsShown;
            int index = viewPager.getCurrentItem();
            setCaptionsVisible(index, captionsShown, true);
            // Update the fragments - if a fragment is available, adjust its visibility
            // accordingly.
            for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                Fragment cached = null;
                // The map is keyed by position; a cleared reference or a missing key gives null,
                // and that page is skipped.
                WeakReference<Fragment> reference = pagerAdapter.fragments.get(i);
                if (reference != null) {
                    cached = reference.get();
                }
                PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                if ((i != index) && (fragment != null)) {
                    fragment.setCaptionVisibility(captionsShown, false);
                }
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Pager adapter that keeps weak references to its fragments so that other pages
     * can be updated when the caption state changes.
     */
    public final class PhotoPagerAdapter
            extends FragmentStatePagerAdapter {

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            final Resources res = getResources();
            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery59074_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery59074_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery59074_photo_captions);
                if ((photoFiles != null) && (titles != null) && (captions != null)) {
                    return PhotoViewerFragment.newInstance("Gallery59074/gallery_6/" + photoFiles[position],
                            titles[position], captions[position], captionsShown,
                            captionProvider);
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            // The page count is the length of the photo file array; titles and captions are
            // indexed by the same positions.
            return getResources().getStringArray(R.array.Gallery59074_photo_files).length;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            // Whether the fragment is reused or newly built, its weak reference is stored under
            // the position, and any previous reference for that slot is cleared first. The cast
            // assumes every page is a PhotoViewerFragment.
            Object o = super.instantiateItem(container, position);
            if (o != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) o;
                WeakReference<Fragment> oldFragment = fragments.get(position);
                if (oldFragment != null)
                    oldFragment.clear();
                fragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return (o);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The reference is cleared but its key stays in the map, so later lookups get null
            // from get() and skip the page.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragment = fragments.get(position);
            if (fragment != null) {
                fragment.clear();
            }
        }

        // Our fragments collection
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();
    }


    private FragmentHelper captionProvider = null;
    PhotoPagerAdapter pagerAdapter;
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Update the captions.
        setCaptionsVisible(position, captionsShown, false);
        setCaptionsVisible(position + 1, captionsShown, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Reset the pager's focused page and update the captions.
        viewPager.pendingState = null;
        // Brings the newly selected page in line with the current caption state.
        setCaptionsVisible(position, captionsShown, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    // The view pager.
    PhotoViewPager viewPager;
    @Override
    protected String getActivityTitleForAnalytics() {
        // Both wallpaper-setting paths call this as well.
        return getString(R.string.Gallery59074_activity_title);
    }
    @Override
    protected boolean isToolbarEnabled() {
            return true;
    }
    @Override
    protected boolean isDetailActivity() {
        return true;
    }
    @Override
    protected int getDetailOverridesResId() {
        // Maps each unpinned detail style to its pinned counterpart and leaves any other style
        // unchanged.
        int result = super.getDetailOverridesResId();
        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (result == R.style.DetailOverrides_UnpinnedNoImage)
            result = R.style.DetailOverrides_PinnedNoImage;
        return (result);
    }
    @Override
    protected boolean isParentReachable() {
        // The parent is reachable only when the theme helper reports the "material" theme for this
        // activity.
        return themeHelper.hasTheme(this,
                "material");
    }
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }
    public String[] getParentClassNamesArray() {
        // Names of parent activity classes, read from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Removes the captions and wallpaper items when those features are off. The share item is
        // added in code with R.id.share, so onOptionsItemSelected handles it, and it always shows
        // in the action bar with a share icon.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsAvailable)
                menu.removeItem(R.id.captions);
            if (!canSetWallpaper)
                menu.removeItem(R.id.set_as_wallpaper);
        }
        if (canShare) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void setContentView() {
        // Inflates photo_main, which provides the pager and the ad container that onCreate and
        // onDelayedAdLoad look up.
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onDelayedAdLoad() {
        // Reloads the content ad into the same container onCreate used.
        super.onDelayedAdLoad();
        LinearLayout adLayout =
                (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.AdPlacements.CONTENT);
    }

}
