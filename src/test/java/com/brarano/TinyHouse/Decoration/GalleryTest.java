/*
 * Opens each of the nine galleries from the launcher by index and checks its pages against the
 * string arrays and assets named after that gallery. It covers titles, captions and photo colour,
 * the caption toggle across recreation, sharing through a content URI, exporting a photo to
 * Pictures for use as wallpaper under the storage permission flow, and up navigation. Index g
 * serves both as the launcher position and as the gallery_g asset folder number. Robolectric
 * shadows supply the system side: recorded started intents, the latest dialog and toast, granted
 * or denied permissions and which activities resolve.
 */
package com.brarano.TinyHouse.Decoration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The nine gallery screens, each opened from the launcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * Order matters: entry g must be the gallery at launcher position g, and its assets must lie
     * under <name>/gallery_g/.
     */
    private static final String[] NAMES = {"Gallery59068", "Gallery59069", "Gallery59070",
            "Gallery59071", "Gallery59072", "Gallery59073", "Gallery59074", "Gallery59075",
            "Photogallery_1577954923_a733c3355f"};

    /**
     * Resolves the array resource <gallery>_photo_<kind>, used here with kinds files, titles and
     * captions. getIdentifier yields 0 for an unknown name, and getStringArray then throws
     * Resources.NotFoundException.
     */
    private static String[] array(String gallery, String kind) {
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        return res.getStringArray(res.getIdentifier(gallery + "_photo_" + kind, "array",
                RuntimeEnvironment.getApplication().getPackageName()));
    }

    /**
     * Example: gallery 1, photo 0 gives Gallery59069/gallery_1/ followed by the first entry of
     * Gallery59069_photo_files.
     */
    private static String assetPath(int gallery, int photo) {
        return NAMES[gallery] + "/gallery_" + gallery + "/" + array(NAMES[gallery], "files")[photo];
    }

    private static byte[] asset(int gallery, int photo) throws IOException {
        return Launching.read(RuntimeEnvironment.getApplication().getAssets().open(assetPath(gallery, photo)));
    }

    private static ViewPager pager(Activity activity) {
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    /**
     * The pager's adapter must hand out support Fragments for this cast. getView() is null until
     * that fragment's view has been created.
     */
    private static View page(Activity activity, int position) {
        ViewPager pager = pager(activity);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /**
     * Visibility is read from the caption_area container, not from the caption TextView inside it.
     */
    private static boolean captionShown(View page) {
        return page.findViewById(R.id.caption_area).getVisibility() == View.VISIBLE;
    }

    /**
     * Title and caption must match the arrays at the same photo index that selects the asset file.
     */
    private static void assertPage(int gallery, View page, int photo) throws IOException {
        assertEquals(array(NAMES[gallery], "titles")[photo], ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
        assertEquals(array(NAMES[gallery], "captions")[photo], ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.photo)).getDrawable()).getBitmap();
        Bitmap photoBitmap = BitmapFactory.decodeByteArray(asset(gallery, photo), 0, asset(gallery, photo).length);
        // Requires exact equality between the asset's top-left pixel and the centre of the
        // displayed bitmap. It holds whatever scale or crop the view applies only while that
        // colour covers the photo.
        assertEquals(photoBitmap.getPixel(0, 0), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void browseOpensOnTheFirstPhotoAndSwipesToTheNext() throws IOException {
        for (int g = 0; g < NAMES.length; g++) {
            Activity gallery = Launching.openGallery(g).get();
            // Each gallery's activity class is expected to be its name plus _Content, the same
            // naming LauncherTest strips to find resources.
            assertEquals(gallery.getClass().getSimpleName(), NAMES[g] + "_Content");
            Toolbar toolbar = (Toolbar) gallery.findViewById(R.id.toolbar);
            assertEquals(gallery.getString(gallery.getResources().getIdentifier(NAMES[g] + "_activity_title",
                    "string", gallery.getPackageName())), toolbar.getTitle().toString());
            assertEquals(0, pager(gallery).getCurrentItem());
            assertPage(g, page(gallery, 0), 0);

            // The smooth scroll moves the pager as a swipe would, not as a jump; the position and
            // page 1 are checked only after Launching.settle().
            pager(gallery).setCurrentItem(1, true);
            Launching.settle();
            assertEquals(1, pager(gallery).getCurrentItem());
            assertPage(g, page(gallery, 1), 1);
        }
    }

    @Test
    public void indexExtraOpensThatPhoto() throws IOException {
        for (int g = 0; g < NAMES.length; g++) {
            // Each pass starts a fresh launcher and reuses the intent that tapping item g
            // produced.
            Intent intent = Launching.tapItem(Launching.startLauncher().get(), g);
            // index_position is the extra a gallery reads for its starting page; 1 is chosen so
            // the result differs from the default page 0.
            Activity gallery = Launching.open(intent.putExtra("index_position", 1)).get();
            assertEquals(1, pager(gallery).getCurrentItem());
            assertPage(g, page(gallery, 1), 1);
        }
    }

    @Test
    public void captionsHideOnEveryPageShowAgainAndSurviveRecreation() {
        for (int g = 0; g < NAMES.length; g++) {
            ActivityController<? extends Activity> controller = Launching.openGallery(g);
            Activity gallery = controller.get();
            assertTrue(captionShown(page(gallery, 0)) && captionShown(page(gallery, 1)));

            // The captions menu item toggles visibility on both already created pages, so it must
            // reach existing fragments and not only new ones.
            shadowOf(gallery).clickMenuItem(R.id.captions);
            Launching.settle();
            assertTrue(!captionShown(page(gallery, 0)) && !captionShown(page(gallery, 1)));
            shadowOf(gallery).clickMenuItem(R.id.captions);
            Launching.settle();
            assertTrue(captionShown(page(gallery, 0)) && captionShown(page(gallery, 1)));

            // The third toggle leaves captions hidden right before recreation, so the new activity
            // has to restore the hidden state.
            shadowOf(gallery).clickMenuItem(R.id.captions);
            controller.recreate();
            Launching.settle();
            Activity recreated = controller.get();
            // A new instance is required; with the same instance the checks below would pass
            // without any state being restored.
            assertTrue(recreated != gallery);
            assertTrue(!captionShown(page(recreated, 0)));
            // a page made after recreation starts hidden too, and the pager's listener keeps it so
            pager(recreated).setCurrentItem(1, true);
            Launching.settle();
            assertTrue(!captionShown(page(recreated, 1)));
        }
    }

    /** Long-presses the page's photo and picks the context menu entry with the given text. */
    private static void pickFromContextMenu(Activity gallery, int position, int textRes) {
        // The context menu is expected to appear as a framework android.app.AlertDialog, unlike
        // the support AlertDialog used for the permission rationale, hence the fully qualified
        // cast.
        page(gallery, position).findViewById(R.id.photo).performLongClick();
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Entries are matched by displayed text against the string resource, not by menu id.
            if (items.getAdapter().getItem(i).toString().equals(gallery.getString(textRes))) {
                // getChildAt(i) needs the dialog list to have a laid-out row at i; the click goes
                // through the ListView so its item-click listener fires.
                items.performItemClick(items.getChildAt(i), i, items.getAdapter().getItemId(i));
                Launching.settle();
                return;
            }
        }
        throw new AssertionError("no context menu entry " + gallery.getString(textRes));
    }

    /**
     * ShadowActivity.getNextStartedActivity removes the intent it returns, so each call checks
     * exactly one share. The URI's bytes must equal the asset of the given photo index.
     */
    private static void assertSharesPhoto(Activity gallery, int g, int photo) throws IOException {
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The share authority is the package name plus .provider, separate from the .assets
        // authority that FileAssetProviderTest queries.
        assertEquals(gallery.getPackageName() + ".provider", stream.getAuthority());
        assertArrayEquals(asset(g, photo), Launching.read(gallery.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void shareFromOptionsAndContextMenuSendsThePhoto() throws IOException {
        for (int g = 0; g < NAMES.length; g++) {
            Activity gallery = Launching.openGallery(g).get();
            // The options item shares the current page, which is photo 0 right after opening.
            shadowOf(gallery).clickMenuItem(R.id.share);
            assertSharesPhoto(gallery, g, 0);

            // A jump to page 1 without animation, so the long-press and the share below act on
            // photo 1.
            pager(gallery).setCurrentItem(1, false);
            Launching.settle();
            pickFromContextMenu(gallery, 1, R.string.photo_context_menu_share);
            assertSharesPhoto(gallery, g, 1);
        }
    }

    @Test
    public void shareStartsNothingWhenThePhotoCannotBeCopied() throws IOException {
        // a plain file where the private files folder should be, so the copy for sharing fails
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // File.delete succeeds only on an empty directory, so this also needs the files folder to
        // be empty at the start; both calls must succeed for the copy to be forced to fail.
        assertTrue(files.delete() && files.createNewFile());
        for (int g = 0; g < NAMES.length; g++) {
            Activity gallery = Launching.openGallery(g).get();
            shadowOf(gallery).clickMenuItem(R.id.share);
            // No chooser or other activity may start when the copy fails; the gallery name serves
            // as the failure message.
            assertNull(NAMES[g], shadowOf(gallery).getNextStartedActivity());
        }
    }

    @Test
    public void shareIconIsTintedForTheToolbar() {
        Activity gallery = Launching.openGallery(0).get();
        Toolbar toolbar = (Toolbar) gallery.findViewById(R.id.toolbar);
        MenuItem share = toolbar.getMenu().findItem(R.id.share);
        Drawable icon = share.getIcon();
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, 24, 24);
        icon.draw(new Canvas(bitmap));
        // The icon is drawn into a 24x24 bitmap and its centre pixel (12,12) must be exactly the
        // menu_icon_tint colour, so the icon has to be opaque there.
        assertEquals(gallery.getResources().getColor(R.color.menu_icon_tint), bitmap.getPixel(12, 12));
    }

    /**
     * Export names are expected to grow with each existing file: wallpaper.jpg first, then
     * wallpaper1.jpg.
     */
    private static File picturesFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Tiny Houses");
    }

    @Before
    public void standInForMediaStore() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Test
    public void wallpaperAsksForStorageThenExportsAndOffersThePhoto() throws IOException {
        for (int g = 0; g < NAMES.length; g++) {
            Activity gallery = Launching.openGallery(g).get();
            ShadowActivity shadow = shadowOf(gallery);
            // Denied permission plus a requested rationale means the first click must show the
            // rationale dialog, not a system request.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

            shadow.clickMenuItem(R.id.set_as_wallpaper);
            AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(rationale.isShowing());
            // Declining the rationale must leave no permission request behind.
            rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Launching.settle();
            assertNull(shadow.getLastRequestedPermission());

            // The context menu's wallpaper entry must lead to the same rationale, with
            // file_save_permission_request as its message.
            pickFromContextMenu(gallery, 0, R.string.photo_context_menu_wallpaper);
            rationale = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(rationale.isShowing());
            assertEquals(gallery.getString(R.string.file_save_permission_request),
                    ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
            rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Launching.settle();
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            assertNotNull(NAMES[g], request);
            assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
            // The permission request is recorded as a started ACTION_REQUEST_PERMISSIONS intent.
            // Consuming it here leaves the chooser as the next started activity after the grant.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The grant is delivered by calling onRequestPermissionsResult directly with the
            // recorded request code and permissions, as the framework does once the user allows.
            gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});
            File first = new File(picturesFolder(), "wallpaper.jpg");
            assertArrayEquals(asset(g, 0), Launching.read(new FileInputStream(first)));
            Intent chooser = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
            // The attached data must be a MediaStore image URI; its trailing numeric row id is
            // stripped because the test does not fix its value.
            assertEquals("content://media/external/images/media", attach.getData().toString().replaceAll("/\\d+$", ""));

            // With the permission already granted, a second export writes at once, and because
            // wallpaper.jpg exists it must be named wallpaper1.jpg.
            shadow.clickMenuItem(R.id.set_as_wallpaper);
            assertArrayEquals(asset(g, 0), Launching.read(new FileInputStream(new File(picturesFolder(), "wallpaper1.jpg"))));
            assertEquals(Intent.ACTION_CHOOSER, shadow.getNextStartedActivity().getAction());
            // Both exports are removed so the next gallery's first export is again named
            // wallpaper.jpg.
            first.delete();
            new File(picturesFolder(), "wallpaper1.jpg").delete();
        }
    }

    @Test
    public void withoutAChooserTheFallbackOpensOrTheWallpaperIsSetDirectly() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities(true) makes startActivity throw ActivityNotFoundException for intents no
        // activity resolves, so the chooser cannot start here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (int g = 0; g < NAMES.length; g++) {
            // No activity answers the chooser, and none the wallpaper picker: set directly
            Activity gallery = Launching.openGallery(g).get();
            shadowOf(gallery).clickMenuItem(R.id.set_as_wallpaper);
            // Nothing is recorded as started: the wallpaper is set without any activity.
            assertNull(shadowOf(gallery).getNextStartedActivity());
            // The success toast must come only from the ACTION_WALLPAPER_CHANGED broadcast after
            // this set.
            gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            Launching.settle();
            assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
            // A second broadcast must not raise another toast, so one set yields exactly one
            // success message.
            int toasts = ShadowToast.shownToastCount();
            gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            Launching.settle();
            assertEquals(toasts, ShadowToast.shownToastCount());
            gallery.finish();
        }

        // With a resolvable ACTION_SET_WALLPAPER activity registered but still none for the
        // chooser, the export must fall back to starting that intent instead of setting the
        // wallpaper directly.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "system";
        picker.activityInfo.name = "WallpaperPicker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        for (int g = 0; g < NAMES.length; g++) {
            Activity gallery = Launching.openGallery(g).get();
            shadowOf(gallery).clickMenuItem(R.id.set_as_wallpaper);
            Intent fallback = shadowOf(gallery).getNextStartedActivity();
            assertNotNull(fallback);
            assertEquals(Intent.ACTION_SET_WALLPAPER, fallback.getAction());
        }
    }

    @Test
    public void upReturnsToTheLauncher() {
        for (int g = 0; g < NAMES.length; g++) {
            Activity gallery = Launching.openGallery(g).get();
            // android.R.id.home is the toolbar's up button; it must start MainActivity explicitly
            // and finish the gallery.
            shadowOf(gallery).clickMenuItem(android.R.id.home);
            Intent up = shadowOf(gallery).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
            assertTrue(gallery.isFinishing());
        }
    }

    @Test
    public void sampleSizeFitsTheRequest() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // A 4000x3000 source asked down to 1000x1000 must get sample size 4, which decodes it at
        // 1000x750.
        assertEquals(4, BitmapDecoder.calculateInSampleSize(options, 1000, 1000));
        // a request beyond the 2048 cap is capped: 4000 needs 2 to fit 2048
        assertEquals(2, BitmapDecoder.calculateInSampleSize(options, 5000, 5000));

        // a stream that cannot be reset after the bounds pass is decoded too, sampled to the request
        File jpeg = File.createTempFile("photo", ".jpg");
        FileOutputStream out = new FileOutputStream(jpeg);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // A FileInputStream does not support mark and reset, so this exercises the path that
        // reopens or rereads the data after the bounds pass.
        Bitmap decoded = BitmapDecoder.decodeSampledBitmap(new FileInputStream(jpeg), 100, 100);
        // The decoded width must match the request of 100, a quarter of the 400-pixel source.
        assertEquals(100, decoded.getWidth());
    }
}
