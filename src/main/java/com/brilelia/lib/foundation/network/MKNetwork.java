package com.brilelia.lib.foundation.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.brilelia.lib.foundation.network.volley.RequestQueue;

import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP access over Volley: GET sends the params as query string, POST as a form body; null values
 * go out as "". The reply body is parsed to a JSONObject; any failure goes to onError().
 */
public class MKNetwork {

    private static MKNetwork mInstance;

    private RequestQueue requestQueue;

    public interface NetworkListener {
        void onSuccess(JSONObject jsonObject);

        void onError();
    }

    public static synchronized MKNetwork getInstance() {
        if (mInstance == null) {
            mInstance = new MKNetwork();
        }
        return mInstance;
    }

    public void init(Context context) {
        File cacheDir = new File(context.getCacheDir(), "volley");
        requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void get(String url, Map<String, String> params, NetworkListener listener) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : notNull(params).entrySet()) {
                query.append(query.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            listener.onError();
            return;
        }
        if (query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        send(Request.Method.GET, url, null, listener);
    }

    public void post(String url, Map<String, String> params, NetworkListener listener) {
        send(Request.Method.POST, url, notNull(params), listener);
    }

    private static Map<String, String> notNull(Map<String, String> params) {
        Map<String, String> map = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                map.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return map;
    }

    private void send(int method, String url, final Map<String, String> form, final NetworkListener listener) {
        Request<JSONObject> request = new Request<JSONObject>(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return form;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    return Response.success(new JSONObject(body), null);
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(JSONObject jsonObject) {
                listener.onSuccess(jsonObject);
            }
        };
        request.setShouldCache(false);
        // no retry: a repeated POST could place an order twice
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        requestQueue.add(request);
    }
}
