/*
 * Exposes the back-icon drawable resource ID as one shared static constant.
 */
package app.resources;

import com.jalsafen.parentalcontrol.R;

/**
 * ResourceIds
 *
 */
public final class ResourceIds {
    public static final int backIconId = R.drawable.ic_back;
}
