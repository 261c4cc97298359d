/*
 * Hands the game's script the packaging channel by delegating to AppActivity's static getter;
 * nothing is cached here.
 */
package org.cocos2dx.javascript.functions;

import org.cocos2dx.javascript.AppActivity;

/** Java calls that the game's JS makes through the engine's bridge. */
public class JsFunction {
    /** The packaging channel that AppActivity has read through ChannelReader, "" where there is none. */
    public static String getChannelId() {
        return AppActivity.getFbcChannel();
    }
}
