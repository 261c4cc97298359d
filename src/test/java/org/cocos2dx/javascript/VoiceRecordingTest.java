/*
 * Drives AppActivity's voice recorder under Robolectric, feeding it samples through
 * ShadowAudioRecord and reading what it tells the game from the JsBridge log. record() sets the
 * start time that a recording's length is measured from, starts the recorder, waits for its first
 * read and stops it. Each test then expects one of three outcomes: onStopRecord with the file and
 * its length, an onShowTextTip reason, or nothing.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Looper;

import com.cocos.lib.CocosJavascriptJavaBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.locks.LockSupport;

/** The game records a voice message through AppActivity's recorder. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordingTest {
    private File recordDir;

    @Before
    public void startApp() throws Exception {
        // The stale old.mp3 lets the first test check that launching removes earlier recordings.
        recordDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ddzrecord");
        recordDir.mkdirs();
        Files.write(new File(recordDir, "old.mp3").toPath(), new byte[] {1});
        AppStart.launch(new Bundle());
        AppActivity.isReleaseRecorder = true;
    }

    /** Records as the game does, stopping once the recorder has read samples. */
    private String record(long startTime) throws Exception {
        ShadowLog.clear();
        AppActivity.setmStartTime(startTime);
        assertTrue(AppActivity.mRecorder.start());
        // Waits for the recorder's first read, so stop() never comes before any samples; a start()
        // while it runs must answer false.
        AppStart.awaitLog("JS", "readSize: ");
        assertFalse(AppActivity.mRecorder.start());
        AppActivity.mCurFile = AppActivity.mRecorder.getFilePath();
        AppActivity.mRecorder.stop();
        return AppActivity.mCurFile;
    }

    @Test
    public void recordingOfAToneEndsInOnStopRecordWithAnMp3() throws Exception {
        assertFalse(new File(recordDir, "old.mp3").exists());
        final int[] sample = {0};
        // Each read gets a 440 Hz sine of amplitude 8000 at 44100 samples a second, its phase
        // carried across reads in sample[0].
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample[0]++ / 44100));
                }
                // Sleeps for the time the samples span, e.g. 4410 samples for 100 ms, so reading
                // runs at about real speed.
                LockSupport.parkNanos(size * 1_000_000_000L / 44100);
                return size;
            }
        });

        String file = record(System.currentTimeMillis() - 1000);

        String call = AppStart.awaitLog(CocosJavascriptJavaBridge.TAG, "onStopRecord(");
        assertTrue(call, call.startsWith("onStopRecord(\"" + file + "|"));
        // For onStopRecord("a.mp3|1042") this takes the text after the bar, less the closing quote
        // and parenthesis, which gives 1042.
        long ms = Long.parseLong(call.substring(call.indexOf('|') + 1, call.length() - 2));
        assertTrue(ms >= 1000 && ms < 30000);
        assertEquals(recordDir, new File(file).getParentFile());
        byte[] mp3 = Files.readAllBytes(new File(file).toPath());
        assertTrue(mp3.length > 1000);
        // An MP3 starts with a frame header, whose first 11 bits are set, or with an ID3 tag.
        boolean frameSync = (mp3[0] & 0xFF) == 0xFF && (mp3[1] & 0xE0) == 0xE0;
        assertTrue(frameSync || new String(mp3, 0, 3).equals("ID3"));
    }

    @Test
    public void recordingOutsideItsTimesGivesATip() throws Exception {
        // A start time 31 s back gives tooLong, a start time of now gives tooShort, and a start
        // time of 0 gives noPermission.
        record(System.currentTimeMillis() - 31000);
        AppStart.awaitLog(CocosJavascriptJavaBridge.TAG, "onShowTextTip(\"tooLong\")");
        record(System.currentTimeMillis());
        AppStart.awaitLog(CocosJavascriptJavaBridge.TAG, "onShowTextTip(\"tooShort\")");
        record(0);
        AppStart.awaitLog(CocosJavascriptJavaBridge.TAG, "onShowTextTip(\"noPermission\")");
    }

    @Test
    public void releasedRecorderOffTellsTheGameNothing() throws Exception {
        AppActivity.isReleaseRecorder = false;
        record(System.currentTimeMillis() - 1000);
        // Idles the main looper, up to 1000 times or about 10 s, until the start time is reset to
        // 0; under Robolectric, tasks queued on that looper run only when it is idled.
        for (int i = 0; i < 1000 && AppActivity.getmStartTime() != 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(0, AppActivity.getmStartTime());
        AppStart.assertNoJsCall("onStopRecord", "onShowTextTip");
    }

    /** A microphone whose buffer size query answers minBufferSize. */
    @Implements(AudioRecord.class)
    public static class ShadowSizedAudioRecord {
        static int minBufferSize;

        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int format) {
            return minBufferSize;
        }
    }

    @Test
    @Config(shadows = ShadowSizedAudioRecord.class)
    public void recorderThatCannotBeginStillEnds() throws Exception {
        // With the size query failing and a start time of 0, start() still answers true and the
        // tip is noPermission.
        ShadowSizedAudioRecord.minBufferSize = AudioRecord.ERROR_BAD_VALUE;
        AppActivity.setmStartTime(0);
        assertTrue(AppActivity.mRecorder.start());
        AppStart.awaitLog(CocosJavascriptJavaBridge.TAG, "onShowTextTip(\"noPermission\")");
        ShadowSizedAudioRecord.minBufferSize = 3584;
        // Deleting succeeds only on an empty folder; the tooLong tip must then come with no stop()
        // call.
        assertTrue(recordDir.delete());
        AppActivity.setmStartTime(System.currentTimeMillis() - 31000);
        assertTrue(AppActivity.mRecorder.start());
        AppStart.awaitLog(CocosJavascriptJavaBridge.TAG, "onShowTextTip(\"tooLong\")");
    }
}
