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
import android.provider.MediaStore.Images;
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

public class Gallery59072_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	
	/**
	 * Shared by all instances of this activity.
	 */
	private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

	int lastPosition = -1;
	
	// The photo pager.
	PhotoPagerAdapter pagerAdapter;
	
	// The View Pager.
	PhotoViewPager photoPager;

	/**
	 * When true, onCreate jumps to the photo index passed in the intent extras.
	 */
	private boolean restoreIndexFromExtras = true;
	
	// Whether the "Set as wallpaper" option is enabled.
	private boolean wallpaperEnabled = !DeviceUtils.isWallpaperUnsupported();
	
	// Whether sharing the photos is enabled.
	private boolean shareEnabled = true;
	
	// Whether the captions and photo counts are enabled for this activity by default.
	private boolean captionsEnabledByDefault = true;

	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver(); 

	private boolean wallpaperPending = false;

	private boolean captionsVisible = captionsEnabledByDefault;
	
	/**
	 * Set in onCreate and handed to every fragment the adapter creates.
	 */
	private FragmentHelper fragmentHelper = null;
	
	/**
	 * Photo pager adapter - provides the view pager with fragments to display.
	 * Also keeps weak references to the created fragments, so they can be updated later if need be.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		
		Map<Integer, WeakReference<Fragment>> pageReferences = new HashMap<Integer, WeakReference<Fragment>>();
		
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			
			// Only the referent is cleared here; the map entry stays. So the map can hold cleared
			// references, and every reader must null-check what get() returns.
			WeakReference<Fragment> pageRef = pageReferences.get(position);
			
			// Purge the page reference
			if (pageRef != null) {
				pageRef.clear();
			}			
		}
		
		@Override
		public final int getCount() {
			// The count comes from the files array alone. The titles and captions arrays are
			// indexed by the same position and must be at least as long.
			return getResources().getStringArray(R.array.Gallery59072_photo_files).length;			
		}

		@Override
		public final Fragment getItem(int position) {
			
			Resources res = getResources();
			if (res != null) {
				String[] files = res.getStringArray(R.array.Gallery59072_photo_files);
				String[] titles = res.getStringArray(R.array.Gallery59072_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery59072_photo_captions);
				
				if (files != null && titles != null && captions != null) {
					// The same "Gallery59072/gallery_4/" prefix is used in getPhotoAssetPath; both
					// must stay in step.
					String filePath = "Gallery59072/gallery_4/" + files[position];
					String title = titles[position];
					String caption = captions[position];
					
					return PhotoViewerFragment.newInstance(filePath, title, caption, captionsVisible, fragmentHelper);
				}
				else {
					return null;
				}
			}
			else {
				return null;
			}
			
		}
		
	    @Override
		public final Object instantiateItem(ViewGroup container, int position) {
			Object page = super.instantiateItem(container, position);
			
			if (page != null) {
				PhotoViewerFragment frag = (PhotoViewerFragment) page;

				WeakReference<Fragment> pageRef = pageReferences.get(position);
				
				if (pageRef != null) {
					pageRef.clear();
				}
				
				// There is at most one live reference per position. The previous one is cleared
				// first so a stale fragment for the same index is never reached through the map.
				pageReferences.put(position, new WeakReference<Fragment>(frag));
			}
			
			return page;
		}

	}
	
	final class WallpaperChangedReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			// Every wallpaper change reaches this receiver, but it only toasts while this activity
			// has a change pending. Clearing the flag limits it to one toast per request.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
		
	}
	
	// Permissions request code.
	private int permissionRequestCode;
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery59072_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}
	
	/**
	 * Use the pinned detail overrides style in place of the unpinned ones.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int resId = super.getDetailOverridesResId();
		
		// Unpinned detail styles are swapped for their pinned counterparts; any other style is
		// returned unchanged.
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			resId = R.style.DetailOverrides_PinnedNoImage;
		}
		
		return resId;
	}
	
	/**
	 * Get the custom status bar and window colors and apply them? 
	 */
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Get the array of parent class names, as specified in the string-arrays XML file.
	 */
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Is this a detail activity?
	 */
	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	/**
	 * Is the parent activity reachable? Only for the material theme.
	 */
	@Override
	protected boolean isParentReachable() {
		// The parent can be reached only under the material theme.
		return themeHelper.hasTheme(this, "material");
	}
	
	/**
	 * Return true if we need a toolbar for this activity
	 */
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
    @Override
	public void onBackPressed() {
    	super.onBackPressed();
	}

	/**
	 * Context menu option is selected
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int currentPosition = photoPager.getCurrentItem();
		if (currentPosition != -1) {
			switch (item.getGroupId()) {
					// Set as wallpaper
					case 1:
						// Group ids 1 and 3 match the groups added in onCreateContextMenu. Group 2
						// is consumed without any action.
						if (wallpaperEnabled) {
							checkStoragePermissionAndSetWallpaper();
						}

						break;
						
					case 2:
						break;
						
					// "Share Photo" selected.
					case 3:
						if (shareEnabled) {
							Intent shareIntent = createShareChooser(currentPosition);
							if (shareIntent != null) {
								startActivity(shareIntent);
							}							
						}
						break;
						
					default:
						return super.onContextItemSelected(item);
				}
				return true;
		}
		else {
			return super.onContextItemSelected(item);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Call onCreate first
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery59072_activity_title);
		
		if (savedInstanceState != null) {
			// The key "CaptionState" is shared with onSaveInstanceState and
			// onRestoreInstanceState. A missing key means captions are shown.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		else {
			captionsVisible = captionsEnabledByDefault;
		}
		
		// Get the caption provider for this instance.
		fragmentHelper = FragmentHelper.getInstance(this);
		
    	// Subscribe to wallpaper changed intents.
    	IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);    	
    	// Paired with unregisterReceiver in onDestroy; both calls must use this same final
    	// receiver instance.
    	registerReceiver(wallpaperChangedReceiver, intentFilter);
		
		// Set up the "pager" that lets the user swipe between different images.
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
	
		// Find the ViewPager.
		photoPager = (PhotoViewPager) findViewById(R.id.pager);

		// Apply an image margin with size equal to the standard 16dp padding used for everything else on the page.
		photoPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		
		// Wire up the photo pager.
		photoPager.setAdapter(pagerAdapter);	
		photoPager.setOnPageChangeListener(this);

		// Set the photo selection from the intent extras.
		if (restoreIndexFromExtras) {
			// -1 means no "index_position" extra, and the pager then stays on its first page. The
			// jump is made without animation.
			int position = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				position = extras.getInt("index_position", -1);
			}
			if (position != -1) {
				photoPager.setCurrentItem(position, false);
			}
		}

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, AdConfig.AdPlacements.CONTENT);
	}
	
	
	/**
	 * Context menu set up
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);
		
		// Create the "Set As Wallpaper" option.
		if (wallpaperEnabled) {
			// The group id, not the item id, identifies the option in onContextItemSelected.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		
		// Create the "Share" menu option (opens chooser dialog with installed applications).
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	
	/**
	 * Options menu
	 */	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			// The captions toggle appears only when captions are enabled by default, and the
			// wallpaper item only when wallpaper is supported.
			if (!captionsEnabledByDefault) {
				menu.removeItem(R.id.captions);
			}
			
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		
		// Create the "Share" menu option (opens chooser dialog with installed applications).
		if (shareEnabled) {
			// The share item is added here with R.id.share so that onOptionsItemSelected matches
			// it.
			MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (item != null) {
	            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

	            if (item != null) {
                	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	                item.setIcon(R.drawable.ic_share_black_24dp);
	            }
			}			
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * See AndromoActivity.onDelayedAdLoad
	 */
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);        
        AdLoader.loadAd(this, adLayout, AdConfig.AdPlacements.CONTENT);
	}	
	
	/**
	 * Activity destroyed: unregister wallpaper changed broadcast receiver.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(wallpaperChangedReceiver);
	}
	
    /**
     * Options menu item selected: toggle captions, set as wallpaper or share.
     */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;		
		switch (item.getItemId()) {
				// Toggle caption visibility: hide/show buttons and captions.
				case R.id.captions:
					// Toggle state.
					captionsVisible = !captionsVisible;
					
					int position = photoPager.getCurrentItem();
					
					// Update the current "page".
					updateFragmentAt(position, captionsVisible, true);
					
					// Now update all the other possible pages.
					for (int i = 0; i < pagerAdapter.getCount(); i++) {
						// Only pages still referenced by the adapter are updated. Pages created
						// later pick up captionsVisible through getItem.
						Fragment fragment = null;
						WeakReference<Fragment> pageRef = pagerAdapter.pageReferences.get(i);
						if (pageRef != null) {
							fragment = pageRef.get();
						}
						PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
	
						if (i != position && frag != null) {
							frag.setCaptionVisibility(captionsVisible, false);
						}
					}
					
					result = true;
					
					break;
					
				// Set as wallpaper item selected.
				case R.id.set_as_wallpaper:
					checkStoragePermissionAndSetWallpaper();
					
					result = true;
					
					break;
					
				// "Share" item selected.
				case R.id.share:
					Intent shareIntent = createShareChooser(photoPager.getCurrentItem());
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
					result = true;

					break;
					
				default:
					result = super.onOptionsItemSelected(item);
					
					break;
			}
		
		return result;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Permission granted: if code is 2, the wallpaper needs to be set!
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {		
		switch (requestCode) {
		case 2:
			// An empty grantResults array is treated as a denial, so nothing is set.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Uses the page showing when the result arrives, which may differ from the page
				// showing when the request was made.
				setAsWallpaper(photoPager.getCurrentItem());
			}
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Assigned before super so the caption state is already restored when the superclass
			// restores its own state.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Call superclass onSaveInstanceState first.
		super.onSaveInstanceState(outState);
		
		if (outState != null) {
			outState.putBoolean("CaptionState", captionsVisible);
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
	
	@Override
	public final void onPageScrollStateChanged(int state) {
		// Do nothing
		return;
	}

	/**
	 * Refreshes the page at position and the one after it. A position past the last page is
	 * ignored by the range check in updateFragmentAt.
	 */
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {			
		// Update the visible page's captions.
		updateFragmentAt(position, captionsVisible, false);				
		
		// Also update the page to the "right".
		updateFragmentAt(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position) {
		photoPager.pendingState = null;
		updateFragmentAt(position, captionsVisible, false);
	}

	private void checkStoragePermissionAndSetWallpaper() {
		// Request code 2 must stay equal to the literal 2 used in the direct request below and to
		// case 2 in onRequestPermissionsResult. Otherwise the granted result never triggers the
		// wallpaper step.
		permissionRequestCode = 2;
		int hasWritePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
		
		// Do we have the write external storage permission?
    	if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
    		// No permission
        	if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        		String rationale = getString(R.string.file_save_permission_request); 

        		showPermissionRationale(rationale, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions( Gallery59072_Content.this,
									new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
									permissionRequestCode);
																	
						}
					}
        		});
        		
        	} else {        		
        		ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
        	}
    	}
    	else {
    		// Permission is already granted - set as wallpaper.
    		setAsWallpaper(photoPager.getCurrentItem());
    	}
	}
	
	/**
	 * Get the fragment at the index and update its captions.
	 * 
	 * @param position
	 * @param showCaption
	 * @param animated
	 */
	private void updateFragmentAt(int position, boolean showCaption, boolean animated) {
		// Out-of-range positions, including -1 and getCount(), are ignored, so callers may pass
		// neighbours without checking.
		if (position >= 0 && position < pagerAdapter.getCount()) {
			// Going through the adapter's instantiateItem hands back the fragment the pager
			// already holds for this position, creating one only if none exists. It also refreshes
			// the weak reference for the position through the override above.
			PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(photoPager, position);
			if (frag != null) {
				frag.setCaptionVisibility(showCaption, animated);
			}
		}
	}
	
	/**
	 * Copy the photo asset to a file in the user's photo directory.
	 * 
	 * @param asset The input photo
	 * @param destinationFile The destination file path in the user's photo directory
	 * @throws IOException 
	 */
	private static void copyAssetToFile(AssetFileDescriptor asset, File destinationFile) throws IOException {
	    InputStream in = null;
	    OutputStream out = null;
	    try {
	        int bufferSize = 8192;
	        byte[] buffer = new byte[bufferSize];

	        in = new BufferedInputStream(asset.createInputStream());
	        
	        out = new BufferedOutputStream(new FileOutputStream(destinationFile));
	        
	        int length;
	        // read returns -1 only at end of stream, so short reads are written exactly as long as
	        // they are.
	        while ((length = in.read(buffer)) != -1) {
	            out.write(buffer, 0, length);
	        }

	    } catch (IOException ex) {
	        // The exception is logged and rethrown so that saveImageToPictures sees the failure.
	        ex.printStackTrace();
	        throw ex;
	    }
	    finally {
	    	try {
		    	if (in != null) {
		    		in.close();
		    	}
		    	
		    	if (out != null) {
		    		out.close();
		    	}
				
	    	} catch (IOException ex) {
	    		ex.printStackTrace();
	    		throw ex;
			}
	    }
	}

	/**
	 * Show a permission rationale dialog.
	 * 
	 * @param rationale Rationale message.
	 * @param onclick OnClick listener.
	 */
	private void showPermissionRationale(String rationale, DialogInterface.OnClickListener onclick) {
		// The same listener is attached twice. It acts only on BUTTON_POSITIVE, so any other
		// button leaves the permission unrequested.
		new AlertDialog.Builder(this)
		.setMessage(rationale)
		.setPositiveButton(android.R.string.ok, onclick)
		.setNegativeButton(android.R.string.cancel, onclick)
		.create().show();
	}

	/**
	 * Helper method for creating the chooser.
	 * 
	 * @param currentPosition The current photo.
	 * 
	 * @return The chooser intent.
	 */
	private Intent createShareChooser(int currentPosition) {
		Intent result = null;
		
		if (shareEnabled) {
			Intent shareIntent = createShareIntent(currentPosition);
			if (shareIntent != null) {
				// Show chooser dialog
				result = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		return result;
	}

	/**
	 * Create the base share intent.
	 *  
	 * @param currentPosition
	 * @return The share intent, or null if the photo could not be prepared.
	 */
	private Intent createShareIntent(int currentPosition) {
		Intent result = null;
		if (shareEnabled) {
			result = new Intent(Intent.ACTION_SEND);
		    result.setType("image/*");

		    String path = getPhotoAssetPath(currentPosition);
		    if (path != "") {
		    	// Get the file extension.
		    	String ext = path.substring(path.lastIndexOf("."));
		    	
				try {
	
			        // Write the asset to a file.
			        String outputFilePath = System.currentTimeMillis() + ext;
			        File outputFile = new File(getFilesDir(), outputFilePath);
	
			        try (InputStream in = getAssets().open(path);
			             FileOutputStream out = new FileOutputStream(outputFile)) {
			            byte[] buf = new byte[1024];
			            int len;
			            while ((len = in.read(buf, 0, buf.length)) > 0) {
			                    out.write(buf, 0, len);
			            }
			        }
		
			        // The content URI is built for authority "<package name>.provider". Setting
			        // the read grant lets the receiving app open a file that lives in this app's
			        // private files directory.
			        Uri outputFileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", outputFile);
			        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); 
	
			        result.putExtra(Intent.EXTRA_STREAM, outputFileUri);
					
				}
				catch (Exception e) {
					result = null;
				}
		    }
		    else {
		    	result = null;
		    }
		}
		return result;
	}

	/**
	 * Get the photo asset path.
	 * 
	 * @param position The position of the photo.
	 * 
	 * @return The photo asset path under "Gallery59072/gallery_4/", or "" if there is none.
	 */
	private String getPhotoAssetPath(int position) {
		String[] assets = getResources().getStringArray(R.array.Gallery59072_photo_files);
		String path = "";
		if (position >= 0 && position < assets.length && !"".equals(assets[position])) {
			path = "Gallery59072/gallery_4/" + assets[position];
		}
		return path;
	}

	/**
	 * Set the photo as wallpaper.
	 * 
	 * @param position The position of the photo.
	 */
	private void setAsWallpaper(int position) {
		if (wallpaperEnabled) {
			// The direct setStream path runs only when SDK_INT is below 9 and the chooser is not
			// requested. In every other case the image is first saved to Pictures and offered
			// through a chooser.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.useChooser()) {
				setAsWallpaperViaChooser(position);
			}
			else {
	            String path = getPhotoAssetPath(position);
	            if (path != "") {
	                try {
	                	// Flag the pending change so the wallpaper changed receiver shows a toast when it has been set.
	                	wallpaperPending = true;
	                	
	                    try (InputStream stream = getResources().getAssets().open(path)) {
	                        WallpaperManager.getInstance(this).setStream(stream);
	                    }

	                    getActivityTitleForAnalytics();
	                }
	                catch (IOException e) {
	                	// Lowered again on failure so that a later wallpaper change from elsewhere
	                	// does not produce a success toast.
	                	wallpaperPending = false;
	                    Toast.makeText(this ,R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	                }
	            }			
			}
		}
	}

	/**
	 * Set the photo as wallpaper by prompting the user with the native Android chooser dialog.
	 * 
	 * @param position The position of the photo.
	 */
	private void setAsWallpaperViaChooser(int position) {
		if (wallpaperEnabled) {
            String path = getPhotoAssetPath(position);
            if (path != "") {
            	// Save the image to the device's photos directory: save as the next available sequence number.
            	Uri imageUri = saveImageToPictures(position, wallpaperEnabled);
            	if (imageUri == null) {
            		Toast.makeText(this ,R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            		return;
            	}
            	Uri photoUri;
            	
            	// Get a media store URI for the saved image file: if the file is already known to the MediaStore Provider,
            	// the URI for that image will be returned.
            	photoUri = getMediaStoreUri(this, new File(imageUri.getPath()));
            	
            	if (photoUri != null) {
                	// Attach the image so the user can choose how to use it (e.g. as wallpaper).
                	Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                	attachIntent.setDataAndType(photoUri, "image/*");
                	attachIntent.putExtra("mimeType", "image/*");
                	// The read and write grants let whichever app the user picks open the content
                	// URI.
                	attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                	
                	// Create the chooser: pass on the attach intent created above to the chooser - the attach intent provides the chooser with what it's choosing for the user (setting as wallpaper)
                	Intent intent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    
	                getActivityTitleForAnalytics();
	
	                try {
	        			startActivity(intent);
	                }
	                catch (ActivityNotFoundException ex) {
	                	// Fallback order when no activity handles the chooser: the
	                	// WallpaperSupport fallback if it has one, otherwise a direct setStream
	                	// with the same pending-flag handling as setAsWallpaper.
	                	if (WallpaperSupport.hasFallback()) {
	                		WallpaperSupport.openFallback(this);
	                	}
	                	else {
	                		try {
					            if (path != "") {
					                try {
					                	// Flag the pending change so the wallpaper changed receiver shows a toast when it has been set.
					                	wallpaperPending = true;
					                	
					                    try (InputStream stream = getResources().getAssets().open(path)) {
					                        WallpaperManager.getInstance(this).setStream(stream);
					                    }
					
					                    getActivityTitleForAnalytics();
					                }
					                catch (IOException e) {
					                	wallpaperPending = false;
					                    Toast.makeText(this ,R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					                }
					            }
	                		}
	                		catch (NullPointerException e) {
	                			// ignore
	                		}
	                	}
	                }
            	}
            }			
		}
	}
    
    /**
     * Save an image to the user's Pictures directory at position: the image will be named with the next free sequence number.
     * 
     * @param position image position / sequence number
     * @param isForWallpaper Whether the file is being saved for setting as wallpaper: if so, the base name will be "wallpaper" 
     */
	private Uri saveImageToPictures(int position, boolean isForWallpaper) {
		Uri result = null;
		
		// Get the asset path: strip it, get the extension and create a new file name.
		String assetPath = getPhotoAssetPath(position);
		if (assetPath != "") {
			result = Uri.parse(assetPath);
			
			if (result != null) {
				// The last path segment of the asset path, for example
				// "Gallery59072/gallery_4/cabin.png" gives "cabin.png" and the suffix ".png".
				String name = result.getLastPathSegment();
				
				// Get the extension.
				String suffix = name.substring(name.lastIndexOf("."));
				
				// Set the base file name: use "wallpaper" if it's a wallpaper, or "image" otherwise.
				if (isForWallpaper) {
					if (name == null || "".equals(name)) {
						// Use default.
						suffix = ".jpg";
						name = "wallpaper";
					}
					else {
						suffix = name.substring(name.lastIndexOf("."));
						name = "wallpaper";
					}
				}
				else {
					if (name == null || "".equals(name)) {
						// Use default.
						suffix = ".jpg";
						name = "image";
					}
				}

				File newFile = null;
				
				// From Froyo on, the public Pictures directory is used; before that, the path is
				// built from the external storage root. Either way the photos go into a "Tiny
				// Houses" subfolder.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					newFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tiny Houses");
				}
				else {
					newFile = new File( Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tiny Houses" );
				}
				
				if (!newFile.exists()) {
					newFile.mkdirs();
				}
				
				String fileName = newFile.getAbsolutePath();
				
				if (fileName != null) {
					// Create a unique file name.
					fileName = uniqueFileName(fileName, name, suffix);
				}
				
				if (fileName != null) {
					result = Uri.parse(fileName);
				}
				else {
					result = null;
				}
				
				if (result != null) {
					
					// The destination file at the unique path.
					newFile = new File(result.getPath());
					
					try {
						copyAssetToFile(getResources().getAssets().openFd(assetPath), newFile);
						
						// Asks the media scanner to index the new file so it appears in gallery
						// apps.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
						sendBroadcast(intent);
					} catch (IOException ex) { 
						ex.printStackTrace();	
						newFile.delete();
						result = null;
					}
					
				}
			}
		}
		return result;
    }
    
    /**
     * Attempts to get the MediaStore Image URI for the file: if the file is known to the MediaStore Provider,
     * the image's id is extracted and a media store URI is returned.
     * Otherwise, if the file exists, a new entry with the media provider is created and its URI returned.
     * If the file doesn't exist then null is returned.
     * 
     * @param context
     * @param file
     * @return The media store URI, or null.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
    	Uri result = null;
    	String absolutePath = file.getAbsolutePath();

		ContentResolver cr = context.getContentResolver();
    	String[] projection = { Images.Media._ID };
		// Match on the file path
		String selection = Images.Media.DATA + "=? ";
		String[] selectionArgs = { absolutePath };
		Cursor cursor = cr.query(Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
		if (cursor != null && cursor.moveToFirst()) {
			int idcolumn = cursor.getColumnIndex(Images.Media._ID);
			// The first matching row's id is appended to the images collection URI, for example id
			// 42 gives .../images/media/42.
			int id =  cursor.getInt(idcolumn);
			result = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		}
		else {
			if (file.exists()) {
				ContentValues values = new ContentValues();
				values.put(Images.Media.DATA, absolutePath);
	
	        	result = context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
    }

    /**
     * Tries name+suffix first, then numbers it. For example, if wallpaper.jpg exists it tries
     * wallpaper1.jpg, then wallpaper2.jpg, and so on until a free name is found.
     */
    private static String uniqueFileName(String fileDirectoryPath, String name, String suffix) {
		String filePath = name + suffix;
    	File destFile = new File(fileDirectoryPath, filePath);
		int count = 0;
		// Loop until we find a non-existent numbered file.
		while (destFile.exists()) {
			filePath = name + (++count) + suffix;
			destFile = new File(fileDirectoryPath, filePath);
		}
		
		// Return a file URI
		return "file://" + fileDirectoryPath  + File.separator + filePath;
    }
}
