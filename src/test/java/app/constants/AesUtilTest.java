/*
 * Encrypts a timestamp string with one key and checks that the same key decrypts it back, while a
 * different key must not give the plain text.
 */
package app.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesUtilTest {
    @Test
    public void encryptedTextComesBackOnlyWithItsKey() {
        String encoded = AesUtil.encryptWithKey("1700000000", "first-key-123456");
        assertNotEquals("1700000000", encoded);
        assertEquals("1700000000", AesUtil.decryptWithKey(encoded, "first-key-123456"));
        assertNotEquals("1700000000", AesUtil.decryptWithKey(encoded, "other-key-654321"));
    }
}
