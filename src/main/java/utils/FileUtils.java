/*
 * Turns a Uri into a file path. A file uri gives its own path; any other uri is copied into the
 * app's cache directory and the copy's path is returned.
 */
package utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * A path to the file behind the uri: a file uri's own path, or else a copy of the document in the app's
     * cache, under the document's name
     */
    public static String getPath(Context context, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        // If the cursor is null or has no row, the name stays null and the copy is named "upload".
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        // getName strips any folders from the display name, so the copy stays directly in the
        // cache directory. A later copy with the same name overwrites it.
        File file = new File(context.getCacheDir(), name != null ? new File(name).getName() : "upload");
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("no content: " + uri);
            }
            byte[] buffer = new byte[8192];
            // read returns -1 at the end, which ends the loop; with this buffer it never returns
            // 0.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        }
        return file.getPath();
    }
}
