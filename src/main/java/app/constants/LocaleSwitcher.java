/*
 * Switches the app's resource locale and layout direction to English or Persian by applying a
 * modified copy of the current configuration.
 */
package app.constants;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleSwitcher {

    public static void setAppLocale(Context context, String language) {
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        // Only "en" and "fa" change the copy. Any other code reapplies the current configuration
        // unchanged, and a null language throws NullPointerException.
        switch (language) {
            case "en":
                config.setLocale(new Locale("en"));
                config.setLayoutDirection(new Locale("en"));
                break;
            case "fa":
                config.setLocale(new Locale("fa"));
                // Layout direction follows the locale, so "fa" gives right-to-left layout.
                config.setLayoutDirection(new Locale("fa"));
                break;
        }
        // Applies to this context's Resources, so strings loaded from them afterwards use the new
        // locale.
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
