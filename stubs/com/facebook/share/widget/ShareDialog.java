package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;

/**
 * Stand-in for the Facebook SDK's share dialog: its callback is kept by the CallbackManager
 * under REQUEST_CODE, where the Facebook app's answer to a share comes back.
 */
public class ShareDialog {
    public static final int REQUEST_CODE = 0xFB02;

    /**
     * The activity is ignored here, unlike in the SDK.
     */
    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, data -> new Sharer.Result(), callback);
    }
}
