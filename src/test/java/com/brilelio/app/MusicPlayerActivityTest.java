/*
 * Robolectric tests that drive MusicPlayerActivity against the local music site from
 * MusicSite.start, covering the first page, toolbar search, row taps, downloads and the search
 * screen. Before each test the site is started once per JVM, the MediaPlayer shadow is set to
 * accept any data source except the empty one, the newest shadow player is recorded, and the
 * activity is built. Page fetches run as AsyncTasks and deliver on the main looper, so the tests
 * poll with Start.idleUntil rather than idling once. Rows are reached by child index, so each
 * check assumes the rows it needs are laid out.
 */
package com.brilelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brilelio.app.adapter.AudioAdapter;
import com.brilelio.app.fragment.PlayerFragment;
import com.brilelio.app.fragment.SearchFragment;
import com.brilelio.app.search.TrackSearch;
import com.example.jean.jcplayer.JcPlayerView;
import com.nonetmusicloader.R;

import java.util.ArrayList;
import java.util.List;

import musicsite.MusicSite;
import musicsite.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerActivityTest {
    /**
     * Base URL ending in "/", so file URLs are built as site + "files/<name>".
     */
    private String site;
    private MusicPlayerActivity activity;
    private RecyclerView list;
    private JcPlayerView player;
    private SearchView toolbarSearch;
    /**
     * Each row tap builds a new MediaPlayer, so this always points at the player of the latest
     * tap.
     */
    private ShadowMediaPlayer mediaPlayer;

    @Before
    public void start() throws Exception {
        // Must run before the activity is built, because the activity's first fetch needs the
        // site's base URL.
        site = MusicSite.start();
        // MediaPlayer's shadow takes the stand-in's URLs; the "" of a track with no file it refuses.
        ShadowMediaPlayer.setMediaInfoProvider(source ->
                source.equals(DataSource.toDataSource("")) ? null : new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((created, shadow) -> mediaPlayer = shadow);
        activity = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        list = activity.findViewById(R.id.recyclerView);
        player = activity.findViewById(R.id.jcplayer);
        // The first page arrives from an asynchronous fetch, so this loop keeps running the main
        // looper until the list has an adapter.
        Start.idleUntil(() -> list.getAdapter() != null);
        Toolbar toolbar = activity.findViewById(R.id.music_toolbar);
        toolbarSearch = (SearchView) toolbar.getMenu().findItem(R.id.item_search_music).getActionView();
    }

    private static AudioAdapter adapter(RecyclerView list) {
        return (AudioAdapter) list.getAdapter();
    }

    /**
     * Reads TrackSearch's private searchTask by reflection and waits for it to finish; used where
     * the list is expected to stay unchanged, so there is no new item count to wait for.
     */
    private static void idleUntilFetched() throws InterruptedException {
        Start.idleUntil(() -> ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(TrackSearch.getInstance(), "searchTask")
                .getStatus() == AsyncTask.Status.FINISHED);
    }

    /**
     * A view of 0 taps the whole row, otherwise the child with that id; row is a laid-out child
     * index, and idling afterwards lets posted click work run.
     */
    private static void click(RecyclerView list, int row, int view) {
        View item = list.getChildAt(row);
        (view == 0 ? item : item.findViewById(view)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * STARTED shows the prepared callback ran start on the player for this URL.
     */
    private void assertPlaying(String url) {
        assertEquals(DataSource.toDataSource(url), mediaPlayer.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, mediaPlayer.getState());
    }

    private void assertDownloadRequested(String url, String title, String description) {
        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        // Exactly one request means the tap enqueued the track once and nothing else was enqueued.
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(url, request.getUri().toString());
        assertEquals(title, request.getTitle());
        assertEquals(description, request.getDescription());
    }

    private SearchFragment openSearchScreen() {
        Toolbar toolbar = activity.findViewById(R.id.music_toolbar);
        // Idling afterwards lets the fragment transaction commit before main_container is read.
        toolbar.getMenu().performIdentifierAction(R.id.item_search, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void startShowsPageOneInListAndPlaylist() {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof PlayerFragment);
        // The first page holds ten tracks, and the playlist gets one entry per list item.
        assertEquals(10, adapter(list).getItemCount());
        assertEquals(10, player.getMyPlaylist().size());
        TextView firstArtist = list.getChildAt(0).findViewById(R.id.artist_name_text);
        assertEquals("Amber Lanes", firstArtist.getText().toString());
        assertEquals("Amber Lanes-Northern Lights", player.getMyPlaylist().get(0).b());
        assertEquals(site + "files/amber-northern.wav", player.getMyPlaylist().get(0).c());
    }

    @Test
    public void toolbarSearchReplacesListAndPlaylistAndKeepsThemWhenFetchFails() throws Exception {
        // Upper case still finds two tracks, since the site matches terms ignoring case; submit is
        // false, so the search runs on the text change.
        toolbarSearch.setQuery("MIRA", false);
        Start.idleUntil(() -> adapter(list).getItemCount() == 2);
        assertEquals("Mira Castell-Night Market", player.getMyPlaylist().get(1).b());
        assertEquals(2, player.getMyPlaylist().size());

        // An empty term makes the fetch fail, and the two previous results must stay.
        toolbarSearch.setQuery("", false);
        idleUntilFetched();
        assertEquals(2, adapter(list).getItemCount());

        // A term that matches nothing empties both the list and the playlist.
        toolbarSearch.setQuery("zzz", false);
        Start.idleUntil(() -> adapter(list).getItemCount() == 0);
        assertEquals(0, player.getMyPlaylist().size());

        // A term with a space goes out percent-encoded, and an item with no duration shows an empty one.
        toolbarSearch.setQuery("Static Parade", false);
        Start.idleUntil(() -> adapter(list).getItemCount() == 2);
        // "harbor" finds one track whose item has no duration element.
        toolbarSearch.setQuery("harbor", false);
        Start.idleUntil(() -> adapter(list).getItemCount() == 1);
        assertEquals("", adapter(list).getItems().get(0).getDuration());
    }

    @Test
    public void rowTapPlaysThatEntry() {
        // Row 1 is the second track of the first page; the tap also has to post a notification
        // titled with it.
        click(list, 1, 0);
        assertPlaying(site + "files/amber-paper.wav");
        assertEquals("Amber Lanes-Paper Boats", player.getText().toString());
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertEquals("Amber Lanes-Paper Boats",
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void downloadTextEnqueuesTheTrack() {
        // Tapping the download text of row 2 enqueues that track's file, with artist and track in
        // the title and description.
        click(list, 2, R.id.download_text);
        assertDownloadRequested(site + "files/quiet-morning.wav", "The Quiet Hours-Morning Train",
                "The Quiet Hours - Morning Train");
    }

    @Test
    public void trackWithNoFileShowsProblemToast() throws Exception {
        toolbarSearch.setQuery("lost signal", false);
        Start.idleUntil(() -> adapter(list).getItemCount() == 1);
        // This track has no file, so its URL is empty and the shadow refuses it when it is played.
        assertEquals("", adapter(list).getItems().get(0).getUrl());
        click(list, 0, 0);
        // The toast text has to match exactly, including the leading space.
        assertEquals(" with problems", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuSearchOpensSearchScreenOnBackStack() {
        assertTrue(openSearchScreen() != null);
        // The search screen is added to the back stack, so Back can return to the player.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    private RecyclerView searchOnSearchScreen(String term) throws InterruptedException {
        return search(openSearchScreen(), term);
    }

    /**
     * Waits for a non-empty result, so every term passed here has to match at least one track.
     */
    private static RecyclerView search(SearchFragment search, String term) throws InterruptedException {
        RecyclerView results = search.getView().findViewById(R.id.search_list);
        ((SearchView) search.getView().findViewById(R.id.search_view)).setQuery(term, false);
        Start.idleUntil(() -> adapter(results).getItemCount() > 0);
        return results;
    }

    @Test
    public void searchScreenSearchFillsItsList() throws Exception {
        // "copper" matches two tracks, and the second of them is listed by its track name.
        RecyclerView results = searchOnSearchScreen("copper");
        assertEquals(2, adapter(results).getItemCount());
        TextView secondTrack = results.getChildAt(1).findViewById(R.id.track_name_text);
        assertEquals("Harvest Moon", secondTrack.getText().toString());
    }

    @Test
    public void searchScreenRowTapPlaysThatTrack() throws Exception {
        click(searchOnSearchScreen("copper"), 1, 0);
        assertPlaying(site + "files/copper-harvest.wav");

        // The same when the player's first page arrives after the search screen has opened.
        List<Runnable> fetches = new ArrayList<>();
        // AsyncTasks are collected here instead of run, which holds the new activity's first-page
        // fetch until after the search screen is open.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        activity = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        SearchFragment search = openSearchScreen();
        // The default executor returns before the held tasks run, so the search's own fetch runs
        // normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        fetches.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 of the "copper" results must play its own file even though the player's page
        // arrived late.
        click(search(search, "copper"), 0, 0);
        assertPlaying(site + "files/copper-dust.wav");
    }

    @Test
    public void searchScreenDownloadTextEnqueuesTheTrack() throws Exception {
        click(searchOnSearchScreen("copper"), 1, R.id.download_text);
        assertDownloadRequested(site + "files/copper-harvest.wav", "Copper Fields-Harvest Moon",
                "Copper Fields - Harvest Moon");
    }

    @Test
    public void searchScreenBackShowsThePlayerListAgain() throws Exception {
        Toolbar toolbar = openSearchScreen().getView().findViewById(R.id.search_toolbar);
        // The navigation button has no id, so each ImageButton child of the search toolbar gets
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof PlayerFragment);
        RecyclerView playerList = activity.findViewById(R.id.recyclerView);
        // The player list is built again and has to fill back up to a full page of ten.
        Start.idleUntil(() -> playerList.getAdapter() != null && playerList.getAdapter().getItemCount() == 10);
    }
}
