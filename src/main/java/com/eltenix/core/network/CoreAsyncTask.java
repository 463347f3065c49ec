/*
 * Runs one Request on a background thread with AsyncTask and hands the Response to an
 * OnRequestSend listener in onPostExecute, on the main thread. A failed request never throws to
 * the caller. A missing INTERNET permission, or any exception while connecting, writing or
 * reading, yields a Response with code 0 and an empty body. A null request yields a null Response.
 */
package com.eltenix.core.network;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.eltenix.core.logic.SDKClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CoreAsyncTask extends AsyncTask {

    public static final String TAG = CoreAsyncTask.class.getSimpleName();

    @Override
    protected Object doInBackground(Object[] objects) {
        // Only the first element passed to execute is used, and it must be a Request.
        return doRequest((Request) objects[0]);
    }

    @Override
    protected void onPostExecute(Object objects) {
        deliverResponse((Response) objects);
    }

    private OnRequestSend listener;

    public CoreAsyncTask(OnRequestSend listener) {
        this.listener = listener;
    }

    protected Response doRequest(Request... params) {
        Request request = params[0];
        Response response = null;

        // The permission is checked on every request, through the SDKClient context.
        int res = SDKClient.getInstance().getContext().checkCallingOrSelfPermission(android.Manifest.permission.INTERNET);
        if (res != PackageManager.PERMISSION_GRANTED) {
            Log.e("ElteNixCheat", "Permission denied (missing INTERNET permission?)");
            response = new Response(0, "");
        } else {
            if (request != null) {
                response = sendRequest(request);
            }
        }

        return response;
    }

    protected void deliverResponse(Response result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.OnSend(result);
        }
    }

    private Response sendRequest(Request request) {
        Response response;
        try {
            URL url = new URL(request.getFullUrl());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // A body is written only for POST with non-null post data, and it is the zipped form
            // from getZippedPostData.
            if (request.getHttpMethod() == HttpMethod.POST && request.getPostData() != null) {
                urlConnection.setDoOutput(true);
                OutputStream os = urlConnection.getOutputStream();
                os.write(request.getZippedPostData());
                os.flush();
                os.close();
            }
            InputStream in = urlConnection.getInputStream();
            String responseMessage = readStream(in);
            // The response code is read after the body. A non-2xx status makes getInputStream
            // throw, which is caught below, so the caller gets code 0 and loses the real status.
            response = new Response(urlConnection.getResponseCode(), responseMessage);
        } catch (Exception e) {
            response = new Response(0, "");
        }
        return response;
    }

    private static String readStream(InputStream in) throws IOException {
        byte[] buffer = new byte[1024 * 32];
        int n = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 32 KiB chunks until read returns -1 (or 0), then decodes with the platform
        // default charset, which is UTF-8 on Android.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray());
    }
}
