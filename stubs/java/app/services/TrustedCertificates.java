// Stand-in for Play services' internal list of Google release certificates: only an empty placeholder, so no package signature matches.
package app.services;

final class TrustedCertificates {
    static final SignatureCertificate[] certificates = {new ByteArrayCertificate(new byte[0])};
}
