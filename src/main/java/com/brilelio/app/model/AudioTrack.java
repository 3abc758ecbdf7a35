/*
 * Mutable holder for one search result: artist, track title, duration and a link, all kept as
 * plain strings exactly as read from a page, with no parsing or validation, and printed in full by
 * toString for logging.
 */
package com.brilelio.app.model;

public class AudioTrack {
    private String artist;
    private String track;
    private String duration;
    private String url;

    public AudioTrack() {
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Null fields print as the text null inside the quotes.
        return "AudioTrack{" +
                "artist='" + artist + '\'' +
                ", track='" + track + '\'' +
                ", duration='" + duration + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
