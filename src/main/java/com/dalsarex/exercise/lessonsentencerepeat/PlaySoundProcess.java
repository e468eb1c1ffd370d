/*
 * Plays one file at a time on a MediaPlayer it is given, and reports start, completion and errors
 * to a Listener. start resets the player, installs this class's callbacks and prepares the file
 * asynchronously. The prepared callback then starts playback. The playing flag is true from a
 * successful start until completion, an error or stop, so it also covers the preparing period,
 * when the player itself is not yet playing.
 */
package com.dalsarex.exercise.lessonsentencerepeat;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;

public class PlaySoundProcess
{
    public interface Listener
    {
        public void onPlayStart();
        public void onPlayCompleted(int duration);
        public void onPlayError(String msg);
    }
    protected static final String TAG = PlaySoundProcess.class.getSimpleName();

    private final MediaPlayer mediaPlayer;
    private final Listener listener;
    private boolean playing;

    public PlaySoundProcess(MediaPlayer mediaPlayer, Listener listener)
    {
        this.mediaPlayer = mediaPlayer;
        this.listener = listener;
    }

    public void start(File file)
    {
        // The listeners are installed again on every start, because the same player is also given
        // to the exercise process.
        setMediaPlayerListeners();

        try
        {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepareAsync();

            // Set only after prepareAsync returns without throwing; if any of the three calls
            // throws, the flag is not set to true and onPlayError is sent right away.
            playing = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, file.getAbsolutePath());
            listener.onPlayError("初始化播放失败");
        }
    }

    private void setMediaPlayerListeners()
    {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                mp.start();
                listener.onPlayStart();
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                playing = false;
                listener.onPlayCompleted(mp.getDuration());
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                playing = false;
                listener.onPlayError("播放失败");
                // Returning false means MediaPlayer then also calls the completion listener, so
                // the listener can receive onPlayError followed by onPlayCompleted.
                return false;
            }
        });
    }

    public void stop()
    {
        // Does nothing when not playing; otherwise it reports onPlayCompleted(0), so a stop is
        // handled the same way as a natural end.
        if (playing)
        {
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
            }
            else
            {
                // Still preparing: reset cancels it, so onPrepared does not start playback.
                mediaPlayer.reset();
            }
            playing = false;
            listener.onPlayCompleted(0);
        }
    }

    public boolean isPlaying()
    {
        return playing;
    }
}
