/*
 * Fetches a results page over HTTP on a background thread, parses its HTML with Jsoup into
 * AudioTrack objects and hands the list to the caller's callback on the main thread. One shared
 * instance holds at most one current task, and each new browse or search request cancels the
 * previous one before starting its own. Both entry points pass the same three task arguments: path
 * prefix, query and page.
 */
package com.brilelio.app.search;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.brilelio.app.model.AudioTrack;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class TrackSearch {

    /**
     * Receives the parsed list, which is null when the page could not be fetched or read.
     */
    public interface SearchCallback {
        void onTracksFound(List<AudioTrack> foundTracks);
    }

    private static TrackSearch trackSearch = null;

    /**
     * Can be overridden through the trackSearch.baseUrl system property, read once when the single
     * instance is created.
     */
    private final String baseUrl = System.getProperty("trackSearch.baseUrl", "https://muzofond.com/");
    private SearchTask searchTask;

    private TrackSearch() {
    }

    public static TrackSearch getInstance() {
        if (trackSearch == null) {
            synchronized (TrackSearch.class) {
                if (trackSearch == null) {
                    trackSearch = new TrackSearch();
                }
            }
        }
        return trackSearch;
    }

    public void loadTracks(Activity activity, String pageN, SearchCallback callback) {
        // Cancelling with false does not interrupt a running download, but AsyncTask then skips
        // onPostExecute, so a replaced request never reaches its callback.
        if (searchTask != null && !searchTask.isCancelled()) {
            searchTask.cancel(false);
        }
        searchTask = new SearchTask(activity, callback);
        // An empty prefix and an empty query give the base plus "/" plus the page, so page 2
        // becomes base + "/2".
        searchTask.execute("", "", pageN);
    }

    public void searchTracks(Activity activity, String searchTrack, String pageN, SearchCallback callback) {
        if (searchTask != null && !searchTask.isCancelled()) {
            searchTask.cancel(false);
        }
        searchTask = new SearchTask(activity, callback);
        searchTask.execute("search/", searchTrack, pageN);
    }

    private class SearchTask extends AsyncTask<String,Void,ArrayList<AudioTrack>> {

        private Activity activity;
        private SearchCallback callback;

        public SearchTask(Activity activity, SearchCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        protected ArrayList<AudioTrack> doInBackground(String... strings) {
            ArrayList<AudioTrack> audioTracks = new ArrayList<>();
            Log.d("SearchParam",strings[1]);
            // For a search with query "a b" and page 3, this yields base + "search/a%20b/3".
            String url = baseUrl + strings[0] + Uri.encode(strings[1]) + "/" + strings[2];
            Log.d("url",url);
            try {
                Document doc = Jsoup.parse(new URL(url).openStream(), "UTF-8", url);
                Elements items = doc.select("li.item");
                Log.d("link",""+items.size());
                for (int i = 0; i < items.size(); i++) {
                    AudioTrack audioTrack = new AudioTrack();
                    // Missing elements give empty strings rather than null, so an item without
                    // them still yields a track.
                    String audioUrl = items.get(i).select("li.download").select("a").attr("href");
                    String artistName = items.get(i).select("span.artist").eq(0).text();
                    String trackName = items.get(i).select("span.track").eq(0).text();
                    String trackDuration =  items.get(i).select("div.duration").eq(0).text();
                    audioTrack.setArtist(artistName);
                    audioTrack.setDuration(trackDuration);
                    audioTrack.setTrack(trackName);
                    audioTrack.setUrl(audioUrl);
                    audioTracks.add(audioTrack);
                }
            } catch (IOException e) {
                audioTracks = null;
                e.printStackTrace();
            }
            return audioTracks;
        }

        @Override
        protected void onPostExecute(ArrayList<AudioTrack> audioTracks) {
            super.onPostExecute(audioTracks);
            callback.onTracksFound(audioTracks);

        }
    }
}
