/*
 * Shows a swipeable gallery of photos that ship as app assets, with one PhotoViewerFragment per
 * entry in the photo-file string array, and lets the user toggle captions, share the current photo
 * or set it as wallpaper. The pager adapter builds each page from three parallel resource arrays
 * and keeps weak references to the fragments, so a caption toggle can reach pages that already
 * exist. A wallpaper request first passes a storage permission check. It then either streams the
 * asset straight to WallpaperManager, or copies it to the public pictures folder and offers a "set
 * as" chooser, with a direct stream used when no activity can be started. The wallpaperJustSet
 * flag ties the setting step to the broadcast receiver that shows the success toast, and caption
 * visibility survives recreation through the saved-state bundle.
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
 * Acts as its own page-change listener, so every scroll or selection applies the shared caption
 * flag to the pages in view.
 */
public class Gallery59071_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so all instances share one helper; in this class it is read only by
     * isParentReachable.
     */
    private static ThemeHelper parentChecker = new ThemeHelper();
    PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;
    int currentIndex = -1;
    /**
     * onCreate reads the starting page from the intent extras only while this is true.
     */
    private boolean shouldOpenAtIndex = true;

    // This is moved to true just before the wallpaper is set, and back to false in the Broadcast Receiver callback,
    // which is expected to be called once as a result of this action.
    private boolean wallpaperJustSet = false;

    /**
     * Computed once per instance at construction. When false, the wallpaper menu and context items
     * are not offered, and both setWallpaper and setAsWallpaper return at once.
     */
    private boolean wallpaperEnabled = !DeviceUtils.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    /**
     * Decides whether the captions menu item is kept, and gives captionsVisible its default.
     */
    private boolean captionsEnabled = true;


    /**
     * Registered in onCreate and unregistered in onDestroy, so it is live for as long as the
     * activity exists.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The wallpaper-changed broadcast arrives for any change, including ones made by other
            // apps; the flag limits the toast to changes this activity started, and clearing it
            // stops a later outside change from showing the toast again.
            if (wallpaperJustSet) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperJustSet = false;
            }
        }
    }

    /**
     * Field initializers run in order, so this copies captionsEnabled as declared above; onCreate
     * then replaces it with the saved value when one exists.
     */
    private boolean captionsVisible = captionsEnabled;
    private FragmentHelper fragmentHelper = null;

    //region Requesting permissions for Marshmallow+
    private int permissionRequestCode;

    private void setWallpaperWithPermission() {
        // Uses request code 2 on both request paths. If the permission is already granted, the
        // current page is set right away; otherwise the result arrives in
        // onRequestPermissionsResult.
        permissionRequestCode = 2;

        // The write permission is checked because copyImageToPictures writes into the public
        // external pictures folder before the chooser can be offered.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // One listener serves both OK and Cancel, but only the positive button sends the
            // request, so Cancel just closes the dialog and no wallpaper is set.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery59071_Content.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                        }
                    }
                };

                // Show dialog here
                showPermissionRationale(getString(R.string.file_save_permission_request), handler);
            } else {
                // Request permission
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            // Acts on the page shown now, not on the page that was shown when the menu opened.
            setWallpaper(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        // Other request codes go to the superclass, so permission flows it started still receive
        // their results.
        if (requestCode == 2) {
            // An empty grantResults array means the request was interrupted; in that case, or on
            // denial, nothing happens and no message is shown.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setWallpaper(viewPager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    //endregion

    /**
     * Show the caption for the specified fragment
     * @param fragNum The page position of the specific PhotoViewerFragment
     * @param show True if we want to show the caption, false if we're hiding it
     * @param autoHide True when the captions are toggled from the options menu
     */
    private void updateFragmentCaption(int fragNum, boolean show, boolean autoHide) {
        // onPageScrolled passes position + 1, which is past the end while on the last page;
        // out-of-range positions like that are ignored here.
        if (fragNum >= 0 && fragNum < pagerAdapter.getCount()) {
            // instantiateItem returns the fragment the adapter already holds for this position or
            // builds one through getItem, and it also refreshes that position's weak reference.
            PhotoViewerFragment nfrag = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, fragNum);
            if (nfrag != null) {
                nfrag.setCaptionVisibility(show, autoHide);
            }
        }
    }

    //region Managing Extensions and Photo Scanning
    /**
     * Copies the photo at the given position into the public pictures directory.
     * @return the file Uri of the copy, or null if there is no photo at that position or the copy
     * fails
     */
    private Uri copyImageToPictures(int position, boolean asWallpaper) {
        String photo = getPhotoAssetPath(position);

        Uri uri = null;
        if (photo != "") {
            uri = Uri.parse(photo);
        } else {
            return null;
        }

        if (uri == null) {
            return null;
        }

        File outputFile = null;

        // The name comes from the last path segment, e.g. "Gallery59071/gallery_3/house.jpg" gives
        // "house.jpg".
        String photoName = uri.getLastPathSegment();
        int index = photoName.lastIndexOf(".");
        // substring from the dot's index keeps the dot, so "house.jpg" yields the extension
        // ".jpg".
        String extension = photoName.substring(index);

        // Wallpaper copies are always named "wallpaper" plus the original extension, so repeated
        // sets produce wallpaper.jpg, wallpaper1.jpg and so on through uniqueFileUri; other copies
        // keep the asset's own name.
        if (asWallpaper) {
            if (photoName == null || "".equals(photoName)) {
                photoName = "wallpaper";
                extension = ".jpg";
            } else {
                index = photoName.lastIndexOf(".");
                extension = photoName.substring(index);
                photoName = "wallpaper";
            }
        } else {
            if (photoName == null || "".equals(photoName)) {
                photoName = "image";
                extension = ".jpg";
            }
        }

        // Subdirectory of the public pictures directory
        File directory;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // Both branches end in a "Tiny Houses" folder under the pictures directory;
            // getExternalStoragePublicDirectory exists only from API 8, so older platforms build
            // the same path by hand.
            directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tiny Houses");
        } else {    // API level < 8
            directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tiny Houses");
        }

        // mkdirs also creates missing parent folders. Its result is not checked, so if it fails,
        // the error surfaces as an IOException when the output file is opened.
        if (!directory.exists()) {
            directory.mkdirs();
        }

        String directoryPath = directory.getAbsolutePath();
        Uri newUri = null;
        if (directoryPath != null) {
            directoryPath = uniqueFileUri(directoryPath, photoName, extension);
        }

        if (directoryPath != null) {
            newUri = Uri.parse(directoryPath);
            if (newUri != null) {
                // getPath removes the file scheme and gives back the plain filesystem path that
                // File needs.
                outputFile = new File(newUri.getPath());
            }
        }

        if (outputFile != null) {
            try {
                // openFd works only for assets stored uncompressed in the package; a compressed
                // asset throws here and goes to the catch block below.
                copyAssetToFile(getResources().getAssets().openFd(photo), outputFile);
                // The scan broadcast asks the media store to index the new file, so gallery apps
                // can show it and findOrInsertMediaUri can find it by path.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
            } catch (IOException e) {
                e.printStackTrace();
                // Deletes any partial file so a broken copy does not stay on disk or take a name
                // that later copies would skip.
                outputFile.delete();
                newUri = null;
            }
        }
        // A failed copy returns null.
        return newUri;
    }

    private static String uniqueFileUri(String directory, String photoName, String extension) {
        String fullName = photoName + extension;
        File photoFile = new File(directory, fullName);
        int i = 0;
        while (photoFile.exists()) {
            i++;
            fullName = photoName + i + extension;
            photoFile = new File(directory, fullName);
        }
        return "file://" + directory + File.separator + fullName;
    }

    /** Finds the media store entry for the file, or inserts one if the file exists. */
    private static Uri findOrInsertMediaUri(Context context, final File photoFile) {
        /* Find the mediaprovider id matching this path */
        String path = photoFile.getAbsolutePath();
        // Matches on the DATA column, which holds the absolute file path, and requests only the
        // _ID column.
        Cursor query = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{path}, null);
        Uri val = null;
        if (query != null && query.moveToFirst()) {
            // "_id" is the literal value of the _ID column requested above.
            int columnIndex = query.getColumnIndex("_id");
            int imageId = query.getInt(columnIndex);
            val = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
        } else if (photoFile.exists()) {    // Not in the MediaStore provider, so insert a new one
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            val = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The cursor is closed on every branch before the Uri is returned.
        if (query != null) {
            query.close();
        }
        return val;
    }


    /**
     * Copies the contents of the asset to the file.
     * @param fd the assets file descriptor.
     * @param file the output file.
     * @throws IOException if reading or writing fails
     */
    private static void copyAssetToFile(AssetFileDescriptor fd, File file) throws IOException {
        // Uses an 8 KB buffer. read returns -1 at end of stream, and each write copies exactly n
        // bytes, so a short final read never writes stale buffer contents.
        int chunkSize = 1024 * 8;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[chunkSize];
            inputStream = new BufferedInputStream(fd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging, so copyImageToPictures can delete the partial file and
            // return null.
            throw e;
        } finally {
            // Closing the buffered output stream flushes its last chunk, so an error while closing
            // is also rethrown and treated as a failed copy.
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
    //endregion

    private void showPermissionRationale(String message, DialogInterface.OnClickListener handler) {
        // Show dialog here
        AlertDialog alert = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, handler)
                .setNegativeButton(android.R.string.cancel, handler)
                .create();

        // Both buttons use the caller's handler, so the caller decides what each button does.
        alert.show();
    }

    //region Interface code
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        // Items are removed from the inflated menu rather than hidden, so disabled features never
        // appear. Share is not in the XML and is added in code below.
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // Using R.id.share lets onOptionsItemSelected handle this item like the inflated ones;
            // SHOW_AS_ACTION_ALWAYS keeps it in the toolbar.
            MenuItem shareMenu = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareMenu != null) {
                shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenu != null) {
                    shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenu.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.captions:
                // The flag is flipped once and then applied to every live page, so swiping
                // afterwards shows the same caption state.
                captionsVisible = !captionsVisible; // Negate
                int position = viewPager.getCurrentItem();
                // Only the current page gets autoHide true, marking it as the page toggled from
                // the menu; the loop below updates the other pages with false.
                updateFragmentCaption(position, captionsVisible, true);
                int u;
                int sz = pagerAdapter.getCount();
                PhotoViewerFragment nFrag;
                for (u = 0; u < sz; u++) {
                    // A position may have no entry, or its fragment may have been collected; both
                    // give null and the page is skipped. getItem passes captionsVisible to any
                    // page it builds later.
                    WeakReference<Fragment> fragment = pagerAdapter.fragmentReferences.get(u);
                    nFrag = (PhotoViewerFragment) (fragment != null ? fragment.get() : null);
                    if (u != position && nFrag != null) {
                        nFrag.setCaptionVisibility(captionsVisible, false);
                    }
                }
                return true;

            case R.id.share:
                // A null result means sharing is off or the photo could not be copied; nothing is
                // started then.
                Intent shareIntent = createShareChooser(viewPager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;

            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Handles the photo context menu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Both handled items act on the page currently shown, not on a position stored when the
        // menu was built.
        int pos = viewPager.getCurrentItem();
        if (pos == -1) {
            return super.onContextItemSelected(item);
        }

        // Items are told apart by group id, matching onCreateContextMenu: group 1 is wallpaper and
        // group 3 is share. Group 2 is not added there and is consumed with no action.
        switch (item.getGroupId()) {
            case 1:    // Wallpaper
                // Breaking out of the switch returns true below, so a disabled item is consumed
                // without action instead of being passed to the superclass.
                if (!wallpaperEnabled) {
                    break;
                }
                setWallpaperWithPermission();
                return true;
            case 2:
                break;
            case 3:    // Share
                if (!shareEnabled) {
                    break;
                }
                Intent shareIntent = createShareChooser(pos);
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag, position is the page on the left and position + 1 is the page coming in,
        // so both show the current caption state while they move.
        updateFragmentCaption(position, captionsVisible, false); // Current page
        updateFragmentCaption(position + 1, captionsVisible, false); // Next page
    }

    @Override
    public void onPageSelected(int position) {
        viewPager.pendingState = null;
        updateFragmentCaption(position, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
    //endregion

    // region Initialization and Android Lifecycle Methods

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery59071_activity_title);

        // A saved value takes priority over the default; if the bundle lacks the key, captions
        // default to visible.
        captionsVisible = savedInstanceState != null ?
                savedInstanceState.getBoolean("CaptionState", true) :
                captionsEnabled;

        fragmentHelper = FragmentHelper.getInstance(this);
        // Registered before any wallpaper action can run, so the wallpaper-changed broadcast that
        // follows a set is received.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);

        // Converts 16dp into pixels for the screen density, e.g. 32 px at density 2.0, for the gap
        // between pages.
        viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(this);

        // Missing extras or a missing "index_position" key leave -1, and the pager stays on page
        // 0; passing false jumps to the page without a scroll animation.
        if (shouldOpenAtIndex) {
            Bundle extras = getIntent().getExtras();
            int i = -1;
            if (extras != null)
                i = extras.getInt("index_position", -1);
            if (i != -1) {
                viewPager.setCurrentItem(i, false);
            }
        }

        LinearLayout ll = (LinearLayout)findViewById(R.id.contentAdLayout);
        // The same ad placement is loaded again in onDelayedAdLoad.
        AdLoader.loadAd(this, ll, AdConfig.AdPlacements.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            // Group ids are the only value onContextItemSelected checks; every item id here is 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // The "CaptionState" key must match the reads in onCreate and onRestoreInstanceState.
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Repeats the read done in onCreate with the same default of true when the key is
            // absent.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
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
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with registerReceiver in onCreate; without this call, the receiver registration
        // would outlive the activity.
        unregisterReceiver(wallpaperChangeReceiver);
    }


    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout ll = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, ll, AdConfig.AdPlacements.CONTENT);
    }

    //endregion

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Parent navigation is offered only when the ThemeHelper reports the "material" theme for
        // this activity.
        return parentChecker.hasTheme(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery59071_activity_title);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        // Unpinned detail styles are swapped for their pinned counterparts; any other style is
        // returned unchanged.
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    //region Response methods for photo options menu
    private void setAsWallpaper(int position) {
        if (!wallpaperEnabled) {
            return;
        }
        String photo = getPhotoAssetPath(position);
        if (photo == "") {
            return;
        }
        // Past the early return, wallpaperEnabled is true, so this always makes the copy named
        // "wallpaper".
        Uri photoPath = copyImageToPictures(position, wallpaperEnabled);
        if (photoPath == null) {
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return;
        }

        Uri uri = findOrInsertMediaUri(this, new File(photoPath.getPath()));
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("mimeType", "image/*");
        // These flags let the app chosen from the chooser read and write the image through the
        // content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        String setAs = this.getString(R.string.set_as_chooser_title);
        intent = Intent.createChooser(intent, setAs);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivityTitleForAnalytics();
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ane) {
            if (WallpaperSupport.hasFallback()) {
                WallpaperSupport.openFallback(this);
            } else {
                try {
                    WallpaperManager wallpaperManager;
                    wallpaperManager = WallpaperManager.getInstance(this);
                    if (photo != "") {
                        // Set before setStream so the change broadcast, which can arrive right
                        // after, sees it as true; it is cleared again on IOException so a later
                        // outside change does not show the toast.
                        wallpaperJustSet = true;
                        // try-with-resources closes the asset stream even if setStream throws.
                        try (InputStream assetStream = getResources().getAssets().open(photo)) {
                            wallpaperManager.setStream(assetStream);
                        }
                        getActivityTitleForAnalytics();
                    }
                } catch (IOException e) {
                    wallpaperJustSet = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                } catch (NullPointerException npe) {
                    // Ignored
                }
            }
        }
    }

    /**
     * Wraps the share intent in a chooser.
     */
    private Intent createShareChooser(int position) {
        Intent shareIntent = null;
        // A null result from this method tells callers there is nothing to share.
        if (shareEnabled) {
            shareIntent = createShareIntent(position);
            if (shareIntent != null) {
                String shareText = this.getResources().getString(R.string.share_using);
                shareIntent = Intent.createChooser(shareIntent, shareText);
            }
        }
        return shareIntent;
    }

    private Intent createShareIntent(int position) {
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String photo = getPhotoAssetPath(position);
            if (photo != "") {
                // The copy keeps the asset's extension but is named with the current time in
                // milliseconds, e.g. "house.jpg" becomes "12345.jpg", so each share writes a new
                // file.
                String photoName = photo.substring(photo.lastIndexOf("."));
                photoName = System.currentTimeMillis() + photoName;
                // The copy goes into the app's private files folder and is shared through a
                // content Uri whose authority is the package name plus ".provider", so no storage
                // permission is needed.
                File lPhotoShare = new File(getFilesDir(), photoName);
                try (InputStream is = getAssets().open(photo);
                     FileOutputStream fos = new FileOutputStream(lPhotoShare)) {
                    byte[] buffer = new byte[1024];
                    int size = 0;
                    // Copies in 1 KB chunks; the loop ends when read returns -1 at the end of the
                    // asset.
                    while ((size = is.read(buffer, 0, 1024)) > 0) {
                        fos.write(buffer, 0, size);
                    }
                    Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", lPhotoShare);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                } catch (Exception e) {
                    shareIntent = null;
                }
            } else {
                shareIntent = null;
            }
        }
        return shareIntent;
    }
    //endregion

    //region Image indexing code

    /** Returns the asset path of the photo at the position, or an empty string if there is none */
    private String getPhotoAssetPath(int position) {
        String path = "";
        // Re-reads the array on every call. Positions outside the array, and blank entries, return
        // the initial empty path.
        String[] photoFiles = this.getResources().getStringArray(R.array.Gallery59071_photo_files);
        if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
            // Asset paths sit under a fixed folder in the assets root; the adapter's getItem
            // builds the same prefix, and both must stay in step.
            path = "Gallery59071/gallery_3/" + photoFiles[position];
        }
        return path;
    }
    //endregion

    // region Wallpaper code
    private void setWallpaper(int position) {
        if (!wallpaperEnabled) {
            return;
        }
        // The direct WallpaperManager stream is used only below API 9 and only when
        // WallpaperSupport.useChooser() is false; every other case goes through setAsWallpaper and
        // its chooser.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useChooser()) {
            String photo = getPhotoAssetPath(position);
            if (photo != "") {
                try {
                    // Raised before the stream is set so the receiver's toast fires for this
                    // change; the catch clears it again on failure.
                    wallpaperJustSet = true;
                    try (InputStream assetStream = this.getResources().getAssets().open(photo)) {
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(assetStream);
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperJustSet = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            setAsWallpaper(position);
        }
    }
    //endregion

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by page position. Weak references let the fragment manager release pages while the
         * activity can still reach live ones for caption changes.
         */
        Map<Integer, WeakReference<Fragment>> fragmentReferences = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Resources resources = Gallery59071_Content.this.getResources();

            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery59071_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery59071_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery59071_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // The three arrays are read by the same index, so titles and captions need at
                    // least as many entries as files; otherwise the index is out of bounds.
                    String photoFile = "Gallery59071/gallery_3/" + photoFiles[position];
                    String photoTitle = photoTitles[position];
                    String photoCaption = photoCaptions[position];

                    // Passes the current captionsVisible, so a page built or rebuilt while swiping
                    // starts in the current caption state.
                    fragment = PhotoViewerFragment.newInstance(photoFile, photoTitle, photoCaption, Gallery59071_Content.this.captionsVisible, Gallery59071_Content.this.fragmentHelper);
                }
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            Object instantiateItem = super.instantiateItem(container, position);

            if (instantiateItem != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) instantiateItem;
                // The old reference is cleared before it is replaced, so any code still holding it
                // gets null instead of an outdated fragment.
                WeakReference<Fragment> ref = fragmentReferences.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentReferences.put(position, new WeakReference<Fragment>(fragment));
            }

            return instantiateItem;
        }

        @Override
        public int getCount() {
            // The count is the length of the same photo-file array that getPhotoAssetPath reads,
            // so pager positions and asset lookups agree.
            return Gallery59071_Content.this.getResources().getStringArray(R.array.Gallery59071_photo_files).length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The cleared reference stays in the map but now returns null, which the caption loop
            // in onOptionsItemSelected treats as no page.
            WeakReference<Fragment>ref = fragmentReferences.get(position);
            if (ref != null) {
                ref.clear();
            }
        }
    }

}
