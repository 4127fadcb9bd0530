/*
 * Sends API calls through the shared Volley queue that CacheHelper owns and turns each text answer
 * into a JSONObject for the caller. request builds the URL and form, may post a cached copy to the
 * main thread first, and then queues an ApiCall. On success the answer is cached if asked,
 * delivered and scanned for commands. On failure it goes to the per-call or the client-wide error
 * listener. The base URL is static and shared by every instance.
 */
package network;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import mobi.valremex.R;
import mobi.valremex.app.CoreApplication;

import network.ApiRequests.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.UserPrefs;

/**
 * The app's client of its backend API, on Volley. Paths are relative to the base URL (a leading
 * '/' is dropped) unless they are absolute http(s) URLs. GET params go in the query string, other
 * methods send them as a form body. Every request carries the session in a Cookie header
 * (session_id, user_token, user_id from UserPrefs). Answers are JSON objects; an answer's top-level
 * key named like a registered command is handed to that command's handler.
 */
public class ApiClient2 implements ApiClient {
    private static ApiClient2 instance;
    /**
     * Null until set or first read; setting null makes the next getBaseUrl reload the string
     * resource.
     */
    private static String baseUrl;

    /**
     * Used when a call passes no error listener; the singleton's is null, so fail drops its
     * unhandled errors.
     */
    public final Response.ErrorListener errorListener;
    /**
     * A raw map: only values that are CommandHandlers take part, and null means no command
     * dispatch at all.
     */
    public final Map commandHandlers;
    /**
     * Posts cached answers, so the listener runs on the main thread after request has returned, as
     * Volley's own deliveries do.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ApiClient2() {
        this(null, null);
    }

    public ApiClient2(Response.ErrorListener errorListener) {
        this(errorListener, null);
    }

    /**
     * commandHandlers maps command names to their CommandHandler.
     */
    public ApiClient2(Response.ErrorListener errorListener, Map commandHandlers) {
        this.errorListener = errorListener;
        this.commandHandlers = commandHandlers;
    }

    public static synchronized ApiClient2 getInstance() {
        if (instance == null) {
            instance = new ApiClient2();
        }
        return instance;
    }

    public static ApiClient2 getClient() {
        return getInstance();
    }

    /**
     * Points the app at another backend, e.g. "http://127.0.0.1:8080/".
     */
    public static synchronized void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * The setter's value, else the string resource api_base_url.
     */
    public static synchronized String getBaseUrl() {
        if (baseUrl == null) {
            baseUrl = CoreApplication.getInstance().getString(R.string.api_base_url);
        }
        return baseUrl;
    }

    public static String buildUrl(int method, String path, Map params) {
        String url;
        if (path.startsWith("http://") || path.startsWith("https://")) {
            url = path;
        } else {
            String base = getBaseUrl();
            // All leading slashes are stripped so that the join below leaves exactly one slash
            // between base and path.
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            url = (base.endsWith("/") ? base : base + "/") + path;
        }
        if (method == Request.Method.GET) {
            Map<String, String> query = formOf(params);
            if (!query.isEmpty()) {
                Uri.Builder builder = Uri.parse(url).buildUpon();
                for (Map.Entry<String, String> entry : query.entrySet()) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
                url = builder.build().toString();
            }
        }
        return url;
    }

