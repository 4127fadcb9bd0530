/*
 * Lets callers pick whichever method name suits them, while every shorter form fills in the
 * missing arguments and reaches the six-argument request. A missing useCache becomes no cache, and
 * a missing error listener becomes null. A plain ResponseListener is wrapped by typed before it
 * enters the links of the ring that take a ResponseListener2. The (ResponseListener) casts only
 * widen a ResponseListener2 to the full form's parameter type. getInstance hands out the shared
 * ApiClient2, whose override of request ends the ring.
 */
package network;

import com.android.volley.Response;

import java.util.Map;

import network.ApiRequests.ResponseListener;
import network.ApiRequests.ResponseListener2;

import org.json.JSONObject;

/**
 * The request surface of ApiClient2 and of the screens and warehouses that delegate to one.
 * Callers name each request shape several ways; every name ends in the full form
 * request(method, path, params, listener, useCache, errorListener). That form and its other names
 * (requestWithListener, requestWithErrorListener, requestWithError) default to each other in a
 * ring, so an implementation overrides one of them and one of cancelAll / cancelRequests.
 * useCache delivers the cached answer of an earlier identical GET first; a null errorListener means
 * the client's own one.
 */
public interface ApiClient {

    /**
     * This is always the ApiClient2 singleton, created on the first call with no error listener
     * and no command handlers of its own.
     */
    static ApiClient getInstance() {
        return ApiClient2.getInstance();
    }

    // Full form and its ring.

    default void request(int method, String path, Map params, ResponseListener listener, boolean useCache, Response.ErrorListener errorListener) {
        // If an implementation overrides none of the four ring methods, a call here goes through
        // request, requestWithListener, requestWithErrorListener and requestWithError and back to
        // request until the stack overflows.
        requestWithListener(method, path, params, listener, useCache, errorListener);
    }

    default void requestWithListener(int method, String path, Map params, ResponseListener listener, boolean useCache, Response.ErrorListener errorListener) {
        // typed is needed here because this overload takes a ResponseListener2, and a plain
        // ResponseListener is not one.
        requestWithErrorListener(method, path, params, typed(listener), useCache, errorListener);
    }

    default void requestWithErrorListener(int method, String path, Map params, ResponseListener2<? super JSONObject> listener, boolean useCache, Response.ErrorListener errorListener) {
        requestWithError(method, path, params, listener, useCache, errorListener);
    }

    default void requestWithError(int method, String path, Map<String, String> params, ResponseListener2 listener, boolean useCache, Response.ErrorListener errorListener) {
        // The raw ResponseListener2 is passed on as a plain ResponseListener; its default onResult
        // forwards to onResponse, so the same listener object receives the answer.
        request(method, path, params, (ResponseListener) listener, useCache, errorListener);
    }

    default void sendRequest(int method, String path, Map params, ResponseListener2<? super JSONObject> listener, boolean useCache, Response.ErrorListener errorListener) {
        request(method, path, params, (ResponseListener) listener, useCache, errorListener);
    }

    // With an error listener, no cache.

    default void request(int method, String path, Map params, ResponseListener2<? super JSONObject> listener, Response.ErrorListener errorListener) {
        // false means no cached copy is looked up or stored; the given error listener, even a null
        // one, goes through unchanged.
        request(method, path, params, (ResponseListener) listener, false, errorListener);
    }

    default void requestAsync(int method, String path, Map params, ResponseListener listener, Response.ErrorListener errorListener) {
        request(method, path, params, listener, false, errorListener);
    }

    default void requestWithErrorListener(int method, String path, Map params, ResponseListener listener, Response.ErrorListener errorListener) {
        request(method, path, params, listener, false, errorListener);
    }

    default void requestWithErrorListener(int method, String path, Map params, ResponseListener2<? super JSONObject> listener, Response.ErrorListener errorListener) {
        request(method, path, params, (ResponseListener) listener, false, errorListener);
    }

    default void requestWithListener(int method, String path, Map<String, String> params, ResponseListener2 listener, Response.ErrorListener errorListener) {
        request(method, path, params, (ResponseListener) listener, false, errorListener);
    }

