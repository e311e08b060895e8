/*
 * encrypt and decrypt are inverses under the same key string: both derive the AES key through
 * keyOf, and decrypt reads back the layout that encrypt writes. Every failure, from a bad key to
 * corrupt input, becomes a null return, so callers check for null rather than catch.
 */
package com.obtedex.core.common.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC with a random IV. The AES key is the first 16 bytes of SHA-256 of the key string;
 * the packed form is Base64 (NO_WRAP) of IV + cipher text.
 */
public class CryptoUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static SecretKeySpec keyOf(String key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    /** Returns null when the input is null or cannot be encrypted. */
    public static String encrypt(String key, String plain) {
        if (key == null || plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            // A fresh IV for each call, so encrypting the same text twice gives different output.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keyOf(key), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(UTF8));
            // Copies the IV into a larger array, then appends the cipher text. A 5-byte plain text
            // pads to one 16-byte block, giving 16 + 16 = 32 bytes in all.
            byte[] packed = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, packed, iv.length, body.length);
            return Base64Util.encodeToString(packed, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** Returns null when the input is null, not packed by encrypt, or packed with another key. */
    public static String decrypt(String key, String packed) {
        if (key == null || packed == null) {
            return null;
        }
        try {
            byte[] data = Base64Util.decode(packed, Base64.NO_WRAP);
            // 32 is the 16-byte IV plus one 16-byte block, the smallest output encrypt can make,
            // since padding always adds bytes.
            if (data.length < 32) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 16 bytes are the IV; the rest is the cipher text.
            cipher.init(Cipher.DECRYPT_MODE, keyOf(key), new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), UTF8);
        } catch (Exception e) {
            return null;
        }
    }
}
