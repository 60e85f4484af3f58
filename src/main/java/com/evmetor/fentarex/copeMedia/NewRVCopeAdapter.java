/*
 * Shows media posts (video, photo or animated GIF) as full-size RecyclerView pages and lets the
 * user open one full screen or share it. onBindViewHolder fills the text and date, shows one of
 * three media containers by type, and wires an open target and a share target. Non-video shares
 * run setLinkData, which creates a Branch short link and then calls performSavePrintClick to
 * attach the image as a bitmap. Video shares use a local copy at Download/Copify/<mediaId>.mp4. If
 * that copy is missing, downloadFileNew fetches it, polls the download manager and then calls
 * setVideoLinkData11. The progress dialog shown before a download is closed either when that
 * download fails or pauses, or when the video link callback runs.
 */
package com.evmetor.fentarex.copeMedia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.telephony.mbms.DownloadRequest;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.evmetor.fentarex.R;
import com.evmetor.fentarex.copeMediaFullScreen.CopeMediaFullScreenActivity;
import com.evmetor.fentarex.interfaces.CopeMediaClickListner;
import com.evmetor.fentarex.model.CopeMediaContent;
import com.evmetor.fentarex.model.PopTalksModel;
import com.evmetor.fentarex.util.Constants;
import com.evmetor.fentarex.util.DownloadUtil;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pl.droidsonroids.gif.GifImageView;

public class NewRVCopeAdapter extends RecyclerView.Adapter<NewRVCopeAdapter.CustomViewHolder> {
    int lastPosition = 0;
    private ArrayList<CopeMediaContent> dataList;
    public Context context;
    private final CopeMediaClickListner copeMediaClickListner;
    DownloadRequest prDownloader;

    /**
     * Link properties of the latest share; each setLinkData or setVideoLinkData11 call replaces
     * them before generating its link.
     */
    private LinkProperties lp;

    /**
     * When a video has no local copy, the share click casts this context to Activity to show the
     * progress dialog, so in that case it must be an Activity.
     */
    public NewRVCopeAdapter(Context context, ArrayList<CopeMediaContent> dataList, CopeMediaClickListner copeMediaClickListner) {
        this.context = context;
        this.dataList = dataList;
        this.copeMediaClickListner = copeMediaClickListner;

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cope_media_content, parent, false);
        // MATCH_PARENT in both directions makes each item take the full size of the list, one post
        // per screen.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final CopeMediaContent data = dataList.get(position);

        holder.titleTV.setText(data.getMessage());
        // The RecyclerView will not hand this holder to another position, so the media, visibility
        // and listeners set below stay with the item bound here.
        holder.setIsRecyclable(false);

        // The tag is shown with a "#" prefix, and the message is shown in both titleTV and
        // titleTV_second.
        holder.titleTV_first.setText("#" + data.getTag());
        holder.titleTV_second.setText(data.getMessage());

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM dd, yyyy");
        holder.tx_time.setVisibility(View.VISIBLE);
        // getPostedTime is in seconds; for example 1.5 becomes 1500 ms, Math.abs makes a negative
        // value positive, and "MMMM" prints the full month name in the default locale.
        holder.tx_time.setText(simpleDateFormat.format(new Date((long) Math.abs(data.getPostedTime().doubleValue() * 1000.0))));

        // If the GIF view already holds a drawable, a running animation is stopped (with a toast
        // and a log line), and a stopped one is started.
        GifDrawable gifDrawable = (GifDrawable) holder.ivMy.getDrawable();
        if (gifDrawable != null) {
            if (gifDrawable.isRunning()) {
                Toast.makeText(context, "Stop", Toast.LENGTH_LONG).show();
                ((GifDrawable) holder.ivMy.getDrawable()).stop();
                Log.e("fasfc", "Stop");
            }
            else {
                gifDrawable.start();
            }
        }


