/*
 * Each test starts the full app through AppStart.launch with no extras and then drives AppActivity
 * directly. A JS call must reach the engine bridge's log. The browser and toast helpers must
 * produce an intent and a toast. Touches must toggle the secure-window flag. The whole lifecycle
 * must run without throwing. The controller is kept so that lifecycle steps can be fed in order.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.cocos.lib.CocosJavascriptJavaBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.facebook.login.LoginManager;

/** AppActivity's own calls, on the activity that the start creates. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityCallsTest {
    private ActivityController<? extends Activity> controller;
    private AppActivity activity;

    @Before
    public void startApp() throws Exception {
        controller = AppStart.launch(new Bundle());
        activity = (AppActivity) controller.get();
    }

    @Test
    public void callJSFunctionEvaluatesOnTheGameThread() throws Exception {
        // The call is evaluated on the game thread, so the test polls the bridge log for the
        // evaluated text instead of asserting at once. The argument shows up quoted there.
        activity.callJSFunction("onPay", "ok");
        AppStart.awaitLog(CocosJavascriptJavaBridge.TAG, "onPay(\"ok\")");
    }

    @Test
    public void browserAndToast() {
        // The helper is static, yet the test finds its intent as the activity's next started
        // activity, so it starts the browser through the running activity.
        AppActivity.openUrlInBrowser("https://example.org/help");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.org/help"), browser.getData());
        activity.showInfoFromJs("saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    private boolean touch(int action) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
        // Reports whether FLAG_SECURE is set on the window right after the event has been
        // dispatched.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    @Test
    public void touchGuardsAgainstScreenshots() throws Exception {
        // A press sets the secure flag and a release clears it. A move soon after a press keeps
        // the flag. After 520 ms without touches, a move finds the flag already cleared, so it is
        // also dropped after a delay shorter than that.
        assertTrue(touch(MotionEvent.ACTION_DOWN));
        assertFalse(touch(MotionEvent.ACTION_UP));
        assertTrue(touch(MotionEvent.ACTION_DOWN));
        assertTrue(touch(MotionEvent.ACTION_MOVE));
        Thread.sleep(520);
        assertFalse(touch(MotionEvent.ACTION_MOVE));
    }

    @Test
    public void lifecycleRunsThrough() {
        // Runs a second pause, stop and restart cycle, so resuming after a restart is covered as
        // well as the first start.
        controller.pause().resume().pause().stop().restart().start().resume();
        controller.newIntent(new Intent("again"));
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        activity.onRestoreInstanceState(state);
        // A cancelled Facebook login result with a null data intent must be tolerated without
        // throwing.
        activity.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        activity.onLowMemory();
        // Back press ends the activity, as the isFinishing check shows; only then is the
        // controller taken through to destroy.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }
}
