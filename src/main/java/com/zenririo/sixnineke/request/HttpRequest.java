/*
 * Builds Volley GsonRequest objects whose success and error callbacks both go to the single
 * onResponseListener held in the public mListener field. On success the parsed body is passed
 * straight through. On failure it is wrapped in a Response whose return code is the HTTP status as
 * text and whose result is the error message. The listener is read when a callback fires, not when
 * the request is built, so replacing or nulling mListener also affects requests already created.
 */
package com.zenririo.sixnineke.request;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class HttpRequest<T> {

    public onResponseListener<T> mListener;

    public HttpRequest(onResponseListener<T> listener){
        this.mListener = listener;
    }
    /**
     * 创建请求
     */
    public GsonRequest<T> createGsonRequest(int method, final String url, Map<String, String> header,
                                   Map<String,String> parames, TypeToken<T> typeToken){
        GsonRequest<T> request = new GsonRequest<T>(method, url, header,parames, typeToken,
                new Listener<T>() {
                    @Override
                    public void onResponse(T response) {
                        // With no listener set, a successful response is dropped without notice.
                        if(mListener != null){
                            mListener.onResponseSuccess(response);
                        }
                    }
                }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if(mListener != null){
                    Response response = new Response();
                    // Example: a 404 reply gives return code "404"; an error with no network
                    // response, such as a timeout, gives "-1".
                    response.setReturnCode((error.networkResponse != null ? error.networkResponse.statusCode : -1) + "");
                    response.setResult(error.getMessage());
                    mListener.onResponseFailure(response);
                }
            }
        });
        return request;
    }

    public GsonRequest<T> createGsonPostRequest(String url, Map<String, String> header, Map<String,String> parames,
                                                TypeToken<T> typeToken){
        // Convenience form for POST; other methods are built through createGsonRequest directly.
        return createGsonRequest(Method.POST, url, header, parames, typeToken);
    }

    public interface onResponseListener<T> {
        /**
         * 请求成功的返回
         */
        void onResponseSuccess(T response);

        /**
         * 请求失败的返回
         */
        void onResponseFailure(Response response);
    }

}
