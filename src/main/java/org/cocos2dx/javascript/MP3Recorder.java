/*
 * Records microphone audio to an MP3 file on a background thread, encoding each PCM block with
 * LameUtil as it is read. start sets the volatile mIsRecording flag and spawns the worker, which
 * opens a new UUID-named file under the directory given to the constructor; stop only clears the
 * flag, after which the worker finishes its current read, flushes the encoder, closes the file and
 * releases the recorder. On its normal and handled failure paths the worker clears the flag and
 * sends MSG_RECORD_END to the handler set through setHandle, if any, so callers should wait for
 * that message before using the file from getFilePath.
 */
package org.cocos2dx.javascript;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class MP3Recorder {
    /**
     * volatile so a stop() call from another thread is seen by the recording loop without locking.
     */
    private volatile boolean mIsRecording = false;
    private int sampleRate = 44100;
    /**
     * Assigned inside the worker thread, so right after start() returns it may still be null or
     * hold the previous recording's path.
     */
    private String mFilePath = null;
    private Handler handler = null;
    private String filePath = null;
    public static final int MSG_RECORD_END = 0x01;

    public MP3Recorder(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public void setHandle(Handler handler) {
        this.handler = handler;
    }

    public boolean start() {
        if (mIsRecording) {
            Log.i("JS", "is recording ");
            return false;
        }
        // Set before the thread starts, so a second start() made before the worker runs is still
        // rejected.
        mIsRecording = true;
        new Thread() {
            @Override
            public void run() {
                // Each recording gets a fresh random UUID name in the constructor's directory, so
                // earlier recordings are not overwritten.
                mFilePath = filePath + "/" + UUID.randomUUID().toString() + ".mp3";
                Log.i("JS", "mFilePath: " + mFilePath);
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

                int audioSource = MediaRecorder.AudioSource.MIC; // 音频输入源
                int channelConfig = AudioFormat.CHANNEL_IN_MONO; // 设置单声道声道
                int channelCount = 1;
                int audioFormat = AudioFormat.ENCODING_PCM_16BIT; // 量化位数
                int frameSize = 2;

                // A negative result is an error code for unsupported parameters; it ends the
                // thread at once, clearing the flag and still notifying the handler.
                int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);

                if (bufferSize < 0) {
                    Log.i("JS", " minBufferSize < 0 ");
                    mIsRecording = false;
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_RECORD_END);
                    }
                    return;
                }
                Log.i("JS", " minBufferSize: " + bufferSize);

                // The recorder gets twice the reported minimum as its internal buffer.
                AudioRecord audioRecord = new AudioRecord(audioSource, sampleRate,
                        channelConfig, audioFormat, bufferSize * 2);

                // 44100 * 2 * 1 * 5 gives 441000 shorts, ten seconds of mono 16-bit samples at
                // this rate, while each read asks for only bufferSize of them.
                int pcmBufferSize = sampleRate * frameSize * channelCount * 5;
                short[] buffer = new short[pcmBufferSize]; // 录音数据缓冲区
                // The output buffer is 7200 plus 1.25 times the PCM byte length: 7200 + 441000 * 2
                // * 1.25 = 1109700 bytes.
                byte[] mp3buffer = new byte[(int) (7200 + (buffer.length * 2 * 1.25))];
                FileOutputStream os = null;
                try {
                    os = new FileOutputStream(mFilePath);
                } catch (FileNotFoundException e) {
                    Log.i("JS", e.getMessage());
                    Log.i("JS", e.getLocalizedMessage());
                    Log.i("JS", " new output stream throw FileNotFoundException ");
                    audioRecord.release();
                    mIsRecording = false;
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_RECORD_END);
                    }
                    return;
                }
                // Arguments follow init's declared order: 44100 in, 1 output channel, 44100 out,
                // bitrate 32, quality 7; it must come before any encode call.
                LameUtil.init(sampleRate, 1, sampleRate, 32, 7);
                try {
                    try {
                        audioRecord.startRecording();
                    } catch (IllegalStateException e) {
                        Log.i("JS", " start recording faile ");
                        audioRecord.release();
                        try {
                            os.close();
                        } catch (IOException e1) {
                            Log.i("JS", " close output stream throw IOException ");
                        }
                        return;
                    }
                    try {
                        while (mIsRecording) {

                            // A negative read is an error code and ends the loop; zero means no
                            // data and loops again, re-checking mIsRecording.
                            int readSize = audioRecord.read(buffer, 0, bufferSize);
                            if (readSize < 0) {
                                Log.i("JS", " read record buffer size < 0 ");
                                break;
                            } else if (readSize == 0) {
                                continue;
                            }
                            Log.i("JS", "readSize: " + readSize);
                            // Mono samples are passed as both left and right buffers; the result
                            // is the count of MP3 bytes placed in mp3buffer, where negative stops
                            // the loop and zero writes nothing.
                            int encResult = LameUtil.encode(buffer, buffer, readSize, mp3buffer);
                            if (encResult < 0) {
                                Log.i("JS", " lame encode result < 0 ");
                                break;
                            }
                            Log.i("JS", "encResult: " + encResult);
                            if (encResult == 0) {
                                Log.i("JS", "encResult == 0 ");
                                continue;
                            }
                            try {
                                os.write(mp3buffer, 0, encResult);
                            } catch (IOException e) {
                                Log.i("JS", " write buffer throw IOException ");
                                break;
                            }
                        }
                        // flush fills mp3buffer with a final block, which is appended only when
                        // its length is positive, before the file is closed.
                        int flushResult = LameUtil.flush(mp3buffer);
                        if (flushResult < 0) {
                            Log.i("JS", " lame flush result < 0 ");
                        } else {
                            Log.i("JS", "flushResult: " + flushResult);
                        }
                        if (flushResult > 0) {
                            try {
                                os.write(mp3buffer, 0, flushResult);
                            } catch (IOException e) {
                                Log.i("JS", " flush buffer throw IOException ");
                            }
                        } else {
                            Log.i("JS", "flushResult == 0 ");
                        }
                        try {
                            os.close();
                        } catch (IOException e) {
                            Log.i("JS", " close output stream throw IOException ");
                        }
                    } finally {
                        Log.i("JS", " finally stop audiorecord ");
                        // Runs whether the loop ended through stop(), a read or encode error, a
                        // write failure or an exception.
                        audioRecord.stop();
                        audioRecord.release();
                    }
                } finally {
                    // The encoder is closed, the flag cleared and MSG_RECORD_END sent even if
                    // startRecording failed. AudioRecord is already released, by the catch above or
                    // by the inner finally after stopping it.
                    Log.i("JS", " finally close lame ");
                    LameUtil.close();
                    mIsRecording = false;
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_RECORD_END);
                    }
                }
            }
        }.start();
        return true;
    }

    /**
     * Only clears the flag; recording ends asynchronously when the worker next checks it, and
     * completion is signalled by MSG_RECORD_END.
     */
    public void stop() {
        mIsRecording = false;
    }
}
