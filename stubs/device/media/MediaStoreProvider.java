/*
 * Stand-in for the device's media store (authority "media"), part of the device and missing under
 * Robolectric: it keeps each inserted image as a file and serves it back, so that
 * MediaStore.Images.Media.insertImage returns a Uri that can be read. On a device the system
 * provides it; whatever runs the app under Robolectric registers this class for MediaStore.AUTHORITY.
 */
package device.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MediaStoreProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    private File folder() {
        File folder = new File(getContext().getFilesDir(), "media");
        folder.mkdirs();
        return folder;
    }

    private File fileOf(Uri uri) {
        return new File(folder(), ContentUris.parseId(uri) + ".jpg");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File folder = folder();
        // Ids start at the file count plus one and skip names already taken; the values are
        // ignored and the file starts empty, where the real provider records them.
        long id = folder.list().length + 1;
        while (new File(folder, id + ".jpg").exists()) {
            id++;
        }
        try {
            new File(folder, id + ".jpg").createNewFile();
        } catch (IOException e) {
            return null;
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return fileOf(uri).exists() ? 1 : 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return fileOf(uri).delete() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Returns no cursor, where the real provider answers queries.
        return null;
    }
}
