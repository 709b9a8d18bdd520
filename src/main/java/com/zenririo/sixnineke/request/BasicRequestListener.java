package com.zenririo.sixnineke.request;

public interface BasicRequestListener<T> {
    void onPreRequest(int OperationCode);
    void onRequestSuccess(int OperationCode, T results);
    void onRequestFailure(int OperationCode, Response error);
}
