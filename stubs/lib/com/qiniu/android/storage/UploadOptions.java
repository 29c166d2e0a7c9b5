// Stand-in for the Qiniu Android SDK (not served by any registry): only the members this app calls.
package com.qiniu.android.storage;

/** Per-upload options; the app passes none (null), so this carries no settings. */
public final class UploadOptions {
}
