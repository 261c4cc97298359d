/*
 * Checks the start path in the order it runs. First, the manifest's application makes the library
 * folder and resets load stages. Next, the launcher copies settings and extras on to AppActivity.
 * Last, AppActivity's startup brings up the engine, the SDKs and the device id. Later stages
 * depend on earlier ones, since AppStart.launch needs the folder the application made. Startup
 * steps that run on other threads are checked through awaitLog rather than at once.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.teen.patti.sovek.ok.StnActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.loader.LoadStageStore;

import java.io.File;
import java.util.Scanner;

/** The application, the launcher and AppActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void applicationFromManifestMakesSoFolderAndResetsStages() {
        GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
        // The instance Robolectric created from the manifest must be the one the static getter
        // returns.
        assertSame(app, GameApplication.getInstance());
        assertNotNull(GameApplication.sRefWatcher);
        File[] abiFolders = new File(app.getFilesDir(), "cocos2djs_so").listFiles();
        // Exactly one ABI folder is expected, since AppStart.launch copies the library into the
        // first one listed.
        assertEquals(1, abiFolders.length);
        assertTrue(abiFolders[0].isDirectory());

        SharedPreferences stages = app.getSharedPreferences(LoadStageStore.PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the stage is present before onCreate runs a second time.
        // The empty map afterwards shows that every onCreate resets the stages, not only the
        // first.
        stages.edit().putInt("stage", 3).commit();
        app.onCreate();
        assertTrue(stages.getAll().isEmpty());
    }

    @Test
    public void launcherLoadsSettingsAndStartsAppActivityWithExtras() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launch intent names StnActivity, which is why AppStart follows one more
        // hop to reach AppActivity.
        assertEquals(StnActivity.class.getName(), launcher.getComponent().getClassName());
        launcher.putExtra("data", "abc");
        Activity stn = Robolectric.buildActivity(StnActivity.class, launcher).setup().get();

        // Expected values are read from the same asset, so the test holds whatever the settings
        // file contains.
        JSONObject settings = new JSONObject(new Scanner(app.getAssets().open(StnActivity.SETTINGS_FILE)).useDelimiter("\\A").next());
        assertEquals(settings.getInt("appsFlyerEnabled"), StnActivity.appsFlyerEnabled);
        assertEquals(settings.getString("adjustAppToken"), StnActivity.adjustAppToken);
        assertEquals(settings.getString("adjustRegToken"), StnActivity.adjustRegToken);
        // Compared as strings because JSONObject does not define value equality.
        assertEquals(settings.getJSONObject("adjustEventTokens").toString(), StnActivity.adjustEventTokens.toString());
        Intent next = shadowOf(stn).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("abc", next.getStringExtra("data"));
        assertTrue(stn.isFinishing());
    }

    @Test
    public void appActivityStartRunsThrough() throws Exception {
        // ANDROID_ID is set before launch because AppActivity picks it up during startup, as the
        // last assertion checks.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ANDROID_ID, "a1b2c3");
        AppActivity activity = (AppActivity) AppStart.launch(new Bundle()).get();

        // Waits for the activity's own start log line before checking that the static context
        // points at it.
        AppStart.awaitLog("活动页面", "成功");
        assertSame(activity, AppActivity.getContext());
        // Waits until the copied library is reported loaded before checking the window flag and
        // the script calls.
        AppStart.awaitLog("DynamicSoLauncher", "loaded: ");
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The language reaches the game as a localStorage script through the bridge; en is
        // expected under Robolectric's default locale.
        AppStart.awaitLog(CocosJavascriptJavaBridge.TAG, "cc.sys.localStorage.setItem('system_language','en');");
        assertNotNull(AppActivity.mRecorder);
        assertTrue(FacebookSdk.isInitialized());
        assertNotNull(activity.get_fbShareDialog());
        assertNotNull(AppActivity.getLogger());
        // The getter must return the same instance that FirebaseAnalytics hands out for this
        // activity.
        assertSame(FirebaseAnalytics.getInstance(activity), activity.getMFirebaseAnalytics());
        AppStart.awaitLog("AppsFlyer", "start devKey=" + StnActivity.appsFlyerDevKey);
        AppStart.awaitLog("Adjust", "onCreate appToken=" + StnActivity.adjustAppToken);
        assertEquals("a1b2c3", AppActivity.android_ID);
    }
}
