/*
 * No-op listener base: subclasses supply success and failure; BasicRequestImpl never calls
 * onAfterRequest or onRequestCancel.
 */
package com.zenririo.sixnineke.request;

public abstract class DefaultRequestListener<T> implements BasicRequestListener<T> {
    @Override
    public void onPreRequest(int operationCode) {
    }

    public void onAfterRequest(int operationCode, T result) {
    }

    public void onRequestCancel(int operationCode) {
    }
}