        // Type matching is case-sensitive: "video" shows only the thumbnail, "photo" shows the
        // source image, and any other value is loaded as an animated GIF; a null type throws here.
        if (data.getType().equals("video")) {
            Glide.with(context).load(data.getThumbnail()).into(holder.iv_video_thumbnail);
            holder.rv_gif.setVisibility(View.GONE);

            holder.rel_video.setVisibility(View.VISIBLE);
            holder.rel_image_photo.setVisibility(View.GONE);

        } else if (data.getType().equals("photo")) {
            holder.rv_gif.setVisibility(View.GONE);
            holder.rel_video.setVisibility(View.GONE);
            holder.rel_image_photo.setVisibility(View.VISIBLE);
            Glide.with(context).load(data.getSource()).into(holder.imageView);

        } else {

            holder.rv_gif.setVisibility(View.VISIBLE);
            holder.rel_video.setVisibility(View.GONE);
            holder.rel_image_photo.setVisibility(View.GONE);

            // Both callbacks return false, so Glide still applies the result or error to the
            // target itself and the listener adds no behaviour.
            Glide.with(context).asGif().load(data.getSource()).addListener(new RequestListener<GifDrawable>() {
                @Override
                public boolean onLoadFailed(@androidx.annotation.Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(holder.ivMy);
        }


        // position is captured at bind time; the full-screen activity gets that item's media id
        // under the "pop_mdia_id" key.
        holder.rel_next_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewRVCopeAdapter.this.context, CopeMediaFullScreenActivity.class);
                intent.putExtra("pop_mdia_id", dataList.get(position).getMediaId());
                context.startActivity(intent);
            }
        });

        holder.rel_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the non-video branch below uses path: it holds the thumbnail for "video"
                // and the source for every other type.
                String path = "";
                String link = "";
                if (data.getType().equals("video")) {
                    path = data.getThumbnail();
                } else if (data.getType().equals("photo")) {
                    path = data.getSource();
                } else {
                    path = data.getSource();
                }

                // Both storage permissions are required; if either is missing, nothing is shared
                // and the click is passed to the listener instead.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // This test ignores case, unlike the one above, so "Video" also takes the
                    // download path.
                    if (dataList.get(position).getType().equalsIgnoreCase("video")) {
                        File fileP = Environment.getExternalStorageDirectory();
                        // This is the same place the download manager writes to (public Downloads
                        // plus /Copify/<id>.mp4), so a video downloaded once is shared straight
                        // from disk afterwards.
                        File dest = new File(fileP.getAbsolutePath() + "/Download/Copify/" + dataList.get(position).getMediaId() + ".mp4");
                        link = dataList.get(position).getSource();
                        String tag = dataList.get(position).getTag();

                        if (dest.exists()) {
                            Uri uriPath = Uri.fromFile(dest);
                            setVideoLinkData11(uriPath, dataList.get(position),context);
                        } else {
                            // The dialog shown here is closed either by setVideoLinkData11's
                            // callback or when the download fails or pauses.
                            Constants.showProgressDialog(((Activity) context));
                            downloadFileNew(link, dataList.get(position).getMediaId(), tag, dataList.get(position),context);
                        }
                    } else {
                        setLinkData(dataList.get(position), path,context);
                    }
                } else {
                    copeMediaClickListner.clickListener();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    /**
     * mediaType carries the image path or URL that performSavePrintClick loads as the picture to
     * attach.
     */
    public void setLinkData(CopeMediaContent data, final String mediaType,Context mContext) {
        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier(data.getMediaId())
                .setTitle("Trueanswers")
                .setContentDescription(data.getMediaId())
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setContentMetadata(new ContentMetadata().addCustomMetadata("link", data.getSource())
                        .addCustomMetadata("type", "link"));

        // Replaces the shared lp before the asynchronous link request that uses it.
        lp = new LinkProperties()
                .setFeature("cope_media")
                .setCampaign("content_sharing")
                .setStage("new user");

        // generateShortUrl answers through a callback, so the share starts only after link
        // creation succeeds or fails.
        buo.generateShortUrl(mContext, lp, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error == null) {
                    Log.e("vsvffffffffff===", url);
                    performSavePrintClick("Check out what I  found on MentalFlow: " + url, mediaType,mContext);
                } else {
                    // When link creation fails, the share still goes ahead, with the text but no
                    // URL.
                    performSavePrintClick("Check out what I  found on MentalFlow ", mediaType,mContext);
                }
            }
        });
    }

    /**
     * Loads the image as a bitmap and shares it with the text. A failed load, a failed write or a
     * null bitmap falls back to a text-only share.
     */
    private void performSavePrintClick(final String textValue, String path,Context mContext) {
        // The adapter's context field, not mContext, drives the Glide request, the cache directory
        // and the chooser.
        Glide.with(context)
                .asBitmap()
                .load(path)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // Sends a failed load through the same path with a null bitmap, which
                        // leads to the text-only share.
                        onResourceReady(null, null);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Uri bmpUri = null;
                        if (resource != null) {
                            File file = new File(context.getCacheDir(), "images");
                            try {
                                file.mkdirs();
                                // The file name is fixed, so each share overwrites the previous
                                // image in the cache's images folder; the bitmap is compressed at
                                // quality 60 of 100.
                                FileOutputStream out = new FileOutputStream(file + "/" + "image.png");
                                resource.compress(Bitmap.CompressFormat.JPEG, 60, out);
                                out.close();
                                File imagePath = new File(context.getCacheDir(), "images");
                                File newFile = new File(imagePath, "image.png");
                                // The authority must match a FileProvider declared in the manifest
                                // whose paths cover the images folder in the cache directory.
                                bmpUri = FileProvider.getUriForFile(context, "com.fentarex.app.fileprovider", newFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }

                        if (bmpUri != null) {
                            // Construct a ShareIntent with link to image
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.setDataAndType(bmpUri, context.getContentResolver().getType(bmpUri));
                            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                            // Android's setType clears the data URI set two lines above, so the
                            // image reaches the receiver through EXTRA_STREAM.
                            shareIntent.setType("image/*");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, textValue);
                            context.startActivity(Intent.createChooser(shareIntent, "Choose an app"));
                        } else {
                            // Text-only share, used when no bitmap arrived or writing it failed.
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                            shareIntent.putExtra(Intent.EXTRA_TEXT, textValue);
                            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.app_name)));
                        }
                    }
                });
    }

    /**
     * Enqueues a hidden system download and shares the result once the download manager reports
     * it as finished. The download itself runs outside this task and is checked periodically.
     */
    public void downloadFileNew(final String uRl, final String idValue, final String tagName, final CopeMediaContent copeMediaContent,final Context context) {
        new AsyncTask<String, String, String>() {

            // Runs off the main thread and only enqueues the request, so it returns as soon as the
            // download manager gives back an id.
            protected String doInBackground(String... aurl) {
                final String fileNameValue = "YoYo";

                // Creates a Copify folder at the root of external storage, while the download
                // itself is written under the public Downloads folder.
                File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Copify");
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }

                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(uRl);

                String fileName = "";
                // The name comes from the URL ending: ".gif" or ".GIF" gives "YoYo_.gif", and
                // anything else gives "<idValue>.mp4", for example id "42" gives "42.mp4".
                if (uRl.endsWith(".GIF") || uRl.endsWith(".gif")) {
                    fileName = fileNameValue + "_" + ".gif";
                } else {
                    fileName = idValue + ".mp4";
                }

                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);

                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setAllowedOverRoaming(false).setTitle("Demo")
                        .setDescription("Something useful. No, really.")
                        .setVisibleInDownloadsUi(false)
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/Copify/" + fileName);

                // enqueue returns a long id, which passes to onPostExecute as the task's String
                // result.
                return String.valueOf(downloadManager.enqueue(request));
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Parses the id back to a long for the status checks; onPostExecute runs on the
                // main thread, so the Handler below posts to the main looper.
                final long downloadId = Long.parseLong(s);
                // Give the download manager time to fetch the file before sharing it
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A download that finishes at 25 s is seen as running at the 10 s and 20 s
                        // checks and as successful at 30 s, and then the share starts.
                        int status = DownloadUtil.downloadStatus(context, downloadId);
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            // Every 10,000 ms (10 s) the download is checked; once it has finished,
                            // the share targets <id>.mp4.
                            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/Copify/" + idValue + ".mp4");
                            boolean exists = file.exists();
                            Uri uriPath = Uri.fromFile(file);
                            setVideoLinkData11(uriPath, copeMediaContent,context);
                        } else if (status == DownloadManager.STATUS_FAILED || status == DownloadManager.STATUS_PAUSED) {
                            // A failed or paused download ends polling: the dialog closes and
                            // nothing is shared.
                            Constants.dismissProgressDialog();
                        } else {
                            // Any other status, such as pending or running, re-posts this same
                            // Runnable 10 s later; there is no cap on the number of checks.
                            new Handler().postDelayed(this, 10000);
                        }
                    }
                }, 10000);
            }
        }.execute();
    }

    /**
     * Builds the same kind of Branch object as setLinkData, but a failed link creation shares
     * nothing here.
     */
    public void setVideoLinkData11(Uri uriPath, CopeMediaContent data,Context mContext) {

        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier(data.getMediaId())
                .setTitle("Truesnswers")
                .setContentDescription(data.getMediaId())
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setContentMetadata(new ContentMetadata().addCustomMetadata("link", data.getSource())
                        .addCustomMetadata("type", "link"));

        lp = new LinkProperties()
                .setFeature("cope_media")
                .setCampaign("content_sharing")
                .setStage("new user");

        buo.generateShortUrl(mContext, lp, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                // The dialog is closed before the error check, so it closes whether or not the
                // link was made; for files already on disk, no dialog was shown.
                Constants.dismissProgressDialog();
                if (error == null) {
                    Log.e("vsvffffffffff===", url);
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT, "Check out what I  found on MentalFlow: " + url);
                    // The video goes as EXTRA_STREAM with a read grant flag, and the short URL
                    // goes in the text.
                    share.putExtra(Intent.EXTRA_STREAM, uriPath);
                    share.setType("video/*");
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(share, "send"));
                }
            }
        });
    }


    public interface OnItemClickListener {
        void onItemClick(int position, PopTalksModel item, View view);
    }

    /**
     * Looks up every view once per holder; tx_time is bound to the titleTV_time id.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView titleTV, titleTV_first, titleTV_second, tx_time;
        ImageView imageView;
        RelativeLayout rel_share, rel_next_screen,rv_gif,rel_video,rel_image_photo;
        GifImageView ivMy;
        ImageView iv_video_thumbnail;

        public CustomViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            titleTV = (TextView) itemView.findViewById(R.id.titleTV);
            rel_video = (RelativeLayout)itemView.findViewById(R.id.rel_video);
            iv_video_thumbnail = (ImageView)itemView.findViewById(R.id.iv_video_thumbnail);
            rv_gif = (RelativeLayout)itemView.findViewById(R.id.rv_gif);
            rel_image_photo = (RelativeLayout)itemView.findViewById(R.id.rel_image_photo);
            ivMy = (GifImageView) itemView.findViewById(R.id.ivMy);

            titleTV_first = (TextView) itemView.findViewById(R.id.titleTV_first);
            titleTV_second = (TextView) itemView.findViewById(R.id.titleTV_second);
            tx_time = (TextView) itemView.findViewById(R.id.titleTV_time);
            rel_share = (RelativeLayout) itemView.findViewById(R.id.rel_share);
            rel_next_screen = (RelativeLayout) itemView.findViewById(R.id.rel_next_screen);

        }
    }


}
