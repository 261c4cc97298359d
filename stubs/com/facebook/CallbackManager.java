package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Stand-in for the Facebook SDK's callback manager (the sign-in service is not rebuilt here).
 * The Facebook app's answer to a login or a share comes back through onActivityResult, which
 * hands it to the callback registered for its request code. The answer is this stand-in's own
 * contract: RESULT_CANCELED is a cancel, an "error" extra (or no Intent) an error, and anything
 * else a success that the registering side reads into the callback's result.
 */
public class CallbackManager {
    public static final String EXTRA_ERROR = "error";

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Reads a successful answer into the result that a callback is given. */
    public interface ResultReader<T> {
        T read(Intent data);
    }

    private final Map<Integer, BiConsumer<Integer, Intent>> callbacks = new HashMap<>();

    public <T> void registerCallback(int requestCode, ResultReader<T> reader, FacebookCallback<T> callback) {
        callbacks.put(requestCode, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (data == null || data.hasExtra(EXTRA_ERROR)) {
                callback.onError(new FacebookException(data == null ? "no answer" : data.getStringExtra(EXTRA_ERROR)));
            } else {
                callback.onSuccess(reader.read(data));
            }
        });
    }

    /** False when no callback is registered for requestCode. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        BiConsumer<Integer, Intent> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.accept(resultCode, data);
        return true;
    }
}
