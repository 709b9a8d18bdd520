package com.zenririo.sixnineke.request;

public abstract class DefaultRequestListener<T> implements BasicRequestListener<T> {
    @Override
    public void onPreRequest(int OperationCode) {
    }

    public void onAfterRequest(int OperationCode, T result) {
    }

    public void onRequestCancel(int OperationCode) {
    }
}
