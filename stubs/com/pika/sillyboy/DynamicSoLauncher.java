package com.pika.sillyboy;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Stand-in for the dynamic .so loading library (not served here). initDynamicSoConfig names the
 * folder that the game downloads its libraries into and a filter of their file names;
 * loadSoDynamically loads one library into the process with System.load, and only logs a file
 * that is absent.
 */
public class DynamicSoLauncher {
    public static final DynamicSoLauncher INSTANCE = new DynamicSoLauncher();
    private static final String TAG = "DynamicSoLauncher";

    public interface SoFilter {
        boolean accept(String fileName);
    }

    private SoFilter filter = fileName -> true;

    public void initDynamicSoConfig(Context context, String soFolder, SoFilter filter) {
        this.filter = filter;
        Log.i(TAG, "so folder: " + soFolder);
    }

    public void loadSoDynamically(File soFile) {
        if (!soFile.isFile()) {
            Log.w(TAG, "not found: " + soFile);
        } else if (filter.accept(soFile.getName())) {
            System.load(soFile.getAbsolutePath());
            Log.i(TAG, "loaded: " + soFile);
        }
    }
}
