// Stand-in for the JcPlayer audio player library, which no registry here serves: the listener
// interfaces that the app implements.
package com.example.jean.jcplayer;

public class JcPlayerService {

    /** Told of the player's progress; b(name, time) when an entry starts, with its duration in ms. */
    public interface b {
        void a_(String newStatus);

        void b_();

        void c_();

        void d_();

        void e_();

        void b(String name, int time);

        void a(long progress);
    }

    /** Told of an entry whose path can't be played. */
    public interface c {
        void a(a_2 jcAudio);
    }
}
