/*
 * Plays music through KandMP3 and PCM through ALTrack, then reads back what the Robolectric
 * MediaPlayer and AudioTrack shadows recorded. setUp registers a create listener that collects
 * every MediaPlayer built during a test. It also sets a media-info provider that gives each source
 * a length, so advancing the main looper drives playback to completion.
 */
package com.calvotor.hodoklr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Music from the assets, and PCM through ALTrack. */
@RunWith(RobolectricTestRunner.class)
public class HostSoundTest {
	/**
	 * Filled by the create listener in creation order; index 0 is the first player that KandMP3
	 * builds.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private KandMP3 mp3;

	@Before
	public void setUp() {
		EngineLog.clear();
		// Every data source reports 500 ms of duration and no preparation delay, so play starts at
		// once and one pass lasts 500 ms of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Robolectric.buildActivity(KandActivity.class).setup();
		mp3 = new KandMP3();
	}

	@Test
	public void musicPlaysPausesResumesAndStops() {
		// A count of -1 shows up as a looping player; the volume is applied to both channels.
		mp3.PlayMP3("silence.mp3", -1, 0.8f);
		ShadowMediaPlayer player = Shadows.shadowOf(players.get(0));
		assertEquals(State.STARTED, player.getState());
		assertTrue(players.get(0).isLooping());
		assertEquals(0.8f, player.getLeftVolume(), 0);
		mp3.PauseMP3();
		assertEquals(State.PAUSED, player.getState());
		mp3.ResumeMP3();
		assertEquals(State.STARTED, player.getState());
		mp3.SetVolumeMP3(0.3f);
		assertEquals(0.3f, player.getRightVolume(), 0);
		mp3.StopMP3();
		// END is the shadow state after release(), so StopMP3 releases the player rather than only
		// stopping it.
		assertEquals(State.END, player.getState());
	}

	@Test
	public void aCountOfThreePlaysThreeTimes() {
		mp3.PlayMP3("silence.mp3", 3, 1f);
		ShadowMediaPlayer player = Shadows.shadowOf(players.get(0));
		// Each 500 ms idle finishes one pass: after passes 1 and 2 the player is STARTED again,
		// and after pass 3 it stays completed.
		for (int played = 1; played <= 3; played++) {
			assertEquals(State.STARTED, player.getState());
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		assertEquals(State.PLAYBACK_COMPLETED, player.getState());
	}

	@Test
	public void alTrackWritesPcm() {
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.write(data, 0, data.length));
		// 22050 Hz, mono, 16-bit PCM, a 1024-byte buffer, streaming mode; the last three arguments
		// are passed as they stand.
		ALTrack track = new ALTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, 1024, AudioTrack.MODE_STREAM, 512, 2, 1);
		track.play();
		byte[] pcm = new byte[1024];
		// Each byte holds its index modulo 256, so byte 100 holds 100 and a shifted or partial
		// copy would not match.
		for (int i = 0; i < pcm.length; i++) {
			pcm[i] = (byte) i;
		}
		track.nwrite(pcm, 0, pcm.length, 0);
		// One nwrite of 1024 bytes must reach the audio listener whole.
		assertEquals(1024, written.size());
		assertEquals(pcm[100], written.toByteArray()[100]);
	}
}
