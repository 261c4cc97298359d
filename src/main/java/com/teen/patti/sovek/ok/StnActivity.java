/*
 * Runs once at launch: it reads the bundled settings.json into public static fields, hands off to
 * AppActivity with the same extras, and closes itself. Because the fields are static, later code
 * sees whatever the most recent launcher run loaded. A failed read leaves earlier or default
 * values in place. The load is synchronous in onCreate, so it always finishes before startActivity
 * is called.
 */
package com.teen.patti.sovek.ok;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The launcher. Loads the app's settings from assets/settings.json into the static fields that
 * AppActivity reads, starts AppActivity with the extras it was started with, and finishes.
 */
public class StnActivity extends Activity {
    public static final String SETTINGS_FILE = "settings.json";

    /**
     * Flag read with optInt, so a missing key gives 0.
     */
    public static int appsFlyerEnabled;
    public static String appsFlyerDevKey = "";
    public static String fbAppId = "";
    public static int adjustEnabled;
    public static String adjustAppToken = "";
    public static String adjustDefaultTracker = "";
    public static String adjustFpToken = "";
    public static String adjustNpToken = "";
    public static String adjustTfpToken = "";
    public static String adjustRegToken = "";
    /**
     * Starts as an empty object so lookups never meet null, even when the settings file cannot be
     * read.
     */
    public static JSONObject adjustEventTokens = new JSONObject();
    /** Set to 1 by AppActivity when its "data" extra does not pass the A check. */
    public static int notInA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try (InputStream in = getAssets().open(SETTINGS_FILE)) {
            // The \A delimiter makes next() return the whole stream as one token. An empty file
            // makes next() throw, and the catch below logs that.
            JSONObject settings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            appsFlyerEnabled = settings.optInt("appsFlyerEnabled");
            appsFlyerDevKey = settings.optString("appsFlyerDevKey");
            fbAppId = settings.optString("fbAppId");
            adjustEnabled = settings.optInt("adjustEnabled");
            adjustAppToken = settings.optString("adjustAppToken");
            adjustDefaultTracker = settings.optString("adjustDefaultTracker");
            adjustFpToken = settings.optString("adjustFpToken");
            adjustNpToken = settings.optString("adjustNpToken");
            adjustTfpToken = settings.optString("adjustTfpToken");
            adjustRegToken = settings.optString("adjustRegToken");
            JSONObject eventTokens = settings.optJSONObject("adjustEventTokens");
            // optJSONObject gives null when the key is absent or not an object; the fallback keeps
            // the field non-null.
            adjustEventTokens = eventTokens != null ? eventTokens : new JSONObject();
        } catch (Exception e) {
            // A missing asset or bad JSON is only logged and the launch still goes on. Fields
            // assigned before the failure keep their new values.
            Log.e("StnActivity", "settings not loaded: " + e);
        }

        Intent intent = new Intent(this, AppActivity.class);
        Bundle extras = getIntent().getExtras();
        // getExtras is null when the launch intent carried no extras, so the copy happens only
        // when there is something to copy.
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        // finish keeps the launcher off the back stack, so pressing back in AppActivity does not
        // return here.
        finish();
    }
}