    /**
     * Params as strings; null values are left out.
     */
    public static Map<String, String> formOf(Map params) {
        // Keeps the iteration order of params. Entries with a null key are dropped too, and values
        // become strings through String.valueOf, so 5 becomes "5".
        Map<String, String> form = new LinkedHashMap<>();
        if (params != null) {
            for (Object o : params.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
        }
        return form;
    }

    /**
     * Rebuilt on each call from the current UserPrefs, so a changed login applies to the next
     * send. Example: token "a b" and id "7" with no session give "user_token=a+b; user_id=7".
     */
    public static Map<String, String> sessionHeaders() {
        Map<String, String> headers = new HashMap<>();
        UserPrefs prefs = CoreApplication.getInstance().getUserAuthenticationData();
        StringBuilder cookie = new StringBuilder();
        appendCookie(cookie, "session_id", prefs.getString("sessionID", ""));
        appendCookie(cookie, "user_token", prefs.getUserToken());
        appendCookie(cookie, "user_id", prefs.getUserId());
        if (cookie.length() > 0) {
            headers.put("Cookie", cookie.toString());
        }
        return headers;
    }

    private static void appendCookie(StringBuilder cookie, String name, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        try {
            if (cookie.length() > 0) {
                cookie.append("; ");
            }
            cookie.append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void request(int method, String path, Map params, final ResponseListener listener, boolean useCache, Response.ErrorListener errorListener) {
        final Response.ErrorListener onError = errorListener != null ? errorListener : this.errorListener;
        final CacheHelper cache = CoreApplication.getInstance().getNetworkHelper();
        final String url = buildUrl(method, path, params);
        // GET params are already in the URL, so the form is left empty; because the form is part
        // of the cache key, a GET is keyed by method and full URL.
        final Map<String, String> form = method == Request.Method.GET ? new HashMap<>() : formOf(params);
        // Read on the calling thread before the call is queued; the fresh answer is later compared
        // with this snapshot.
        final String cached = useCache ? cache.getCachedString(url, form, method) : null;
        if (cached != null) {
            // The cached copy goes out with fromCache true and unchanged false; cached text that
            // does not parse is skipped without a message.
            mainHandler.post(() -> {
                try {
                    deliver(listener, new JSONObject(cached), true, false);
                } catch (JSONException ignored) {
                }
            });
        }
        // Runs on the main thread. A body that is not a JSON object becomes a ParseError and is
        // neither cached, delivered nor scanned for commands.
        ApiCall call = new ApiCall(method, url, form, body -> {
            JSONObject json;
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                fail(onError, new ParseError(e));
                return;
            }
            if (useCache) {
                cache.putCachedString(url, form, method, body);
            }
            // unchanged is true only when a cached copy was found and the body is the same text;
            // with useCache false, cached is null and unchanged is false.
            deliver(listener, json, false, body.equals(cached));
            dispatchCommands(json);
        }, error -> {
            cache.log(method + " " + url + " failed: " + error);
            fail(onError, error);
        });
        // Tagging with this lets cancelRequests cancel only this client's calls on the shared
        // queue.
        call.setTag(this);
        cache.getRequestQueue().add(call);
    }

    private static void deliver(ResponseListener listener, JSONObject json, boolean fromCache, boolean unchanged) {
        if (listener != null) {
            listener.onResult(json, fromCache, unchanged);
        }
    }

    private static void fail(Response.ErrorListener onError, VolleyError error) {
        if (onError != null) {
            onError.onErrorResponse(error);
        }
    }

    /**
     * Each top-level key that names a registered command goes to its handler, with the key's
     * object (an empty object when the value is not one).
     */
    public void dispatchCommands(JSONObject json) {
        // Example: {"notify":{"n":2},"count":3,"gone":null} with handlers for notify and count
        // gives notify {"n":2} and count an empty object; gone is skipped as JSON null.
        if (commandHandlers == null) {
            return;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String command = keys.next();
            Object handler = commandHandlers.get(command);
            if (handler instanceof CommandHandler && !json.isNull(command)) {
                JSONObject payload = json.optJSONObject(command);
                ((CommandHandler) handler).dispatchEvent(command, payload != null ? payload : new JSONObject());
            }
        }
    }

    @Override
    public void cancelRequests() {
        // Cancelled Volley requests deliver neither an answer nor an error; a cached copy already
        // posted to mainHandler still arrives.
        CoreApplication.getInstance().getNetworkHelper().getRequestQueue().cancelAll(this);
    }

    /**
     * Drops the requests still pending, so only the next one is answered.
     */
    public void reset() {
        cancelRequests();
    }

    /**
     * One API request: the answer as text, the params as form body for non-GET methods.
     */
    public static class ApiCall extends Request<String> {
        private final Map<String, String> form;
        private final Response.Listener<String> listener;

        public ApiCall(int method, String url, Map<String, String> form, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.form = form;
            this.listener = listener;
            // Volley's disk cache is bypassed, so answers are cached only in CacheHelper's map;
            // the policy below allows one attempt with a 20 second timeout.
            setShouldCache(false);
            // Not repeated on timeout: most calls change state on the server.
            setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        }

        @Override
        public Map<String, String> getHeaders() {
            return sessionHeaders();
        }

        @Override
        protected Map<String, String> getParams() {
            return form;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            try {
                // Runs on a network thread with the charset from Content-Type, or UTF-8 when none
                // is given; the null cache entry stores nothing.
                String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                return Response.success(body, null);
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(String body) {
            listener.onResponse(body);
        }
    }
}
