/*
 * Manages attachment files kept in the app's attachment directory. saveAttachment copies a source
 * file into that directory under a name built from a type prefix and the current time.
 * deleteAttachment removes the files behind image and sound attachments, and the helpers read a
 * sound's recording time back from its name or its playing time from the file. The shared
 * timestampFormat both builds names and parses them, so saving and formatAttachmentDate depend on
 * the same pattern. getAttachmentsDir creates the folders and a .nomedia marker on every call, and
 * returns a path ending in a slash that callers join by plain concatenation.
 */
package app.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AttachmentFiles {
    /**
     * Locale.US keeps the digits ASCII, so a name written on any device parses back in
     * formatAttachmentDate.
     */
    private static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    /**
     * Copy from source to destination file. Destination file content will be overwritten
     *
     * @param src      source file
     * @param dst      destination file
     * @return true if successful, false on errors
     */
    private static boolean copyFile(File src, File dst) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(src);
            os = new FileOutputStream(dst);
            // Any IOException from opening or copying ends in the catch blocks, and the method
            // returns false instead of throwing.
            AppUtils.copyStream(is, os);
            is.close();
            os.flush();
            os.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
                os.close();
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * The extension is everything after the last dot. For a name with no dot, lastIndexOf gives -1
     * and the whole name becomes the extension, so "photo" yields "IMG_<stamp>.photo". Types other
     * than 1 and 3 throw UnsupportedOperationException from buildAttachmentName before any copy.
     */
    public static String saveAttachment(int type, File file) throws IOException {
        // No file (an image that could not be read or decoded) fails like a failed copy.
        if (file == null) {
            throw new IOException("Cannot create attachment, no file!");
        }
        File destFile;
        String fName = file.getName();
        String fExt = fName.substring(fName.lastIndexOf(".") + 1);

        String fileName;

        fileName = buildAttachmentName(type, new Date(), fExt);

        // Names have one-second resolution. A second save of the same type and extension within
        // the same second gets the same name, and copyFile overwrites the first copy.
        destFile = new File(getAttachmentsDir() + fileName);

        if (!copyFile(file, destFile)) {
            throw new IOException("Cannot create attachment, copy failed!");
        }

        return destFile.getPath();
    }

    public static String buildAttachmentName(int type, Date date, String fExt) {
        String prefix;

        // 3: image, 1: sound
        if (type == 3) {
            prefix = "IMG";
        } else if (type == 1) {
            prefix = "SND";
        } else {
            throw new UnsupportedOperationException("Attachment type not supported");
        }

        // For type 3 and extension "jpg" the result is "IMG_" followed by the yyyyMMdd_HHmmss
        // stamp and ".jpg".
        return String.format("%s_%s.%s", prefix, timestampFormat.format(date), fExt);
    }

    /**
     * For image and sound types it returns the result of File.delete, or true when the file is
     * already gone. Types 2 and 4 return false without touching the disk, and any other type
     * throws.
     */
    public static boolean deleteAttachment(String path, int type) {
        File deleteFile;
        // only image (3) and sound (1) attachments are backed by a file
        if (type == 3 || type == 1) {
            deleteFile = new File(path);
            if (deleteFile.exists()) {
                return deleteFile.delete();
            }
        } else if (type == 2) {
            return false;
        } else if (type == 4) {
            return false;
        } else {
            throw new UnsupportedOperationException("Attachment type not supported");
        }
        return true;
    }

    public static String formatAttachmentDate(Context context, String attachmentName) {
        try {
            // Removing the prefix and extension leaves only the stamp for sound names. An image
            // name still starts with "IMG_", fails to parse and yields null.
            String name = attachmentName.replace("SND_", "").replace(".amr", "");
            java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(context);
            java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(context);
            // The same parsed Date is formatted with the user's date and time formats and joined
            // with a space.
            return df.format(timestampFormat.parse(name)) + " " + tf.format(timestampFormat.parse(name));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getMediaDuration(File file) {
        int duration = -1;
        MediaPlayer m = new MediaPlayer();
        // The stream is closed and the player released whether or not the file can be prepared.
        try (FileInputStream in = new FileInputStream(file)) {
            m.setDataSource(in.getFD());
            m.prepare();
            // Milliseconds are rounded up to whole seconds, so 1500 ms gives 1.5 and then 2. If
            // the file can't be opened or prepared, the method returns the initial -1.
            double dur = m.getDuration() / 1000.0;
            duration = (int) Math.ceil(dur);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            m.release();
        }

        return duration;
    }

    public static int getMediaDurationFromPath(String pathToFile) {
        return getMediaDuration(new File(pathToFile));
    }


    /**
     * mkdir creates a single level, so the app directory is made before its Attachments child.
     * createNewFile only returns false when .nomedia already exists. The file keeps the Android
     * media scanner from indexing these files.
     */
    public static String getAttachmentsDir() {
        String dirPath = FileStorage.getInstance().getAppDir();
        String attachmentsPath = dirPath + "Attachments/";

        File rootDir = new File(dirPath);

        if (!rootDir.exists()) {
            rootDir.mkdir();
        }

        File attachmentsDir = new File(attachmentsPath);

        if (!attachmentsDir.exists()) {
            attachmentsDir.mkdir();
        }

        try {
            (new File(attachmentsPath + ".nomedia")).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return attachmentsPath;
    }

    public static String getFileName(String path) {
        // A null or empty path gives "" rather than a File for an empty name.
        return TextUtils.isEmpty(path) ? "" : new File(path).getName();
    }

}