    default void sendRequest(int method, String path, Map params, ResponseListener2<? super JSONObject> listener, Response.ErrorListener errorListener) {
        request(method, path, params, (ResponseListener) listener, false, errorListener);
    }

    default void requestJson(int method, String path, Map params, ResponseListener2<? super JSONObject> listener, Response.ErrorListener errorListener) {
        request(method, path, params, (ResponseListener) listener, false, errorListener);
    }

    default void fetchJson(int method, String path, Map params, ResponseListener2<? super JSONObject> listener, Response.ErrorListener errorListener) {
        request(method, path, params, (ResponseListener) listener, false, errorListener);
    }

    // With the client's own error listener, no cache.

    default void request(int method, String path, Map params, ResponseListener listener) {
        // The null error listener makes the implementation use its own, as ApiClient2 does with
        // the listener given to its constructor; when that one is null too, errors reach nobody.
        request(method, path, params, listener, false, null);
    }

    default void request(int method, String path, Map params, ResponseListener2<? super JSONObject> listener) {
        request(method, path, params, (ResponseListener) listener, false, null);
    }

    default void requestSimple(int method, String path, Map params, ResponseListener listener) {
        request(method, path, params, listener, false, null);
    }

    default void requestSimple(int method, String path, Map<String, String> params, ResponseListener2 listener) {
        request(method, path, params, (ResponseListener) listener, false, null);
    }

    default void fetch(int method, String path, Map params, ResponseListener2<? super JSONObject> listener) {
        request(method, path, params, (ResponseListener) listener, false, null);
    }

    default void send(int method, String path, Map params, ResponseListener2<? super JSONObject> listener) {
        request(method, path, params, (ResponseListener) listener, false, null);
    }

    default void sendRequest(int method, String path, Map params, ResponseListener2<? super JSONObject> listener) {
        request(method, path, params, (ResponseListener) listener, false, null);
    }

    default void sendPageRequest(int method, String path, Map params, ResponseListener2<? super JSONObject> listener) {
        request(method, path, params, (ResponseListener) listener, false, null);
    }

    /**
     * Errors are dropped instead of going to the client's error listener.
     */
    default void sendSilentRequest(int method, String path, Map params, ResponseListener2<? super JSONObject> listener) {
        // The empty lambda is non-null, and that is what keeps the fallback to the client's own
        // listener from being taken.
        request(method, path, params, (ResponseListener) listener, false, error -> {
        });
    }

    // With the client's own error listener, cache as asked.

    default void requestCached(int method, String path, Map params, ResponseListener listener, boolean useCache) {
        // With useCache true, a cached answer is delivered first and the fresh one follows, so the
        // listener can be called twice for one request.
        request(method, path, params, listener, useCache, null);
    }

    default void requestWithCallback(int method, String path, Map params, ResponseListener2<? super JSONObject> listener, boolean useCache) {
        request(method, path, params, (ResponseListener) listener, useCache, null);
    }

    default void requestJson(int method, String path, Map<String, String> params, ResponseListener2 listener, boolean useCache) {
        request(method, path, params, (ResponseListener) listener, useCache, null);
    }

    default void sendRequest(int method, String path, Map params, ResponseListener2<? super JSONObject> listener, boolean useCache) {
        request(method, path, params, (ResponseListener) listener, useCache, null);
    }

    // Cancels the requests this client started; the two names default to each other.

    default void cancelAll() {
        // ApiClient2 overrides cancelRequests, so both names cancel its tagged requests; an
        // implementation that overrides neither would loop between the two.
        cancelRequests();
    }

    default void cancelRequests() {
        cancelAll();
    }

    /**
     * Returns null unchanged, returns a ResponseListener2 as itself, and otherwise returns a
     * wrapper. Example: a plain listener L becomes W; the client calls W.onResult(json, true,
     * false), which by default calls W.onResponse, which calls L.onResult(json, true, false), so L
     * sees the same three values.
     */
    @SuppressWarnings("unchecked")
    private static ResponseListener2<? super JSONObject> typed(ResponseListener listener) {
        if (listener == null || listener instanceof ResponseListener2) {
            return (ResponseListener2<? super JSONObject>) listener;
        }
        return (ResponseListener2<Object>) listener::onResult;
    }
}
