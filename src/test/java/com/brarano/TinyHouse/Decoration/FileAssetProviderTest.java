/*
 * Reads bundled photos through the content provider at the com.brarano.TinyHouse.Decoration.assets
 * authority, the way another app would through a ContentResolver. The results are compared with
 * the same asset read directly from AssetManager. One test checks the query columns, the MIME type
 * and the bytes from openAssetFileDescriptor. The other checks that a path with no asset still
 * gets a row with a display name but no size column, and that opening it throws
 * FileNotFoundException.
 */
package com.brarano.TinyHouse.Decoration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The photos as another app reads them through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    /**
     * An asset path relative to the assets root; the URI appends it unchanged, so the expected
     * display name is its last segment, photo_2.jpg.
     */
    private static final String PHOTO = "Gallery59069/gallery_1/photo_2.jpg";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static Uri uri(String path) {
        // Uri.parse does no encoding, so a path passed here must already be valid inside a URI.
        return Uri.parse("content://com.brarano.TinyHouse.Decoration.assets/" + path);
    }

    @Test
    public void aPhotoIsDescribedAndReadBack() throws IOException {
        // The reference bytes come straight from the asset, so the SIZE and content checks below
        // compare the provider's answers against the file itself.
        byte[] photo = Launching.read(RuntimeEnvironment.getApplication().getAssets().open(PHOTO));
        Cursor cursor = resolver.query(uri(PHOTO), null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("photo_2.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(photo.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
        // The _data column is expected to hold only the file name, not a filesystem path.
        assertEquals("photo_2.jpg", cursor.getString(cursor.getColumnIndex("_data")));
        assertEquals("image/jpeg", resolver.getType(uri(PHOTO)));

        AssetFileDescriptor file = resolver.openAssetFileDescriptor(uri(PHOTO), "r");
        assertArrayEquals(photo, Launching.read(file.createInputStream()));
    }

    @Test
    public void aMissingPhotoHasNoSizeAndCannotBeOpened() {
        // The test relies on gallery_1 having no asset named photo_9.jpg.
        Uri missing = uri("Gallery59069/gallery_1/photo_9.jpg");
        Cursor cursor = resolver.query(missing, null, null, null, null);
        cursor.moveToFirst();
        // A missing asset gets no SIZE column at all, so getColumnIndex returns -1 rather than the
        // cursor reporting a zero size.
        assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        assertEquals("photo_9.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            // The message must be exactly this prefix followed by the full URI string.
            assertEquals("Unable to open file: " + missing, e.getMessage());
        }
    }
}
