/*
 * Shows search results as cards in a RecyclerView and opens a matching web screen when a card is
 * tapped. onCreateViewHolder inflates a card, and CustomViewHolder looks up its five views once.
 * onBindViewHolder then fills those views from the item at that position. It picks the main image
 * and a small badge from the item's type string, and it attaches a click listener that builds an
 * Intent for that same type. The list passed to the constructor serves as the data in place, so
 * its size is the item count.
 */
package com.evmetor.fentarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evmetor.fentarex.R;
import com.evmetor.fentarex.activities.WebViewRedirect;
import com.evmetor.fentarex.activities.WebViewRedirect2;
import com.evmetor.fentarex.activities.WebviewRedirectSearch;
import com.evmetor.fentarex.model.SearchDataContent;
import com.evmetor.fentarex.util.SharedPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class SearchArticleAdapter extends RecyclerView.Adapter<SearchArticleAdapter.CustomViewHolder> {

    ArrayList<SearchDataContent> channels;
    Random random;
    /**
     * Drawable resource ids used as pictures for analyticsLink cards; it must hold at least one id
     * whenever such an item is bound, because nextInt needs a positive bound.
     */
    ArrayList<Integer> array_image;
    Context activity;

    public SearchArticleAdapter(Activity activity, ArrayList<SearchDataContent> channels, ArrayList<Integer> array_image) {

        this.activity = activity;
        this.channels = channels;
        this.array_image = array_image;
    }

    @Override
    public SearchArticleAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item2, parent, false);

        return new SearchArticleAdapter.CustomViewHolder(view);
    }


    @Override
    public void onBindViewHolder(SearchArticleAdapter.CustomViewHolder holder, int position) {
        final SearchDataContent mModel = channels.get(position);
        // A null description is shown as an empty string, so a reused card never keeps the
        // previous item's text.
        if (mModel.getDescription() != null) {
            holder.tx_description.setText(mModel.getDescription());
        } else {
            holder.tx_description.setText("");
        }
        holder.tx_title.setText(mModel.getTitle());

        // "hh" is the 12-hour clock and "a" adds the AM/PM marker; the pattern uses the default
        // time zone and locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        // The timestamp is in seconds and may have a fraction; multiplying by 1000 gives
        // milliseconds, for example 1.5 becomes 1500 ms, and Math.abs turns a negative value such
        // as -60 into 60000 ms.
        holder.tx_time.setText("Posted on " + simpleDateFormat.format(new Date((long) Math.abs(mModel.getTimestamp() * 1000.0))));

        // The type is compared case-sensitively and must be non-null; any value not matched here,
        // for example "articles" in lower case, falls to the last branch and gets the sound badge.
        if (mModel.getType().equals("copeCasts")) {
            Glide.with(activity).load(mModel.getImage())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_pp)
                            .error(R.drawable.ic_pp))
                    .into(holder.imageViewMain);
            Glide.with(activity).load(R.drawable.video_rounded).into(holder.ImagevIewSub);
        } else if (mModel.getType().equals("Articles")) {

            Glide.with(activity).load(mModel.getImage())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_pp)
                            .error(R.drawable.ic_pp))
                    .into(holder.imageViewMain);
            Glide.with(activity).load(R.drawable.articles_rounded).into(holder.ImagevIewSub);

        } else if (mModel.getType().equals("analyticsLink")) {

            random = new Random();
            // nextInt(size) returns 0 to size-1, so with three ids the index is 0, 1 or 2; a new
            // pick is made on every bind, so a card may show a different picture after scrolling
            // back.
            int i = random.nextInt(array_image.size());
            int imgsrc = array_image.get(i);

            // Cancels any Glide request still pending for this reused view, so it cannot later
            // overwrite the resource image set on the next line.
            Glide.with(activity).clear(holder.imageViewMain);
            holder.imageViewMain.setImageResource(imgsrc);
            Glide.with(activity).load(R.drawable.survey_rounded).into(holder.ImagevIewSub);

        } else {
            Glide.with(activity).load(mModel.getImage())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_pp)
                            .error(R.drawable.ic_pp))
                    .into(holder.imageViewMain);
            Glide.with(activity).load(R.drawable.sound_rounded).into(holder.ImagevIewSub);

        }

        // The listener reads mModel as captured at bind time; its branches use the same type
        // strings as the image branches above.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mModel.getType().equals("copeCasts")) {
                    Intent intent = new Intent(activity, WebViewRedirect.class);
                    intent.putExtra("URL_TO_OPEN", mModel.url);
                    intent.putExtra("AUDIO", "Audio");
                    intent.putExtra("LINK_ACTUAL_TYPE", mModel.getType());
                    activity.startActivity(intent);

                } else if (mModel.getType().equals("analyticsLink")) {

                    // The institution id comes from shared preferences and is an empty string when
                    // none was stored.
                    String instituteId = SharedPrefs.getSharedPreferenceString(activity, "Institutional_id", "");

                    Intent intent = new Intent(activity, WebViewRedirect2.class);
                    intent.putExtra("ANALYTICS_ID", mModel.getAnalyticsId());
                    intent.putExtra("INST_ID", instituteId);
                    activity.startActivity(intent);

                } else if (mModel.getType().equals("Articles")) {
                    String videoOrNot = "";
                    if (mModel.url.contains(".mp4")) {
                        videoOrNot = "Video";
                    } else {
                        videoOrNot = "NotVideo";
                    }
                    Intent intent = new Intent(activity, WebViewRedirect.class);
                    intent.putExtra("URL_TO_OPEN", mModel.url);
                    intent.putExtra("VIDEO_OR_NOT", videoOrNot);
                    intent.putExtra("LINK_ACTUAL_TYPE", mModel.getType());
                    activity.startActivity(intent);

                } else {
                    String videoOrNot = "";
                    if (mModel.url.contains(".mp4")) {
                        videoOrNot = "Video";
                    } else {
                        videoOrNot = "NotVideo";
                    }
                    // Any type not matched above opens the search web screen, which also receives
                    // the tag and the description, and the description may be null.
                    Intent intent = new Intent(activity, WebviewRedirectSearch.class);
                    intent.putExtra("URL_TO_OPEN", mModel.url);
                    intent.putExtra("VIDEO_OR_NOT", videoOrNot);
                    intent.putExtra("LINK_ACTUAL_TYPE", mModel.getType());
                    intent.putExtra("TAG", mModel.getTag());
                    intent.putExtra("DESCRIPTION", mModel.getDescription());


                    activity.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewMain, ImagevIewSub;
        TextView tx_title, tx_description, tx_time;

        public CustomViewHolder(View itemView) {
            super(itemView);

            // The views are looked up once per holder, so binding only sets their contents.
            imageViewMain = (ImageView) itemView.findViewById(R.id.SearchMainImage);
            ImagevIewSub = (ImageView) itemView.findViewById(R.id.SearchSubImage);
            tx_title = (TextView) itemView.findViewById(R.id.SearchTitle);
            tx_description = (TextView) itemView.findViewById(R.id.SearchDescriptionTv);
            tx_time = (TextView) itemView.findViewById(R.id.SearchDateTv);
        }
    }
}
