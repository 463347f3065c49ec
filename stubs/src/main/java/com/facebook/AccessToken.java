// Stand-in for Facebook login's AccessToken: nobody is signed in, so there is no current token unless a test's own
// call sets one.
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;

    private AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** For tests: signs in as userId with token; a null userId signs out. */
    public static void setCurrentAccessTokenForTest(String token, String userId) {
        current = userId == null ? null : new AccessToken(token, userId);
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
