package app.services;

import android.content.Context;
import android.util.Log;

import javax.annotation.CheckReturnValue;

/**
 * Holds the application context that SignatureVerifier needs.
 */
@CheckReturnValue
final class CertificateInitializer {
    /** The application context. */
    private static Context appContext;

    /** Generic lock object for synchronization. */
    private static final Object lock = new Object();

    /**
     * Stores the application context once; warns when it was already stored.
     */
    static synchronized void initialize(Context context) {
       if (appContext == null) {
          if (context != null) {
             appContext = context.getApplicationContext();
          } else {
             return;
          }
       } else {
          Log.w("GoogleCertificates", "GoogleCertificates has been initialized already");
       }
    }
}
