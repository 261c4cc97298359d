package com.cocos.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Cocos engine's activity (the engine is not rebuilt here): it renders nothing
 * and runs no game. As in the engine, onCreate loads the native libraries through
 * onLoadNativeLibraries before anything else.
 */
public class CocosActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onLoadNativeLibraries();
        super.onCreate(savedInstanceState);
    }

    /**
     * Empty here; the engine's version loads the game's native library.
     */
    protected void onLoadNativeLibraries() {
    }
}
