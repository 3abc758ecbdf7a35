/*
 * Runs the search screen: each change of the SearchView text asks TrackSearch for tracks and swaps
 * them into one AudioAdapter made with the view, with this fragment as its action listener. A row
 * tap rebuilds a playlist from every current item and passes the list and the tapped entry to a
 * player object made in onCreateView. A download tap enqueues a DownloadManager request built from
 * that row's AudioTrack. The JcPlayerService.b callbacks are left empty, and player.h() is called
 * in onDestroy.
 */
package com.brilelio.app.fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.jean.jcplayer.JcPlayerService;
import com.example.jean.jcplayer.a_2;
import com.nonetmusicloader.R;
import com.brilelio.app.adapter.AudioAdapter;
import com.brilelio.app.model.AudioTrack;
import com.brilelio.app.search.TrackSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment registers itself through setActionListener on its own adapter, so its rows reach
 * onPlay and onDownload here.
 */
public class SearchFragment extends Fragment implements JcPlayerService.b, AudioAdapter.AudioActionListener {
    private RecyclerView recyclerView;
    private AudioAdapter adapter;
    private com.example.jean.jcplayer.b player;

    public static SearchFragment newInstance() {
        Bundle args = new Bundle();
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_music, container, false);
        // The player starts with an empty list and gets this fragment, which implements
        // JcPlayerService.b, as its third argument.
        player = new com.example.jean.jcplayer.b(getActivity(), new ArrayList<a_2>(), this);
        adapter = new AudioAdapter();
        adapter.setActionListener(this);
        recyclerView = view.findViewById(R.id.search_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        Toolbar toolbar = view.findViewById(R.id.search_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the screen was opened through PlayerFragment.replaceFragment, this pops
                // back to that fragment.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        SearchView searchView = view.findViewById(R.id.search_view);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning true overrides the default close behaviour, so the field is neither
                // cleared nor collapsed.
                return true;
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

                TrackSearch.getInstance().searchTracks(SearchFragment.this.getActivity(), newText, "1", new TrackSearch.SearchCallback() {
                    @Override
                    public void onTracksFound(List<AudioTrack> tracks) {
                        if (tracks != null) {
                            // The same adapter is reused, so its listener stays set; a null result
                            // leaves the previous rows shown.
                            adapter.setItems(tracks);
                        }
                    }
                });
                return false;
            }
        });

        // Expands the SearchView at once, so typing can start without tapping the icon first.
        searchView.setIconified(false);

        return view;


    }


    /**
     * position must be below the current item count, or the get calls below throw.
     */
    @Override
    public void onPlay(int position) {
        // The playlist is rebuilt from the adapter items in order, so position points to the
        // clicked row.
        ArrayList<a_2> playlist = new ArrayList<a_2>();

        for (int i = 0; i < adapter.getItems().size(); i++) {
            playlist.add(a_2.a(adapter.getItems().get(i).getArtist() + "-" + adapter.getItems().get(i).getTrack(), adapter.getItems().get(i).getUrl()));

        }
        // Both log calls index playlist, so an out-of-range position throws here before player.i()
        // is touched.
        Log.d("jcAudio", playlist.size() + " " +playlist.get(position).c());
        Log.d("jcAudio", playlist.size() + " " + player + " "+playlist.get(position));
        // This clears the list from player.i() first, so each call holds the whole result set once.
        player.i().clear();
        player.i().addAll(playlist);
        // For items X, Y, Z and a tap on row 1, the list holds three entries and Y's entry is
        // passed to player.a.
        player.a(playlist.get(position));
    }

    /**
     * These JcPlayerService.b methods are left empty, so those player callbacks have no effect on
     * this screen.
     */
    @Override
    public void a_(String newStatus) {

    }

    @Override
    public void b_() {

    }

    @Override
    public void c_() {

    }

    @Override
    public void d_() {

    }

    @Override
    public void e_() {

    }

    @Override
    public void b(String name, int time) {

    }

    @Override
    public void a(long progress) {

    }

    @Override
    public void onDownload(int position) {
        AudioTrack track = adapter.getItems().get(position);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(track.getUrl()));
        // The title joins artist and track with "-" and the description with " - ", so artist A
        // and track B give "A-B" and "A - B".
        request.setTitle(track.getArtist() + "-" + track.getTrack());
        request.setDescription(track.getArtist() + " - " + track.getTrack());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.allowScanningByMediaScanner();
        ((DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // player is assigned only in onCreateView, so this call needs the view to have been
        // created.
        player.h();
    }
}
