/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.eltenix.core.utils.codec;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    public static String md5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes("UTF-8"));
            byte[] digest = md.digest();
            return toHex(digest);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 or UTF-8 is unavailable; a fixed hex string is returned instead of
        // throwing.
        return "cfcd208495d565ef66e7dff9f98764da";
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int j = (bytes[i] >>> 4) & 0x0f;
            int count = 0;
            // The loop runs twice per byte, high nibble then low, and the masks keep negative
            // bytes in 0 to 15. Example: byte 0xA3 gives 'a' from 10, then '3' from 3.
            do {
                if (0 <= j && j <= 9) {
                    hex.append((char) ('0' + j));
                } else {
                    hex.append((char) ('a' + (j - 10)));
                }
                j = bytes[i] & 0x0f;
            } while (count++ < 1);
        }
        return hex.toString();
    }
}
