/*
 * Shows a swipeable full-screen gallery of photos bundled as app assets, one PhotoViewerFragment
 * per entry of the Gallery59075_photo_files string array, built by the inner PhotoPagerAdapter.
 * Caption visibility lives in captionsShown: it is saved and restored across recreation, given to
 * each new fragment, and pushed to fragments that are already alive through instantiateItem or the
 * adapter's weak references. The options and context menus offer sharing and setting as wallpaper.
 * Sharing copies the asset into private storage and exposes it through a file provider. Setting a
 * wallpaper first checks write-storage permission, then either streams the asset into
 * WallpaperManager or copies it into the public Pictures folder, finds its MediaStore entry and
 * offers an ATTACH_DATA chooser. A receiver registered in onCreate and unregistered in onDestroy
 * shows a success toast when wallpaperPending is set.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brarano.TinyHouse.Decoration.AdConfig.AdPlacements;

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

public class Gallery59075_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
   /**
    * One ThemeHelper shared by every instance; it is used only by isParentReachable to test for
    * the "material" theme.
    */
   private static AndromoActivity.ThemeHelper parentHelper = new AndromoActivity.ThemeHelper();
    /**
     * Both the adapter and the pager are created in onCreate, so the menu handlers and page
     * callbacks depend on onCreate having run.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    /**
     * Set to 2 before a request is made; onRequestPermissionsResult tests for the literal 2, so
     * the two values must stay equal.
     */
    private int permissionRequestCode;
    int selectedIndex = -1;

    /**
     * When true, onCreate opens the pager at the page given by the "index_position" extra of the
     * launching intent.
     */
    private boolean restoreIndex = true;

    /**
     * Wallpaper menu entries and actions exist only when DeviceUtils.isWallpaperUnsupported() is false.
     */
    private boolean wallpaperEnabled = !DeviceUtils.isWallpaperUnsupported();

    /**
     * Controls whether the share entries are added to both menus and whether createShareIntent and
     * createShareChooser build anything at all.
     */
    private boolean shareEnabled = true;
    /**
     * Gives the caption state used when there is no saved state; when false, onCreateOptionsMenu
     * also removes the captions toggle.
     */
    private boolean captionsDefault = true;
    /**
     * Listens for ACTION_WALLPAPER_CHANGED. It is registered in onCreate and unregistered in
     * onDestroy, and that pairing must be kept.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    // Set while this screen is changing the wallpaper, so the change broadcast can be confirmed
    private boolean wallpaperPending = false;

    /**
     * Current caption visibility for every page. It is saved under "CaptionState" and read back in
     * both onCreate and onRestoreInstanceState.
     */
    private boolean captionsShown = captionsDefault;
    /**
     * Set in onCreate and passed to each fragment built by getItem, so it must exist before the
     * adapter creates its first page.
     */
    private FragmentHelper fragmentHelper = null;

    // Copies the photo asset into the public Pictures folder and asks the media scanner to index it
    private Uri copyPhotoToPictures(int position, boolean asWallpaper) {
        // Stays null, and null is returned, when the position has no asset, no target path is
        // produced, or the copy fails.
        Uri uri = null;
        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
            Uri source = Uri.parse(photoPath);
            if (source != null) {
                String originalName = source.getLastPathSegment();
                // The extension keeps its dot: for "cabin.png" it is ".png". With asWallpaper the
                // file is saved as "wallpaper.png", and uniqueFileName may turn that into
                // "wallpaper1.png". Otherwise the asset's own name is kept.
                String photoExt = originalName.substring(originalName.lastIndexOf("."));
                String photoName = originalName;

                if (asWallpaper) {
                    if (originalName != null && !"".equals(originalName)) {
                        photoName = "wallpaper";
                        photoExt = originalName.substring(originalName.lastIndexOf("."));
                    } else {
                        photoName = "wallpaper";
                        photoExt = ".jpg";
                    }
                } else {
                    if (originalName == null || "".equals(originalName)) {
                        photoName = "image";
                        photoExt = ".jpg";
                    }
                }


                File saveDir = null;
                // From FROYO on, the public Pictures directory comes from the platform API; older
                // builds build the same path by hand. Both end in the same subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tiny Houses");
                } else {
                    saveDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Tiny Houses");
                }
                if (!saveDir.exists()) {
                    // The result of mkdirs is not checked. A directory that cannot be created
                    // makes the later FileOutputStream throw, which is handled by the catch below.
                    saveDir.mkdirs();
                }
                String directory = saveDir.getAbsolutePath();
                if (directory != null) {
                    String path = uniqueFileName(directory, photoName, photoExt);
                    if (path != null) {
                        uri = Uri.parse(path);
                    }
                }


                File photoFile = null;
                if (uri != null) {
                    photoFile = new File(uri.getPath());
                }
                if (photoFile != null) {
                    AssetFileDescriptor fd = null;
                    try {
                        // openFd works only on assets stored uncompressed. An IOException is
                        // logged, and null is returned.
                        fd = getResources().getAssets().openFd(photoPath);
                        // The scan broadcast is sent only after the whole copy has finished, so
                        // the media scanner never indexes a partial file.
                        copyAsset(fd, photoFile);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes whatever part of the file was written and returns null, so
                        // callers see a failed copy as a single null result.
                        photoFile.delete();
                        uri = null;
                    }
                }
            }
        }
        return uri;
    }       private static Uri findMediaUri(Context context, File photoFile) {
        // Queries MediaStore for the row whose DATA column equals this absolute path and returns a
        // content URI with that row's id appended, e.g. id 42 gives EXTERNAL_CONTENT_URI/42. If
        // there is no row but the file exists, a row is inserted and the insert's URI is returned.
        // Otherwise null is returned.
        String filePath = photoFile.getAbsolutePath();


        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String idColumn = MediaStore.Images.ImageColumns._ID;
        Cursor cursor = context.getContentResolver().query(baseUri, new String[]{
                idColumn
        }, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{
                filePath
        }, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(idColumn));
                return Uri.withAppendedPath(baseUri, String.valueOf(id));
            } else if (photoFile.exists()) {
                // Not indexed yet: register the file with the media store
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        baseUri, values);
            } else {
                return null;
            }
        } finally {
            // Runs on every return path above, including the insert branch, so the cursor is
            // always released.
            if (cursor != null) {
                cursor.close();
            }
        }
    }     private static String uniqueFileName(String directory, String photoName, String photoExt) {
        String fileName = photoName + photoExt;
        File file = new File(directory, fileName);
        int num = 0;
        while (file.exists()) {
            num++;
            fileName = photoName + num + photoExt;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }      private void checkPermissionAndSetWallpaper() {
        // With permission already granted, the wallpaper is set at once for the current page.
        // Otherwise permission is requested, after a rationale dialog if the system asks for one,
        // and onRequestPermissionsResult sets the wallpaper for whichever page is current when the
        // answer arrives.
        permissionRequestCode = 2;
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The same listener handles both dialog buttons. Only OK goes on
                                // to request the permission; Cancel does nothing.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Gallery59075_Content.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            setWallpaper(viewPager.getCurrentItem());
        }
    }      private void updateFragmentCaptions(int index, boolean visible, boolean animated) {
        // The range check lets onPageScrolled pass position + 1 on the last page without error.
        if (index >= 0 && index < pagerAdapter.getCount()) {
            // FragmentStatePagerAdapter.instantiateItem returns the fragment already held for this
            // position or builds one through getItem. The override below also records a weak
            // reference to it.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(this.viewPager, index);
            if (fragment != null) {
                fragment.setCaptionVisibility(visible, animated);
            }
        }
    }       private static void copyAsset(AssetFileDescriptor fd, File destination) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {

            // Copies in 8 KB chunks until read returns -1. IO errors are printed and rethrown, so
            // copyPhotoToPictures can delete the file.
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destination));

            int read = -1;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Both streams are closed here on success and on failure, and an error while closing
            // is rethrown as well.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }        private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        (new AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }       private Intent createShareIntent(int position) {
        // Returns null when sharing is off, the position has no asset, or any step of the copy or
        // URI lookup throws.
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String photoPath = getPhotoPath(position);
            File shareFile;
            if (photoPath != "") {
                // Copy the asset into private storage so it can be shared through the file provider
                String extension = photoPath.substring(photoPath.lastIndexOf("."));
                String photoName = System.currentTimeMillis() + extension;
                shareFile = new File(getFilesDir(), photoName);
                try (InputStream fileStream = getAssets().open(photoPath);
                     FileOutputStream fileOutputStream = new FileOutputStream(shareFile)) {
                    byte[] buffer = new byte[1024];
                    int count = 0;
                    // Reads 1 KB at a time and stops once read returns 0 or -1.
                    while ((count = fileStream.read(buffer, 0, 1024)) > 0) {
                        fileOutputStream.write(buffer, 0, count);
                    }

                    // The authority is the package name plus ".provider". The stream extra is a
                    // content URI, not a file path.
                    Uri photoUri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                            getPackageName() + ".provider", shareFile);
                    // Lets the app picked in the chooser read the content URI without holding its
                    // own storage permission.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                } catch (Exception ignored) {
                    shareIntent = null;
                }
            } else {
                shareIntent = null;
            }
        }
        return shareIntent;
    }       private Intent createShareChooser(int position) {
        // Wraps the intent in a chooser titled with share_using. A null from createShareIntent
        // passes through unchanged.
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = createShareIntent(position);
            if (shareIntent != null) {
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return shareIntent;
    }       private String getPhotoPath(int position) {
        // Maps a pager position to an asset path under "Gallery59075/gallery_7/". An out-of-range
        // position or an empty array entry gives "", which every caller checks before using the
        // path.
        String photoPath = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery59075_photo_files);
        if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
            photoPath = ("Gallery59075/gallery_7/" + photoFiles[position]);
        }
        return photoPath;
    }     private void setWallpaper(int position) {
        // Two routes. Below GINGERBREAD, and only when WallpaperSupport.useChooser() is false, the
        // asset is streamed into WallpaperManager. Every other case goes through
        // setWallpaperViaIntent.
        if (wallpaperEnabled) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                    && !WallpaperSupport.useChooser()) {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // The flag is set before setStream so that the ACTION_WALLPAPER_CHANGED
                        // broadcast this causes produces the success toast. It is cleared again if
                        // opening or streaming fails.
                        wallpaperPending = true;
                        try (InputStream photoStream = getResources().getAssets().open(photoPath)) {
                            WallpaperManager manager = WallpaperManager.getInstance(this);
                            manager.setStream(photoStream);
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setWallpaperViaIntent(position);
            }
        }
    }        private void setWallpaperViaIntent(int position) {

        if (wallpaperEnabled) {
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                // wallpaperEnabled is always true inside this branch, so the copy is saved under
                // the "wallpaper" name with the asset's extension.
                Uri photoUri = copyPhotoToPictures(position, wallpaperEnabled);
                if (photoUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                // ATTACH_DATA needs a MediaStore content URI, which is looked up or inserted for
                // the copied file. A null result ends the method without a message.
                Uri pictureUri = findMediaUri(this, new File(photoUri.getPath()));
                if (pictureUri != null) {
                    Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    wallpaperIntent.setDataAndType(pictureUri, "image/*");
                    wallpaperIntent.putExtra("mimeType", "image/*");

                    // Grants the handling app read and write access to the content URI it
                    // receives.
                    wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                    // The chooser is started in a new task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // No app handles "set as": fall back to the picker or set the wallpaper directly
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.openFallback(this);
                        } else {
                            try {
                                String assetPath = getPhotoPath(position);
                                if (assetPath != "") {
                                    try {
                                        // Same direct WallpaperManager route as in setWallpaper,
                                        // used only when no activity handles the chooser and
                                        // WallpaperSupport has no fallback.
                                        wallpaperPending = true;
                                        try (InputStream photoStream = getResources().getAssets().open(assetPath)) {
                                            WallpaperManager manager = WallpaperManager.getInstance(this);
                                            manager.setStream(photoStream);
                                        }

                                        getActivityTitleForAnalytics();

                                    } catch (IOException io) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException ne) {
                            }
                        }
                    }
                }
            }
        }
    }    final class WallpaperChangeReceiver extends BroadcastReceiver {
        /**
         * Receives every wallpaper change while registered, but toasts only when this screen
         * started the change. It then clears the flag, so each change gives at most one toast. The
         * ATTACH_DATA route never sets the flag, so changes made through another app show no toast
         * here.
         */
        private WallpaperChangeReceiver() {
        }
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }        @Override
    public final void onPageScrollStateChanged(int state) {
    }    @Override
    final public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While swiping, both visible pages, the current one and the next, are given the current
        // caption state without animation.
        updateFragmentCaptions(position, captionsShown, false);
        updateFragmentCaptions(position + 1, captionsShown, false);
    }     @Override
    final public void onPageSelected(int position) {
        viewPager.pendingState = null;
        // A page that becomes selected is brought in line with captionsShown without animation.
        updateFragmentCaptions(position, captionsShown, false);
    }       @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery59075_activity_title);
    }       @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }      @Override
    protected int getDetailOverridesResId() {
        // Keeps the toolbar pinned by mapping each unpinned detail style to its pinned
        // counterpart. Any other style id is returned unchanged.
        int res = super.getDetailOverridesResId();
        if (res == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            res = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (res == R.style.DetailOverrides_UnpinnedNoImage) {
            res = R.style.DetailOverrides_PinnedNoImage;
        }
        return res;
    }     @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }      @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }    @Override
    protected boolean isDetailActivity() {
        return true;
    }      @Override
    protected boolean isParentReachable() {
        // The parent screen can be reached only when the theme helper reports the "material"
        // theme.
        return parentHelper.hasTheme(this, "material");
    }      @Override
    protected boolean isToolbarEnabled() {
        return true;
    }    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }     @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group
        // 2 is consumed with no action, and any other group goes to the superclass.
        int position = this.viewPager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        this.checkPermissionAndSetWallpaper();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareChooser(position);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }       @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery59075_activity_title);
        // A saved "CaptionState" wins, defaulting to true if the key is missing; without saved
        // state, captionsDefault is used.
        captionsShown = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;
        fragmentHelper = FragmentHelper.getInstance(this);
        // This registration is paired with the unregisterReceiver call in onDestroy.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages, e.g. 32 px on a screen with density
        // 2.0.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
                .getDisplayMetrics());
        this.viewPager.setPageMargin(margin);
        // The adapter is attached before setCurrentItem below, which needs the page count to be
        // known.
        this.viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        if (restoreIndex) {
            Bundle extras = getIntent().getExtras();
            int index = -1;
            if (extras != null) {
                // A missing extra or -1 leaves the pager on page 0.
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                viewPager.setCurrentItem(index, false);
            }
        }
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacements.CONTENT);
    }      @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Group ids 1 and 3 are what onContextItemSelected switches on, so they must change
            // together.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }       @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        MenuItem item;
        if (menu != null) {
            // Entries from the XML menu are removed when their feature is off, so the menu offers
            // only working actions.
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // The share item is added here, not in the XML menu, with id R.id.share, which
            // onOptionsItemSelected handles. It is always shown as a toolbar icon.
            item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the content ad into the same layout used in onCreate.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacements.CONTENT);
    }     @Override
    public void onDestroy() {
        super.onDestroy();
        // Must stay paired with the registration in onCreate; unregistering twice, or without
        // registering, throws.
        unregisterReceiver(wallpaperReceiver);
    }     @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The current page animates its caption change. Other pages still alive are updated
        // without animation, and pages created later pick up captionsShown in getItem.
        if (id == R.id.captions) {
            captionsShown = !captionsShown;
            int index = viewPager.getCurrentItem();
            updateFragmentCaptions(index, captionsShown, true);
            // Update the other pages that are still alive without animation
            for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                Fragment fragment = null;
                // References may be cleared by destroyItem or by garbage collection, and null
                // fragments are skipped.
                WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                if (ref != null) {
                    fragment = ref.get();
                }
                PhotoViewerFragment pvf = (PhotoViewerFragment) fragment;
                if (i != index && pvf != null) {
                    pvf.setCaptionVisibility(captionsShown, false);
                }
            }
            return true;
        } else if (id == R.id.share) {
            Intent shareIntent = createShareChooser(this.viewPager.getCurrentItem());
            if (shareIntent != null) {
                startActivity(shareIntent);
            }
            return true;
        } else if (id == R.id.set_as_wallpaper) {
            this.checkPermissionAndSetWallpaper();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }    @Override
    public void onPause() {
        super.onPause();
    }   @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request code 2, the storage request, is handled here; every other code goes to the
        // superclass.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty result, as for a cancelled request, or a denial leaves things as they are.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setWallpaper(this.viewPager.getCurrentItem());
        }
    }    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Caption state is restored before the superclass restores the views and fragments.
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }      @Override
    public void onResume() {
        super.onResume();
    }    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Stored under the key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsShown);
        }
    }    @Override
    public void onStart() {
        super.onStart();
    }    @Override
    public void onStop() {
        super.onStop();
    }   @Override
    protected void setContentView() {
        // This layout must hold a PhotoViewPager with id pager and a LinearLayout with id
        // contentAdLayout, because onCreate casts both.
        setContentView(R.layout.photo_main);
    }

    /**
     * Builds one PhotoViewerFragment per entry of the photo file array and tracks the live ones by
     * position, so caption changes can reach pages that are already on screen.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        // Weak references to the fragments currently created by the pager, keyed by position
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Only clears the reference. The map entry stays until instantiateItem replaces it for
            // that position.
            WeakReference<Fragment> ref = fragmentRefs.get(Integer.valueOf(position));
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count is read again from resources on every call, so it always equals the
            // length of the file array.
            return Gallery59075_Content.this.getResources().getStringArray(
                    R.array.Gallery59075_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            PhotoViewerFragment fragment = null;
            Resources res = Gallery59075_Content.this.getResources();
            String photoPath = "";
            String photoCaption = "";
            String photoTitle = "";
            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery59075_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery59075_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery59075_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // All three arrays are indexed by the same position, so the title and caption
                    // arrays need at least as many entries as the file array, or this throws.
                    photoPath = ("Gallery59075/gallery_7/" + photoFiles[position]);
                    photoTitle = photoTitles[position];
                    photoCaption = photoCaptions[position];
                    // A new page starts with the current captionsShown, so pages created after a
                    // toggle show the right state.
                    fragment = PhotoViewerFragment.newInstance(photoPath, photoTitle, photoCaption, captionsShown, fragmentHelper);
                }
            }
            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // super may hand back a fragment that already exists. The weak reference is replaced
            // each time, so the map always points at the fragment in use for this position.
            Object result = super.instantiateItem(container, position);
            if (result != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) result;
                WeakReference<Fragment> ref = fragmentRefs.get(Integer.valueOf(position));
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(Integer.valueOf(position), new WeakReference<Fragment>(fragment));
            }
            return result;
        }
    }
}
