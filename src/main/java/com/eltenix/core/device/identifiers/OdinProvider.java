package com.eltenix.core.device.identifiers;

import android.content.Context;

import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.codec.Md5Utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * ODIN-1: the SHA-1 of the Android id in lower-case hex; null when there is no Android id.
 */
public class OdinProvider {

    public static String getOdin(Context context) {
        String androidId = DeviceUtils.getAndroidID(context);
        if (androidId == null) {
            return null;
        }
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            // ISO-8859-1 maps each char to one byte, so the hash input is the id's characters byte
            // for byte.
            return Md5Utils.toHex(sha1.digest(androidId.getBytes(StandardCharsets.ISO_8859_1)));
        } catch (Exception e) {
            // A missing SHA-1 algorithm also yields null, the same as a missing Android id.
            return null;
        }
    }
}
