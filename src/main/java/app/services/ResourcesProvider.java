package app.services;

import android.content.Context;
import android.content.res.Resources;

/**
 * Exposes AvailabilityBase resources and the services version through a separate class.
 */
public final class ResourcesProvider extends AvailabilityBase {
    @Deprecated
    public static final int version;

    /**
     * Returns the resources provided by [AvailabilityBase] for the given [Context].
     * @param context is the application context.
     * @return the [Resources] instance.
     */
    public static Resources getResources(Context context) {
        return AvailabilityBase.getResources(context);
    }

    /** Static block to initialize variables at run time. */
    static {
        // Copied from servicesVersion when the class loads.
        version = servicesVersion;
    }
}
