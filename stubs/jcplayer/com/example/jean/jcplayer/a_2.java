// Stand-in for the JcPlayer audio player library, which no registry here serves: a playlist entry.
package com.example.jean.jcplayer;

public class a_2 {
    private final String title;
    private final String path;

    private a_2(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public static a_2 a(String title, String path) {
        return new a_2(title, path);
    }

    /** The entry's title. */
    public String b() {
        return title;
    }

    /** The entry's path or URL. */
    public String c() {
        return path;
    }
}
