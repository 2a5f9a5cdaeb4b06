// Stand-in for Play services' internal certificate type (GoogleCertificates): equal when the certificate bytes are equal.
package app.services;

import java.util.Arrays;

class SignatureCertificate {
    private final byte[] bytes;

    SignatureCertificate(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SignatureCertificate && Arrays.equals(bytes, ((SignatureCertificate) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
