// Stand-in for the Qiniu Android SDK (not served by any registry): only the members this app calls.
package com.qiniu.android.http;

/** The outcome of an upload: the HTTP status, or -1 when the request failed before a reply. */
public final class ResponseInfo {

    public final int statusCode;

    public ResponseInfo(int statusCode) {
        this.statusCode = statusCode;
    }
}
