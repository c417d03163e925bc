/*
 * Encrypts and decrypts with AES using a key held as a hex string, converting between hex text,
 * raw bytes and Base64. Setkey must run before encrypt1 or decrypt1, because both parse the stored
 * key on every call. encrypt1 takes hex plaintext and returns Base64. decrypt1 takes hex
 * ciphertext and returns UTF-8 text, so callers convert between the two forms themselves. Both
 * return null when any step throws.
 */
package com.LorreTix.utils;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES_ED_tools {
    private final static String THIS_FILE = "AES_ed";
    /**
     * Digit table indexed by nibble value, so bytes2HexString always emits lowercase hex.
     */
    private final static byte[] hex = "0123456789abcdef".getBytes();

    // Key as a hex string
    String key = "";

    void Setkey(String new_key) {
        key = new_key;
    }

    /**
     * Reads two characters per byte, high nibble first; for example "1f" gives (1 << 4) | 15 =
     * 0x1f, and an odd trailing character is ignored because the length is halved.
     */
    public static byte[] hexString2Bytes(String hexstr) {
        byte[] b = new byte[hexstr.length() / 2];
        int j = 0;
        for (int i = 0; i < b.length; i++) {
            char c0 = hexstr.charAt(j++);
            char c1 = hexstr.charAt(j++);
            b[i] = (byte) ((parse(c0) << 4) | parse(c1));
        }
        return b;
    }

    public static String bytes2HexString(byte[] data) {
        byte[] buff = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask after the shift strips sign extension, so byte -1 gives index 15 twice and
            // becomes "ff".
            buff[i * 2] = hex[(data[i] >> 4) & 0x0f];
            buff[i * 2 + 1] = hex[data[i] & 0x0f];
        }
        return new String(buff);
    }

    private static int parse(char c) {
        // Tests run from 'a' downward so each letter case is caught before the digit branch, and
        // the 4-bit mask keeps every result within 0 to 15.
        if (c >= 'a') return (c - 'a' + 10) & 0x0f;
        if (c >= 'A') return (c - 'A' + 10) & 0x0f;
        return (c - '0') & 0x0f;
    }

    @SuppressLint("TrulyRandom")
    public String encrypt1(String clearText) {
        String encryptoText = null;
        try {
            byte[] key_buff = null;
            key_buff = hexString2Bytes(key);
            SecretKeySpec encKey = new SecretKeySpec(key_buff, "AES");

            Cipher mCipher = Cipher.getInstance("AES/ECB/PKCS7Padding");

            mCipher.init(Cipher.ENCRYPT_MODE, encKey);

            byte[] clearByte = hexString2Bytes(clearText);

            byte[] encryptedByte = mCipher.doFinal(clearByte);

            String dec_hex = bytes2HexString(encryptedByte);

            Log.d(THIS_FILE, "encrypt1 hex:" + dec_hex);

            encryptoText = Base64.encodeToString(encryptedByte, Base64.DEFAULT);
        } catch (Exception e1) {
            // Failure leaves the result null
        }

        return encryptoText;

    }

    public String decrypt1(String encodeText) {
        String clearText = null;
        try {
            byte[] key_buff = null;
            key_buff = hexString2Bytes(key);
            SecretKeySpec decKey = new SecretKeySpec(key_buff, "AES");

            Cipher mCipher = Cipher.getInstance("AES/ECB/PKCS7Padding");

            mCipher.init(Cipher.DECRYPT_MODE, decKey);

            byte[] decByte = hexString2Bytes(encodeText);

            byte[] clearByte = mCipher.doFinal(decByte);

            String dec_hex = bytes2HexString(clearByte);

            Log.d(THIS_FILE, "decrypt1 bytes:" + clearByte.length);

            clearText = new String(clearByte, "UTF-8");

        } catch (Exception e1) {
            Log.d(THIS_FILE, "Decoded e :" + e1.toString());
        }

        return clearText;

    }

}
