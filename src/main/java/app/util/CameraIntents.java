/*
 * Lets the user pick a gallery image or take a photo, then turns the result into one JPEG temp
 * file in the external cache directory. requestImagePick asks for camera and storage permissions
 * through Dexter, then launches the chooser built by createImageChooser. That chooser lists every
 * gallery and camera activity, and camera apps are told to write to the temp file. On return,
 * getImageFromResult copies a picked image into that same file, since camera output is already
 * there. It then scales the image so neither side exceeds 1200 px and re-encodes it as JPEG at
 * quality 85. Every call reuses the one temp file, so each result replaces the previous one.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import pl.zalravik.micmobile.R;

public class CameraIntents {
    private static final String TAG = "d";

    /**
     * Builds one explicit intent per activity that resolves the given intent, pinned to that
     * activity's package. They are appended to the passed list, which is also returned, so the
     * gallery and camera calls fill the same list.
     */
    private static List<Intent> addIntentsForType(Context context, List<Intent> list, Intent type) {
        Log.i(TAG, "Adding intents of type: " + type.getAction());

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(type, 0);

        for (ResolveInfo resInfo : resInfos) {
            String packageName = resInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(type);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
            Log.i(TAG, "App package: " + packageName);
        }

        return list;
    }

    private static boolean saveBitmap(Bitmap bmp, File destFile, int quality) throws IOException {
        FileOutputStream out = new FileOutputStream(destFile);
        // The output is always JPEG, whatever format the decoded source had.
        boolean compressed = bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
        out.close();
        return compressed;
    }

    private static void compressImage(File file, int quality) throws IOException {
        // Decodes the file, re-encodes it over the same file at the given quality, then frees the
        // bitmap.
        Bitmap bmp = loadBitmap(file);
        saveBitmap(bmp, file, quality);
        bmp.recycle();
    }

    private static Bitmap loadBitmap(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        Bitmap bmp = BitmapFactory.decodeStream(is);
        is.close();
        // A file the decoder cannot read fails like an unreadable one.
        if (bmp == null) {
            throw new IOException("Cannot decode image: " + file);
        }
        return bmp;
    }

    /**
     * Copy the picked or captured image to the temp file, then scale and compress it.
     *
     * @param context a context
     * @param data    data from the onActivityResult
     * @return the image file, or null on errors
     */

    public static File getImageFromResult(Context context, Intent data) {
        final File imageFile = getTempImageFile(context);

        // The result is treated as camera output when there is no Intent, no Uri, or a Uri that
        // points at the temp file itself. Otherwise the Uri is gallery content to be copied.
        boolean isCamera = (data == null) || (data.getData() == null) || data.getData().toString()
                .contains(imageFile.toString());
        Uri selectedImageUri;
        if (isCamera) {
            selectedImageUri = Uri.fromFile(imageFile);
        } else {
            selectedImageUri = data.getData();
        }

        try {
            if (!isCamera) {
                // false truncates whatever image the temp file held before.
                // Both streams are closed even when the copy fails.
                try (OutputStream outStream = new FileOutputStream(imageFile.getAbsoluteFile(), false);
                     InputStream inStream = context.getContentResolver().openInputStream(selectedImageUri)) {
                    AppUtils.copyStream(inStream, outStream);
                    outStream.flush();
                }
            }

            // Both steps decode and rewrite the temp file in place. scaleImage leaves the file as
            // it is when the image already fits in 1200 px, while compressImage always re-encodes
            // it at quality 85.
            scaleImage(imageFile, 1200.0f);
            compressImage(imageFile, 85);
            return imageFile;

        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught before its parent IOException. Either way the caller
            // gets null rather than a partly processed file.
            Log.e(TAG, "Could not open input stream for: " + selectedImageUri);
        } catch (IOException e) {
            Log.e(TAG, "Could not open input stream for: " + selectedImageUri);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Return an intent or a chooser with Intents for Camera or Gallery
     *
     * @param context The app context
     * @param title   The title of the Chooser
     * @return The chooser OR null if none found
     */

    public static Intent createImageChooser(Context context, String title) {
        // Collect all intents
        List<Intent> allIntents = new ArrayList<>();

        // Gallery
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        List<Intent> listGallery = addIntentsForType(context, allIntents, galleryIntent);

        // Camera
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT tells camera apps to write the full image to the temp file. That is why
        // getImageFromResult finds camera results already in place.
        captureIntent.putExtra("return-data", true);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempImageFile(context)));
        List<Intent> listCam = addIntentsForType(context, listGallery, captureIntent);

        // Create chooser
        Intent cameraChooser = null;
        if (listCam.size() > 0) {
            // The last collected intent becomes the chooser's main target and the rest go into
            // EXTRA_INITIAL_INTENTS. With two gallery apps and one camera app, the camera intent
            // is the main one and the two gallery intents are listed beside it. When nothing
            // resolves, null is returned.
            cameraChooser = Intent.createChooser(listCam.remove(listCam.size() - 1), title);
            cameraChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, listCam.toArray(new Parcelable[listCam.size()]));
        }
        return cameraChooser;
    }

    /**
     * Get temporary file for storing pictures
     *
     * @return reference to temp file
     */
    private static File getTempImageFile(Context context) {
        return new File(context.getExternalCacheDir(), "tempImage.jpg");
    }

    /**
     * Permissions are requested through the activity, but the chooser is started from the
     * fragment, so the fragment's onActivityResult receives requestCode.
     */
    public static void requestImagePick(final Activity activity, final Fragment fragment, final String title, final int requestCode) {

        MultiplePermissionsListener listener = new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                if (multiplePermissionsReport.areAllPermissionsGranted()) {

                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                    Intent chooser = createImageChooser(activity, title);
                    fragment.startActivityForResult(chooser, requestCode);

                } else {
                    Toast.makeText(activity, R.string.toast_permission_denied, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                // Continues the permission request without showing any rationale to the user.
                permissionToken.continuePermissionRequest();
            }
        };

        Dexter.withActivity(activity)
                .withPermissions(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(listener)
                .check();
    }

    private static void scaleImage(File file, float maxSize) throws IOException {
        Bitmap photo = loadBitmap(file);
        float scaleWidth = maxSize / photo.getWidth();
        float scaleHeight = maxSize / photo.getHeight();
        // The smaller ratio keeps the aspect and fits both sides. A 4000x3000 photo gives 0.3 and
        // 0.4, so 0.3 is used and the result is 1200x900.
        float scale = Math.min(scaleWidth, scaleHeight);
        int newWidth = Math.round(photo.getWidth() * scale);
        int newHeight = Math.round(photo.getHeight() * scale);

        // Only images larger than maxSize on some side are resized, and smaller ones are never
        // enlarged. The scaled copy is saved at quality 100, leaving the size reduction to
        // compressImage.
        if (scale < 1) {
            Bitmap scaledPhoto = Bitmap.createScaledBitmap(photo, newWidth, newHeight, false);
            saveBitmap(scaledPhoto, file, 100);
            scaledPhoto.recycle();
        }

        photo.recycle();
    }
}
