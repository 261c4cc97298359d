/*
 * Declares native MP3-encoder calls: init sets rates, bitrate and quality, encode and flush fill
 * an output buffer, close ends it.
 */
package org.cocos2dx.javascript;

public class LameUtil {
    public static native void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate, int quality);
    public static native int encode(short[] buffer_l, short[] buffer_r, int samples, byte[] mp3buf);
    public static native int flush(byte[] mp3buf);
    public static native void close();
}
