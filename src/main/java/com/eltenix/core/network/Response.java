package com.eltenix.core.network;

/**
 * An HTTP status and body; status 0 with an empty body stands for a request that failed.
 */
public class Response {

    private int responseCode;
    private String responseMessage;

    /**
     * Real HTTP statuses are never 0, so 0 separates failures from server answers.
     */
    public Response(int responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
