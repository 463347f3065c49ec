package com.eltenix.core.utils.codec;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncoder {

    /**
     * charSet must name a supported encoding, or IllegalArgumentException is thrown.
     */
    public static String encode(String src, String charSet) {
        try {
            return URLEncoder.encode(src, charSet);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // Returns the value as is, without encoding
    public static String identity(String src, String charSet) {
        return src;
    }
}
