/*
 * Collects the app version, the SDK version and an optional config version into a map. toJson
 * copies that map into a JSONObject for a request body.
 */
package com.eltenix.core.data;

import android.content.Context;

import com.eltenix.core.ElteNix;
import com.eltenix.core.utils.AppUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class RequestDataBuilder {

    private HashMap<String, Object> params = new HashMap<>();

    public RequestDataBuilder(Context ctx, String confVersion) {
        params.put("appVersion", AppUtils.getAppVersion(ctx));
        params.put("sdkVersion", ElteNix.getSdkVersion());
        // Both null and an empty string leave out the configVersion key entirely, rather than
        // sending it blank.
        if (confVersion != null && !confVersion.equals("")) {
            params.put("configVersion", confVersion);
        }
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry< String,Object > e = it.next();
                data.put(e.getKey(), e.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
