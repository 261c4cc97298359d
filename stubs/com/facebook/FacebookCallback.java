package com.facebook;

/** Stand-in for the Facebook SDK's callback: how a login or share ended. */
public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
