/*
 * Checks the upload screen's document path. A content provider under the "test.documents"
 * authority answers the name-and-size query for one PDF, and the resolver is given that PDF's
 * bytes. The screen is started with an UploadData whose id is "answer1". After a camera click that
 * yields no photo, the archive click must start a chooser wrapping ACTION_OPEN_DOCUMENT that
 * accepts PDFs. Returning the document's URI must then finish the screen with RESULT_OK. The
 * result carries an UploadData with the same id, the display name, the provider's type, and a file
 * path whose contents equal the PDF.
 */
package com.telraren.eitvplay.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.UploadData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

/** The upload screen: a document picked in the system picker comes back with its file, name and type. */
@RunWith(RobolectricTestRunner.class)
public class ActionOpenDocumentActivityTest {

    private static final byte[] DOCUMENT = "%PDF-1.4 apostila".getBytes();

    /** FileProvider keeps the directories of the first app it served in a static cache; each test has its own */
    @org.junit.Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is a private static map in FileProvider. Clearing it before each test keeps roots
        // resolved against an earlier test's application from being reused for this one.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** The documents app's provider: one PDF (its bytes are registered with the resolver) */
    public static class Documents extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every URI is reported as "application/pdf", which is the type the returned UploadData is
         * expected to carry.
         */
        @Override public String getType(Uri uri) { return "application/pdf"; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only DISPLAY_NAME and SIZE are returned, whatever projection is asked for; the
            // display name becomes the UploadData's fancy name.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{"Apostila.pdf", DOCUMENT.length});
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aPickedDocumentComesBackWithItsNameAndType() throws Exception {
        // Setting up the provider registers it under the authority used by the document URI below.
        Robolectric.setupContentProvider(Documents.class, "test.documents");
        Uri document = Uri.parse("content://test.documents/d/7");
        // Documents does not override openFile, so the PDF's bytes are registered on the shadow
        // resolver and reading this URI returns them.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(document, new ByteArrayInputStream(DOCUMENT));
        Intent start = new Intent().putExtra("UPLOAD_DATA", new UploadData("answer1", "", "", ""));
        Activity screen = Robolectric.buildActivity(ActionOpenDocumentActivity.class, start).setup().get();
        ShadowActivity shadow = shadowOf(screen);

        // a photo started first and not taken (no camera app here) must not label the document as that photo
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.camera_icon).performClick();

        screen.findViewById(R.id.archive_icon).performClick();
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // The open-document request is started inside a chooser, so the intent to inspect is the
        // chooser's EXTRA_INTENT.
        Intent open = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        assertTrue(java.util.Arrays.asList(open.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)).contains("application/pdf"));

        // The result is delivered for the same request intent. The screen copies the content into
        // a file, whose bytes are then compared with DOCUMENT.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        UploadData data = (UploadData) shadow.getResultIntent().getSerializableExtra("UPLOAD_DATA");
        assertEquals("answer1", data.getId());
        assertEquals("Apostila.pdf", data.getFileFancyName());
        assertEquals("application/pdf", data.getType());
        assertArrayEquals(DOCUMENT, Files.readAllBytes(new File(data.getFilePath()).toPath()));
        assertTrue(screen.isFinishing());
    }
}
