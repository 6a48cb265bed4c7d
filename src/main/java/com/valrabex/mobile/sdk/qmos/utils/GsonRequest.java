/*
 * Sends a Volley request whose params, when given, go out as Volley's form body. The reply bytes
 * become a string and then a Gson object of clazz on Volley's worker thread. The typed result
 * reaches listener through deliverResponse, and a reply that cannot be decoded or parsed becomes a
 * ParseError for the error listener.
 */
package com.valrabex.mobile.sdk.qmos.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley request that sends params as a form body and parses the JSON reply into clazz with Gson.
 */
public class GsonRequest<T> extends Request<T> {

    /**
     * One Gson instance for each request.
     */
    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Map<String, String> params;
    private final Response.Listener<T> listener;

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> params,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.params = params;
        this.listener = listener;
    }

    public GsonRequest(int method, String url, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Without params, getParams returns null, and Volley then sends no form body.
        this(method, url, clazz, null, listener, errorListener);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and falls back to UTF-8 when the
            // header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // The cache headers are parsed so that Volley's cache can keep the reply.
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // The header named a charset that the runtime cannot decode.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            // The body was not valid JSON for clazz.
            return Response.error(new ParseError(e));
        }
    }
}
