/*
 * Binds a list of CopeTalksModel entries to RecyclerView rows. Each row shows a Glide-loaded
 * thumbnail, a description, a formatted posting date, a tag and a country flag. The flag is found
 * by parsing the countryValue JSON array on every bind and matching each entry's "code" against
 * the model's country code. Taps on the row or the flag go to OnItemClickListener, while the
 * remove and share icons report to CopeTalksClickListener.
 */
package com.evmetor.fentarex.fragments.copeTalks;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evmetor.fentarex.R;
import com.evmetor.fentarex.interfaces.CopeTalksClickListener;
import com.evmetor.fentarex.model.CopeTalksModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopeTalksAdapter extends RecyclerView.Adapter<CopeTalksAdapter.CustomViewHolder> {

    public Context context;
    private List<CopeTalksModel> dataList;
    private OnItemClickListener listener;
    /**
     * Only its emptiness matters: empty hides the remove icon, and any other text shows it.
     */
    private String cross_icon ="";
    private final CopeTalksClickListener clickListner;
    /**
     * Expected to be the text of a JSON array of objects with "code" and "nameImage" keys, and it
     * is parsed again on each bind.
     */
    private String countryValue = "";

    public CopeTalksAdapter(String cross_icon,Context context,String countryValue,  List<CopeTalksModel> dataList,  CopeTalksClickListener clickListner,OnItemClickListener listener) {
        this.context = context;
        this.dataList = dataList;
        this.listener = listener;
        this.clickListner = clickListner;
        this.countryValue = countryValue;
        this.cross_icon = cross_icon;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cope_talks_item, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
        final CopeTalksModel model = dataList.get(position);
        // A holder that can't be recycled is never reused for another position, so a flag set
        // conditionally below can't leak into a different row.
        holder.setIsRecyclable(false);
        model.getFlagImage();

        holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.tx_description.setText(model.getDescription());
        Glide.with(context).
                load(model.getSource()).
                diskCacheStrategy(DiskCacheStrategy.ALL).
                into(holder.thumbnail);
        final SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
        holder.tx_time.setVisibility(View.VISIBLE);
        // Seconds are scaled to milliseconds before the cast; for example, a postedTime of 86400
        // becomes 86,400,000 ms, one day after the epoch.
        holder.tx_time.setText(sdf.format(new Date((long) (Math.abs(model.getPostedTime() * 1000)))));
        try {
            JSONArray jsonArray = new JSONArray(countryValue);
            for (int k = 0; k < jsonArray.length(); k++) {
                JSONObject jsonObject = jsonArray.getJSONObject(k);
                    // If no entry matches, the flag keeps its layout default, and if several
                    // match, the last one wins.
                    if(jsonObject.getString("code").trim().equalsIgnoreCase(model.getCountryCode().trim())){
                        Log.e("ddddddd===",jsonObject.getString("code"));
                        // Flag drawables are named after the country name in lower snake case
                        String nameImage = jsonObject.getString("nameImage");
                        // For example, "Guinea-Bissau" becomes "guinea_bissau".
                        nameImage = nameImage.replace(" ", "_").toLowerCase().replace("-", "_").toLowerCase();
                        int resId = context.getResources().getIdentifier(nameImage, "drawable", context.getPackageName());
                        holder.flag_image.setImageResource(resId);
                };
            }
        } catch (JSONException e) {
            // A malformed countryValue only skips the flag lookup, and the rest of the row is
            // still bound.
            e.printStackTrace();
        }

        if(cross_icon.equalsIgnoreCase("")){
            holder.iv_cross_pop_talk.setVisibility(View.INVISIBLE);
        }else{
            holder.iv_cross_pop_talk.setVisibility(View.VISIBLE);
        }

        // Catching here lets the icon listeners below still be attached; a null tag shows as
        // "#null".
        try {
            holder.bind(position, model, listener);
            holder.tx_tags.setText("#" + model.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.iv_cross_pop_talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    clickListner.removeMethod();
            }
        });

        holder.iv_cross_share_pop_talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reads dataList at the captured position when tapped, so it reports whatever
                // the list holds there at click time.
                clickListner.clickListner(dataList.get(position).getSource(),dataList.get(position).getMediaId(),dataList.get(position).getTag(),dataList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        // The adapter keeps the caller's list reference, so changes to that list show only after a
        // notify call.
        return dataList.size();
    }

    /**
     * All row views are looked up once here, and the adapter reads these fields directly while
     * binding.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView thumbnail;
        TextView tx_tags;
        TextView tx_description;
        TextView tx_time;
        CircleImageView flag_image;
        private final ImageView iv_cross_pop_talk;
        private final ImageView iv_cross_share_pop_talk;

        public CustomViewHolder(View itemView) {
            super(itemView);
            flag_image = (CircleImageView) itemView.findViewById(R.id.pop_talk_flag_image);
            thumbnail = (AppCompatImageView) itemView.findViewById(R.id.thumbnail);
            tx_tags = (TextView) itemView.findViewById(R.id.pop_talk_video_tag);
            tx_description = (TextView) itemView.findViewById(R.id.pop_talk_video_description);
            tx_time =(TextView) itemView.findViewById(R.id.pop_talk_video_time);
            iv_cross_share_pop_talk =(ImageView) itemView.findViewById(R.id.iv_cross_share_pop_talk);
            iv_cross_pop_talk =(ImageView) itemView.findViewById(R.id.iv_cross_pop_talk);

        }

        /**
         * The row and the flag send the same position and model, and the view argument tells the
         * caller which one was tapped.
         */
        public void bind(final int position, final CopeTalksModel item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, item, v);
                }
            });

            flag_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, item, v);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, CopeTalksModel item, View view);
    }
}
