/*
 * Serves files packaged in the app's assets through a content provider and reports every one as a
 * JPEG image. The URI path minus its leading slash names the asset. openAssetFile and
 * openTypedAssetFile return a descriptor from the AssetManager that onCreate obtains, and query
 * returns a one-row cursor with name, optional size, type and data columns. Insert, update and
 * delete change nothing, and openFile returns null, so content is read only through the
 * asset-descriptor calls.
 */
package com.brarano.TinyHouse.Decoration;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    /**
     * Set in onCreate; every open and query call relies on it being set first.
     */
    private AssetManager assetManager;

    /**
     * Failures in both open methods surface as FileNotFoundException carrying this localised
     * message, with the URI formatted into it.
     */
    private static String buildErrorMessage(final Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(final Uri uri) {
        // The type is fixed regardless of the URI and matches the MIME_TYPE value that query
        // reports.
        return "image/jpeg";
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(final Uri uri, final String mode)
            throws FileNotFoundException {
        // strip the leading '/' to get the asset path
        String fileName = uri.getPath().substring(1);
        if (fileName == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
          // openFd works only for assets stored uncompressed in the package; otherwise it throws
          // an IOException, which is rethrown below as FileNotFoundException.
          return assetManager.openFd(fileName);
        } catch (IOException e) {
          throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(final Uri uri, final String mimeTypeFilter,
                                                  final Bundle opts)
            throws FileNotFoundException {
        // Same lookup as openAssetFile; neither mimeTypeFilter nor opts is consulted.
        String fileName = uri.getPath().substring(1);
        if (fileName == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
          return assetManager.openFd(fileName);
        } catch (IOException e) {
          throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(
            final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
            final String sortOrder) {
        String fileName = uri.getPath().substring(1);
        // Stays 0 when the asset cannot be opened, and 0 also selects the column layout without
        // SIZE.
        long size = 0;
        if(fileName != null) {
            try {
                AssetFileDescriptor afd = assetManager.openFd(fileName);
                if (afd != null) {
                    size = afd.getLength();
                    // Only the length is needed, so the descriptor is closed straight away.
                    afd.close();
                }
            } catch (IOException e) {
                // size stays as read so far; 0 means unknown
            }
        }
        // For example, a 2048-byte asset gives four columns with SIZE 2048 second, and an
        // unreadable asset gives three columns with no size.
        String[] columns = size == 0 ?
                new String[] { OpenableColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.DATA } :
                new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.DATA };
        MatrixCursor cursor = new MatrixCursor(columns);
        // The row order must match the chosen column array; the last path segment fills both the
        // display name and DATA.
        Object[] rowObjects = size == 0 ?
                new Object[] { uri.getLastPathSegment(), "image/jpeg" ,uri.getLastPathSegment()} : new Object[] { uri.getLastPathSegment(),size, "image/jpeg", uri.getLastPathSegment() };
        cursor.addRow(rowObjects);
        return cursor;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
            final String[] selectionArgs) {
        return 0;
    }
}
