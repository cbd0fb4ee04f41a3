/*
 * Holds at most one MediaPlayer. play releases any earlier player, opens the named asset by file
 * descriptor, prepares it synchronously and starts it. Completion restarts the player while
 * repeats stays above zero. A negative count uses looping, so completion does not fire at all.
 * Every method is synchronized, so game calls and completion callbacks cannot interleave. init
 * must run before play, because play reads the assets from the activity.
 */
package com.calvotor.hodoklr;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one MP3 of the app's assets for KandMP3. repeats: -1 forever, 0 once, n that many more
 * times.
 */
public class AsyncMediaPlayer implements MediaPlayer.OnCompletionListener {
	private Activity activity;
	private MediaPlayer player;
	private int repeats;
	private boolean paused;

	/**
	 * The owner is not stored; the activity comes only from init.
	 */
	public AsyncMediaPlayer(KandMP3 owner) {
	}

	public void init(Activity act) {
		activity = act;
	}

	public synchronized void play(String name, int repeats, float volume) {
		// Stopping first releases the previous player, so two sounds never overlap here.
		stop();
		try {
			AssetFileDescriptor afd = activity.getAssets().openFd(name);
			player = new MediaPlayer();
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			player.setLooping(repeats < 0);
			player.setOnCompletionListener(this);
			player.setVolume(volume, volume);
			player.prepare();
			player.start();
			// For example, repeats 2 plays three times: the first completion leaves 1, the second
			// leaves 0, and the third does nothing.
			this.repeats = repeats;
		} catch (Exception e) {
			Log.e("KERNEL", "MP3 " + name + " Exception: " + e.getMessage());
			stop();
		}
	}

	public synchronized void onCompletion(MediaPlayer mp) {
		if (repeats > 0) {
			repeats--;
			mp.start();
		}
	}

	public synchronized void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
			paused = true;
		}
	}

	public synchronized void resume() {
		if (player != null && paused) {
			player.start();
			paused = false;
		}
	}

	public synchronized void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
		// Clearing paused means a resume() after stop() does nothing.
		paused = false;
	}

	public synchronized void setVolume(float left, float right) {
		if (player != null) {
			player.setVolume(left, right);
		}
	}
}
