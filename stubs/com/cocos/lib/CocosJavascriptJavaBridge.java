package com.cocos.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos engine's JS bridge. There is no JS engine here: each script the game
 * is given is logged under the tag "JsBridge", so a run shows what the game was told.
 */
public class CocosJavascriptJavaBridge {
    public static final String TAG = "JsBridge";

    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}
