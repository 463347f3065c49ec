package com.eltenix.core.network;

import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.codec.Md5Utils;
import com.eltenix.core.utils.codec.UrlEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * A request: its URL, query parameters in the order added, and the data that POST sends.
 */
public class Request {

    private String url;
    /**
     * Insertion order fixes the query text, and with it the signature; adding parameters in a
     * different order changes the MD5.
     */
    private LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
    private boolean needSigned;
    private byte[] postData;
    private HttpMethod httpMethod = HttpMethod.GET;

    public Request(String url) {
        this.url = url;
    }

    public void addParameter(String key, String value) {
        // A repeated key replaces the value but keeps its first position in the query.
        parameters.put(key, value);
    }

    public void setNeedSigned(boolean needSigned) {
        this.needSigned = needSigned;
    }

    /**
     * Data to send makes the request a POST.
     */
    public void setPostData(byte[] postData) {
        // Passing null still switches to POST, but then no body is written.
        this.postData = postData;
        this.httpMethod = HttpMethod.POST;
    }

    public byte[] getPostData() {
        return postData;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    /**
     * The URL with its encoded parameters; a null value is left out. A signed request ends with "s", the MD5 of the
     * query before it followed by the SDK's secret key.
     */
    public String getFullUrl() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            // A null value is also left out of the signed text.
            if (parameter.getValue() == null) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            // Only values are encoded; keys are appended as given.
            query.append(parameter.getKey()).append('=').append(UrlEncoder.encode(parameter.getValue(), "UTF-8"));
        }
        if (needSigned) {
            // For example, query "a=1&b=2" with secret "k" is signed as md5("a=1&b=2k").
            String signature = Md5Utils.md5(query + SDKClient.getInstance().getSecretKey());
            query.append(query.length() > 0 ? "&" : "").append("s=").append(signature);
        }
        if (query.length() == 0) {
            return url;
        }
        // A url that already has a query gets '&', so the parameters are appended to it.
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    /**
     * The POST data gzipped, as it goes out.
     */
    public byte[] getZippedPostData() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream zip = new GZIPOutputStream(out);
        // postData must be non-null. CoreAsyncTask calls this only after checking.
        zip.write(postData);
        // close writes the gzip trailer; reading the bytes before it would give an incomplete
        // stream.
        zip.close();
        return out.toByteArray();
    }
}
