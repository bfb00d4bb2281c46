/*
 * Runs a single-file multipart POST off the main thread and hands the parsed reply to an optional
 * listener. doInBackground takes the file path as its first argument and streams the file between
 * a boundary header and trailer. On HTTP 200 it reads the body and parses it as JSON, and every
 * error path goes through failure(). onPostExecute sets finish and notifies the listener; a
 * cancelled task reaches onCancelled instead.
 */
package com.lorbefen.mall.task;

import android.content.Context;
import android.os.AsyncTask;

import com.brilelia.lib.business.base.MKUrl;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Uploads one photo file (multipart part "file") to MKUrl.URL_POST_IMG. The result is the reply
 * JSON, or {"code":-1} on any failure; never null.
 */
public class UpLoadPhotoTask extends AsyncTask<String, Void, JSONObject> {

    public interface onUploadListener {
        void onPostExecute(JSONObject result, UpLoadPhotoTask task);

        void onCancelled(JSONObject result, UpLoadPhotoTask task);
    }

    private onUploadListener listener;
    private boolean finish;

    /**
     * The context is not kept or used.
     */
    public UpLoadPhotoTask(Context context) {
    }

    public void setListener(onUploadListener listener) {
        this.listener = listener;
    }

    /** True once onPostExecute has run; never for a cancelled task. */
    public boolean isFinish() {
        return finish;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // The timestamp makes the boundary unlikely to occur inside the image bytes; the same
        // string must appear in the Content-Type header and in both delimiters below.
        String boundary = "----mall" + System.currentTimeMillis();
        File file = new File(params[0]);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(MKUrl.URL_POST_IMG).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
                // The part headers end with a blank line (CRLF CRLF) before the raw bytes; the
                // part is labelled image/jpeg whatever the file holds.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                byte[] buf = new byte[8192];
                // Copies in 8 KB chunks, so the image is never held whole in memory; read returns
                // -1 at end of file.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                // The closing delimiter carries two trailing dashes, which ends the multipart
                // body.
                out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            // Any status but 200, including other 2xx codes, counts as failure, and the body is
            // then not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return failure();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            // A body that is not a JSON object throws JSONException, which the catch below turns
            // into failure().
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            return failure();
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * put(String, int) declares JSONException, so the catch is needed to compile; with this
     * non-null key the result is {"code":-1}.
     */
    private static JSONObject failure() {
        try {
            return new JSONObject().put("code", -1);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        finish = true;
        if (listener != null) listener.onPostExecute(result, this);
    }

    @Override
    protected void onCancelled(JSONObject result) {
        // result can be null when the task was cancelled before doInBackground returned, so the
        // listener gets failure() in its place; finish stays false.
        if (listener != null) listener.onCancelled(result != null ? result : failure(), this);
    }
}
