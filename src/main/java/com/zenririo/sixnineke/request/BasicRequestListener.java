/*
 * Request callbacks: pre-request first, then success or failure, each echoing the operation code.
 */
package com.zenririo.sixnineke.request;

public interface BasicRequestListener<T> {
    void onPreRequest(int operationCode);
    void onRequestSuccess(int operationCode, T results);
    void onRequestFailure(int operationCode, Response error);
}
