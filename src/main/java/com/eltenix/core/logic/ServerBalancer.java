/*
 * Fetches worker-server settings from a balancing endpoint and uploads queued metric batches to
 * that worker. start waits for the advertiser ID lookup and then calls requestWorkerServerUrl,
 * which posts a signed request carrying the stored config version. The JSON reply decides whether
 * the cached NetworkStorage is reused, rebuilt or reset, and the result is handed to the callback
 * on the main thread. sendMetricStorage collects device ids, wraps the batches in PendingMetrics
 * and passes them to sendStorage, which uploads one batch per request. When no worker is known, or
 * a request fails, the unsent batches go back to UserStorageManager and are persisted.
 */
package com.eltenix.core.logic;

import android.content.Context;
import android.os.Handler;

import com.eltenix.core.data.RequestDataBuilder;
import com.eltenix.core.network.CoreAsyncTask;
import com.eltenix.core.network.OnRequestSend;
import com.eltenix.core.network.Request;
import com.eltenix.core.network.Response;
import com.eltenix.core.network.ResponseCallback;
import com.eltenix.core.utils.AdvertiserIdCallback;
import com.eltenix.core.utils.DeviceIdsListener;
import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.IOUtils;
import com.eltenix.core.utils.user.PendingMetrics;
import com.eltenix.core.utils.log.CoreLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerBalancer {

    public static final String TAG = "c";

    /**
     * Request balancer
     *
     * To know where to send metrics, a worker server is needed.
     * For this, requests go to the balancer, which answers where the worker server is.
     *
     * @param callback method that is called back with the information
     */
    public static void start(final Context context, final ResponseCallback callback) {
        // The advertiser ID and tracking flag passed to onResult are not read here; the lookup
        // only delays the balancer request until it has completed.
        DeviceUtils.getAdvertiserID(context, new AdvertiserIdCallback() {
            @Override
            public void onResult(String advertiserId, boolean limitAdTracking) {
                requestWorkerServerUrl(context, callback);
            }
        });
    }

    private static void requestWorkerServerUrl(final Context context, final ResponseCallback callback) {
        // The settings saved earlier may be null; their config version, or null, goes into the
        // request body, and the object itself is reused for result codes 0 and 2.
        final NetworkStorage balancedStorage = IOUtils.loadStorage(context, NetworkStorage.class, NetworkStorage.TAG, true);

        final Request request = new Request("https://balancer.analytics.example/web");
        request.addParameter("f", "get_worker_server_url_v3");
        request.addParameter("id", SDKClient.getInstance().getApplicationKey());
        request.setNeedSigned(true);
        request.setPostData(new RequestDataBuilder(context, balancedStorage != null ? balancedStorage.getConfigVersion() : null).toJson().toString().getBytes());

        new CoreAsyncTask(new OnRequestSend() {
            @Override
            public void OnSend(Response response) {
                NetworkStorage storage = null;
                try {
                    String message = response.getResponseMessage();
                    if (message != null && !message.equals("")) {
                        JSONObject jsonObject = new JSONObject(message);
                        // A missing "result" gives -1, which takes the else branch and builds
                        // settings from the whole reply. The other optInt fields default to 0 and
                        // "worker" to an empty string when absent.
                        int result = jsonObject.optInt("result", -1);
                        String worker = jsonObject.optString("worker");
                        int timeForRequest = jsonObject.optInt("timeForRequest");
                        int countForRequest = jsonObject.optInt("countForRequest");
                        int eventParamsCount = jsonObject.optInt("eventParamsCount");
                        // Code 0 keeps the stored settings, 1 builds new ones from the reply, and
                        // 2 keeps the stored ones but clears their excludes and config version.
                        // Any other non-negative code, such as 3, leaves storage null. In each of
                        // these cases the worker, timing, count, param count and custom-UDID flag
                        // are then overwritten from the reply.
                        if (result >= 0) {
                            switch (result) {
                                case 0:
                                    storage = balancedStorage;
                                    break;
                                case 1:
                                    storage = new NetworkStorage(jsonObject);
                                    break;
                                case 2:
                                    storage = balancedStorage;
                                    if (storage != null) {
                                        storage.clearExcludes();
                                        storage.clearConfigVersion();
                                    }
                                    break;
                            }

                            // Reached for code 0 or 2 when nothing was stored, and for unknown
                            // codes.
                            if (storage == null) {
                                storage = new NetworkStorage();
                            }

                            storage.setWorker(worker);
                            storage.setTimeForRequest(timeForRequest);
                            storage.setCountForRequest(countForRequest);
                            storage.setEventParamsCount(eventParamsCount);
                            storage.setUseCustomUDID(jsonObject.optBoolean("useCustomUDID", false));
                        } else {
                            storage = new NetworkStorage(jsonObject);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; storage keeps whatever was assigned before
                    // the exception, or falls through to the default below.
                    CoreLog.e("ElteNix", "", e);
                }

                // A null or empty message or a parse failure yields default settings, so the
                // callback never receives null.
                if (storage == null) {
                    storage = new NetworkStorage();
                }

                if (callback != null) {
                    notifyOnMainThread(context, callback, storage);
                }
            }
        }).execute(request);
    }

    /**
     * Posting to the main looper makes onResult run on the UI thread, whatever thread delivered
     * OnSend.
     */
    private static void notifyOnMainThread(Context context, final ResponseCallback callback, final NetworkStorage networkStorage) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(networkStorage);
            }
        });
    }

    static void sendMetricStorage(Context context, final NetworkStorage networkStorage, final ArrayList<MetricsStorage> storages) {
        // An empty worker address means no server is known yet, so the batches are stored for a
        // later attempt instead of being sent.
        if (networkStorage == null || networkStorage.getWorker().length() == 0) {
            CoreLog.i(TAG, "Not active node server. Save ...");
            saveForLater(storages);
            return;
        }

        DeviceUtils.getDeviceIDs(context, new DeviceIdsListener() {
            @Override
            public void onDeviceIds(String udid, String previousId) {
                PendingMetrics pm = new PendingMetrics();
                pm.setUserId(udid);
                pm.setPrevUserId(previousId);
                pm.setAppStorage(networkStorage);
                pm.setMetricsStorages(storages);

                // Both run once on the whole list, before the first upload starts.
                pm.mergeMetricsStorages();
                pm.propagateUserIds();

                sendStorage(pm);
            }
        });
    }

    /**
     * Uploads are sequential: each HTTP 200 reply polls and sends the next batch, and the chain
     * ends when pollMetricsStorage returns null.
     */
    private static void sendStorage(final PendingMetrics pendingMetrics) {
        final MetricsStorage storage = pendingMetrics.pollMetricsStorage();
        final NetworkStorage net = pendingMetrics.getAppStorage();
        if (storage == null) {
            return;
        }

        boolean useCustomUdid = net.isUseCustomUDID();
        String json = storage.toJSON().toString();

        final Request request = new Request(net.getWorker() + "/core");
        request.addParameter("id", SDKClient.getInstance().getApplicationKey());
        request.addParameter("uid", pendingMetrics.getUserId());
        request.addParameter("prev", pendingMetrics.getPrevUserId());
        // The batch's own custom ids are added only when the balancer reply enabled useCustomUDID.
        if (useCustomUdid) {
            request.addParameter("cuid", storage.getUserId());
            request.addParameter("pcuid", storage.getPrevUserId());
        }
        request.setNeedSigned(true);
        request.setPostData(json.getBytes());

        new CoreAsyncTask(new OnRequestSend() {
            @Override
            public void OnSend(Response response) {
                // Only 200 counts as success; any other code, such as 201 or 500, stops the chain
                // and requeues.
                if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    CoreLog.i("ElteNix", "Metric storage has been send successfully");
                    sendStorage(pendingMetrics);
                } else {
                    ArrayList<MetricsStorage> unsent = pendingMetrics.getMetricsStorages();
                    // The failed batch was already polled off the queue, so it is put back at
                    // index 0, ahead of the untried batches, to keep their order.
                    unsent.add(0, storage);
                    saveForLater(unsent);
                }
            }
        }).execute(request);
    }

    private static void saveForLater(ArrayList<MetricsStorage> storages) {
        // The batches are prepended to the active user's queue through restoreMetrics, and then
        // all user storage is saved.
        UserStorageManager us = SDKClient.getInstance().getUsersStorages();
        us.restoreMetrics(storages);
        SDKClient.getInstance().saveUsersStorages();
    }
}
