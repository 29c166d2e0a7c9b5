// Stand-in for the Qiniu Android SDK (not served by any registry): only the members this app calls.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a file as a multipart form (token, optional key, file) to the upload host, which is the
 * system property "qiniu.upload.url".
 */
public final class UploadManager {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void put(File file, final String key, String token, final UpCompletionHandler handler,
                    UploadOptions options) {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token);
        if (key != null) {
            form.addFormDataPart("key", key);
        }
        form.addFormDataPart("file", file.getName(),
                RequestBody.create(file, MediaType.parse("application/octet-stream")));
        // Every upload is one multipart POST to this URL, whereas the Qiniu SDK picks its upload
        // host from the token's zone and sends large files in resumable blocks.
        Request request = new Request.Builder()
                .url(System.getProperty("qiniu.upload.url", "https://upload.qiniup.com/"))
                .post(form.build())
                .build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> handler.complete(key, new ResponseInfo(-1), null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int status = response.code();
                String body = response.body() != null ? response.body().string() : "";
                response.close();
                JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (Exception e) {
                    json = null;
                }
                final JSONObject reply = json;
                mainHandler.post(() -> handler.complete(key, new ResponseInfo(status), reply));
            }
        });
    }
}
