/*
 * Wraps AES_ED_tools so callers pass plain text and Base64 instead of hex. EncodeAES turns the
 * text's UTF-8 bytes into hex before encrypting, and DecodeAES turns Base64 back into hex before
 * decrypting. Each uses a fresh tool keyed by the given hex key.
 */
package com.LorreTix.utils;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class AES_ed {
    private final static String THIS_FILE = "AES_ed";

    String EncodeAES(String receivemsg, String org_pwd) {
        AES_ED_tools aes_tool = new AES_ED_tools();
        aes_tool.Setkey(org_pwd);

        String hex;
        try {
            hex = AES_ED_tools.bytes2HexString(receivemsg.getBytes("UTF-8"));

            receivemsg = aes_tool.encrypt1(hex);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            receivemsg = null;
        }
        return receivemsg;
    }

    String DecodeAES(String receivemsg, String org_pwd) {
        AES_ED_tools aes_tool = new AES_ED_tools();
        aes_tool.Setkey(org_pwd);

        Log.d(THIS_FILE, "DecodeAES org txt:" + receivemsg);

        // Base64.decode throws IllegalArgumentException on malformed input, which is not caught
        // here and reaches the caller, while decrypt1 failures come back as null.
        byte[] base64_b = Base64.decode(receivemsg, Base64.DEFAULT);
        String hex_decode = AES_ED_tools.bytes2HexString(base64_b);

        Log.d(THIS_FILE, "DecodeAES decode base64 txt :" + hex_decode);

        String result = aes_tool.decrypt1(hex_decode);

        Log.d(THIS_FILE, "DecodeAES decode result String done");


        return result;
    }


}
