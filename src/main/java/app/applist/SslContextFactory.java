/*
 * Builds a TLS context whose trust manager accepts only chains that end at the one X.509
 * certificate read from an app asset. Any failure is logged and yields null.
 */
package app.applist;

import android.content.Context;

import app.logging.ExceptionLogger;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SslContextFactory {
    /** A TLS context that trusts the CA certificate in the named asset, or null on failure. */
    public static SSLContext createSslContext(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty key store. setCertificateEntry would throw on a
            // store that was never loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are given, so the client presents no certificate, and the default
            // random source is used.
            sslContext.init(null, tmf.getTrustManagers(), null);
            return sslContext;
        } catch (Exception e) {
            ExceptionLogger.logException("createSslContext", e);
            return null;
        }
    }
}
