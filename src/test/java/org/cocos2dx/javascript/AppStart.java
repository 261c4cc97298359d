/*
 * Bootstrap shared by every test class. launch copies the built native library to where
 * GameApplication expects it, fires the manifest's launcher intent, then starts whatever activity
 * the launcher started, so callers get AppActivity as they would on a device. awaitLog and
 * assertNoJsCall let tests wait on work done off the main thread by polling Robolectric's captured
 * log. start doubles as a runnable entry point that prints the attribution state after one launch.
 */
package org.cocos2dx.javascript;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.teen.patti.sovek.ok.StnActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app the way Android does, with Robolectric as the host: Robolectric creates the
 * manifest's application (GameApplication), the manifest's launcher is started, and the intent
 * that it starts is followed to the next activity. The README's start command runs start(); the
 * tests start the app through launch().
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Puts the built libcocos.so into the folder that GameApplication made for it, as the game's
     * download step would, starts the launcher with extras and returns the activity it started.
     */
    public static ActivityController<? extends Activity> launch(Bundle extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Takes the first entry under cocos2djs_so, so the application must already have made the
        // ABI folder. listFiles()[0] throws if the folder is missing or empty.
        File abiFolder = new File(app.getFilesDir(), "cocos2djs_so").listFiles()[0];
        // REPLACE_EXISTING lets launch run several times in one test, as AttributionTest does. The
        // source path is relative to the build's working directory.
        Files.copy(Paths.get("target/native/libcocos.so"), new File(abiFolder, "libcocos.so").toPath(), REPLACE_EXISTING);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launcher.putExtras(extras);
        // The launcher only hands off, so its recorded next intent is followed to build and set up
        // the real game activity.
        Activity launched = start(launcher).get();
        return start(shadowOf(launched).getNextStartedActivity());
    }

    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        // The class is resolved from the intent's component, so launch follows whatever activity
        // the launcher chose instead of a fixed class.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the new activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /**
     * Idles the main looper until the app has logged a line under tag that contains text, for up
     * to 10 s (the game thread and the recorder run on threads of their own), and returns it.
     */
    public static String awaitLog(String tag, String text) throws InterruptedException {
        // 1000 rounds with a 10 ms sleep bound the wait at about 10 s plus idling time. Each round
        // idles the main looper first, so callbacks posted from other threads get to run.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                // Matching is by substring, and the first matching line wins, even one logged by
                // an earlier call in the same test.
                if (item.msg.contains(text)) {
                    return item.msg;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + tag + " log with " + text);
    }

    /**
     * Runs the main looper, waits until the game thread has run all that it was given, then
     * asserts that the game was told nothing that begins with one of prefixes.
     */
    public static void assertNoJsCall(String... prefixes) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The marker is queued behind everything the game thread already holds. Once it shows up
        // in the log, every earlier JS call has been evaluated and logged.
        CocosHelper.runOnGameThread(() -> CocosJavascriptJavaBridge.evalString("gameThreadIdle"));
        awaitLog(CocosJavascriptJavaBridge.TAG, "gameThreadIdle");
        // Scans the whole bridge log, including calls made before this method was invoked.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(CocosJavascriptJavaBridge.TAG)) {
            for (String prefix : prefixes) {
                assertFalse(item.msg, item.msg.startsWith(prefix));
            }
        }
    }

    /** The start command; -Ddata=... hands AppActivity a "data" extra. */
    @Test
    public void start() throws Exception {
        Bundle extras = new Bundle();
        // Without -Ddata the launch has no extras; AttributionTest shows that such a launch sets
        // notInA to 1.
        if (System.getProperty("data") != null) {
            extras.putString("data", System.getProperty("data"));
        }
        launch(extras);
        System.out.println("notInA=" + StnActivity.notInA + " channel=" + AppActivity.getFbcChannel()
                + " installChal=" + AppActivity.installChal + " afinstallChal=" + AppActivity.afinstallChal);
    }
}
