package app.services;

import com.jalsafen.parentalcontrol.R;

/**
 * a static IDs
 *
 */
public final class MessageResourceIds {
    public static final int checkInternetMessageId;

    /** Static block to initialize variables at run time. */
    static {
        // Set when the class loads, from the string resource ID.
        checkInternetMessageId = R.string.check_internet_connection;
    }
}
