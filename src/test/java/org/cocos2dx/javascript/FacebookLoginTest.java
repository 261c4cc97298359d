/*
 * Feeds AppActivity fake results from the Facebook login request and checks what reaches the
 * game's script. A signed-in user must arrive as one quoted JS string holding a JSON object, an
 * error as an empty string, and a cancel as nothing at all.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cocos.lib.CocosJavascriptJavaBridge;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.facebook.login.LoginManager;

/** The Facebook app's answer to a login reaches the game as onFbLoginRep. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    private AppActivity activity;

    @Before
    public void startApp() throws Exception {
        activity = (AppActivity) AppStart.launch(new Bundle()).get();
    }

    @Test
    public void signedInUserReachesTheGameAsOneJsString() throws Exception {
        // The quotes, the backslash and the apostrophe test how the name is escaped inside the JS
        // string.
        String name = "Ann \"Bo\\\" O'Neil";
        Intent answer = new Intent().putExtra("token", "tok-123").putExtra("id", "10042")
                .putExtra("name", name).putExtra("picture", "https://pics.example/10042.png");
        activity.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, answer);

        String call = AppStart.awaitLog(CocosJavascriptJavaBridge.TAG, "onFbLoginRep(\"{");
        // Strips the call's opening text and the closing quote and parenthesis, leaving the
        // escaped string body.
        String jsString = call.substring("onFbLoginRep(\"".length(), call.length() - 2);
        // After escaped backslashes and escaped quotes are removed, no bare quote may remain, so
        // the string cannot end early in JS.
        assertFalse(jsString.replace("\\\\", "").replace("\\\"", "").contains("\""));
        // Undoing every escape gives back JSON whose fields must match the intent extras, with
        // picture delivered as icon.
        JSONObject user = new JSONObject(jsString.replaceAll("\\\\(.)", "$1"));
        assertEquals("10042", user.getString("id"));
        assertEquals(name, user.getString("name"));
        assertEquals("tok-123", user.getString("token"));
        assertEquals("https://pics.example/10042.png", user.getString("icon"));
    }

    @Test
    public void errorReportsAnEmptyLoginAndCancelNothing() throws Exception {
        activity.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        // assertNoJsCall waits for the game thread to drain, so even a late call would be caught.
        AppStart.assertNoJsCall("onFbLoginRep");
        activity.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        AppStart.awaitLog(CocosJavascriptJavaBridge.TAG, "onFbLoginRep(\"\")");
    }
}
