/*
 * Drives the main player screen, which has a toolbar, a RecyclerView of tracks and a JcPlayerView.
 * On view creation it asks TrackSearch for tracks. Each non-null result replaces the adapter with
 * a new AudioAdapter and hands playerView a playlist built from the same tracks, one entry per
 * track in the same order, so a row position also indexes playerView.getMyPlaylist(). Text typed
 * into the options-menu SearchView reruns that rebuild. The toolbar search item replaces this
 * fragment with SearchFragment on the back stack, and the fragment must be attached to a
 * MusicPlayerActivity.
 */
package com.brilelio.app.fragment;

import android.app.DownloadManager;
import android.app.SearchManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.example.jean.jcplayer.JcPlayerService;
import com.example.jean.jcplayer.JcPlayerView;
import com.example.jean.jcplayer.a_2;
import com.nonetmusicloader.R;
import com.brilelio.app.MusicPlayerActivity;
import com.brilelio.app.adapter.AudioAdapter;
import com.brilelio.app.model.AudioTrack;
import com.brilelio.app.search.TrackSearch;

import java.util.ArrayList;
import java.util.List;

public class PlayerFragment extends Fragment implements Toolbar.OnMenuItemClickListener, JcPlayerService.c {
    /**
     * Null until the first non-null search result arrives, then replaced by a new instance on
     * every later result.
     */
    private AudioAdapter adapter;
    private RecyclerView recyclerView;
    private JcPlayerView playerView;
    /**
     * Set in onAttach, which the lifecycle runs before onCreateView, so it is ready when
     * setSupportActionBar and replaceFragment use it.
     */
    private MusicPlayerActivity activity;

    /**
     * adapter must already be assigned. The listener is set on this adapter alone.
     */
    protected void setupPlaylist() {

        adapter.setActionListener(new AudioAdapter.AudioActionListener() {
            @Override
            public void onPlay(final int position) {
                // The entry comes from playerView's playlist and not from the adapter, so this
                // relies on both being built from the same track list in the same order.
                playerView.b(playerView.getMyPlaylist().get(position));
                playerView.i();
            }

            @Override
            public void onDownload(int position) {
                // The name and artist come from the adapter row, while the URL and title below
                // come from playerView's playlist entry at the same position; for artist A and
                // track B the description reads "A - B".
                final String name = adapter.getItems().get(position).getTrack();
                final String artist = adapter.getItems().get(position).getArtist();
                DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(playerView.getMyPlaylist().get(position).c()));
                request.setTitle(playerView.getMyPlaylist().get(position).b());
                request.setDescription(artist + " - " + name);
                // The download stays listed in the notification area and leaves a notice once it
                // completes; allowScanningByMediaScanner lets the media scanner index the finished
                // file.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.allowScanningByMediaScanner();
                manager.enqueue(request);
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // After attaching, change animations are turned off; the cast relies on the default item
        // animator being a SimpleItemAnimator, so changed rows are not cross-faded.
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        Toolbar toolbar = view.findViewById(R.id.music_toolbar);
        toolbar.inflateMenu(R.menu.menu_search);
        toolbar.setOnMenuItemClickListener(this);

        recyclerView = view.findViewById(R.id.recyclerView);
        playerView = view.findViewById(R.id.jcplayer);
        // The adapter only exists once this callback has run, and a null result leaves both the
        // list and the player as they were.
        TrackSearch.getInstance().loadTracks(getActivity(), "1", new TrackSearch.SearchCallback() {
            @Override
            public void onTracksFound(List<AudioTrack> tracks) {
                if (tracks != null) {
                    ArrayList<a_2> playlist = new ArrayList<a_2>();
                    playerView.j();
                    for (int i = 0; i < tracks.size(); i++) {
                        playlist.add(a_2.a(tracks.get(i).getArtist() + "-" + tracks.get(i).getTrack(), tracks.get(i).getUrl()));

                    }

                    adapter = new AudioAdapter();
                    adapter.setItems(tracks);
                    playerView.a(playlist);
                    // Must come after the new adapter is assigned, since setupPlaylist sets the
                    // listener on, and attaches, whatever adapter is current.
                    setupPlaylist();
                }
            }
        });

        activity.setSupportActionBar(toolbar);

        playerView.a(this);
        return view;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host throws at attach time, so the rest of the class can use activity without
        // checks.
        if (context instanceof MusicPlayerActivity) {
            activity = (MusicPlayerActivity) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // This runs each time the menu is prepared, so the searchable info and both listeners are
        // set again on the same SearchView.
        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        // Retrieve the SearchView and plug it into SearchManager
        SearchView searchView = (SearchView) menu.findItem(R.id.item_search_music).getActionView();
        Log.d("SearchView", "" + searchView + " ");
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                // Returning false keeps SearchView's default close behaviour, which clears and
                // collapses the field.
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                Log.d("newText", newText + "");

                // A search starts on every text change, including the empty string left after
                // clearing, and its result rebuilds the adapter and playlist the same way
                // onCreateView does.
                TrackSearch.getInstance().searchTracks(PlayerFragment.this.getActivity(), newText, "1", new TrackSearch.SearchCallback() {
                    @Override
                    public void onTracksFound(List<AudioTrack> tracks) {
                        if (tracks != null) {
                            ArrayList<a_2> playlist = new ArrayList<a_2>();
                            playerView.j();
                            for (int i = 0; i < tracks.size(); i++) {
                                playlist.add(a_2.a(tracks.get(i).getArtist() + "-" + tracks.get(i).getTrack(), tracks.get(i).getUrl()));

                            }

                            adapter = new AudioAdapter();
                            adapter.setItems(tracks);
                            playerView.a(playlist);
                            setupPlaylist();
                        }
                    }
                });
                return false;
            }
        });


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Shows a long toast made of jcAudio.c() followed by " with problems"; this fragment is handed
     * to playerView.a(this) in onCreateView.
     */
    @Override
    public void a(a_2 jcAudio) {
        Toast.makeText(getActivity(), jcAudio.c() + " with problems", Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only item_search is handled; any other item returns false, so it can be handled
        // elsewhere.
        boolean status = false;
        if (item.getItemId() == R.id.item_search) {
            replaceFragment(SearchFragment.newInstance());
            status = true;
        }
        return status;
    }

    // Once the toolbar is the action bar, its menu taps arrive here instead of onMenuItemClick.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return onMenuItemClick(item);
    }

    public void replaceFragment(Fragment fragment) {
        // The tag is the fragment's simple class name, and addToBackStack lets Back, or
        // SearchFragment's navigation button, return here.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_container,
                fragment, fragment.getClass().getSimpleName()).addToBackStack(null).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // playerView is assigned only in onCreateView, so this call needs the view to have been
        // created.
        playerView.k();
    }

}
