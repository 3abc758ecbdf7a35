/*
 * Feeds AudioTrack rows to a RecyclerView. Each holder inflates item_list_search_audio, and
 * binding fills the artist, title and duration texts from the track at that position. Row taps and
 * taps on the download text reach the AudioActionListener set on this instance as adapter
 * positions, which the host then uses to index back into getItems().
 */
package com.brilelio.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nonetmusicloader.R;
import com.brilelio.app.model.AudioTrack;

import java.util.ArrayList;
import java.util.List;

public class AudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Each adapter instance keeps its own listener.
    private AudioActionListener actionListener;
    /**
     * Starts empty, so getItemCount is 0 until setItems runs. setItems keeps the caller's list
     * object itself and getItems returns that same object, so changes the caller makes to it show
     * after the next notify.
     */
    private List<AudioTrack> items = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAudioViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates holders through
        // createAudioViewHolder, which always returns an AudioViewHolder.
        bindItem((AudioViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Sets the listener for the rows of this AudioAdapter instance only.
     */
    public void setActionListener(AudioActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void bindItem(AudioViewHolder holder, int position) {
        holder.artistText.setText(items.get(position).getArtist());
        holder.titleText.setText(items.get(position).getTrack());
        holder.durationText.setText(items.get(position).getDuration());
    }

    public void setItems(List<AudioTrack> items) {
        this.items = items;
        // Every row is redrawn, because the old and new lists are not compared.
        notifyDataSetChanged();
    }

    public AudioViewHolder createAudioViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_search_audio, parent, false);
        return new AudioViewHolder(view);
    }

    public List<AudioTrack> getItems() {
        return items;
    }

    class AudioViewHolder extends RecyclerView.ViewHolder {
        private TextView artistText;
        private TextView titleText;
        private TextView durationText;
        private TextView downloadText;

        public AudioViewHolder(View itemView) {
            super(itemView);
            artistText = itemView.findViewById(R.id.artist_name_text);
            titleText = itemView.findViewById(R.id.track_name_text);
            durationText = itemView.findViewById(R.id.duration_text);
            downloadText = itemView.findViewById(R.id.download_text);
            // Clicks pass the value of getAdapterPosition() to the listener. Nothing happens while no listener is
            // set.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        // The holder is built before any bind and is reused for other rows, so the
                        // position has to be read at click time rather than captured here.
                        actionListener.onPlay(getAdapterPosition());
                    }
                }
            });
            // The download text has its own click listener, so a tap on it goes to onDownload and
            // does not also reach the row listener.
            downloadText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onDownload(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface AudioActionListener {
        void onPlay(int position);

        void onDownload(int position);
    }
}
