/*
 * Shows PopAudioMediaContent items in pop_audio_item_new rows with no item click callback; the
 * share icon is the only control it handles. Tapping that icon calls setVideoLinkData, which
 * builds a Branch universal object holding the item's podcast URL as custom metadata "link" with
 * type "copeAudioLink". It then requests a short link asynchronously. When the link arrives, the
 * progress dialog from Constants is dismissed, and on success a system chooser opens to send the
 * link as plain text.
 */
package com.evmetor.fentarex.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evmetor.fentarex.R;
import com.evmetor.fentarex.model.PopAudioMediaContent;
import com.evmetor.fentarex.util.Constants;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

import java.util.ArrayList;

public class PopAudioAdapterNew extends RecyclerView.Adapter<PopAudioAdapterNew.CustomViewHolder> {
    /**
     * Held by reference; clicks read it again at the captured position, so that index must still
     * be valid when the icon is tapped.
     */
    private ArrayList<PopAudioMediaContent> dataList;
    public Context context;
    private LinkProperties lp;

    public PopAudioAdapterNew(Context context, ArrayList<PopAudioMediaContent> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pop_audio_item_new, parent, false);
        // Each row is forced to match the RecyclerView's full width and height.
        view.setLayoutParams(new RelativeLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        final PopAudioMediaContent item = dataList.get(position);
        Log.e("Checking", item.toString());
        Log.e("Checking", item.getAuthor());
        Glide.with(context)
                .load(item.getAlbumImage())
                .into(holder.album_image);
        Glide.with(context)
                .load(item.getAlbumImage())
                .into(holder.album_image0);
        holder.tx_tag.setText(item.getTag());
        holder.tx_albumauthor.setText("by " + item.getAuthor());
        holder.tx_albumname.setText(item.getAlbum());
        holder.tx_description.setText(item.getDescription());
        // Reassigned on every bind so a recycled holder shares the item now at this position, not
        // the one it showed before.
        holder.im_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVideoLinkData(dataList.get(position), context);

            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        /**
         * album_image and album_image0 show the same album image; im_share is the only view given
         * a click listener.
         */
        ImageView album_image, album_image0, im_share;
        TextView tx_tag, tx_description, tx_albumname, tx_albumauthor;
        ProgressBar progressBar;

        public CustomViewHolder(View v) {
            super(v);
            album_image0 = v.findViewById(R.id.popaudio_albumimage0);
            album_image = v.findViewById(R.id.popaudio_albumimage);
            tx_tag = v.findViewById(R.id.popaudio_tag);
            tx_description = v.findViewById(R.id.popaudio_albumdescription);
            tx_albumname = v.findViewById(R.id.popaudio_albumname);
            tx_albumauthor = v.findViewById(R.id.popaudio_albumauthor);
            im_share = v.findViewById(R.id.iv_cross_share_pop_audio);
            progressBar = v.findViewById(R.id.progressbar);

        }

    }

    /**
     * Uses the poster's uid as both the canonical identifier and the content description;
     * getPodcastUrl must not return null, since toString is called on it.
     */
    public void setVideoLinkData(final PopAudioMediaContent mPopAudioMediaContent, final Context mContext) {
        Log.e("vsvffffffffff===", mPopAudioMediaContent.getPodcastUrl());
        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier(mPopAudioMediaContent.getPostedByUid())
                .setTitle("FLowCasts")
                .setContentDescription(mPopAudioMediaContent.getPostedByUid())
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setContentMetadata(new ContentMetadata().addCustomMetadata("link", mPopAudioMediaContent.getPodcastUrl().toString()).addCustomMetadata("type", "copeAudioLink"));

        // Labels the generated link with a feature, a campaign and a stage; this builder does not
        // change the link's content.
        LinkProperties lp = new LinkProperties()
                .setFeature("cope_audio")
                .setCampaign("content_sharing")
                .setStage("new user");
        // Share the generated short link through the system chooser
        buo.generateShortUrl(mContext, lp, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                // Dismissed before the error check, so the dialog closes whether link creation
                // succeeded or failed.
                Constants.dismissProgressDialog();
                // On error nothing else happens; the share sheet opens only when a URL was
                // produced.
                if (error == null) {
                    Log.e("vsvffffffffff===", url);

                    Intent s = new Intent();
                    s.setAction(Intent.ACTION_SEND);
                    s.putExtra(Intent.EXTRA_TEXT, "Check out what I  found on MentalFlow: " + url);
                    s.setType("text/plain");
                    s.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Launched from the adapter's context field; the chooser makes the user pick
                    // the target app each time, and the text is the fixed message followed by the
                    // short URL.
                    context.startActivity(Intent.createChooser(s, "send"));
                }
            }
        });
    }

}
