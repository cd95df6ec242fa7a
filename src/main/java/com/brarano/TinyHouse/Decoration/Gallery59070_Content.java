/*
 * Shows a swipeable gallery of bundled photo assets, one PhotoViewerFragment per page, and lets
 * the user toggle captions, share the current photo or use it as wallpaper. onCreate builds the
 * PhotoPagerAdapter over the photo_files string array, opens at the page named by the launching
 * intent's "index_position" extra, and registers a wallpaper-change receiver that onDestroy
 * unregisters. Caption visibility is held in captionsVisible, saved under "CaptionState", and
 * pushed to page fragments as pages scroll or the menu toggles it. Wallpaper requests pass through
 * ensureStoragePermission and then setWallpaper, which either exports the asset to public Pictures
 * and offers an ACTION_ATTACH_DATA chooser or streams the asset to WallpaperManager, with
 * wallpaperPending tying the direct path to the success toast.
 */
package com.brarano.TinyHouse.Decoration;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
 * Listens to its own pager so that caption visibility follows the pages as they scroll into view.
 */
public class Gallery59070_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    PhotoPagerAdapter pagerAdapter;
    int selectedIndex = -1;
    PhotoViewPager viewPager;
    /**
     * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Fixed when the activity is constructed; it gates the wallpaper menu entries and both
     * wallpaper paths.
     */
    private boolean wallpaperSupported = !DeviceUtils.isWallpaperUnsupported();
    /**
     * Gates the share entries in both menus as well as createShareIntent and createShareChooser.
     */
    private boolean shareEnabled = true;
    /**
     * Starting caption state when nothing is saved; when false, onCreateOptionsMenu removes the
     * captions toggle.
     */
    private boolean captionsDefault = true;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Set to true just before a direct WallpaperManager.setStream call, and cleared either by the
     * receiver after its toast or on an IOException, so the success toast only follows a change
     * this activity started.
     */
    private boolean wallpaperPending = false;
    /**
     * Current caption state, handed to every fragment that getItem creates and to live fragments
     * through setFragmentCaptionState.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Obtained in onCreate and passed to each new PhotoViewerFragment.
     */
    private FragmentHelper captionProvider = null;
    /**
     * Set to 2 before any request is made; this matches the case 2 branch in
     * onRequestPermissionsResult.
     */
    private int storagePermissionRequestCode;
    /**
     * Static, so it is shared by every instance of this activity; only isParentReachable uses it.
     */
    private static ThemeHelper navigationHelper = new ThemeHelper();

    public Gallery59070_Content() {
    }

    // Copies the photo asset into the public Pictures folder under a unique
    // name and returns the file Uri of the copy, or null if the copy fails.
    private Uri exportPhotoToPictures(int index, boolean wallpaperSupported) {
        String assetPath = getPhotoAssetPath(index);
        Uri assetUri;
        if (assetPath != "") {
            assetUri = Uri.parse(assetPath);
        } else {
            assetUri = null;
        }
        if (assetUri != null) {
            // The last path segment is the asset's file name, e.g. "house.jpg" for
            // "Gallery59070/gallery_2/house.jpg"; the extension taken below keeps its dot, ".jpg".
            String filename = assetUri.getLastPathSegment();

            String extension = filename.substring(filename.lastIndexOf("."));
            // With wallpaper support the copy is always named "wallpaper" plus the original
            // extension, so repeated exports become wallpaper.jpg, wallpaper1.jpg and so on
            // through uniqueFileName; otherwise the asset's own name is kept.
            if (wallpaperSupported) {
                if (filename != null && !filename.equals("")) {
                    extension = filename.substring(filename.lastIndexOf("."));
                    filename = "wallpaper";
                } else {
                    filename = "wallpaper";
                    extension = ".jpg";
                }
            } else {
                if (filename == null || filename.equals("")) {
                    filename = "image";
                    extension = ".jpg";
                }
            }
            File dir;
            // From API 8 the public Pictures directory comes from the platform; older releases
            // build the same Pictures/Tiny Houses path from the storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tiny Houses");
            } else {
                dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tiny Houses");
            }
            // Creates the Tiny Houses folder on the first export.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String destPath = dir.getAbsolutePath();
            if (destPath != null) {
                String uniquePath = uniqueFileName(destPath, filename, extension);
                if (uniquePath != null) {
                    destPath = uniquePath;
                }
                else {
                    destPath = null;
                }
            }
            Uri destUri = null;
            if (destPath != null) {
                destUri = Uri.parse(destPath);
            }
            File destfile = null;
            if (destUri != null) {
                destfile = new File(destUri.getPath());
            }

            if (destfile != null) {
                try {
                    // AssetFileDescriptor.openFd only works for assets stored uncompressed in the
                    // package; otherwise it throws an IOException, which the catch below handles.
                    AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
                    copyAssetToFile(afd,destfile);
                    // Asks the media scanner to index the new file so gallery apps and the
                    // MediaStore can see it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
                } catch (IOException e) {
                    e.printStackTrace();
                    // Drops the partial copy and returns null, which makes setImageAsWallpaper
                    // show the failure toast.
                    destfile.delete();
                    destUri = null;
                }
            }
            return destUri;
        }
        return null;
    }

    /**
     * Resolves a file on external storage to a MediaStore content Uri by matching its absolute
     * path against the DATA column; on a match it returns EXTERNAL_CONTENT_URI with the row's _ID
     * appended, and when there is no row but the file exists it inserts a row holding only DATA
     * and returns the inserted Uri. The insert covers the case where the scan requested after
     * export has not yet added the row, since that broadcast does not wait for the scan. It
     * returns null when the file is missing.
     */
    private static Uri findOrInsertMediaUri(Context context, File imageFile) {
        String imagePath = imageFile.getAbsolutePath();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{imagePath},
                null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, imagePath);

                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static String uniqueFileName(String destPath, String name, String extension) {
        int unique = 0;
        String uniqueName = name + extension;
        File file = new File(destPath, uniqueName);
        while (file.exists()) {
            unique++;
            uniqueName = name + unique + extension;
            file = new File(destPath, uniqueName);
        }
        return "file://" + destPath + File.separator + uniqueName;
    }

    /**
     * Entry point for both wallpaper menu actions. If WRITE_EXTERNAL_STORAGE is already granted it
     * goes straight to setWallpaper for the current page. Otherwise it requests the permission
     * with code 2, first showing a rationale dialog when the system advises one, and
     * onRequestPermissionsResult continues with setWallpaper once the permission is granted.
     */
    private void ensureStoragePermission() {
        storagePermissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        // Both dialog buttons share this listener, and only the positive button
                        // goes on to request the permission; cancel simply ends the flow.
                        if (button == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery59070_Content.this,new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, storagePermissionRequestCode);
                        }
                    }
                };
                showPermissionRationale(message,listener);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            }
        } else {
            this.setWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Out-of-range indexes are ignored, which matters because onPageScrolled also passes
     * position+1 while the last page is showing. instantiateItem returns the existing fragment for
     * the page, or creates one through the adapter, and records it in pageFragments.
     */
    private void setFragmentCaptionState(int index, boolean showCaption, boolean animate) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);
            if (fragment != null) {
                fragment.setCaptionVisibility(showCaption, animate);
            }
        }
    }

    /**
     * Copies through an 8 KB buffer. Errors are logged and rethrown so that exportPhotoToPictures
     * can delete the partial file, and both streams are closed in finally whether or not the copy
     * succeeded.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File destinationFile) throws IOException {
	/*
	 * Copy the asset file into the given destination file.
	 */
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            int length;
            inputStream = new BufferedInputStream(afd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Both buttons get the same listener, which tells them apart by the button constant it
     * receives.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    /** Creates a sharing {@link Intent}.
     *
     * @param imagePosition The position of the photo to be shared.
     * @return The sharing intent.
     */
    private Intent createShareIntent(int imagePosition) {
        // Returns null when sharing is disabled, when the position has no photo, or when any
        // exception occurs during the copy or while obtaining the Uri; createShareChooser then
        // yields null and callers skip startActivity.
        if (shareEnabled){
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String assetPath = getPhotoAssetPath(imagePosition);
            String extension;
            if (assetPath != "") {
                extension = assetPath.substring(assetPath.lastIndexOf("."));
                // Names the internal copy with the current time in milliseconds plus the asset's
                // extension, so successive shares of the same photo do not overwrite one another.
                String internalFilename = System.currentTimeMillis() + extension;
		/*
		 * Copy the asset file into the internal storage to make file shareable via
		 * a content provider.
		 */
                File file = new File(getFilesDir(), internalFilename);
                try (InputStream inputStream = getAssets().open(assetPath);
                     FileOutputStream outputStream = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int read;
                    // Copies 1 KB at a time; the loop ends as soon as read returns 0 or -1.
                    while ((read = inputStream.read(buffer, 0, 1024)) > 0) {
                        outputStream.write(buffer, 0, read);
                    }
                    // The authority is the package name plus ".provider", so it must match the
                    // provider authority configured for this package.
                    String authority = getPackageName() + ".provider";
                    Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), authority, file);
                    // Lets the receiving app read the Uri without holding a storage permission of
                    // its own.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    return shareIntent;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** Creates a chooser for selecting app for photo sharing.
     *
     * @param index The position of the photo.
     * @return The sharing chooser intent.
     */
    private Intent createShareChooser (int index) {
        // Wraps the share intent in a system chooser titled with share_using, or returns null when
        // sharing is disabled or the share intent could not be built.
        Intent result = null;
        if (shareEnabled) {
            Intent shareIntent = createShareIntent(index);
            if (shareIntent != null) {
                result = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return result;
    }

    /**
     * Maps a page index to an asset path by prefixing the photo_files entry at that index with the
     * gallery base folder, e.g. entry "a.jpg" at index 0 gives "Gallery59070/gallery_2/a.jpg". An
     * out-of-range index or a blank entry returns the initial empty value. The base folder is
     * repeated in PhotoPagerAdapter.getItem, so both must change together.
     */
    private String getPhotoAssetPath(int index) {
        String photo_file = "";
        String basePath = "Gallery59070/gallery_2/";

        Resources data = getResources();
        String[] fileNames = data.getStringArray(R.array.Gallery59070_photo_files);
        if (index >= 0 && index < fileNames.length) {
            if (!"".equals(fileNames[index])) {
                photo_file = basePath + fileNames[index];
            }
        }
        return photo_file;
    }

    private void setWallpaper(int index) {
        if (wallpaperSupported) {
            String assetFileName;
            // On API 9 and later, or whenever WallpaperSupport.useChooser() returns true, the
            // export-and-chooser path is used; only older releases without the chooser take the
            // direct stream path below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.useChooser()) {
                setImageAsWallpaper(index);
            } else {
                assetFileName = getPhotoAssetPath(index);
                if (assetFileName != "") {
                    try {
                        // Raised before setStream so that the ACTION_WALLPAPER_CHANGED broadcast
                        // the change triggers finds it set and shows the success toast.
                        wallpaperPending = true;
                        try (InputStream imgInputStream = getResources().getAssets().open(assetFileName)) {
                            WallpaperManager.getInstance(this).setStream(imgInputStream);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exports the photo to public Pictures, resolves the copy to a MediaStore content Uri and
     * offers an ACTION_ATTACH_DATA chooser with read and write grants, run in a new task. When no
     * media Uri can be found it returns without a toast. When no activity can handle the chooser
     * it opens WallpaperSupport's fallback if one exists, and otherwise streams the asset directly
     * to WallpaperManager in the same way as setWallpaper.
     */
    private void setImageAsWallpaper(int index) {
        if (wallpaperSupported) {
            String assetPath = getPhotoAssetPath(index);
            if (assetPath != "") {
                Uri exportedUri = exportPhotoToPictures(index, wallpaperSupported);
                if (exportedUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }

                Uri contentUri = findOrInsertMediaUri(this, new File(exportedUri.getPath()));
                if (contentUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(contentUri, "image/*");
                    // Carries the MIME type in a "mimeType" extra as well as in the intent type.
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.openFallback(this);
                        } else {
                            // No app handles the chooser, so set the wallpaper directly.
                            try {
                                if (assetPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        try (InputStream imgInputStream = getResources().getAssets().open(assetPath)) {
                                            WallpaperManager.getInstance(this).setStream(imgInputStream);
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ioe) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                // Ignore
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float offset, int positionOffsetPixels) {
        // While dragging, both the page being left and the next page sliding in get the current
        // caption state without animation, so a page that was off-screen during a toggle appears
        // in the right state.
        setFragmentCaptionState(position,this.captionsVisible,false);
        setFragmentCaptionState(position+1,this.captionsVisible,false);
    }

    @Override
    public void onPageSelected(int position) {
        // Clears the pager's pendingState field once a page is settled, then applies the caption
        // state to the selected page.
        viewPager.pendingState = null;
        setFragmentCaptionState(position, this.captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery59070_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps each unpinned detail style for its pinned counterpart, with and without a
        // background image; any other style passes through unchanged.
        int theme = super.getDetailOverridesResId();
        if (theme == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            theme = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (theme == R.style.DetailOverrides_UnpinnedNoImage) {
            theme = R.style.DetailOverrides_PinnedNoImage;
        }
        return theme;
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
        // The parent screen counts as reachable only when navigationHelper reports the "material"
        // theme for this activity.
        return navigationHelper.hasTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // when a context menu item is selected this method is invoked
        int index = viewPager.getCurrentItem();
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperSupported) {
                        ensureStoragePermission();
                    }
                    break;
                case 2:
                    // Ignore
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent share = createShareChooser(index);
                        if (share != null) {
                            startActivity(share);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery59070_activity_title);
  /*
   * The caption state is restored from the saved instance state.
   */
        if (savedInstanceState != null){
            // A missing key defaults to captions shown; with no saved state, captionsDefault
            // applies.
            captionsVisible = savedInstanceState.getBoolean("CaptionState",true);
        }
        else {
            captionsVisible = captionsDefault;
        }


        captionProvider = FragmentHelper.getInstance(this);

        //Broadcast receiver for wallpaper change
        IntentFilter wpChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the activity's whole lifetime so that WallpaperChangeReceiver can confirm
        // direct wallpaper changes; onDestroy unregisters it.
        registerReceiver(wallpaperChangeReceiver,wpChangeFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages, e.g. 32 px at a display density of
        // 2.0.
        int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(this);
        int index = -1;
        if (useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // -1 means no index was passed, and the pager then stays on its first page;
                // setCurrentItem with false jumps there without a scroll animation.
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                viewPager.setCurrentItem(index, false);
            }
        }

        LinearLayout contentAdLayout;
        contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // The same content ad load runs again in onDelayedAdLoad.
        AdLoader.loadAd(this,contentAdLayout, AdConfig.AdPlacements.CONTENT);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Menu group ids 1 and 3 are the values onContextItemSelected switches on.
        if (wallpaperSupported) {
            menu.add(1,0,0,R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3,0,0,R.string.photo_context_menu_share);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override

    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // Trims the inflated menu to match the current flags, removing the captions toggle
            // when captionsDefault is false and the wallpaper item when wallpaper is unsupported.
            if (captionsDefault == false) {
                menu.removeItem(R.id.captions);
            }
            if (wallpaperSupported == false) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        MenuItem shareItem = null;
        if(shareEnabled) {
            // The share item is added in code under R.id.share, which onOptionsItemSelected
            // handles, and is always shown as a toolbar action.
            shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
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
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout;
        contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this,contentAdLayout, AdConfig.AdPlacements.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate; an activity that is destroyed while its
        // receiver is still registered leaks that receiver.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // Flips the shared state, animates the change on the visible page, then walks
                // pageFragments to update every other live fragment without animation. Entries
                // cleared by destroyItem or by the garbage collector give null and are skipped,
                // and pages created later read captionsVisible in getItem.
                this.captionsVisible = !this.captionsVisible;
                int currentIndex = viewPager.getCurrentItem();
                setFragmentCaptionState(currentIndex,this.captionsVisible,true);
                for (int index=0;index < pagerAdapter.getCount();index++) {
                    Fragment pageFragment = null;
                    WeakReference<Fragment> weakFragment = pagerAdapter.pageFragments.get(index);
                    if (weakFragment != null) {
                        pageFragment = weakFragment.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) pageFragment;
                    if (index != currentIndex && fragment != null) {
                        fragment.setCaptionVisibility(this.captionsVisible,false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                // Runs the same permission-then-wallpaper flow as the context menu, but without
                // first checking wallpaperSupported, since the item is removed from the menu when
                // it is unsupported.
                ensureStoragePermission();
                return true;
            case R.id.share:
                Intent chooser = createShareChooser(viewPager.getCurrentItem());
                if (chooser != null) {
                    startActivity(chooser);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 2 is the request code used in ensureStoragePermission; any other code is passed on
            // to super.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(viewPager.getCurrentItem());
                }
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults); // Default
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        /*
        * The caption state is restored from the saved instance state.
        */
        if (savedInstanceState != null){
            // Reads the same "CaptionState" key written by onSaveInstanceState, as onCreate does.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState",true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
  /*
   * The caption state is saved for activity destruction/creation.
   */
        if (savedInstanceState != null) {
            // Saved under the key that onCreate and onRestoreInstanceState read back.
            savedInstanceState.putBoolean("CaptionState",this.captionsVisible);
        }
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
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Inner class, so it reads and clears the activity's wallpaperPending. The toast appears at
     * most once per direct request, and changes made through the chooser path, which never set the
     * flag, produce none.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * pageFragments maps each position to a weak reference to its fragment, so caption toggles can
     * reach live pages without keeping destroyed fragments in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer,WeakReference<Fragment>> pageFragments = new HashMap<Integer,WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clears the reference but leaves the key in place; the next instantiateItem for this
            // position replaces it.
            WeakReference<Fragment> weakFragment = pageFragments.get(position);
            if (weakFragment != null) weakFragment.clear();
        }

        @Override
        public int getCount() {
            // The page count is the length of photo_files; getItem indexes titles and captions
            // with the same position, so those arrays must be at least as long.
            return getResources().getStringArray(R.array.Gallery59070_photo_files).length;
        }

        @Override
        public Fragment getItem(int i) {
            Fragment viewer = null;
            String[] captions;
            String[] titles;
            String[] photo_files;
            Resources res = getResources();
            if (res != null) {
                String basePath = "Gallery59070/gallery_2/";
                photo_files = res.getStringArray(R.array.Gallery59070_photo_files);
                titles = res.getStringArray(R.array.Gallery59070_photo_titles);
                captions = res.getStringArray(R.array.Gallery59070_photo_captions);
                if (photo_files != null && titles != null && captions != null) {
                    // Each new fragment takes the caption state current at the moment of its
                    // creation, so pages created after a toggle need no further update.
                    viewer = PhotoViewerFragment.newInstance(basePath+photo_files[i],titles[i],captions[i],captionsVisible,captionProvider);
                }
            }
            return viewer;
        }

        @Override
        public Object instantiateItem(ViewGroup container,int position) {
            // super returns the fragment already held for this position or creates one through
            // getItem, and any older reference is cleared and replaced with the new one. The cast
            // requires getItem to return a PhotoViewerFragment.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment photoViewer = (PhotoViewerFragment) item;
                WeakReference<Fragment> weakFragment = pageFragments.get(position);
                if (weakFragment != null) weakFragment.clear();
                pageFragments.put(position,new WeakReference<Fragment>(photoViewer));
            }
            return item;
        }
    }
}
