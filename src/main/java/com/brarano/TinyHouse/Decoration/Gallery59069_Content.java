/*
 * Shows the photos bundled as assets under Gallery59069/gallery_1 in a swipeable pager, with a
 * captions toggle, sharing and "set as wallpaper". onCreate wires a PhotoPagerAdapter built from
 * the photo file array and opens on the page given by the "index_position" extra. Caption
 * visibility lives in captionState and is pushed into page fragments on page changes and when the
 * captions menu item is toggled. Wallpaper requests go through checkStoragePermission, then
 * setWallpaper, and then launchSetAsWallpaper or a direct WallpaperManager call. Each direct call
 * sets wallpaperPending, which the WallpaperSetReceiver registered in onCreate reads to show a
 * success toast.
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
import android.util.DisplayMetrics;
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

public class Gallery59069_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Created in onCreate; updatePageFragment and the captions loop in onOptionsItemSelected read
     * it, so neither may run before onCreate.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager          viewPager;
    int                     selectedIndex = -1;
    /**
     * Set to 2 by checkStoragePermission; onRequestPermissionsResult acts only on code 2, the same
     * literal used in the direct request.
     */
    private int                     permissionRequestCode;
    /**
     * wallpaperEnabled is false when DeviceUtils reports wallpaper unsupported, and it then hides
     * the menu entries and makes both wallpaper methods do nothing. useIntentIndex gates reading
     * the start page from the intent.
     */
    private boolean                 useIntentIndex = true, wallpaperEnabled = !DeviceUtils.isWallpaperUnsupported(), shareEnabled = true, captionsEnabled = true;
    private final    BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * wallpaperPending is shared with WallpaperSetReceiver and is set only around direct
     * WallpaperManager.setStream calls. captionState starts equal to captionsEnabled and is saved
     * and restored under "CaptionState".
     */
    private          boolean           wallpaperPending  = false, captionState = captionsEnabled;
    /**
     * Obtained in onCreate and handed to every PhotoViewerFragment that getItem creates.
     */
    private          FragmentHelper   captionHelper     = null;

    // Copies the photo asset into the public Pictures folder and returns its file:// uri, or null
    // if the copy fails.
    private Uri saveAssetToGallery(int i, boolean is_wallpaper) {
        // An empty path means the index is out of range or has a blank entry (see
        // getPhotoAssetPath), and the method then returns null.
        String path = getPhotoAssetPath(i);
        Uri result = null;
        File file = null;

        if (path != "") {
            String ext;
            String base_name;
            Uri uri = Uri.parse(path);

            if (uri != null) {
                base_name = uri.getLastPathSegment();
                ext = base_name.substring(base_name.lastIndexOf("."));

                // For wallpaper the base name is replaced but the extension is kept, so
                // "cabin.png" becomes "wallpaper.png". Ordinary saves keep "cabin.png".
                if (is_wallpaper) {
                    if (base_name == null || "".equals(base_name)) {
                        base_name = "wallpaper";
                        ext = ".jpg";
                    } else {
                        ext = base_name.substring(base_name.lastIndexOf("."));
                        base_name = "wallpaper";
                    }
                } else {
                    if (base_name == null || "".equals(base_name)) {
                        base_name = "image";
                        ext = ".jpg";
                    }
                }

                File pictures_root;
                // Both branches end in a "Tiny Houses" folder under Pictures. The public-directory
                // call is used on API 8 and later, and the path is built by hand before that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictures_root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tiny Houses");
                } else {
                    pictures_root = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tiny Houses");
                }

                if (!pictures_root.exists()) {
                    pictures_root.mkdirs();
                }

                String external_root  = pictures_root.getAbsolutePath();
                String saved_path = null;
                if (external_root != null) {
                    // May return a numbered name such as wallpaper1.png when wallpaper.png already
                    // exists, so earlier saves are never overwritten.
                    saved_path = uniqueFileName(external_root, base_name, ext);
                }

                if (saved_path != null) {
                    result = Uri.parse(saved_path);
                    if (result != null) {
                        file = new File(result.getPath());
                    }
                }

                if (file != null) {
                    try {
                        // openFd fails for assets stored compressed. That failure, a failed write
                        // or a folder mkdirs could not create all end in the catch below.
                        copyAssetToFile(getResources().getAssets().openFd(path), file);
                        // Asks the media scanner to index the new file so gallery apps and the
                        // MediaStore lookup in findMediaUri can see it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The partly written file is removed and null returned, so callers show
                        // the failure toast.
                        file.delete();
                        result = null;
                    }
                }
            }
        }

        return result;
    }

    // Looks up the MediaStore entry for the file, inserting one if it is not indexed yet.
    private final static Uri findMediaUri(Context context, File file) {
        Uri result = null;
        String filePath = file.getAbsolutePath();
        // Matches rows whose _data column equals the absolute path. If the first row has id 42,
        // the result is EXTERNAL_CONTENT_URI with "/42" appended.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                           new String[] { MediaStore.Images.Media._ID }, "_data=? ",
                                                           new String[] { filePath }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            result = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, filePath);
            result = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    // Appends a counter to the name until no file with that name exists.
    private static String uniqueFileName(String parent, String name, String ext) {
        String fileName = name + ext;
        File   file     = new File(parent, fileName);
        // The counter starts at 1 and is appended with no separator. If wallpaper.jpg and
        // wallpaper1.jpg exist, the loop stops at wallpaper2.jpg.
        for (int i = 1; file.exists(); i++) {
            fileName = name + i + ext;
            file = new File(parent, fileName);
        }
        return "file://" + parent + File.separator + fileName;
    }

    /**
     * The only way the wallpaper actions reach setWallpaper. With permission already granted, it
     * acts at once on the current page; otherwise it asks, and onRequestPermissionsResult finishes
     * the job.
     */
    private void checkStoragePermission() {
        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Shared by both dialog buttons, so it checks which button was pressed and
                // requests permission only for OK.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery59069_Content.this,
                                                              new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                        }
                    }
                };

                showPermissionRationale(getString(R.string.file_save_permission_request), listener);
            } else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },2);
            }
        } else {
            setWallpaper(viewPager.getCurrentItem());
        }
    }

    @Override
    public final void onPageSelected(int position) {
        // Clears the pager's pendingState before re-applying caption visibility to the newly
        // selected page.
        viewPager.pendingState = null;
        updatePageFragment(position, captionState, false);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Refreshes the page at position and the one after it with the current caption state,
        // without animation.
        updatePageFragment(position, captionState, false);
        updatePageFragment(position + 1, captionState, false);
    }

    private void updatePageFragment(int index, boolean withCaptions, boolean animated) {
        // The bounds check lets onPageScrolled pass position + 1 on the last page without effect.
        if (index >= 0 && index < pagerAdapter.getCount()) {
            // instantiateItem returns the fragment already attached for this index or creates one
            // through getItem. Through the override below it also refreshes fragmentRefs.
            PhotoViewerFragment pageFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);

            if (pageFragment != null) {
                pageFragment.setCaptionVisibility(withCaptions, animated);
            }
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1. An IOException is logged and rethrown so
     * saveAssetToGallery can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor fd, File outFile) throws IOException {
        OutputStream        output_stream = null;
        BufferedInputStream input_stream  = null;
        try {
            byte[]       buffer   = new byte[8192];
            input_stream = new BufferedInputStream(fd.createInputStream());
            output_stream = new FileOutputStream(outFile);
            output_stream = new BufferedOutputStream(output_stream);
            int read_size;

            while ((read_size = input_stream.read(buffer)) != -1) {
                output_stream.write(buffer, 0, read_size);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // The input is closed first, then the buffered output; closing the wrapper flushes its
            // buffer and closes the underlying FileOutputStream.
            try {
                if (input_stream != null) {
                    input_stream.close();
                }

                if (output_stream != null) {
                    output_stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) { }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        // The same listener serves OK and Cancel; the caller tells them apart by the button id.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Static, so all instances share it; isParentReachable uses it to test for the "material"
     * theme.
     */
    private static AndromoActivity.ThemeHelper navigationHelper = new AndromoActivity.ThemeHelper();

    /**
     * Returns null when sharing is off, the path is empty or any step of the copy throws.
     * buildShareChooser then returns null too, and callers start nothing.
     */
    private Intent buildShareIntent(int photoIndex) {
        Intent result = null;

        if (shareEnabled) {
            String path;
            result = new Intent(Intent.ACTION_SEND);
            result.setType("image/*");
            path = getPhotoAssetPath(photoIndex);

            if (path != "") {
                String ext       = path.substring(path.lastIndexOf("."));
                // The name is the current millisecond count plus the asset's extension, e.g.
                // "12345.jpg", so repeated shares get distinct files in the app's files directory.
                String file_name = System.currentTimeMillis() + ext;
                File out_file = new File(getFilesDir(), file_name);

                try (InputStream in_stream = getAssets().open(path);
                     OutputStream out_stream = new FileOutputStream(out_file)) {
                    int read_size;
                    byte[] buffer = new byte[1024];

                    while ((read_size = in_stream.read(buffer, 0, buffer.length)) > 0) {
                        out_stream.write(buffer, 0, read_size);
                    }

                    // The authority is the package name plus ".provider", so a content provider
                    // with that authority must be declared for getUriForFile to succeed. The read
                    // grant lets the receiving app open the stream.
                    String provider_id = getPackageName() + ".provider";
                    Uri provider_uri = FileProviderWrapper.getUriForFile(getApplicationContext(), provider_id, out_file);
                    result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    result.putExtra(Intent.EXTRA_STREAM, provider_uri);
                } catch (Exception e) {
                    result = null;
                }
            } else {
                result = null;
            }
        }

        return result;
    }

    private Intent buildShareChooser(int page_index) {
        Intent result = null;
        String title;

        if (shareEnabled) {
            result = buildShareIntent(page_index);
            if (result != null) {
                title = getString(R.string.share_using);
                // Wraps the send intent in a chooser titled with share_using.
                result = Intent.createChooser(result, title);
            }
        }

        return result;
    }

    private String getPhotoAssetPath(int page_index) {
        String path;
        String[] files = getResources().getStringArray(R.array.Gallery59069_photo_files);

        // Out-of-range indexes, negative ones included, and blank array entries give "". Callers
        // treat that as "no photo".
        if (page_index < 0 || page_index >= files.length || "".equals(files[page_index])) {
            path = "";
        } else {
            // For files[0] = "a.jpg" this yields "Gallery59069/gallery_1/a.jpg", the same prefix
            // getItem uses for the fragments.
            path = "Gallery59069/gallery_1/" + files[page_index];
        }

        return path;
    }

    private void setWallpaper(int pageIndex) {
        if (wallpaperEnabled) {
            // From API 9 on, or whenever WallpaperSupport.useChooser() says so, the chooser route
            // is taken; only older devices set the stream here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.useChooser()) {
                launchSetAsWallpaper(pageIndex);
            } else {
                // Older devices: set the wallpaper directly from the asset.
                String asset_path = getPhotoAssetPath(pageIndex);

                if (asset_path != "") {
                    try {
                        // Set before the call so the ACTION_WALLPAPER_CHANGED broadcast finds it
                        // true and shows the success toast. It is reset on failure so a later
                        // unrelated change shows no toast.
                        wallpaperPending = true;
                        try (InputStream in_stream = getResources().getAssets().open(asset_path)) {
                            WallpaperManager.getInstance(this).setStream(in_stream);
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

    private void launchSetAsWallpaper(int i) {
        if (wallpaperEnabled) {
            String asset_path = getPhotoAssetPath(i);

            if (asset_path != "") {
                // wallpaperEnabled is true at this point, so the copy is always saved under the
                // "wallpaper" base name.
                Uri image_uri = saveAssetToGallery(i, wallpaperEnabled);
                if (image_uri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                File file = new File(image_uri.getPath());
                Uri wallpaper_uri = findMediaUri(this, file);

                if (wallpaper_uri != null) {
                    // ACTION_ATTACH_DATA with an image type opens the system "set as" chooser.
                    // Read and write grants cover the content uri, and NEW_TASK is added on the
                    // chooser.
                    int IMAGE_BROWSER_WALLPAPER_FLAGS = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(wallpaper_uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(IMAGE_BROWSER_WALLPAPER_FLAGS);
                    String title = getString(R.string.set_as_chooser_title);
                    intent = Intent.createChooser(intent, title);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();

                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app handles "set as": fall back to setting the wallpaper ourselves.
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.openFallback(this);
                        } else {
                            try {
                                if (asset_path != "") {
                                    try {
                                        wallpaperPending = true;
                                        try (InputStream in_stream = getResources().getAssets().open(asset_path)) {
                                            WallpaperManager.getInstance(this).setStream(in_stream);
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e2) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e3) { }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery59069_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        int resourceId = super.getDetailOverridesResId();

        // Swaps each unpinned detail style for its pinned counterpart; any other style id from the
        // superclass is returned unchanged.
        if (resourceId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resourceId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resourceId == R.style.DetailOverrides_UnpinnedNoImage) {
            resourceId = R.style.DetailOverrides_PinnedNoImage;
        }

        return resourceId;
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
        // The parent screen is reachable only when the "material" theme is present.
        return navigationHelper.hasTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored before calling super, defaulting to captions shown when the key is missing.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery59069_activity_title);
        // captionState and captionHelper must be ready before the adapter exists, since every
        // fragment created by getItem receives both.
        captionState = (bundle != null) ? bundle.getBoolean("CaptionState", true) : captionsEnabled;
        captionHelper = FragmentHelper.getInstance(this);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the receiver listens for
        // ACTION_WALLPAPER_CHANGED.
        registerReceiver(wallpaperReceiver, intentFilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        int pageMarginDp = 16;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // 16 dp converted to pixels, e.g. 32 px at density 2.0, used as the gap between pages.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pageMarginDp, displayMetrics);
        viewPager.setPageMargin(pageMargin);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        int index;
        if (useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            index = -1;
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            // -1 means the extra is absent, so the pager stays on its default first page. A given
            // index is shown without a smooth scroll.
            if (index != -1) {
                viewPager.setCurrentItem(index, false);
            }
        }
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.AdPlacements.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, view, info);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            // Items are told apart by group id alone (1 wallpaper, 3 share), since all items use
            // item id 0; onContextItemSelected switches on the group.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = viewPager.getCurrentItem();

        // Group 2 is consumed with no action, and unknown groups go to the superclass.
        if (index != -1) {
            int groupId = item.getGroupId();

            switch (groupId) {
            case 3: {
                if (shareEnabled) {
                    Intent intent = buildShareChooser(index);

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            }
            break;

            case 1: {
                if (wallpaperEnabled) {
                    // Wallpaper goes through the permission check rather than straight to
                    // setWallpaper.
                    checkStoragePermission();
                }
            }
            break;

            case 2:
                break;

            default:
                return super.onContextItemSelected(item);
            }

            return true;

        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // The captions and set-as-wallpaper items from the inflated menu are dropped when
            // their features are off.
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The share item is added in code under R.id.share, which onOptionsItemSelected
            // matches, and is always shown as a toolbar action with the share icon.
            MenuItem share_item = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);

            if (share_item != null) {
                share_item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (share_item != null) {
                    share_item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share_item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // After the superclass's delayed load, the content ad is loaded again into the same
        // layout.
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.AdPlacements.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = false;

        if (id == R.id.captions) {
            // Flips the state first. The visible page then animates the change, while other live
            // pages switch instantly in the loop below.
            captionState = !captionState;
            int current_page = viewPager.getCurrentItem();
            updatePageFragment(current_page, captionState, true);

            // Apply the caption state to the other pages that are still alive.
            for (int page = 0; page < pagerAdapter.getCount(); page++) {
                Fragment pageFragment = null;
                // Entries can be missing, cleared by destroyItem or already collected. Each of
                // these gives null and the page is skipped; it will receive captionState when it
                // is next created.
                WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(page);

                if (ref != null) {
                    pageFragment = ref.get();
                }

                PhotoViewerFragment fragment = (PhotoViewerFragment) pageFragment;

                if (page != current_page && fragment != null) {
                    fragment.setCaptionVisibility(captionState, false);
                }
            }

            result = true;
        } else if (id == R.id.set_as_wallpaper) {
            checkStoragePermission();
            result = true;
        } else if (id == R.id.share) {
            Intent intent = buildShareChooser(viewPager.getCurrentItem());
            if (intent != null) {
                startActivity(intent);
            }
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case 2: {
            // An empty grantResults, as when the request is cancelled, or a denial leaves the
            // wallpaper unchanged.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setWallpaper(viewPager.getCurrentItem());
            }
        }
        break;

        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            // Written after super so onCreate and onRestoreInstanceState can read "CaptionState"
            // back.
            bundle.putBoolean("CaptionState", captionState);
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
        // onCreate looks up R.id.pager and R.id.contentAdLayout in this layout.
        setContentView(R.layout.photo_main);
    }

    /**
     * Keeps fragmentRefs, a map from position to a weak reference of the fragment last
     * instantiated there. The captions toggle uses it to reach off-screen pages without keeping
     * them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentRefs = new HashMap<>();
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clears the reference but keeps the map entry, so later lookups see a null fragment.
            WeakReference<Fragment> r = fragmentRefs.get(position);

            if (r != null) {
                r.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count is the length of the photo file array, the same array
            // getPhotoAssetPath bounds-checks against.
            return getResources().getStringArray(R.array.Gallery59069_photo_files).length;
        }

        @Override
        public final Fragment getItem(int page_index) {
            String path;
            String title;
            String caption;
            Fragment result = null;
            Resources resources = getResources();

            if (resources != null) {
                // The three arrays are read at the same index, so titles and captions must be at
                // least as long as files or this throws.
                String[] files = resources.getStringArray(R.array.Gallery59069_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery59069_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery59069_photo_captions);
                if (files != null && titles != null && captions != null) {
                    path = "Gallery59069/gallery_1/" + files[page_index];
                    title = titles[page_index];
                    caption = captions[page_index];
                    result = PhotoViewerFragment.newInstance(path, title, caption, captionState, captionHelper);
                }
            }

            return result;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> r = fragmentRefs.get(position);

                if (r != null) {
                    // Any older reference for this position is cleared before being replaced with
                    // the current fragment.
                    r.clear();
                }

                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return item;
        }
    }

    /**
     * Created once by the field initializer and registered for ACTION_WALLPAPER_CHANGED.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() { }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // It toasts only when a direct set is pending, then resets the flag so one pending set
            // yields one toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
