/*
 * Shows a swipeable pager of gallery photos read from the app's assets, and lets the user toggle
 * captions, share the current photo, or set it as wallpaper. The adapter builds one viewer
 * fragment for each entry of the photo-files string array and keeps weak references by position,
 * so caption changes can reach pages that are already live. captionState is shared by the adapter,
 * the page-change callbacks and the options menu, and is saved under "CaptionState". Wallpaper
 * requests go through ensureStoragePermission, which calls setWallpaper at once when write access
 * is held, or later when onRequestPermissionsResult sees request code 2 granted. setWallpaper then
 * either streams the asset to WallpaperManager or exports it to public Pictures storage and offers
 * an ACTION_ATTACH_DATA chooser. A receiver registered in onCreate and unregistered in onDestroy
 * shows a success toast when a wallpaper change arrives while wallpaperSetPending is set.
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

public class Photogallery_1577954923_a733c3355f_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
   private static ThemeHelper themeHelper = new ThemeHelper();
	PhotoViewPager pager;
	   PhotoPagerAdapter pagerAdapter;
	   int pendingIndex = -1;

	   /**
	    * Set to 2 in ensureStoragePermission and used as the request code from the rationale
	    * dialog; onRequestPermissionsResult only acts on code 2.
	    */
	   private int storagePermissionRequest;

	   /**
	    * When true, onCreate reads the "index_position" extra to choose the first page shown.
	    */
	   private boolean useIndexExtra = true;

	   /**
	    * False on devices DeviceUtils reports as unsupported; it hides both wallpaper menu items
	    * and turns setWallpaper and setImageAsWallpaper into no-ops.
	    */
	   private boolean wallpaperEnabled = !DeviceUtils.isWallpaperUnsupported();

	   private boolean shareEnabled = true;

	   private boolean captionsEnabled = true;

	   private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	   /**
	    * Set true just before a direct WallpaperManager write, and cleared on IOException or by
	    * WallpaperSetReceiver, so the success toast follows only changes this screen started.
	    */
	   private boolean wallpaperSetPending = false;
	   /**
	    * Caption visibility applied to every page: it starts from captionsEnabled, is toggled from
	    * the options menu, and is restored from saved state.
	    */
	   private boolean captionState;
	   /**
	    * Assigned in onCreate before the adapter is attached to the pager, so fragments built by
	    * getItem receive it.
	    */
	   private FragmentHelper viewerConfig;


	public Photogallery_1577954923_a733c3355f_Content() {
		this.captionState = this.captionsEnabled;
		this.viewerConfig = null;
	}
	   /**
	    * instantiateItem hands back the fragment already held for that position or creates one.
	    * Out-of-range positions are ignored, so with 5 photos the call for position 4 + 1 = 5 from
	    * onPageScrolled does nothing.
	    */
	   private void updateFragmentState(int pos, boolean showCaption, boolean animated) {
		      if(pos >= 0 && pos < this.pagerAdapter.getCount()) {
		         PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, pos);
		         if(fragment != null) {
		            fragment.setCaptionVisibility(showCaption, animated);
		         }
		      }

		   }
	   
	   /**
	    * Copies in 8 KB chunks. An IOException from reading or writing is logged and rethrown to
	    * the caller. The streams are closed in finally, input first, so the exportPhoto caller can
	    * delete the partial file.
	    */
	   private static void copyAssetToFile(AssetFileDescriptor afd, File outputFile) throws IOException {
		   InputStream is = null;
		   OutputStream os = null;

		   try {
			  byte[] data = new byte[8192];
			   is = new BufferedInputStream(afd.createInputStream());
			   os = new BufferedOutputStream(new FileOutputStream(outputFile));

			   int count;
			   while((count = is.read(data)) != -1) {
				   os.write(data, 0, count);
			   }
		   } catch (IOException e) {
			   e.printStackTrace();
			   throw e;
		   } finally {
			   try {
				   if(is != null) {
					   is.close();
				   }

				   if(os != null) {
					   os.close();
				   }
			   } catch (IOException e) {
				   e.printStackTrace();
				   throw e;
			   }

		   }

	   }

	   private static String makeUniqueFilePath(String path, String filename, String ext) {
		      String suffix = filename + ext;
		      File f = new File(path, suffix);

		      int i;
		      for(i = 0; f.exists(); f = new File(path, suffix)) {
		         ++i;
		         suffix = filename + i + ext;
		      }

		      return "file://" + path + File.separator + suffix;
		   }

	   /**
	    * Looks up the external images row whose _data column equals the file's absolute path and
	    * returns its content URI built from _id. If there is no row but the file exists, it
	    * inserts one; otherwise it returns null. The cursor is closed in finally, on every return.
	    */
	   private static Uri getMediaStoreUri(Context context, File file) {
		      String filePath = file.getAbsolutePath();
		      ContentResolver contentResolver = context.getContentResolver();
		      Cursor c = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{filePath}, null);
		      try {
		         if(c != null && c.moveToFirst()) {
		            int fileId = c.getInt(c.getColumnIndex("_id"));
		            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(fileId));
		         } else if(file.exists()) {
		            ContentValues values = new ContentValues();
		            values.put("_data", filePath);
		            return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		         } else {
		            return null;
		         }
		      } finally {
		         if(c != null) {
		            c.close();
		         }
		      }
		   }
	   /**
	    * With write access already granted it goes straight to setWallpaper for the current page.
	    * Otherwise it shows the rationale dialog, or requests the permission directly, and the
	    * answer arrives in onRequestPermissionsResult.
	    */
	   private void ensureStoragePermission() {
		      this.storagePermissionRequest = 2;
		      if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
		         if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
		            String message = this.getString(R.string.file_save_permission_request);
		            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
		               @Override
		               public final void onClick(DialogInterface dialog, int which) {
		                  // Any button other than BUTTON_POSITIVE leaves the permission unrequested.
		                  if(which == DialogInterface.BUTTON_POSITIVE) {
		                     ActivityCompat.requestPermissions(Photogallery_1577954923_a733c3355f_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Photogallery_1577954923_a733c3355f_Content.this.storagePermissionRequest);
		                  }

		               }
		            };
		            this.showPermissionRationale(message, clickListener);
		         } else {
		            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
		         }
		      } else {
		         this.setWallpaper(this.pager.getCurrentItem());
		      }

		   }

		   /**
		    * Both buttons share one listener, which tells them apart by its which argument.
		    */
		   private void showPermissionRationale(String message, DialogInterface.OnClickListener clickListener) {
		      AlertDialog.Builder builder = new AlertDialog.Builder(this);
		      builder.setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener);
		      builder.create().show();
		   }

		   /**
		    * Copies the current asset into internal files storage, named with a millisecond
		    * timestamp plus the asset's extension. It returns an ACTION_SEND intent carrying a URI
		    * from FileProviderWrapper with authority package name + ".provider". It returns null
		    * when sharing is off, the position has no asset, or any exception occurs while copying
		    * or building the URI.
		    */
		   private Intent buildShareIntent(int position) {
		      Intent intent = null;
		      if(this.shareEnabled) {
		         intent = new Intent(Intent.ACTION_SEND);
		         intent.setType("image/*");
		         String path = this.getPhotoAssetPath(position);
		         if(path != "") {
		            // The extension keeps its dot: "house.png" gives ".png".
		            String ext = path.substring(path.lastIndexOf("."));
		            String filename = System.currentTimeMillis() + ext;
		            File dest = new File(this.getFilesDir(), filename);

		            try (InputStream in = this.getAssets().open(path);
		                 FileOutputStream out = new FileOutputStream(dest)) {
		               byte[] buffer = new byte[1024];

		               while(true) {
		                  int count;
		                  if((count = in.read(buffer, 0, 1024)) <= 0) {
		                     break;
		                  }

		                  out.write(buffer, 0, count);
		               }

		               Uri photoUri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", dest);
		               // The read grant lets the receiving app open the content URI.
		               intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		               intent.putExtra(Intent.EXTRA_STREAM, photoUri);
		            } catch (Exception e) {
		               intent = null;
		               return intent;
		            }
		         } else {
		            intent = null;
		         }
		      }

		      return intent;
		   }

		   /**
		    * Wraps the share intent in a chooser titled share_using. A null from buildShareIntent
		    * passes through, so callers skip startActivity.
		    */
		   private Intent createShareChooser(int position) {
		      Intent intent = null;
		      if(this.shareEnabled) {
		         intent = this.buildShareIntent(position);
		         if(intent != null) {
		            intent = Intent.createChooser(intent, this.getString(R.string.share_using));
		         }
		      }

		      return intent;
		   }

	   /**
	    * Dispatches on the group ids added in onCreateContextMenu: 1 is wallpaper and 3 is share.
	    * Group 2 is consumed with no action, and other groups go to the superclass.
	    */
	   public boolean onContextItemSelected(MenuItem item) {
		      boolean result = false;
		      int cur = this.pager.getCurrentItem();
		      if(cur != -1) {
		         switch(item.getGroupId()) {
		         case 1:
		            if(this.wallpaperEnabled) {
		               this.ensureStoragePermission();
		            }

		            result = true;
		            break;
		         case 2:
		            result = true;
		            break;
		         default:
		            result = super.onContextItemSelected(item);
		            break;
		         // Placing default before this case does not change matching; case 3 is last, so
		         // it needs no break.
		         case 3:
		            if(this.shareEnabled) {
		               Intent intent = this.createShareChooser(cur);
		               if(intent != null) {
		                  this.startActivity(intent);
		               }
		            }

		            result = true;
		         }
		      } else {
		         result = super.onContextItemSelected(item);
		      }

		      return result;
		   }
	   /**
	    * Maps a pager position to its asset path under the gallery folder, for example entry
	    * "a.jpg" gives Photogallery_1577954923_a733c3355f/gallery_8/a.jpg. It returns "" for an
	    * out-of-range index or an empty entry, and callers treat "" as no photo.
	    */
	   private String getPhotoAssetPath(int viewPagePosition) {
		      String[] filenameArray = this.getResources().getStringArray(R.array.Photogallery_1577954923_a733c3355f_photo_files);
		      if(viewPagePosition >= 0 && viewPagePosition < filenameArray.length && !"".equals(filenameArray[viewPagePosition])) {
		         return "Photogallery_1577954923_a733c3355f/gallery_8/" + filenameArray[viewPagePosition];
		      } else {
		         return "";
		      }
		   }

		   /**
		    * Writes the asset directly to WallpaperManager only below GINGERBREAD and when
		    * WallpaperSupport.useChooser() is false; every other case goes through
		    * setImageAsWallpaper and a chooser.
		    */
		   private void setWallpaper(int viewPagePosition) {
		      if(this.wallpaperEnabled) {
		         if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useChooser()) {
		            String path = this.getPhotoAssetPath(viewPagePosition);
		            if(path != "") {
		               try {
		                  this.wallpaperSetPending = true;
		                  try (InputStream ims = this.getResources().getAssets().open(path)) {
		                     WallpaperManager wpm = WallpaperManager.getInstance(this);
		                     wpm.setStream(ims);
		                  }
		                  this.getActivityTitleForAnalytics();
		               } catch (IOException e) {
		                  this.wallpaperSetPending = false;
		                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		               }
		            }
		         } else {
		            this.setImageAsWallpaper(viewPagePosition);
		         }
		      }

		   }

		   /**
		    * Exports the photo to public storage, resolves its MediaStore content URI, and offers
		    * ACTION_ATTACH_DATA through a chooser. If no activity can take the chooser, it opens
		    * the WallpaperSupport fallback when there is one, or else writes the asset directly
		    * with WallpaperManager. If export fails it shows a failure toast. If no content URI is
		    * obtained, it returns without feedback.
		    */
		   private void setImageAsWallpaper(int viewPagePosition) {
		      if(this.wallpaperEnabled) {
		         String path = this.getPhotoAssetPath(viewPagePosition);
		         if(path != "") {
		            Uri photoUri = this.exportPhoto(viewPagePosition, this.wallpaperEnabled);
		            if(photoUri == null) {
		               Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		               return;
		            }
		            File file = new File(photoUri.getPath());
		            Uri contentUri = getMediaStoreUri(this, file);
		            if(contentUri != null) {
		               Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		               intent.setDataAndType(contentUri, "image/*");
		               intent.putExtra("mimeType", "image/*");
		               // The chosen handler gets read and write access to the URI.
		               intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		               intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		               Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
		               chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		               this.getActivityTitleForAnalytics();

		               try {
		                  this.startActivity(chooser);
		               } catch (ActivityNotFoundException e) {
		                  if(WallpaperSupport.hasFallback()) {
		                     WallpaperSupport.openFallback(this);
		                  } else {
		                     try {
		                        if(path != "") {
		                           try {
		                              this.wallpaperSetPending = true;
		                              try (InputStream ims = this.getResources().getAssets().open(path)) {
		                                 WallpaperManager wpm = WallpaperManager.getInstance(this);
		                                 wpm.setStream(ims);
		                              }
		                              this.getActivityTitleForAnalytics();
		                           } catch (IOException ioe) {
		                              this.wallpaperSetPending = false;
		                              Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		                           }
		                        }
		                     } catch (NullPointerException npe) {
		                        ;
		                     }
		                  }
		               }
		            }
		         }
		      }

		   }

		   private Uri exportPhoto(int viewPagePosition, boolean shouldSetAsWallpaper) {
		      String path = this.getPhotoAssetPath(viewPagePosition);
		      Uri uri = null;
		      if(path != "") {
		         uri = Uri.parse(path);
		      }

		      if(uri != null) {
		         String export = null;
		         File output = null;
		         String lastPathSegment = uri.getLastPathSegment();
		         // Takes the extension with its dot from the asset's file name, for example
		         // ".jpg".
		         String ext = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
		         if(shouldSetAsWallpaper) {
		            if(lastPathSegment == null || "".equals(lastPathSegment)) {
		               ext = ".jpg";
		               lastPathSegment = "wallpaper";
		            } else {
		               ext = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
		               lastPathSegment = "wallpaper";
		            }
		         } else if(lastPathSegment == null || "".equals(lastPathSegment)) {
		            ext = ".jpg";
		            lastPathSegment = "image";
		         }

		         File dest;
		         // FROYO and later use the public Pictures directory API; older builds build the
		         // same Pictures/Tiny Houses path from the storage root.
		         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
		            dest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tiny Houses");
		         } else {
		            dest = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tiny Houses");
		         }

		         // Creates the folder and any missing parents on the first export.
		         if(!dest.exists()) {
		            dest.mkdirs();
		         }

		         String directory = dest.getAbsolutePath();
		         if(directory != null) {
		            export = makeUniqueFilePath(directory, lastPathSegment, ext);
		         }

		         if(export != null) {
		            uri = Uri.parse(export);
		            if(uri != null) {
		               output = new File(uri.getPath());
		            }
		         } else {
		            uri = null;
		         }

		         if(output != null) {
		            try {
		               AssetFileDescriptor img = this.getResources().getAssets().openFd(path);
		               copyAssetToFile(img, output);
		               // The scan broadcast asks the media scanner to index the new file, so
		               // gallery apps can list it.
		               this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		            } catch (IOException e) {
		               e.printStackTrace();
		               // Removes the partial file and returns null, so callers show the failure
		               // toast.
		               output.delete();
		               uri = null;
		            }
		         }
		      }

		      return uri;
		   }

		   @Override
		   public final void onPageScrollStateChanged(int state) {
		   }

		   // Keeps the captions of the visible pages in sync while scrolling.
		   @Override
		   public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		      this.updateFragmentState(position, this.captionState, false);
		      this.updateFragmentState(position + 1, this.captionState, false);
		   }

		   @Override
		   public final void onPageSelected(int position) {
		      // Applies captionState to the newly selected page without animation.
		      this.pager.pendingState = null;
		      this.updateFragmentState(position, this.captionState, false);
		   }

		   protected String getActivityTitleForAnalytics() {
		      return this.getString(R.string.Photogallery_1577954923_a733c3355f_activity_title);
		   }

		   protected String getActivityTypeForAnalytics() {
		      return "Photo";
		   }

		   /**
		    * Swaps each unpinned detail style for its pinned counterpart; any other style id
		    * passes through unchanged.
		    */
		   protected int getDetailOverridesResId() {
		      int overrides = super.getDetailOverridesResId();
		      if(overrides == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
		         overrides = R.style.DetailOverrides_PinnedWithBackgroundImage;
		      } else if(overrides == R.style.DetailOverrides_UnpinnedNoImage) {
		         overrides = R.style.DetailOverrides_PinnedNoImage;
		      }

		      return overrides;
		   }

		   protected boolean getHandleCustomWindowColor() {
		      return false;
		   }

		   public String[] getParentClassNamesArray() {
		      return this.getResources().getStringArray(R.array.activity_000_classes);
		   }

		   protected boolean isDetailActivity() {
		      return true;
		   }

		   /**
		    * The parent is reachable only when the theme helper reports the "material" theme.
		    */
		   protected boolean isParentReachable() {
		      return themeHelper.hasTheme(this, "material");
		   }

		   protected boolean isToolbarEnabled() {
		      return true;
		   }

		   public void onBackPressed() {
		      super.onBackPressed();
		   }

		   /**
		    * captionState and viewerConfig are set before the adapter is attached, so the first
		    * getItem calls see them. The receiver registered here pairs with the unregister in
		    * onDestroy. A start index of -1 leaves the pager on page 0, and the ad is loaded last
		    * into contentAdLayout.
		    */
		   public void onCreate(Bundle savedInstanceState) {
		      super.onCreate(savedInstanceState);
		      this.setToolbarTitle(R.string.Photogallery_1577954923_a733c3355f_activity_title);
		      if(savedInstanceState != null) {
		         // Falls back to true when the saved bundle lacks the key.
		         this.captionState = savedInstanceState.getBoolean("CaptionState", true);
		      } else {
		         this.captionState = this.captionsEnabled;
		      }

		      this.viewerConfig = FragmentHelper.getInstance(this);
		      IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		      this.registerReceiver(this.wallpaperReceiver, filter);
		      this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
		      this.pager = (PhotoViewPager)this.findViewById(R.id.pager);
		      // 16dp between pages, which is 32 px at density 2.0.
		      int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics());
		      this.pager.setPageMargin(pageMargin);
		      this.pager.setAdapter(this.pagerAdapter);
		      this.pager.setOnPageChangeListener(this);
		      if(this.useIndexExtra) {
		         Bundle extras = this.getIntent().getExtras();
		         int startIndex = -1;
		         if(extras != null) {
		            startIndex = extras.getInt("index_position", -1);
		         }

		         if(startIndex != -1) {
		            // false jumps to the page without a scroll animation.
		            this.pager.setCurrentItem(startIndex, false);
		         }
		      }

		      LinearLayout adLinearLayout = (LinearLayout)this.findViewById(R.id.contentAdLayout);
		      AdLoader.loadAd(this, adLinearLayout, AdPlacements.CONTENT);

		   }

		   /**
		    * Group ids 1 and 3 are the values onContextItemSelected switches on; the item id is 0
		    * for both.
		    */
		   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo cmi) {
		      super.onCreateContextMenu(menu, v, cmi);
		      menu.setHeaderTitle(R.string.photo_context_menu_title);
		      if(this.wallpaperEnabled) {
		         menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		      }

		      if(this.shareEnabled) {
		         menu.add(3, 0, 0, R.string.photo_context_menu_share);
		      }

		   }

		   /**
		    * Removes the caption and wallpaper items when those features are off. When sharing is
		    * on, it adds a share item with id R.id.share, which onOptionsItemSelected matches, and
		    * pins it to the action bar with an icon.
		    */
		   public boolean onCreateOptionsMenu(Menu menu) {
		      this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		      if(menu != null) {
		         if(!this.captionsEnabled) {
		            menu.removeItem(R.id.captions);
		         }

		         if(!this.wallpaperEnabled) {
		            menu.removeItem(R.id.set_as_wallpaper);
		         }
		      }

		      if(this.shareEnabled) {
		         MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
		         if(shareItem != null) {
		            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		            if(shareItem != null) {
		               shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		               shareItem.setIcon(R.drawable.ic_share_black_24dp);
		            }
		         }
		      }

		      return super.onCreateOptionsMenu(menu);
		   }

		   /**
		    * Loads the content ad again into the same layout used by onCreate.
		    */
		   public void onDelayedAdLoad() {
		      super.onDelayedAdLoad();
		      AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdPlacements.CONTENT);
		   }

		   public void onDestroy() {
		      super.onDestroy();
		      this.unregisterReceiver(this.wallpaperReceiver);
		   }

		   /**
		    * Toggling captions animates the current page and updates the other cached pages
		    * without animation. Pages built later by getItem take captionState as an argument. The
		    * wallpaper and share items reuse the same flows as the context menu.
		    */
		   public boolean onOptionsItemSelected(MenuItem item) {
		      boolean result = false;
		      switch(item.getItemId()) {
		      case R.id.captions:
		         this.captionState = !this.captionState;
		         int curPagePosition = this.pager.getCurrentItem();
		         this.updateFragmentState(curPagePosition, this.captionState, true);

		         // Walks every position and skips any whose weak reference is missing or already
		         // cleared.
		         for(int i = 0; i < this.pagerAdapter.getCount(); ++i) {
		            Fragment cached = null;
		            WeakReference<Fragment> weakRef = this.pagerAdapter.fragmentRefs.get(i);
		            if(weakRef != null) {
		               cached = weakRef.get();
		            }

		            PhotoViewerFragment fragment = (PhotoViewerFragment)cached;
		            if(i != curPagePosition && fragment != null) {
		               fragment.setCaptionVisibility(this.captionState, false);
		            }
		         }

		         result = true;
		         break;
		      case R.id.set_as_wallpaper:
		         this.ensureStoragePermission();
		         result = true;
		         break;
		      case R.id.share:
		         Intent chooser = this.createShareChooser(this.pager.getCurrentItem());
		         if(chooser != null) {
		            this.startActivity(chooser);
		         }
		         result = true;
		         break;
		      default:
		         result = super.onOptionsItemSelected(item);
		      }

		      return result;
		   }

		   public void onPause() {
		      super.onPause();
		   }

		   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		      // Only request code 2 belongs to this screen. Index 0 is the single permission
		      // requested; a denial does nothing.
		      if(requestCode != 2) {
		         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		      } else if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		         this.setWallpaper(this.pager.getCurrentItem());
		      }

		   }

		   /**
		    * Reads captionState before calling super, with true as the default when the key is
		    * missing.
		    */
		   protected void onRestoreInstanceState(Bundle savedInstanceState) {
		      if(savedInstanceState != null) {
		         this.captionState = savedInstanceState.getBoolean("CaptionState", true);
		      }

		      super.onRestoreInstanceState(savedInstanceState);
		   }

		   public void onResume() {
		      super.onResume();
		   }

		   public void onSaveInstanceState(Bundle outState) {
		      super.onSaveInstanceState(outState);
		      if(outState != null) {
		         // Stored under the key that onCreate and onRestoreInstanceState read back.
		         outState.putBoolean("CaptionState", this.captionState);
		      }

		   }

		   public void onStart() {
		      super.onStart();
		   }

		   public void onStop() {
		      super.onStop();
		   }

		   protected void setContentView() {
		      this.setContentView(R.layout.photo_main);
		   }

		   /**
		    * fragmentRefs maps a position to a weak reference of its live fragment:
		    * instantiateItem fills it and destroyItem clears it. The references are weak, so the
		    * map does not keep destroyed fragments alive.
		    */
		   public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		      Map<Integer, WeakReference<Fragment>> fragmentRefs;

		      public PhotoPagerAdapter(FragmentManager fm) {
		         super(fm);
		         this.fragmentRefs = new HashMap<>();
		      }

		      /**
		       * Clears the reference but keeps the map entry, so later lookups for this position
		       * get a null fragment.
		       */
		      public final void destroyItem(ViewGroup container, int position, Object object) {
		         super.destroyItem(container, position, object);
		         WeakReference<Fragment> weakRef = this.fragmentRefs.get(position);
		         if(weakRef != null) {
		            weakRef.clear();
		         }

		      }

		      /**
		       * Reads the string array on each call, so the page count always equals the number of
		       * photo-file entries.
		       */
		      public final int getCount() {
		         return Photogallery_1577954923_a733c3355f_Content.this.getResources().getStringArray(R.array.Photogallery_1577954923_a733c3355f_photo_files).length;
		      }

		      /**
		       * Indexes the file, title and caption arrays by the same position, so titles and
		       * captions must be at least as long as the file array. Each fragment gets the
		       * current captionState and viewerConfig.
		       */
		      public final Fragment getItem(int position) {
		         PhotoViewerFragment fragment = null;
		         Resources resources = Photogallery_1577954923_a733c3355f_Content.this.getResources();
		         if(resources != null) {
		            String[] filenames = resources.getStringArray(R.array.Photogallery_1577954923_a733c3355f_photo_files);
		            String[] titles = resources.getStringArray(R.array.Photogallery_1577954923_a733c3355f_photo_titles);
		            String[] captions = resources.getStringArray(R.array.Photogallery_1577954923_a733c3355f_photo_captions);
		            if(filenames != null && titles != null && captions != null) {
		               fragment = PhotoViewerFragment.newInstance("Photogallery_1577954923_a733c3355f/gallery_8/" + filenames[position], titles[position], captions[position], Photogallery_1577954923_a733c3355f_Content.this.captionState, Photogallery_1577954923_a733c3355f_Content.this.viewerConfig);
		            }
		         }

		         return fragment;
		      }

		      /**
		       * Replaces any earlier reference for this position, so the map points at the
		       * fragment most recently handed to the pager.
		       */
		      public final Object instantiateItem(ViewGroup container, int position) {
		         Object object = super.instantiateItem(container, position);
		         if(object != null) {
		            PhotoViewerFragment fragment = (PhotoViewerFragment)object;
		            WeakReference<Fragment> weakRef = this.fragmentRefs.get(position);
		            if(weakRef != null) {
		               weakRef.clear();
		            }

		            this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
		         }

		         return object;
		      }
		   }

		   /**
		    * Listens for ACTION_WALLPAPER_CHANGED. It shows the success toast only while
		    * wallpaperSetPending is set, then clears the flag, so one change gives one toast.
		    */
		   final class WallpaperSetReceiver extends BroadcastReceiver {
		      private WallpaperSetReceiver() {
		      }

		      public final void onReceive(Context context, Intent intent) {
		         if(Photogallery_1577954923_a733c3355f_Content.this.wallpaperSetPending) {
		            Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
		            Photogallery_1577954923_a733c3355f_Content.this.wallpaperSetPending = false;
		         }

		      }
		   }
		   }
