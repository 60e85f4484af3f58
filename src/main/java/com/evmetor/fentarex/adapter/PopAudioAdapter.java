/*
 * Binds a list of PopAudioMediaContent items to pop_audio_item rows in a RecyclerView, each row
 * stretched to its parent's full size. onBindViewHolder loads the same album image into two image
 * views through Glide and fills the tag, author, album and description text. Then bind routes
 * clicks on the whole row and on its six buttons to one OnItemClickListener. The adapter holds the
 * caller's list by reference, so the caller must notify the adapter after changing that list.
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

public class PopAudioAdapter extends RecyclerView.Adapter<PopAudioAdapter.CustomViewHolder> {
    /**
     * Stored by reference, not copied; getItemCount and onBindViewHolder read it directly on every
     * call.
     */
    private ArrayList<PopAudioMediaContent> dataList;
    public Context context;
    /**
     * One callback shared by every row and every button in those rows.
     */
    private OnItemClickListener listener;
    public PopAudioAdapter(Context context, ArrayList<PopAudioMediaContent> dataList,OnItemClickListener listener) {
        this.context = context;
        this.dataList = dataList;
        this.listener=listener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pop_audio_item, parent, false);
        // Overrides the inflated layout params so each row matches both the width and the height
        // of the RecyclerView.
        view.setLayoutParams(new RelativeLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        final PopAudioMediaContent item = dataList.get(position);
        // Listeners are set again on every bind, so a recycled holder reports its current position
        // and item rather than those of the row it showed before.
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
        // The author is prefixed with "by ", so an author "X" is shown as "by X".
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
         * album_image and album_image0 both receive the same album image; the remaining image
         * views are the click targets wired in bind.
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
         * All six listeners make the same call with the same position and item, so only the View
         * argument tells play, pause, backward, forward, share and whole-row clicks apart.
         */
        public void bind(final int position, final PopAudioMediaContent item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the index captured at bind time; if items are inserted or
                    // removed without a rebind, it can point at a different entry.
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
     * position is the adapter index at bind time, item is the bound content, and v is the view
     * that was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, PopAudioMediaContent item, View v);
    }
}
