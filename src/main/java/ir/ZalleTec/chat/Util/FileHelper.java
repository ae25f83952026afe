/*
 * Turns a Uri into a path on disk. A file: Uri gives its own path. Any other Uri is copied through
 * the content resolver into the app's cache dir, named after the provider's display name when it
 * reports one.
 */
package ir.ZalleTec.chat.Util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {

    // file: -> its path, content: -> a copy in the cache dir under its display name's last segment, removed if the copy fails
    public static String getRealPathFromURI(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = uri.getLastPathSegment();
        // The query asks only for the display name. A null cursor, an empty result or a null value
        // keeps the Uri's last path segment as the name.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        // new File(name).getName() keeps only the part after the last slash, and FileOutputStream
        // overwrites an earlier copy with the same name.
        File file = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream input = context.getContentResolver().openInputStream(uri);
             OutputStream output = new FileOutputStream(file)) {
            byte data[] = new byte[4096];
            int count;
            // Copies up to 4096 bytes per read until read returns -1. Only count bytes are
            // written, since the last read usually fills part of the buffer.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
        return file.getPath();
    }
}
