/*
 * Lets the user pick a file in the document picker (request 1) or take a photo with the camera app
 * (request 2). It returns an UploadData under "UPLOAD_DATA" with path, display name and MIME type
 * as the activity result. The starting UploadData and the "UPLOAD_DATA_TYPE_ONLY_IMAGE" flag come
 * from the launching intent. The photo's file and content URI survive activity recreation through
 * the saved instance state. Each result ends in finish(), and only a completed pick or photo sets
 * RESULT_OK.
 */
package com.telraren.eitvplay.upload;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.UploadData;

import utils.FileUtils;

import java.io.File;
import java.io.IOException;

public class ActionOpenDocumentActivity extends AppCompatActivity {
    /**
     * Content URI handed to the camera app as its output target; captureFile is the same photo as
     * a file on disk.
     */
    private Uri captureUri;
    private File captureFile;
    private UploadData uploadData;
    private boolean imageOnly;

    private void captureImage() {
        // Create an image file
        Context c = getApplicationContext();
        File storageDir = c.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        try {
            // createTempFile gives a unique name with prefix "pic" and suffix ".jpg" in the app's
            // external pictures folder.
            captureFile = File.createTempFile("pic", ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
            // If the file cannot be created, no camera is launched and the activity stays open.
            return;
        }
        // The authority is the package name plus ".provider". getUriForFile throws if no
        // FileProvider with that authority covers this folder.
        captureUri = FileProvider.getUriForFile(c, c.getPackageName() + ".provider", captureFile);

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            // Request code 2 tells onActivityResult the result came from the camera.
            startActivityForResult(takePictureIntent, 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // A cancelled or failed result skips straight to finish() with no result set, so the
        // caller sees RESULT_CANCELED.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            if (requestCode == 2) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(captureUri);
                // Asks the media scanner to index the new photo through its content URI.
                this.sendBroadcast(mediaScanIntent);

                if (captureFile != null) {
                    // For a photo, the upload path is built from the file path, not from the
                    // content URI given to the camera.
                    uri = Uri.parse("file://" + captureFile.getPath());
                }
            } else if (requestCode == 1 && resultData != null) {
                uri = resultData.getData();
            }

            if (uri != null) {
                if (uploadData == null) {
                    // When the launcher passed no UploadData, one is built from four empty
                    // strings.
                    uploadData = new UploadData("", "", "", "");
                }

                try {
                    Log.d("XXXXXXXXX", "uri: " + uri);
                    // If resolving the path or reading the name throws, no result is set and the
                    // activity still finishes.
                    uploadData.setFilePath(FileUtils.getPath(this, uri));
                    if (requestCode == 2) {
                        // A photo is named after its temp file and always typed image/jpeg.
                        uploadData.setFileFancyName(captureFile.getName());
                        uploadData.setType("image/jpeg");
                    } else {
                        // The picked document's MIME type comes from the content resolver and may
                        // be null.
                        uploadData.setType(getContentResolver().getType(uri));
                        // Read the display name of the picked document
                        Cursor cursor = getContentResolver().query(uri, null, null, null, null, null);
                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst()) {
                                    int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                    if (columnIndex >= 0) { // a provider may have no display name
                                        String displayName = cursor.getString(columnIndex);
                                        uploadData.setFileFancyName(displayName);
                                    }
                                }
                            } finally {
                                // The cursor is closed even if reading the name throws.
                                cursor.close();
                            }
                        }
                    }
                    Intent outIntent = new Intent();
                    outIntent.putExtra("UPLOAD_DATA", uploadData);
                    setResult(RESULT_OK, outIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs for every result, including a cancelled one, so the dialog never outlives a pick.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.upload_file_dialog);

        // May be null when the launcher passed no UploadData; onActivityResult then creates one.
        uploadData = (UploadData) getIntent().getSerializableExtra("UPLOAD_DATA");
        if (savedInstanceState != null) { // rebuilt while the camera app had the screen
            captureFile = (File) savedInstanceState.getSerializable("captureFile");
            captureUri = savedInstanceState.getParcelable("captureUri");
        }

        imageOnly = getIntent().getBooleanExtra("UPLOAD_DATA_TYPE_ONLY_IMAGE", false);

        ImageButton arch = findViewById(R.id.archive_icon);
        ImageButton camera = findViewById(R.id.camera_icon);
        arch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent arch = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    arch.addCategory(Intent.CATEGORY_OPENABLE);
                    // The wildcard type is narrowed by EXTRA_MIME_TYPES: only images when
                    // imageOnly is set, otherwise office files, text, PDF, images and video.
                    arch.setType("*/*");
                    arch.putExtra(Intent.EXTRA_MIME_TYPES, imageOnly ? new String[]{"image/*"} : new String[]{
                            "application/msword",
                            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                            "application/vnd.ms-powerpoint",
                            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                            "application/vnd.ms-excel",
                            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                            "text/plain",
                            "application/pdf",
                            "image/*",
                            "video/*"
                    });
                    // Request code 1 marks a document picker result.
                    startActivityForResult(Intent.createChooser(arch, "Select a File to Upload"), 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (ContextCompat.checkSelfPermission(ActionOpenDocumentActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // The permission request is asynchronous, so the check below still fails
                        // right after asking. In that case the capture starts from
                        // onRequestPermissionsResult instead.
                        ActivityCompat.requestPermissions(ActionOpenDocumentActivity.this, new String[]{Manifest.permission.CAMERA}, 3);
                    }

                    // When the permission was already held, the photo capture starts at once.
                    if (ContextCompat.checkSelfPermission(ActionOpenDocumentActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        captureImage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the photo target so a camera result that arrives after the activity is recreated
        // can still find the file.
        outState.putSerializable("captureFile", captureFile);
        outState.putParcelable("captureUri", captureUri);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a granted reply to request 3 starts the capture; a denial leaves the dialog open.
        if (requestCode == 3 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            captureImage();
        }
    }
}
