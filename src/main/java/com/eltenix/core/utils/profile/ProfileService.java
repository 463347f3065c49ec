/*
 * Fetches the current user's Facebook profile through the Graph API and passes the parsed JSON to
 * a listener. The Facebook SDK is reached only by reflection, so this code compiles without it.
 * One lazily created instance is shared.
 */
package com.eltenix.core.utils.profile;

import com.eltenix.core.network.CoreAsyncTask;
import com.eltenix.core.network.OnRequestSend;
import com.eltenix.core.network.Request;
import com.eltenix.core.network.Response;
import com.eltenix.core.utils.log.CoreLog;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class ProfileService {


    private static ProfileService instance;

    public static ProfileService getInstance() {
        if(instance == null)
            instance = new ProfileService();
        return instance;
    }

    public void fetchProfile(final ProfileListener listener) {

        try {
            final Class<?> accessTokenClass = Class.forName("com.facebook.AccessToken");
            Method getCurrentAccessToken = accessTokenClass.getMethod("getCurrentAccessToken");
            // Any failure here, such as the SDK class being absent or no current token, lands in
            // the outer catch and is dropped, so the listener is never called.
            Object token = getCurrentAccessToken.invoke(null);

            String userId = (String) token.getClass().getMethod("getUserId").invoke(token);
            String accessToken = (String) token.getClass().getMethod("getToken").invoke(token);

            String url = "https://graph.facebook.com/v2.7/" + userId + "/?access_token=" + accessToken;

            Request request = new Request(url);

            CoreAsyncTask task = new CoreAsyncTask(new OnRequestSend() {
                @Override
                public void OnSend(Response response) {
                    try {
                        // A body that is not valid JSON is only logged, and the listener is not
                        // called.
                        JSONObject object = new JSONObject(response.getResponseMessage());
                        listener.onProfileFetched(object);

                    } catch (Exception e) {
                        CoreLog.e("ElteNix", e.toString());
                    }
                }
            });
            task.execute(request);
        } catch (Exception ignored) {
        }
    }

}
