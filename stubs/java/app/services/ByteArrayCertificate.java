// Stand-in for Play services' internal byte-array certificate (GoogleCertificates).
package app.services;

final class ByteArrayCertificate extends SignatureCertificate {
    ByteArrayCertificate(byte[] bytes) {
        super(bytes);
    }
}
