/*
 * Shows photos bundled as app assets in a swipeable pager, with a caption toggle, sharing, and a
 * way to set the current photo as wallpaper. The pager adapter builds each page from three
 * parallel string arrays and keeps weak references to the fragments it creates, so the caption
 * toggle can also reach pages that are off screen. Caption visibility is held in one flag that is
 * saved and restored with instance state and pushed to pages as they are selected or scrolled.
 * Setting a wallpaper first checks storage permission, then either exports a copy to public
 * Pictures, registers it with MediaStore and offers a system chooser, or streams the asset
 * straight to WallpaperManager. Sharing copies the asset into private files and hands out a
 * file-provider URI, and a receiver registered in onCreate and unregistered in onDestroy confirms
 * a successful wallpaper change with a toast.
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

public class Gallery59073_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Set to 2 before each wallpaper permission request; onRequestPermissionsResult acts only on
     * request code 2.
     */
    private int permissionRequestCode;
    /**
     * Static, so every instance of this activity shares one helper; it is read only by
     * isParentReachable.
     */
    private static ThemeHelper parentHelper = new ThemeHelper();
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position and holds weak references, so the map does not keep discarded
         * fragments alive. A cleared or collected entry yields null from get(), and callers must
         * handle that.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override public final int getCount() {
            // The page count comes from the files array alone. The titles and captions arrays are
            // indexed by the same position, so each needs at least as many entries.
            return getResources().getStringArray(R.array.Gallery59073_photo_files).length;
        }
        @Override public final Fragment getItem(int position) {
            Resources r = getResources();
            if(r != null) {
                final String[] files = r.getStringArray(R.array.Gallery59073_photo_files);
                final String[] titles = r.getStringArray(R.array.Gallery59073_photo_titles);
                final String[] captions = r.getStringArray(R.array.Gallery59073_photo_captions);
                if(files != null && titles != null && captions != null) {
                    // Each new page starts with the caption state current at creation time. It
                    // also gets the helper set in onCreate, so the adapter must not create pages
                    // before onCreate has assigned captionHelper.
                    return PhotoViewerFragment.newInstance("Gallery59073/gallery_5/"+files[position],
                            titles[position],
                            captions[position],
                            captionState,
                            captionHelper);}}
            return null;}
        @Override public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment it already holds for this position and calls
            // getItem only when none exists. That is why applyCaptionsToPage can use this method
            // to look up a live page.
            Object result = super.instantiateItem(container, position);
            if(result != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) result;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if(ref!= null) {
                    // Clears the stale reference before storing the new one, so no old fragment
                    // can be reached through this position.
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return result;}
        @Override public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The map entry stays but its reference is cleared, so the caption loop in
            // onOptionsItemSelected sees null and skips this position.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if(ref != null) {
                ref.clear();
            }
        }}
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        /**
         * Fires for any wallpaper change on the device. The toast appears only while this activity
         * has marked a change as pending, and resetting the flag keeps later changes made by
         * others silent.
         */
        @Override public final void onReceive(Context context, Intent intent) {
            if(wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;}}}
    int selectedIndex = -1; PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * Maps each unpinned detail style to its pinned counterpart; any other style id is returned
     * unchanged.
     */
    @Override protected int getDetailOverridesResId() {
        int id = super.getDetailOverridesResId();
        if(id == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            id =  R.style.DetailOverrides_PinnedWithBackgroundImage;}
        else if(id == R.style.DetailOverrides_UnpinnedNoImage) {
            id =  R.style.DetailOverrides_PinnedNoImage;}
        return id;}
    protected boolean getHandleCustomWindowColor() {
        return false;}
    protected void setContentView() {
        setContentView(R.layout.photo_main);}
    @Override public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);}
    protected boolean isDetailActivity() {
        return true;}
    protected boolean isParentReachable() {
        // The parent screen counts as reachable only when the shared theme helper reports the
        // "material" theme.
        return parentHelper.hasTheme(this, "material");}
    protected boolean isToolbarEnabled() {
        return true;}
    /**
     * wallpaperEnabled is fixed when the activity is constructed, from the device check. It gates
     * the wallpaper menu entries and both wallpaper paths.
     */
    private boolean applyIndexExtra = true; private boolean wallpaperEnabled = !DeviceUtils.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsAvailable = true;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    private boolean wallpaperPending = false;
    /**
     * Only an initial value; onCreate overwrites it from saved state or from captionsAvailable.
     */
    private boolean captionState = captionsAvailable;
    private FragmentHelper captionHelper = null;
    @Override
    public void onBackPressed() {
        super.onBackPressed();}
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int position = pager.getCurrentItem();
        // A current item of -1 means there is no page to act on, so the event goes to the
        // superclass.
        if(position == -1) {
            return super.onContextItemSelected(item);}
        // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Each
        // still checks its enabled flag before acting.
        switch (item.getGroupId()) {
            case 1:
                if(wallpaperEnabled) {
                    setWallpaperWithPermission();}
                break;
            case 2:
                break;
            case 3:
                if(shareEnabled) {
                    final Intent chooserIntent = buildShareChooser(position);
                    if (chooserIntent != null) {
                        startActivity(chooserIntent);}}
                break;
            default:
                return super.onContextItemSelected(item);}
        return true;}
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setToolbarTitle(R.string.Gallery59073_activity_title);
        // Saved state takes priority, and a bundle without the key defaults to visible. A fresh
        // launch uses captionsAvailable.
        captionState = icicle != null ? icicle.getBoolean("CaptionState", true) : captionsAvailable;
        // Must be assigned before the adapter is attached, because getItem passes this helper into
        // every page it builds.
        captionHelper = FragmentHelper.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the receiver must stay registered while a
        // wallpaper change may still be pending.
        registerReceiver(wallpaperChangeReceiver, filter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts a 16dp gap between pages into pixels for the current screen. For example, a
        // display density of 2.0 gives 32 pixels.
        pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter); pager.setOnPageChangeListener(this);
        // An index_position extra opens the gallery at that page without a scroll animation. A
        // missing extra, or the value -1, leaves the pager on its first page.
        if(applyIndexExtra) {
            int indexPosition = -1;
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                indexPosition = extras.getInt("index_position", -1);}
            if(indexPosition != -1) {
                pager.setCurrentItem(indexPosition, false);}}
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);}
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(wallpaperEnabled) {
            // Group ids 1 and 3 here are what onContextItemSelected switches on; the item ids are
            // all 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);}
        if(shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);}}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated first and items are then removed, so the XML must contain the
        // captions and set_as_wallpaper items.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null) {
            if(!captionsAvailable) {
                menu.removeItem(R.id.captions);}
            if(!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);}}
        if(shareEnabled) {
            // Share is added in code under R.id.share, so onOptionsItemSelected handles it the
            // same way as the inflated items.
            MenuItem shareMenu = menu.add(0,
                    R.id.share,
                    0,
                    R.string.options_menu_share);
            if(shareMenu != null) {
                shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(shareMenu != null) {
                    shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenu.setIcon(R.drawable.ic_share_black_24dp);}}}
        return super.onCreateOptionsMenu(menu);}
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);}
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperChangeReceiver);}
    @Override public void onPageSelected(int position) {
        // Drops the pager's pending state before the newly selected page gets the current caption
        // visibility.
        pager.pendingState = null;
        applyCaptionsToPage(position, captionState, false);}
    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While a scroll is in progress, the page at position and the one to its right can both be
        // on screen, so both are updated. A position + 1 past the last page is filtered out by the
        // bounds check in applyCaptionsToPage.
        applyCaptionsToPage(position, captionState, false);
        applyCaptionsToPage(position + 1, captionState, false);}
    @Override public void onPageScrollStateChanged(int state) {}
    @Override protected String getActivityTitleForAnalytics() { return getString(R.string.Gallery59073_activity_title); }
    @Override protected String getActivityTypeForAnalytics() { return "Photo"; }
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch(id) {
            case R.id.captions:
                // Only the visible page animates the change; every other live page switches at
                // once.
                captionState = !captionState;
                final int currentPosition = pager.getCurrentItem();
                applyCaptionsToPage(currentPosition, captionState, true);
                for(int i = 0; i < pagerAdapter.getCount(); ++i) {
                    // Looks up live fragments through the weak references. Positions never built,
                    // or already released, give null and are skipped; they pick up the flag from
                    // getItem or from the page callbacks when they appear.
                    PhotoViewerFragment fragment = pagerAdapter.fragmentRefs.get(i) != null ? (PhotoViewerFragment) pagerAdapter.fragmentRefs.get(i).get() : null;
                    if(i == currentPosition || fragment == null) {
                        continue;}
                    fragment.setCaptionVisibility(captionState, false);}
                return true;
            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                return true;
            case R.id.share:
                final Intent chooserIntent = buildShareChooser(pager.getCurrentItem());
                if (chooserIntent != null) {
                    startActivity(chooserIntent);}
                return true;
            default:
                return super.onOptionsItemSelected(item);}}
    @Override
    public void onPause() {
        super.onPause();}
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the wallpaper request uses code 2; every other request is left to the superclass.
        if(requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;}
        // A cancelled request can arrive with an empty results array, and in that case nothing
        // happens.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(pager.getCurrentItem());}}
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // Restores the flag under the same key and default that onCreate and
            // onSaveInstanceState use.
            captionState = savedInstanceState.getBoolean("CaptionState", true);}
        super.onRestoreInstanceState(savedInstanceState);}
    @Override
    public void onResume() {
        super.onResume();}
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            outState.putBoolean("CaptionState", captionState);}}
    @Override
    public void onStart() {
        super.onStart();}
    @Override
    public void onStop() {
        super.onStop();}
    private void applyCaptionsToPage(int position, boolean captionState, boolean animate) {
        // The bounds check lets callers pass neighbouring positions freely. instantiateItem
        // returns the page the adapter already holds, or builds it through getItem.
        if(position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if(fragment != null) {
                fragment.setCaptionVisibility(captionState, animate);}}}
    /**
     * Copies the whole asset through buffered streams in 8 KB reads. For example, a 20000-byte
     * asset is read as 8192, 8192 and 3616 bytes. Both streams are closed in finally, and any
     * IOException is logged and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor fd, File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            final byte[] copyBuffer = new byte[8192];
            int read;
            BufferedInputStream bis = new BufferedInputStream(fd.createInputStream());
            inputStream = bis;
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            outputStream = bos;
            while((read=bis.read(copyBuffer)) != -1) {
                bos.write(copyBuffer, 0, read);}}
        catch(IOException e) {
            e.printStackTrace();
            throw e;}
        finally {
            try {
                if(inputStream != null) {
                    inputStream.close();}
                if(outputStream != null) {
                    outputStream.close();}}
            catch(IOException e) {
                e.printStackTrace();
                throw e;}}}
    // Appends a counter to the name until no file with that name exists in dir.
    private static String uniqueFileName(String dir, String src, String suffix) {
        String filename = src+suffix;
        File dstFile = new File(dir, filename);
        int index = 0;
        while(dstFile.exists()) {
            index++;
            filename = src+index+suffix;
            dstFile = new File(dir, filename);}
        return ContentResolver.SCHEME_FILE + "://" + dir + File.separator + filename;}
    private void setAsWallpaper(int position) {
        if(wallpaperEnabled) {
            // On Gingerbread and later the chooser path is always taken. The direct stream below
            // runs only on older releases when the wallpaper support class does not ask for a
            // chooser.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.useChooser()) {
                setAsWallpaperViaIntent(position);
            }
            else {
                final String srcFilename = getPhotoAssetPath(position);
                if (srcFilename != "") {
                    try {
                        // The flag is raised before setStream so the change broadcast that follows
                        // triggers the success toast. It is lowered again if the asset cannot be
                        // read.
                        wallpaperPending = true;
                        try (InputStream is = getResources().getAssets().open(srcFilename)) {
                            WallpaperManager wpm = WallpaperManager.getInstance(this);
                            wpm.setStream(is);}
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
    private void setWallpaperWithPermission(){
        permissionRequestCode = 2;
        // Storage write permission is needed because the chooser path exports the photo into
        // public Pictures.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(pager.getCurrentItem());
        }
        else {
            // With a rationale, the request is sent only after the user presses the positive
            // button, and cancelling the dialog does nothing.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        if(which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery59073_Content.this,
                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    permissionRequestCode);}}});}
            else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
                }}}
    private void showPermissionRationale(final String rationale, final DialogInterface.OnClickListener clickListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Both buttons get the same listener, so the listener tells them apart by the which
        // argument.
        builder.setMessage(rationale).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();}
    private void setAsWallpaperViaIntent(int position) {
        if(wallpaperEnabled) {
            final String srcFilename = getPhotoAssetPath(position);
            if (srcFilename != "") {
                // Exports a copy named after "wallpaper" and keeps the asset's extension; a failed
                // export ends here with a toast.
                Uri uri = exportPhotoToPictures(position, true);
                if (uri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;}
                // The export returns a file-scheme URI, so getPath gives the absolute file path
                // needed for the MediaStore lookup.
                File file = new File(uri.getPath());
                // Receivers of the chooser get a MediaStore content URI rather than a file path.
                uri = Gallery59073_Content.findOrInsertMediaUri(this, file);
                if(uri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // The chooser is started in a new task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException ex) {
                        // When no app can take the chooser, a fallback from the wallpaper support
                        // class is preferred over setting the wallpaper directly.
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.openFallback(this);
                        }
                        else {
                            // No app handles the chooser: set the wallpaper directly.
                            try {
                                if (srcFilename != "") {
                                    try {
                                        wallpaperPending = true;
                                        try (InputStream is = getResources().getAssets().open(srcFilename)) {
                                            WallpaperManager wpm = WallpaperManager.getInstance(this);
                                            wpm.setStream(is);}
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e) {
                            }
                        }
                    }
                }}}}
    private Intent buildShareChooser(int position) {
        if(shareEnabled) {
            final Intent shareIntent = buildShareIntent(position);
            if(shareIntent != null) {
                // Returns null when sharing is disabled or the share intent could not be built,
                // and both callers check for null.
                return Intent.createChooser(shareIntent, getString(R.string.share_using));}}
        return null;}
    private Intent buildShareIntent(int position) {
        if(shareEnabled) {
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            final String srcFilename = getPhotoAssetPath(position);
            if(srcFilename != "") {
                // The extension is taken from the last dot, so "photo.png" keeps ".png" in the
                // temporary copy.
                String suffix = srcFilename.substring(srcFilename.lastIndexOf("."));
                // A name built from the current time in milliseconds keeps separate shares from
                // overwriting each other's copies.
                String tmpFilename = System.currentTimeMillis() + suffix;
                File shareFile = new File(getFilesDir(), tmpFilename);
                // Both streams close automatically. Any failure while copying or building the URI
                // makes this method return null, so no share chooser is shown.
                try (InputStream is = getAssets().open(srcFilename);
                     FileOutputStream fos = new FileOutputStream(shareFile)) {
                    byte[] buffer = new byte[1024];
                    for (int len; (len = is.read(buffer, 0, buffer.length)) > 0;) {
                        fos.write(buffer, 0, len);}
                    // The authority must match the provider declared for this package, which is
                    // the package name plus ".provider".
                    final Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", shareFile);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    return shareIntent;}
                catch (Exception e) {
                    return null;}}}
        return null;}
    private String getPhotoAssetPath(int position) {
        Resources r = getResources();
        final String[] files = r.getStringArray(R.array.Gallery59073_photo_files);
        // An empty string means there is no photo at this position: either the index is out of
        // range or the array entry is empty.
        if(position >= 0 && position < files.length && !"".equals(files[position])) {
            return "Gallery59073/gallery_5/"+files[position];}
        return "";}
    private Uri exportPhotoToPictures(int position, boolean asWallpaper) {
        final String srcFilename = getPhotoAssetPath(position);
        if(srcFilename != "") {
            Uri uri = Uri.parse(srcFilename);
            if(uri != null) {
                // The last path segment is the bare file name, for example "photo.png".
                String srcName = uri.getLastPathSegment();
                String suffix = srcName.substring(srcName.lastIndexOf("."));
                // For wallpapers the base name becomes "wallpaper" and the extension is kept, so
                // "photo.png" is saved as wallpaper.png, or as wallpaper1.png if that name is
                // taken. Other exports keep the original name.
                if(asWallpaper) {
                    if(srcName == null || "".equals(srcName)) {
                        srcName = "wallpaper";
                        suffix = ".jpg";}
                    else {
                        suffix = srcName.substring(srcName.lastIndexOf("."));
                        srcName = "wallpaper";}}
                else {
                    if(srcName == null || "".equals(srcName)) {
                        srcName = "image";
                        suffix = ".jpg";}}
                File outputPath;
                // From Froyo on, the folder sits under the public Pictures directory; older
                // releases build the same path by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    outputPath = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Tiny Houses");}
                else {
                    outputPath = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures"
                            + File.separator + "Tiny Houses");}
                // Creates the output folder, and any missing parents, on first export.
                if(! outputPath.exists()) {
                    outputPath.mkdirs();}
                File file = null;
                String outFilename = outputPath.getAbsolutePath();
                if(outFilename != null) {
                    outFilename = uniqueFileName(outFilename, srcName, suffix);}
                Uri resultUri = null;
                if(outFilename != null) {
                    resultUri = Uri.parse(outFilename);
                    if(resultUri != null) {
                        file = new File(resultUri.getPath());}}
                AssetFileDescriptor fd = null;
                if(file != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package; for any
                        // other asset it throws an IOException, which is handled below.
                        fd = getResources().getAssets().openFd(srcFilename);
                        copyAssetToFile(fd, file);
                        // The scan broadcast makes the new file visible to gallery apps and lets
                        // the MediaStore lookup that follows find it. A failed copy returns null.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri));}
                    catch (IOException e) {
                        e.printStackTrace();
                        // Removes any partly written file, so a failed export leaves nothing
                        // behind and returns null.
                        file.delete();
                        resultUri = null;}}
                return resultUri;}}
        return null;}
    // Looks up the MediaStore entry for the file, inserting one if none exists yet.
    private static Uri findOrInsertMediaUri(Context context, File file) {
        // Matches on the image's stored file-path column. A hit with id 42, for example, returns
        // the external images URI with "/42" appended.
        String filePath = file.getAbsolutePath();
        String columns[] = new String[] { MediaStore.Images.ImageColumns._ID };
        ContentResolver cr = context.getContentResolver();
        String where = MediaStore.Images.ImageColumns.DATA + "=? ";
        String[] selectionArgs = new String[] { filePath };
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, where, selectionArgs, null);
        try {
            if(cur != null && cur.moveToFirst()) {
                int id = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                return Uri.withAppendedPath(baseUri, String.valueOf(id));}
            else if(file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);}
            return null;}
        finally {
            // The cursor is closed on every path, including the early returns inside the try.
            if(cur != null) {
                cur.close();}}}}
