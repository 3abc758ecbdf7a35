// Stand-in for the JcPlayer audio player library, which no registry here serves: the player view,
// which shows the title of what plays and plays its playlist's entries through a b.
package com.example.jean.jcplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

public class JcPlayerView extends TextView {
    private static final String CHANNEL = "jcplayer";
    private static final int NOTIFICATION_ID = 1;
    private ArrayList<a_2> playlist = new ArrayList<>();
    private JcPlayerService.c invalidPathListener;
    private b player;
    private a_2 current;

    public JcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(ArrayList<a_2> playlist) {
        this.playlist = playlist;
    }

    public ArrayList<a_2> getMyPlaylist() {
        return playlist;
    }

    /** Registers who is told of an entry whose path MediaPlayer refuses. */
    public void a(JcPlayerService.c invalidPathListener) {
        this.invalidPathListener = invalidPathListener;
    }

    public void b(a_2 jcAudio) {
        j();
        current = jcAudio;
        setText(jcAudio.b());
        player = new b(getContext(), playlist, null);
        player.invalidPathListener = invalidPathListener;
        player.a(jcAudio);
    }

    /** Posts the notification naming the entry that plays. */
    public void i() {
        NotificationManager manager = getContext().getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Player", NotificationManager.IMPORTANCE_LOW));
        manager.notify(NOTIFICATION_ID, new Notification.Builder(getContext(), CHANNEL)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(current.b())
                .build());
    }

    /** Stops what plays. */
    public void j() {
        if (player != null) {
            player.h();
            player = null;
        }
    }

    /** Releases the player and its notification. */
    public void k() {
        j();
        getContext().getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
    }
}
