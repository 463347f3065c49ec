/*
 * Detects device clock tampering by comparing the device clock with a time saved on the previous
 * run and with a time fetched once from the server. The singleton keeps both reference times in
 * fields, and each verify call refreshes savedTime from the file before overwriting that file with
 * the current time. Only the first verify call in a process, when a listener is given, does the
 * network fetch. Later calls reuse the cached serverTime and answer the listener at once.
 * getTimeStatus turns the three times into Valid, Forward or Rewind.
 */
package com.eltenix.cheat.identity;

import android.content.Context;
import android.os.Build;

import com.eltenix.cheat.consts.TimeStatus;
import com.eltenix.cheat.listener.OnTimeReceivedListener;
import com.eltenix.cheat.listener.OnTimeVerifyListener;
import com.eltenix.core.network.CoreAsyncTask;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.network.OnRequestSend;
import com.eltenix.core.network.Request;
import com.eltenix.core.network.Response;
import com.eltenix.core.utils.DeviceUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeVerifier {
    private static TimeVerifier instance = null;
    /**
     * Epoch seconds when the singleton was created; nothing in this class reads it again.
     */
    private long startTime;
    private long savedTime;
    private long serverTime;

    public static TimeVerifier getInstance() {
        if (instance == null) {
            instance = new TimeVerifier();
        }
        return instance;
    }

    private TimeVerifier() {
        this.startTime = System.currentTimeMillis() / 1000L;
    }

    public void verify(final OnTimeVerifyListener listener) {
        // The saved time must be read before saveTime overwrites it; in the other order savedTime
        // would always equal the current time and a rewind could never be seen.
        this.savedTime = loadSavedTime();
        saveTime();
        if (listener != null) {
            // serverTime stays 0 until the first fetch answers, so only that first call goes to
            // the network. With a null listener nothing is fetched, though the time file is still
            // refreshed.
            if (this.serverTime == 0L) {
                fetchServerTime(new OnTimeReceivedListener() {
                    @Override
                    public void onTimeReceived(long time) {
                        TimeVerifier.this.serverTime = time;
                        listener.onVerify(TimeVerifier.this.getTimeStatus());
                    }
                });
            } else {
                listener.onVerify(getTimeStatus());
            }
        }
    }

    /**
     * Writes the current time, which the next run loads as savedTime.
     */
    private void saveTime() {
        Context context = SDKClient.getInstance().getContext();
        // MODE_PRIVATE replaces the previous contents, so the file only ever holds the latest
        // run's time, as decimal epoch seconds.
        try (FileOutputStream out = context.openFileOutput("timed", Context.MODE_PRIVATE)) {
            out.write(String.valueOf(System.currentTimeMillis() / 1000L).getBytes());
        } catch (Exception ex) {

            // On a write failure the old value stays in the file, and the next run compares
            // against that.
            ex.printStackTrace();
            return;
        }
    }

    private long loadSavedTime() {
        Context context = SDKClient.getInstance().getContext();
        // The current time is the fallback, so a missing file (first run) or text that does not
        // parse gives a savedTime that can never trigger Rewind.
        long res = System.currentTimeMillis() / 1000L;
        try (FileInputStream in = context.openFileInput("timed")) {
            String text = "";
            // Reads one byte at a time and casts each to a char, which works for the plain ASCII
            // digits that saveTime writes.
            while (in.available() > 0) {
                text = text + String.valueOf((char) in.read());
            }
            res = Long.parseLong(text);

        } catch (Exception ex) {
            return res;
        }
        return res;
    }

    /**
     * The callback runs on the main thread. An empty body, from a failed request or denied
     * permission, falls back to device time. Bad JSON or a missing "time" key means timeListener
     * is never called.
     */
    private void fetchServerTime(final OnTimeReceivedListener timeListener) {
        String url = "https://balancer.eltenix.com/web";
        Request request = new Request(url);
        request.addParameter("f", "get_current_time");
        request.addParameter("id", SDKClient.getInstance().getApplicationKey());
        request.addParameter("uid", Build.SERIAL);
        // The request is marked for signing; the fields above go out as query parameters built by
        // Request.
        request.setNeedSigned(true);

        CoreAsyncTask task = new CoreAsyncTask(new OnRequestSend() {
            @Override
            public void OnSend(Response result) {
                try {
                    if (!result.getResponseMessage().equals("")) {
                        JSONObject response = new JSONObject(result.getResponseMessage());
                        if (response.has("time") &&
                                timeListener != null) {
                            // optLong returns 0 when "time" is present but not a number, and that
                            // 0 is then passed on as the server time.
                            long time = response.optLong("time");
                            timeListener.onTimeReceived(time);
                        }
                    } else {
                        timeListener.onTimeReceived(DeviceUtils.getCurrentUnixTime());
                    }
                } catch (JSONException e) {
                }
            }
        });
        task.execute(request);
    }

    public TimeStatus getTimeStatus() {
        long nowTime = System.currentTimeMillis() / 1000L;
        // one hour of tolerance before a clock change counts
        if ((this.savedTime <= nowTime + 3600L) && (this.serverTime <= nowTime + 3600L)) {

            // A server time over an hour behind the device means the device clock was moved ahead.
            // For example, with serverTime = 5000 and now = 10000, 8600 < 10000 gives Forward. If
            // serverTime is still 0, any clock past 3600 seconds also lands here.
            if (this.serverTime + 3600L < nowTime) {
                return TimeStatus.Forward;
            }
            return TimeStatus.Valid;
        }

        return TimeStatus.Rewind;
    }
}
