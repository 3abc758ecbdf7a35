// Stand-in for the JcPlayer audio player library, which no registry here serves: the audio player,
// which plays an entry's path with android.media.MediaPlayer.
package com.example.jean.jcplayer;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.ArrayList;

public class b {
    private final ArrayList<a_2> playlist;
    private final JcPlayerService.b listener;
    JcPlayerService.c invalidPathListener;
    private MediaPlayer mediaPlayer;

    public b(Context context, ArrayList<a_2> playlist, JcPlayerService.b listener) {
        this.playlist = playlist;
        this.listener = listener;
    }

    /** The playlist given to the constructor, not a copy. */
    public ArrayList<a_2> i() {
        return playlist;
    }

    /** Plays the entry's path once prepared; a path that MediaPlayer refuses goes to invalidPathListener. */
    public void a(final a_2 jcAudio) {
        h();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                if (listener != null) {
                    listener.b(jcAudio.b(), mp.getDuration());
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                refused(jcAudio);
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(jcAudio.c());
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            h();
            refused(jcAudio);
        }
    }

    private void refused(a_2 jcAudio) {
        if (invalidPathListener != null) {
            invalidPathListener.a(jcAudio);
        }
    }

    /** Stops and releases what plays. */
    public void h() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
