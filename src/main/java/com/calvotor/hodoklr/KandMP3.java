/*
 * Thin wrapper that forwards playback calls to an AsyncMediaPlayer. The static activity must be
 * set before the first instance is built, and that first build also caches the shared asset
 * manager.
 */
package com.calvotor.hodoklr;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

public class KandMP3
{
    static public KandActivity activity;
    static public AssetManager asset = null;
    private AssetFileDescriptor afd = null;
    private AsyncMediaPlayer player;

    public KandMP3()
    {
			if ( asset == null )
			{
				asset = activity.getAssets();
			}
			player = new AsyncMediaPlayer(this);
			player.init(activity);
    }

    public void PlayMP3(String mp3_name,int nb_repets,float volume)
    {
			// A positive count is lowered by one, so 3 becomes 2, while zero passes through
			// unchanged.
			if (nb_repets>0 ) nb_repets--;
			else if ( nb_repets < 0 )
			{
				// any negative repeat count is passed on as -1
				nb_repets = -1;
			}
			player.play(mp3_name, nb_repets, volume);
    }

    public void PauseMP3()
    {
			player.pause();
    }

    public void ResumeMP3()
    {
			player.resume();
    }

    public void StopMP3()
    {
			player.stop();
    }

    public void SetVolumeMP3(float volume)
    {
			player.setVolume(volume, volume);
    }
}
