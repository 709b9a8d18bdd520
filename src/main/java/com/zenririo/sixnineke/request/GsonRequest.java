/*
 * A Volley request that sends a form body from a params map and decodes the reply as text. It then
 * parses that text with Gson into the type held by a TypeToken. Volley runs parseNetworkResponse
 * off the main thread and then calls deliverResponse, which hands the parsed object to the
 * listener. A bad charset or malformed JSON becomes a ParseError, which goes to the error listener
 * instead.
 */
package com.zenririo.sixnineke.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 以表单提交参数、用Gson解析返回JSON的Volley请求
 */
public class GsonRequest<T> extends Request<T> {

	/**
	 * One Gson instance is shared by every request; Gson is thread-safe, so parallel parses can
	 * use it.
	 */
	private static final Gson GSON = new Gson();

	private final Map<String, String> mHeaders;
	private final Map<String, String> mParams;
	private final TypeToken<T> mTypeToken;
	private final Listener<T> mListener;

	public GsonRequest(int method, String url, Map<String, String> headers, Map<String, String> params,
			TypeToken<T> typeToken, Listener<T> listener, ErrorListener errorListener) {
		super(method, url, errorListener);
		this.mHeaders = headers;
		this.mParams = params;
		this.mTypeToken = typeToken;
		this.mListener = listener;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A null headers map falls back to Volley's default headers, which are empty.
		return mHeaders != null ? mHeaders : super.getHeaders();
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley form-encodes this map as the body; a null or empty map sends no body.
		return mParams;
	}

	@Override
	protected com.android.volley.Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, with UTF-8 used when the header
			// names none.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			T result = GSON.fromJson(json, mTypeToken.getType());
			return com.android.volley.Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return com.android.volley.Response.error(new ParseError(e));
		} catch (JsonParseException e) {
			return com.android.volley.Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}
}
