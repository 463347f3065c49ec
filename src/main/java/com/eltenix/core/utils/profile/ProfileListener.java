/*
 * Callback through which a fetched profile is handed over as JSON.
 */
package com.eltenix.core.utils.profile;

import org.json.JSONObject;

public interface ProfileListener {

    void onProfileFetched(JSONObject profile);
}
