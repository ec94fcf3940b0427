/*
 * Sends HTTP requests for callers that pass Haxe callback objects, and downloads URLs to files.
 * doHTTPRequest builds one shared Volley queue on its first call, then queues a byte-array request
 * whose result is passed to the success or failure HaxeObject. BytesRequest keeps the raw response
 * bytes. Every request uses the shared retry policy. Exceptions in the public methods are
 * swallowed, so callers learn of failure only through the fail callback or not at all.
 */
package com.brararen.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.velritor.lime.HaxeObject;

public class HTTPRequest {
    public static final String TAG = "HTTPRequest";

    /**
     * Created and started by the first doHTTPRequest call, which also sets isStarted.
     */
    private static RequestQueue queue;
    private static boolean isStarted;
    /**
     * 15000 ms timeout per attempt with a backoff multiplier of 1.0; the retry count below zero
     * means no attempt is retried.
     */
    private static RetryPolicy policy = new DefaultRetryPolicy(15000, -1, 1.0F);

    public static void nuke() {
        try {
            // Default trust managers and host name verification stay in place.
            SSLContext sc = SSLContext.getInstance("SSL");
            // Null key and trust managers make the context use the platform defaults; the
            // resulting factory becomes the default for every later HttpsURLConnection.
            sc.init(null, null, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Throwable ignored) {
        }
    }

    /**
     * Copies in chunks of up to 1024 bytes: a 2500-byte body is written as 1024, 1024 and 452
     * bytes. Both streams close on exit, and on error a partly written file can remain.
     */
    public static void downloadAndWrite(final String uri, final String path) {
        try (BufferedInputStream in = new BufferedInputStream(new URL(uri).openStream());
             FileOutputStream fileOutputStream = new FileOutputStream(path)) {
            byte dataBuffer[] = new byte[1024];
            int bytesRead;
            while ((bytesRead = in.read(dataBuffer, 0, 1024)) != -1) {
                fileOutputStream.write(dataBuffer, 0, bytesRead);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void doHTTPRequest(final String method, final String url, final String[] headersNames, final String[] headersValues, final HaxeObject onHTTPRequestSuccessCallback, final HaxeObject extraCallback,  final HaxeObject onHTTPRequestFailCallback, final String body, final boolean isBytes) {
        // The queue uses NoCache, so every request reaches the network.
        if (!isStarted) {
            isStarted = true;
            final NoCache cache = new NoCache();
            final BasicNetwork network = new BasicNetwork(new HurlStack());
            queue = new RequestQueue(cache, network);
            queue.start();
            nuke();
        }

        try {
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The failure callback always gets the fixed string ":(" and never the
                    // VolleyError.
                    onHTTPRequestFailCallback.call1("call1", ":(");
                }
            };
            BytesRequest request = new BytesRequest(getHttpMethodAsInt(method), url,
                    new Response.Listener<byte[]>() {
                        @Override
                        public void onResponse(byte[] response) {
                            // With isBytes false, the bytes are decoded with the platform default
                            // charset.
                            onHTTPRequestSuccessCallback.call1("call1", isBytes ? response : new String(response));
                        }
                    }, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    if (headersNames != null && headersValues != null) {
                        // Headers are paired by index and the names array sets the count, so
                        // headersValues must be at least as long. A later duplicate name
                        // overwrites an earlier one.
                        for (int i = 0; i < headersNames.length; i++) {
                            params.put(headersNames[i], headersValues[i]);
                        }
                    }

                    return params;
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    // A null body returns null, so no request body is sent.
                    return body != null ? body.getBytes() : null;
                }
            };
            queue.add(request);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Matching ignores case, so "post" gives POST. Any unknown name becomes GET. A null name
     * throws, and doHTTPRequest's try block catches that.
     */
    private static int getHttpMethodAsInt(final String m) {
        int method;
        if (m.equalsIgnoreCase("GET")) {
            method = Request.Method.GET;
        } else if (m.equalsIgnoreCase("POST")) {
            method = Request.Method.POST;
        } else if (m.equalsIgnoreCase("PUT")) {
            method = Request.Method.PUT;
        } else if (m.equalsIgnoreCase("DELETE")) {
            method = Request.Method.DELETE;
        } else if (m.equalsIgnoreCase("HEAD")) {
            method = Request.Method.HEAD;
        } else if (m.equalsIgnoreCase("OPTIONS")) {
            method = Request.Method.OPTIONS;
        } else if (m.equalsIgnoreCase("TRACE")) {
            method = Request.Method.TRACE;
        } else if (m.equalsIgnoreCase("PATCH")) {
            method = Request.Method.PATCH;
        } else method = Request.Method.GET;
        return method;
    }

    private static class BytesRequest extends Request<byte[]> {
        private final Response.Listener<byte[]> listener;
        /**
         * Always null, so getHeaders falls through to Volley's default headers unless a subclass
         * overrides it.
         */
        private final Map<String, String> headers = null;

        public BytesRequest(int method, String url, Response.Listener<byte[]> listener,
                            Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.listener = listener;
            setRetryPolicy(policy);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            if (headers == null) {
                return super.getHeaders();
            }
            return headers;
        }

        @Override
        protected void deliverResponse(byte[] response) {
            // Volley calls this once parsing succeeds and passes the bytes to the caller's
            // listener.
            listener.onResponse(response);
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            // Keeps the body as raw bytes. The cache entry is built from the response headers even
            // though the shared queue does not cache.
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
