package sharewidget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import share.FbShareResult;

/**
 * Stand-in for the Facebook SDK's share dialog: its callback is kept by the CallbackManager
 * under REQUEST_CODE, where the Facebook app's answer to a share comes back.
 */
public class FbShareDialog {
    public static final int REQUEST_CODE = 0xFB02;

    public FbShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<FbShareResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, data -> new FbShareResult(), callback);
    }
}
