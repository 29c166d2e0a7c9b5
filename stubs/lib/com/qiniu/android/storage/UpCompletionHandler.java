// Stand-in for the Qiniu Android SDK (not served by any registry): only the members this app calls.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    /** Called on the main thread; response is the reply's JSON, or null when there is none. */
    void complete(String key, ResponseInfo info, JSONObject response);
}
