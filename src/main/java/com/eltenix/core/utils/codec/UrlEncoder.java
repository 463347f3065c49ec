package com.eltenix.core.utils.codec;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncoder {

    /**
     * charSet must name a supported encoding, or UnsupportedEncodingException is thrown.
     */
    public static String urlEncode(String src, String charSet) throws UnsupportedEncodingException {
        return URLEncoder.encode(src, charSet);
    }

    // Returns the value as is, without encoding
    public static String withoutEncoding(String src, String charSet) {
        return src;
    }
}
