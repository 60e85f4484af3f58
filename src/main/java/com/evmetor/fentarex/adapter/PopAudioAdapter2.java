/*
 * Binds PopAudioMediaContent items to rows inflated from pop_audio_item2 and otherwise matches
 * PopAudioAdapter step for step. Each bind loads the album image twice through Glide, sets the
 * tag, "by " author, album and description text, and hooks the row and six buttons to one shared
 * OnItemClickListener. Any play, pause, seek or share behaviour belongs to that listener, which
 * receives only the position, the item and the clicked view. The list is kept by reference, so
 * later edits by the caller need an adapter notification to show.
 */
package com.evmetor.fentarex.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evmetor.fentarex.R;
import com.evmetor.fentarex.model.PopAudioMediaContent;

import java.util.ArrayList;

public class PopAudioAdapter2 extends RecyclerView.Adapter<PopAudioAdapter2.CustomViewHolder> {
    /**
     * The caller's list itself, not a copy; its size is the item count.
     */
    private ArrayList<PopAudioMediaContent> dataList;
    public Context context;
    /**
     * Receives every click from every bound row.
     */
    private OnItemClickListener listener;
    public PopAudioAdapter2(Context context, ArrayList<PopAudioMediaContent> dataList, OnItemClickListener listener) {
        this.context = context;
        this.dataList = dataList;
        this.listener=listener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pop_audio_item2, parent, false);
        // Replaces the params from the inflated layout so each row fills the RecyclerView in both
        // directions.
        view.setLayoutParams(new RelativeLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        final PopAudioMediaContent item = dataList.get(position);
        // Binding the listeners here on every call keeps a recycled holder from reporting the item
        // it showed earlier.
        holder.bind(position, item, listener);
        Log.e("Checking", item.toString());
        Log.e("Checking", item.getAuthor());
        Glide.with(context)
                .load(item.getAlbumImage())
                .into(holder.album_image);
        Glide.with(context)
                .load(item.getAlbumImage())
                .into(holder.album_image0);
        holder.tx_tag.setText(item.getTag());
        // For example an author "X" is displayed as "by X".
        holder.tx_albumauthor.setText("by " + item.getAuthor());
        holder.tx_albumname.setText(item.getAlbum());
        holder.tx_albumdescription.setText(item.getDescription());
    }
    @Override
    public int getItemCount() {
        return dataList.size();
    }
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        /**
         * The two album views show the same image; the play, pause, backward, forward and share
         * views serve only as click sources in bind.
         */
        ImageView album_image, album_image0, im_play, im_pause, im_backward, im_forward, im_share;
        TextView tx_tag, tx_albumname, tx_albumauthor, tx_starttime, tx_endtime, tx_albumdescription;
        SeekBar seekBar;
        ProgressBar progressBar;


        public CustomViewHolder(View v) {
            super(v);
            album_image0 = v.findViewById(R.id.popaudio_albumimage0);
            album_image = v.findViewById(R.id.popaudio_albumimage);
            tx_tag = v.findViewById(R.id.popaudio_tag);
            tx_albumname = v.findViewById(R.id.popaudio_albumname);
            tx_albumauthor = v.findViewById(R.id.popaudio_albumauthor);
            tx_starttime = v.findViewById(R.id.songCurrentDurationLabel);
            tx_endtime = v.findViewById(R.id.songTotalDurationLabel);
            tx_albumdescription = v.findViewById(R.id.popaudio_albumdescription);
            seekBar = v.findViewById(R.id.songProgressBar);
            im_backward = v.findViewById(R.id.btnBackward);
            im_play = v.findViewById(R.id.btnPlay);
            im_forward = v.findViewById(R.id.btnForward);
            im_pause = v.findViewById(R.id.btnPause);
            progressBar = v.findViewById(R.id.progressbar);
            im_share=v.findViewById(R.id.iv_cross_share_pop_audio);

        }
        /**
         * Every listener forwards an identical position and item, so the receiver has to use the
         * View, for example its id, to know which control was pressed.
         */
        public void bind(final int position, final PopAudioMediaContent item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured position is fixed when the row is bound and may go stale if the
                    // list changes without the row being rebound.
                    listener.onItemClick(position, item, v);
                }
            });
            im_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, item, v);
                }
            });
            im_pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, item, v);
                }
            });
            im_backward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, item, v);
                }
            });
            im_forward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, item, v);
                }
            });
            im_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, item, v);
                }
            });
        }

    }
    /**
     * position is the adapter index from the last bind, item the content bound to the row, and v
     * the tapped view.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, PopAudioMediaContent item, View v);
    }
}
