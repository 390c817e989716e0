/*
 * Opens the user manual web page in Polish when the default locale's language is Polish, and in
 * English otherwise.
 */
package app.util;

import android.app.Activity;

import java.util.Locale;

public class ManualLauncher {
    public static void openUserManual(Activity context) {
        final String url = Locale.getDefault().getLanguage().equals("pl") ?
                "https://www.manuals.example/pl/pobierz/instrukcje-obslugi/"
                : "https://www.manuals.example/en/download/user-manuals/";
        AppUtils.openUrl(context, url);
    }
}
