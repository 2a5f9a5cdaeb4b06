/*
 * Encrypts and decrypts Base64 text with AES in CBC mode with PKCS5 padding, and computes SHA-1
 * digests as lowercase hex. The Context variants take their password from the
 * PARENTALCONTROL/PUBLICKEY preference. If that is absent, they call loadPublicKey, which also
 * stores the key there so later calls read the preference instead. The WithKey variants take the
 * password directly and return an empty string instead of throwing. Every cipher method turns the
 * password into 16 bytes used as both key and IV, so text decrypts only with the password that
 * encrypted it.
 */
package app.constants;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;
import android.util.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    /**
     * Reverses encrypt by Base64-decoding msg, deriving the key from the stored or loaded
     * password, and decrypting. Only failures inside doFinal are caught and logged; setup failures
     * propagate as the declared exceptions.
     */
    public static String decrypt(String msg, Context context) throws UnsupportedEncodingException, InvalidKeyException,
            InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException {

        byte[] encrypted = Base64.decode(msg, Base64.NO_WRAP);
        String password = PrefsHelper.getString(context, "PARENTALCONTROL", "PUBLICKEY");
        // If loadPublicKey also fails it returns null, and the getBytes call below then throws a
        // NullPointerException.
        if(password == null)
           password = loadPublicKey(context);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The password's UTF-8 bytes are cut to 16 or padded with zero bytes: "abc" gives 0x61
        // 0x62 0x63 followed by 13 zeros, and a 40-byte password keeps only its first 16 bytes.
        byte[] keyBytes = new byte[16];
        byte[] pwdBytes = password.getBytes("UTF-8");
        int len = pwdBytes.length;
        if (len > keyBytes.length)
            len = keyBytes.length;
        System.arraycopy(pwdBytes, 0, keyBytes, 0, len);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        // The IV is the same 16 bytes, so encrypt and decrypt agree on it without sending it along
        // with the ciphertext.
        IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        byte[] results = encrypted;
        try{
            results = cipher.doFinal(encrypted);
        } catch (Exception e){
            Log.i("Erron in Decryption", e.toString());
        }
        return new String(results, "UTF-8");
    }

    /**
     * Uses the same key derivation as decrypt, but with the key passed in. Any failure gives an
     * empty string, including a wrong key, malformed Base64 or a null argument.
     */
    public static String decryptWithKey(String msg, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] keyBytes = new byte[16];
            byte[] pwdBytes = key.getBytes("UTF-8");
            int len = pwdBytes.length;
            if (len > keyBytes.length)
                len = keyBytes.length;
            System.arraycopy(pwdBytes, 0, keyBytes, 0, len);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] results = new byte[msg.length()];
            // Decoding happens inside the outer try, so bad Base64 is also turned into an empty
            // string.
            byte[] encrypted = Base64.decode(msg, Base64.NO_WRAP);
            try {
                results = cipher.doFinal(encrypted);
            } catch (Exception e) {
                Log.i("Erron in Decryption", e.toString());
                return "";
            }
            return new String(results, "UTF-8");
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * NO_WRAP output has no line breaks and can go straight to decrypt. PKCS5 rounds up to whole
     * 16-byte blocks: a 5-byte message gives 16 bytes (24 Base64 chars), and a 16-byte message
     * gives 32 bytes (44 chars).
     */
    public static String encrypt(String msg, Context context) throws UnsupportedEncodingException, InvalidKeyException,
            InvalidAlgorithmParameterException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        String password = PrefsHelper.getString(context, "PARENTALCONTROL", "PUBLICKEY");
        if (password == null)
            password = loadPublicKey(context);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] keyBytes = new byte[16];
        byte[] pwdBytes = password.getBytes("UTF-8");
        int len = pwdBytes.length;
        if (len > keyBytes.length)
            len = keyBytes.length;
        System.arraycopy(pwdBytes, 0, keyBytes, 0, len);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        byte[] results = cipher.doFinal(msg.getBytes("UTF-8"));
        return Base64.encodeToString(results, Base64.NO_WRAP);
    }

    /**
     * The counterpart of decryptWithKey: a null msg or key is caught, and the result is an empty
     * string.
     */
    public static String encryptWithKey(String msg, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] keyBytes = new byte[16];
            byte[] pwdBytes = key.getBytes("UTF-8");
            int len = pwdBytes.length;
            if (len > keyBytes.length)
                len = keyBytes.length;
            System.arraycopy(pwdBytes, 0, keyBytes, 0, len);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] results = cipher.doFinal(msg.getBytes("UTF-8"));
            return Base64.encodeToString(results, Base64.NO_WRAP);
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Encodes val as ISO-8859-1, so characters above U+00FF become '?' and hash alike. Returns the
     * 20-byte digest as 40 hex characters, or null on failure, including a null val.
     */
    public static String sha1Hex(String val)  {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] historyID = val.getBytes("iso-8859-1");
            md.update(historyID, 0, historyID.length);
            String mData = toHex(md.digest());
            return mData;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each byte yields exactly two characters, so the output length is twice the input length.
     */
    static private String toHex(byte[] block) {
        try {
            StringBuilder stb = new StringBuilder();

            for (byte b : block) {
                // The unsigned shift and the mask keep the nibble in 0..15 even for negative
                // bytes; for example, byte 0xA7 gives 10 and then 7, written as "a7".
                int half = b >>> 4 & 15;
                int step = 0;
                // high nibble first, then low nibble, as lowercase hex digits
                do {
                    if (0 <= half && half <= 9)
                        stb.append((char) (48 + half));
                    else
                        stb.append((char) (97 + (half - 10)));
                    // Sets up the low nibble for the second pass; the body runs twice, with step 0
                    // and then step 1.
                    half = b & 15;
                } while (step++ < 1);
            }

            return stb.toString();
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses the certificate asset as X.509, Base64-encodes its public key and caches the text in
     * the preference that the Context cipher methods read first. DEFAULT encoding inserts line
     * breaks, but only the first 16 UTF-8 bytes are ever used as the password. On any failure it
     * returns null and writes nothing.
     */
    public static String loadPublicKey(Context context){
        try {
            byte[] der;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            AssetManager assetManager = context.getResources().getAssets();
            InputStream caInput = assetManager.open("MyCertificate.crt");

            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                // Closed in finally so the asset stream is released even when parsing throws.
                caInput.close();
            }
            der = ca.getPublicKey().getEncoded();
            String s = Base64.encodeToString(der, Base64.DEFAULT);
            String publicKey = s;
            PrefsHelper.putString(context, "PARENTALCONTROL", "PUBLICKEY", publicKey);
            return publicKey;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as sha1Hex, so both return the same hex for the same input.
     */
    public static String sha1Hash( String toHash ) {
        try {
            String hash = null;

            MessageDigest digest = MessageDigest.getInstance( "SHA-1" );

            byte[] bytes = toHash.getBytes("iso-8859-1");

            digest.update(bytes, 0, bytes.length);

            bytes = digest.digest();

            hash = toHex(bytes);

            return hash;
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
