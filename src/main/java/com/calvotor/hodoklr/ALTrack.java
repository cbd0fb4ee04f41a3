/*
 * Wraps an Android AudioTrack for a write loop that feeds audio data: the constructor enlarges the
 * native buffer by a multiplier and requests position callbacks, and nwrite pushes data and stalls
 * while paused. Every instance shares one static callback object, which does nothing. Failures are
 * logged under the KERNEL tag, not thrown or returned.
 */
package com.calvotor.hodoklr;

import android.media.AudioTrack;
import android.util.Log;

public class ALTrack extends AudioTrack {

    //全インスタンスで共有するリスナー
    private static OnPlaybackPositionUpdateListener listener = null ;
    public ALTrack (int streamType,
             int sampleRateInHz,
             int channelConfig,
             int audioFormat,
             int bufferSizeInBytes,
             int mode,
             int BufferSizeInSamples,//I:Application buffer size in sample
             final int bufferMultiplier,//I:Application buffer multiplier
             int channelCount)
             throws IllegalArgumentException {
        // The native buffer is the caller's byte size times the multiplier, so 2048 bytes with
        // multiplier 4 gives 8192 bytes.
        super(streamType,
                sampleRateInHz,
                channelConfig,
                audioFormat,
                bufferSizeInBytes * bufferMultiplier,
                mode);

        // The first construction creates the listener, and later instances reuse it.
        if (listener == null) {

            //何もしないコールバック
            listener = new OnPlaybackPositionUpdateListener() {
                public void onPeriodicNotification(AudioTrack track) {
                }

                public void onMarkerReached(AudioTrack track) {
                }
            };
        }
        //通知周期はバッファサイズをマルチプライヤで割った値
        setPlaybackPositionUpdateListener(listener);
        // Integer division, in frames: 4096 samples with multiplier 4 gives a callback every 1024
        // frames.
        setPositionNotificationPeriod(BufferSizeInSamples/bufferMultiplier);


        // An uninitialized track still finishes construction, so the caller must check getState.
        if (getState()==STATE_UNINITIALIZED) {
            Log.e("KERNEL", "ALTrack creation failed");
        }
        Log.d("KERNEL","ALTrack creation done");
    }
    //NeedUpdateは常に0で返す
    public final int NeedUpdate() { return 0; }

    public final void nwrite(byte[] audioData, int offsetInBytes, int sizeInBytes, int SystemPaused){
        try {
            // A short or negative result is only logged, and the rest of the data is not retried.
            int wsize = write(audioData, offsetInBytes, sizeInBytes);
            if (!(wsize == sizeInBytes )) {
                Log.e("KERNEL", "ALTrack write failed : " + wsize);
            }
        } catch(Exception e) {
            Log.e("KERNEL", "ALTrack nwrite Exception: " + e.getMessage());
        }
        //一時停止の時の待機
        if (SystemPaused == 1) {
            try{
                java.lang.Thread.currentThread().sleep(1000);
            } catch (Exception e) {
                Log.e("KERNEL", "ALTrack Thead.sleep Exception: " + e.getMessage());
            }
        }
    }

}
