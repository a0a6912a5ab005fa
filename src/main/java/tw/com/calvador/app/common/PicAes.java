/*
 * Encodes strings for the API serializer. The input is optionally hashed with MD5 or SHA-256, then
 * encrypted with AES in CBC mode with PKCS7 padding, and the ciphertext is returned as Base64. The
 * picAES factories fix the key, IV and hash type for each instance. When the key or IV is empty,
 * the data is empty, or encryption throws, the bytes that were to be encrypted are returned as
 * UTF-8 text instead.
 */
package tw.com.calvador.app.common;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import tw.net.zalratec.android.lib.java.api.PicDataEncodeSerializer;

public class PicAes implements PicDataEncodeSerializer.SerializeEncoder {

    /**
     * Values for hashType. Any other value behaves as HASH_NONE through the default label.
     */
    public final static int HASH_NONE = 0;
    public final static int HASH_MD5 = 1;
    public final static int HASH_SHA_256 = 2;

    private String aesKey;
    private String aesIv;

    private int hashType;

    private PicAes(String aesKey, String aesIv, int hashType) {
        this.aesKey = aesKey;
        this.aesIv = aesIv;
        this.hashType = hashType;
    }

    public static final PicAes picAES(String aesKey, String aesIv) {
        return picAES(aesKey, aesIv, HASH_NONE);
    }

    public static final PicAes picAES(String aesKey, String aesIv, int hashType) {
        return new PicAes(aesKey, aesIv, hashType);
    }

    @Override
    public String encode(String str) {
        return hasEncrypt(str);
    }

    /**
     * Chooses the bytes to encrypt by hash type. HASH_NONE uses the UTF-8 bytes of str, or null
     * when str is empty. HASH_MD5 uses the UTF-8 bytes of a 32-character lowercase hex digest.
     * HASH_SHA_256 uses the raw 32-byte digest. The MD5 and SHA-256 paths call getBytes on str, so
     * a null str throws there.
     */
    public String hasEncrypt(String str) {
        byte[] bytes = null;
        switch (hashType) {
            default:
            case HASH_NONE:
                try {
                    bytes = !TextUtils.isEmpty(str) ? str.getBytes("UTF-8") : null;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case HASH_MD5:
                String hashStr = hashMD5(str);
                try {
                    bytes = !TextUtils.isEmpty(hashStr) ? hashStr.getBytes("UTF-8") : null;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case HASH_SHA_256:
                bytes = hash256Deal(str);
                break;
        }
        return encryptAES(bytes);
    }

    /**
     * Turns the unencrypted bytes back into text for the fallback path. With HASH_NONE this gives
     * back the input string, and null stays null.
     */
    private String emptyDataBinary(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String encryptAES(byte[] raw) {
        // AES accepts only 16, 24 or 32 key bytes, and CBC needs a 16-byte IV. Other lengths make
        // init throw, which lands in the same plain-text fallback.
        if (TextUtils.isEmpty(aesKey) || TextUtils.isEmpty(aesIv) || raw == null || raw.length == 0) {
            return emptyDataBinary(raw);
        }
        try {
            IvParameterSpec iv = new IvParameterSpec(aesIv.getBytes("UTF-8")); // 使用CBC模式，需要一个向量iv，可增加加密算法的强度
            SecretKeySpec skeySpec = new SecretKeySpec(aesKey.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(raw);
            // NO_WRAP keeps the Base64 text on one line with no line breaks.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP).trim();
        } catch (Exception ex) {
            return emptyDataBinary(raw);
        }
    }

    /**
     * Reverse of encryptAES: it Base64-decodes the input and decrypts it with the same key and IV.
     * When the key, IV or input is empty, or any step fails, it returns the input unchanged.
     */
    private String DecryptAES(String encryptBase64Str) {
        if (TextUtils.isEmpty(aesKey) || TextUtils.isEmpty(aesIv) || TextUtils.isEmpty(encryptBase64Str)) {
            return encryptBase64Str;
        }
        try {
            byte[] encrypted1 = Base64.decode((encryptBase64Str.getBytes("UTF-8")), Base64.DEFAULT);
            IvParameterSpec iv = new IvParameterSpec(aesIv.getBytes());
            SecretKeySpec skeySpec = new SecretKeySpec(aesKey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv); // 初始化
            byte[] original = cipher.doFinal(encrypted1);
            return new String(original, "UTF-8");
        } catch (Exception ex) {
            return encryptBase64Str;
        }
    }

    /**
     * A missing algorithm or charset is rethrown unchecked, whereas hashMD5 returns an empty
     * string when the algorithm is missing.
     */
    private static byte[] hash256Deal(String datastr) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(datastr.getBytes("UTF-8"));
            return sha.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e.getMessage());
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private String hashMD5(final String data) {
        try {
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(data.getBytes());

            byte[] md = mdInst.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < md.length; i++) {
                // Masking with 0xFF avoids sign extension, and the padding keeps two digits per
                // byte: byte 0x0A becomes "0a", not "a". The 16 MD5 bytes therefore always give 32
                // characters.
                String h = Integer.toHexString(0xFF & md[i]);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
