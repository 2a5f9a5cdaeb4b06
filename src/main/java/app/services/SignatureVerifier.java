package app.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import javax.annotation.CheckReturnValue;

/**
 * Checks package signatures against trusted certificates.
 */
@CheckReturnValue
public class SignatureVerifier {

    /** Instance of the current class. */
    private static SignatureVerifier instance;

    /** The application context. */
    private final Context appContext;

    /** Private constructor; keeps the application context. */
    private SignatureVerifier(Context context) {
        // Keeps the application context so that an Activity passed in is not held by the static
        // instance.
        this.appContext = context.getApplicationContext();
    }

    /**
     * Get the instance of the current class.
     * @param context is the application context.
     * @return the instance of the SignatureVerifier class.
     */
    public static SignatureVerifier getInstance(Context context) {
        // Checks the context first, before anything is stored.
        com.google.android.gms.common.internal.Preconditions.checkNotNull(context);
        // The lock makes initialization run once even when several threads call this at the same
        // time.
        synchronized(SignatureVerifier.class) {
           if (instance == null) {
              // Certificates are set up before the first instance exists; later calls reuse the
              // instance and pass a new context nowhere.
              CertificateInitializer.initialize(context);
              instance = new SignatureVerifier(context);
           }
        }
        return instance;
    }

    /**
     * Match the signature from a package instance to the list of expected values.
     * @param packageInfo is the package to examine and match the signature.
     * @param certificates contains the certificate signatures for comparison.
     * @return the matching certificate, otherwise null.
     */
    private static SignatureCertificate matchSignature(PackageInfo packageInfo, SignatureCertificate... certificates) {
       if (packageInfo.signatures == null) {
          return null;
       } else if (packageInfo.signatures.length != 1) {
          Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
          return null;
       } else {
          ByteArrayCertificate packageCertificate = new ByteArrayCertificate(packageInfo.signatures[0].toByteArray());

          for(int i = 0; i < certificates.length; ++i) {
             // Returns the first listed certificate that matches; an empty list gives null.
             if (certificates[i].equals(packageCertificate)) {
                return certificates[i];
             }
          }

          return null;
       }
    }

    /**
     * Evaluates whether a package is signed with a certificate from [TrustedCertificates.certificates].
     * @param packageInfo is the package object to evaluate.
     * @param trustedRsa true to match against all trusted certificates, false to match only the first one.
     * @return true if signature matches trusted certificate.
     */
    public static boolean isPackageTrusted(PackageInfo packageInfo, boolean trustedRsa) {
       // When false, only the first entry of the certificate list counts; a null package or null
       // signatures gives false.
       return packageInfo != null && packageInfo.signatures != null && (trustedRsa ? matchSignature(packageInfo, TrustedCertificates.certificates) : matchSignature(packageInfo, TrustedCertificates.certificates[0])) != null;
    }

}
