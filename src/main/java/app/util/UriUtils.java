package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UriUtils {

    /**
     * Persists the write permission granted by the intent for its data URI.
     *
     * @param intent  intent returned from the document picker.
     */
    @SuppressLint("NewApi")
    public static Uri persistUriPermission(Context context, Intent intent) {
        // Only the write grant is persisted. A read grant on the intent is masked out, and without
        // a write grant the flags are 0. The intent must carry a data URI.
        final int FLAG = Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        int flags = intent.getFlags() & FLAG;
        Uri uri = intent.getData();
        context.getContentResolver().takePersistableUriPermission(uri, flags);
        return uri;
    }
}
