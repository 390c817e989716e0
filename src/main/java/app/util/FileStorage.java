/*
 * Holds one process-wide root, the app's internal files directory set by init, and derives from it
 * an app subdirectory and an output directory inside that. init must run before any path is built;
 * until then rootDir is null and paths begin with "null". createDirectories creates those
 * directories and clearOutputDir removes the output one.
 */
package app.util;

import android.content.Context;

import java.io.File;

/**
 * This class manages the application's file storage directories.
 */
public class FileStorage {
    private static final FileStorage INSTANCE = new FileStorage();
    // Top-level directories
    public static final String OUTPUT_DIR = "output" + File.separator;

    private File rootDir;

    private FileStorage() {
        // Intentionally empty
    }

    // API
    public static FileStorage getInstance() {
        return INSTANCE;
    }

    /**
     * "//" is replaced first so it becomes a single underscore: "a//b/c" gives "a_b_c".
     */
    public static String sanitizeName(String inputFileName) {
        return inputFileName.replace("//", "_").replace('/', '_');
    }

    public static void init(Context context) {
        final FileStorage fileStorage = FileStorage.getInstance();
        fileStorage.rootDir = context.getFilesDir();
    }

    public void createDirectories() {
        String appDir = getAppDir();
        File fAppDir = new File(appDir);
        if (!fAppDir.exists()) {
            // The app directory is made before the output directory because mkdir creates only the
            // last path level.
            fAppDir.mkdir();
        }
        // Create top-level directories.
        String path = appDir + OUTPUT_DIR;
        File fdir = new File(path);
        if (!fdir.exists()) {
            fdir.mkdir();
        }
    }

    public void clearOutputDir() {
        String path = getAppDir() + OUTPUT_DIR;
        File dir = new File(path);
        if (dir.exists()) {
            if (dir.isDirectory()) {
                // Only direct children are deleted, and the directory itself is removed only if
                // that left it empty.
                for (String child : dir.list()) {
                    new File(dir, child).delete();
                }
            }
            dir.delete();
        }
    }

    public String getAppDir() {
        return String.valueOf(rootDir) + File.separator + "Acmetron" + File.separator;
    }

    public String getOutputDir() {
        return String.valueOf(rootDir) + File.separator + "Acmetron" + File.separator + OUTPUT_DIR;
    }
}
