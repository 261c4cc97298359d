package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph request. There is no Graph server here: the "me"
 * request is answered from the user that the token was given for, with id, name and
 * picture.data.url, through the callback on the main thread.
 */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject me, JSONObject response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** The stand-in answers with every field that it knows, whatever "fields" asks for. */
    public void setParameters(Bundle parameters) {
    }

    /** Sends the request; the answer reaches the callback on the main thread. */
    public void executeAsync() {
        JSONObject me = new JSONObject();
        try {
            me.put("id", accessToken.userId);
            me.put("name", accessToken.userName);
            me.put("picture", new JSONObject().put("data", new JSONObject().put("url", accessToken.pictureUrl)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The same object is passed as the response, where the SDK gives a GraphResponse; no
        // network request is made.
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me, me));
    }
}
