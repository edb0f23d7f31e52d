package com.rentavik.lib.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class operates with encoding and decoding issues
 */
final class Crypto {

    private static final String ASCII = "ASCII";
    private static final String AES   = "AES";

    private Crypto() {
        // this constructor is not designed for the creating of the object of this class
    }

    /**
     * Encrypt data sequence using seed
     * 
     * @param seed the seed for data encoding 
     * @param clear data that should be encoded
     * 
     * @return the String that represents encoded data
     * 
     * @throws Exception in case of invalid arguments
     */
    static String encrypt(String seed, String clear) throws Exception {
        byte[] rawKey = seed.getBytes();
        // The clear text is encoded as ASCII, so characters outside ASCII become '?' and do not
        // survive the round trip.
        byte[] result = encrypt(rawKey, clear.getBytes(ASCII));
        return base64Encode(result);
    }

    /**
     * Decrypt data sequence using seed
     * 
     * @param seed the seed for data decoding 
     * @param encrypted data that should be decoded
     * 
     * @return the String that represents decoded data
     * 
     * @throws Exception in case of invalid arguments
     */
    static String decrypt(String seed, String encrypted) throws Exception {
        byte[] rawKey = seed.getBytes(ASCII);
        byte[] enc = base64Decode(encrypted.getBytes(ASCII));
        byte[] result = decrypt(rawKey, enc);
        return new String(result);
    }

    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {

        // One zero byte is appended after the clear bytes before encryption.
        byte[] toEncrypt = copyOf(clear, clear.length + 1);    
        // AES accepts only 16, 24 or 32 byte keys. A seed of any other byte length makes
        // cipher.init throw.
        SecretKeySpec skeySpec = new SecretKeySpec(raw, AES);
        Cipher cipher = Cipher.getInstance("AES/CBC/ZeroBytePadding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(new byte[16]));
        byte[] encrypted = cipher.doFinal(toEncrypt);
        return encrypted;
    }

    /**
     * Pads with zero bytes when newLength is larger than the original, and truncates when it is
     * smaller.
     */
    private static byte[] copyOf(byte[] original, int newLength) {
        byte[] copy = new byte[newLength];
        System.arraycopy(original, 0, copy, 0, 
                Math.min(original.length, newLength)); 
        return copy;
    }

    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, AES);
        Cipher cipher = Cipher.getInstance("AES/CBC/ZeroBytePadding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(new byte[16]));
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    /**
     * Encoding and decoding must use the same flag, so base64Decode passes 2 as well.
     */
    private static String base64Encode(byte[] bytes) {
        // 2 = no line wrapping
        return Base64.encodeToString(bytes, 2);
    }

    private static byte[] base64Decode(byte[] bytes) {
        return Base64.decode(bytes, 2);
    }    
}
