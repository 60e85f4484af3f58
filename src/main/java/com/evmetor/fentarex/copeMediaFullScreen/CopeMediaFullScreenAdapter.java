/*
 * Shows a list of media posts as full-screen pages, each laid out as a video thumbnail, a photo or
 * an animated GIF according to its type, with a formatted posting date, tag and message. The share
 * button first checks storage permissions; without them it hands control back to the listener.
 * Videos are shared as a local file, downloaded through DownloadManager first when not already on
 * disk, while photos and GIFs are fetched as a bitmap, written to the cache and shared through a
 * FileProvider URI. Both share paths first create a Branch short link and put it in the share
 * text; the progress dialog opened before a download is closed by the later video-share steps.
 */
package com.evmetor.fentarex.copeMediaFullScreen;

import android.Manifest;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.evmetor.fentarex.R;
import com.evmetor.fentarex.interfaces.PopMediaFullClickListener;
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

/**
 * RecyclerView adapter whose pages each fill the parent and carry their own close and share
 * actions.
 */
public class CopeMediaFullScreenAdapter extends RecyclerView.Adapter<CopeMediaFullScreenAdapter.CustomViewHolder> {
    /**
     * Assigned straight from the constructor argument, so the adapter reads the caller's list and
     * sees later changes to it.
     */
    private ArrayList<CopeMediaContent> dataList;
    public Context context;
    /**
     * Receives closeScreen when the cross icon is tapped and clickListener when a share is tried
     * without both storage permissions.
     */
    private final PopMediaFullClickListener copeMediaClickListner;
    int lastPosition = 0;
    /**
     * Overwritten by each setLinkData and setVideoLinkData call before the short link is
     * requested.
     */
    private LinkProperties linkProperties;

    DownloadRequest prDownloader;


    /**
     * The context must be an Activity for video sharing, since the progress dialog call casts it.
     */
    public CopeMediaFullScreenAdapter(Context context, ArrayList<CopeMediaContent> dataList, PopMediaFullClickListener copeMediaClickListner) {
        this.context = context;
        this.dataList = dataList;
        this.copeMediaClickListner = copeMediaClickListner;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates without attaching, then forces match-parent width and height so each item takes
        // the whole screen.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pop_media_ful_screen_adapter, viewGroup, false);
        v.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        return new CustomViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int i) {
        // The item is captured as final so the click listeners below can read it later.
        final CopeMediaContent data = dataList.get(i);
        customViewHolder.titleTV.setText(data.getMessage());

        // Marks this holder as not recyclable, so RecyclerView does not reuse it for another
        // position.
        customViewHolder.setIsRecyclable(false);

        // Pattern gives the full month name, a two-digit day and a four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");

        customViewHolder.tx_time.setVisibility(View.VISIBLE);
        // Posted time is treated as seconds and multiplied to milliseconds, e.g. 1,500,000,000
        // becomes 1,500,000,000,000; Math.abs turns a negative product positive before the cast to
        // long.
        Date dateTime = new Date((long) Math.abs(data.getPostedTime() * 1000));
        customViewHolder.tx_time.setText(sdf.format(dateTime));
        customViewHolder.titleTV_first.setText("#" + data.getTag());
        customViewHolder.titleTV_second.setText(data.getMessage());

        // If the GIF view already holds a drawable, it is toggled: a running animation is stopped
        // and a stopped one is started.
        final GifDrawable gif = (GifDrawable) customViewHolder.ivMy.getDrawable();
        if (gif != null) {
            if (gif.isRunning()) {
                Toast.makeText(context, "Stop", Toast.LENGTH_LONG).show();
                ((GifDrawable) customViewHolder.ivMy.getDrawable()).stop();
                Log.e("fasfc", "Stop");
            } else gif.start();
        }

        // Exactly one of the three containers is made visible per item; the comparisons are
        // case-sensitive, and any type other than "video" or "photo" falls to the GIF layout.
        if (data.getType().equals("video")) {

            // Videos show only their thumbnail image here, not the video itself.
            Glide.with(context)
                    .load(data.getThumbnail())
                    .into(customViewHolder.iv_video_thumbnail);

            customViewHolder.rv_gif.setVisibility(View.GONE);
            customViewHolder.rel_video.setVisibility(View.VISIBLE);
            customViewHolder.rel_image_photo.setVisibility(View.GONE);

        } else if (data.getType().equals("photo")) {

            customViewHolder.rv_gif.setVisibility(View.GONE);
            customViewHolder.rel_video.setVisibility(View.GONE);
            customViewHolder.rel_image_photo.setVisibility(View.VISIBLE);

            Glide.with(context)
                    .load(data.getSource())
                    .into(customViewHolder.imageView);

        } else {

            customViewHolder.rv_gif.setVisibility(View.VISIBLE);
            customViewHolder.rel_video.setVisibility(View.GONE);
            customViewHolder.rel_image_photo.setVisibility(View.GONE);

            // Loads the source as an animated GIF into the GIF view.
            Glide
                    .with(context)
                    .asGif()
                    .load(data.getSource())
                    .addListener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(customViewHolder.ivMy);

        }

        // Closing is left entirely to the listener.
        customViewHolder.iv_cross_pop_talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copeMediaClickListner.closeScreen();
            }
        });

        // The share action works on the item bound at position i; its outcome depends on the type
        // and on the storage permissions.
        customViewHolder.rel_share11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String uRl;
                // Videos share their thumbnail URL; photos and every other type share the source
                // URL, so both later branches give the same value.
                uRl = data.getType().equals("video") ? data.getThumbnail() : data.getType().equals("photo") ? data.getSource() : data.getSource();

                // Both write and read external storage permissions must be granted; if either is
                // missing the listener is told instead.
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {


                    // This check ignores case, unlike the layout choice above.
                    if (dataList.get(i).getType().equalsIgnoreCase("video")) {

                        File externalStorageDirectory = Environment.getExternalStorageDirectory();
                        // Expected location of a downloaded video: the Download folder, a
                        // subfolder, and the media id plus ".mp4", the same path that
                        // downloadFileNew checks after its delay.
                        File myFile = new File(externalStorageDirectory.getAbsolutePath() + "/Download/Copify/" + dataList.get(i).getMediaId() + ".mp4");
                        final String uRlValue = dataList.get(i).getSource();
                        final String idValue = dataList.get(i).getTag();
                        // An existing file skips the download and goes straight to creating the
                        // link and sharing.
                        if (myFile.exists()) {
                            // File already downloaded
                            Uri excel_uri = Uri.fromFile(myFile);
                            setVideoLinkData(excel_uri, dataList.get(i), context);
                        } else {
                            // The dialog opened here is dismissed either when downloadFileNew
                            // gives up or when setVideoLinkData gets its link callback.
                            Constants.showProgressDialog((Activity) context);
                            // File not downloaded yet
                            downloadFileNew(uRlValue, dataList.get(i).getMediaId(), idValue, dataList.get(i), context);
                        }

                    } else {
                        // Non-video items share an image loaded from the chosen URL rather than a
                        // downloaded file.
                        setLinkData(dataList.get(i), uRl, context);

                    }


                } else {
                    // Leaves permission handling to the listener; nothing is shared on this tap.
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
     * Loads the image at path as a bitmap, saves it to the app cache and opens a share chooser
     * with textValue; it uses the adapter's own context for file access and starting the chooser.
     */
    private void performSavePrintClick(final String textValue, String path, Context context) {

        Glide.with(this.context)
                .asBitmap()
                .load(path)
                .into(new SimpleTarget<Bitmap>() {

                    // Runs on Glide's callback once the bitmap is ready; every share writes to the
                    // same cache file, so it holds only the latest image.
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                        Uri imageUri = null;
                        // A null bitmap leaves imageUri null and leads to the text-only share
                        // below.
                        if (resource != null) {
                            FileOutputStream out = null;
                            try {
                                final File imagePath = new File(CopeMediaFullScreenAdapter.this.context.getCacheDir(), "images");
                                imagePath.mkdirs();
                                // The bitmap is compressed as JPEG at quality 60 into a file named
                                // image.png under cache/images, created first by mkdirs.
                                out = new FileOutputStream(imagePath + "/image.png");
                                resource.compress(Bitmap.CompressFormat.JPEG, 60, out);
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            final File imagePath = new File(CopeMediaFullScreenAdapter.this.context.getCacheDir(), "images");
                            File newFile = new File(imagePath, "image.png");
                            // FileProvider turns the cache file into a content URI that other apps
                            // can read with a grant.
                            imageUri = FileProvider.getUriForFile(CopeMediaFullScreenAdapter.this.context, "com.fentarex.app.fileprovider", newFile);
                        }
                        // With a URI the image and text are shared together; otherwise only the
                        // text, with the app name as subject and chooser title.
                        if (imageUri != null) {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            // Grants the receiving app read access to the content URI placed in
                            // EXTRA_STREAM.
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.setDataAndType(imageUri, CopeMediaFullScreenAdapter.this.context.getContentResolver().getType(imageUri));
                            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                            shareIntent.setType("image/*");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, textValue);
                            CopeMediaFullScreenAdapter.this.context.startActivity(Intent.createChooser(shareIntent, "Choose an app"));

                        } else {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, CopeMediaFullScreenAdapter.this.context.getString(R.string.app_name));
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, textValue);
                            CopeMediaFullScreenAdapter.this.context.startActivity(Intent.createChooser(shareIntent, CopeMediaFullScreenAdapter.this.context.getString(R.string.app_name)));
                        }


                    }

                    // Nothing is kept from the bitmap, so there is nothing to release when the
                    // load is cleared.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    /**
     * Holds the views of one full-screen page, looked up once when the holder is created.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleTV;
        RelativeLayout rel_video;
        ImageView iv_video_thumbnail;
        GifImageView ivMy;
        TextView titleTV_first;
        TextView titleTV_second;
        RelativeLayout rel_share;
        ImageView iv_cross_pop_talk;
        ImageView share_image;
        RelativeLayout rv_gif;
        RelativeLayout rel_image_photo, rel_share11;
        TextView tx_time;


        public CustomViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.imageView);
            this.titleTV = itemView.findViewById(R.id.titleTV);
            this.rel_video = itemView.findViewById(R.id.rel_video);
            this.iv_video_thumbnail = itemView.findViewById(R.id.iv_video_thumbnail);
            this.rv_gif = itemView.findViewById(R.id.rv_gif);
            this.rel_image_photo = itemView.findViewById(R.id.rel_image_photo);
            this.ivMy = itemView.findViewById(R.id.ivMy);
            this.titleTV_first = itemView.findViewById(R.id.titleTV_first);
            this.titleTV_second = itemView.findViewById(R.id.titleTV_second);
            // The date text view is found under the titleTV_time id.
            this.tx_time = itemView.findViewById(R.id.titleTV_time);
            this.rel_share = itemView.findViewById(R.id.rel_share);
            this.iv_cross_pop_talk = itemView.findViewById(R.id.iv_cross_pop_talk_adapter);
            this.share_image = itemView.findViewById(R.id.share_image);
            this.rel_share11 = itemView.findViewById(R.id.rel_share11);

        }

        /**
         * Sets a whole-item click that reports the given position, item and clicked view to the
         * listener.
         */
        public void bind(final int position, final PopTalksModel item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, item, v);
                }
            });
        }

    }

    /**
     * Callback taking a position, a PopTalksModel item and the view that was clicked.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, PopTalksModel item, View clickType);
    }

    /**
     * Builds a Branch object for the item, asks asynchronously for a short URL and then shares the
     * image at logoValue with that URL in the text.
     */
    public void setLinkData(CopeMediaContent item, final String logoValue, final Context context) {

        // The media id serves as both canonical identifier and description; the source URL is
        // stored as custom metadata.
        BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setCanonicalIdentifier(item.getMediaId())
                .setTitle("Trueanswers")
                .setContentDescription(item.getMediaId())
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setContentMetadata(new ContentMetadata().addCustomMetadata("link", item.getSource()).addCustomMetadata("type", "link"));
        linkProperties = new LinkProperties()
                .setFeature("cope_media")
                .setCampaign("content_sharing")
                .setStage("new user");

        // The listener runs when link creation finishes, whether or not it succeeded.
        branchUniversalObject.generateShortUrl(context, linkProperties,
                new Branch.BranchLinkCreateListener() {
                    @Override
                    public void onLinkCreate(String url, BranchError error) {
                        if (error == null) {
                            Log.e("vsvffffffffff===", url);
                            // On success the short URL is appended to the share text; on error the
                            // same text is shared without a link, so the share still happens.
                            performSavePrintClick("Check out what I  found on Copify: " + url, logoValue, context);

                        } else {
                            performSavePrintClick("Check out what I  found on Copify ", logoValue, context);

                        }
                    }
                });

    }

    /**
     * Enqueues a download of uRl and, ten seconds after enqueuing, checks whether it finished and
     * shares the file if it did.
     */
    public void downloadFileNew(final String uRl, final String idValue, final String tagName, final CopeMediaContent copeMediaContent, final Context context) {

        new AsyncTask<String, String, String>() {


            @Override
            protected String doInBackground(String... strings) {
                // Creates a folder at the external storage root if missing; the download itself is
                // sent to the public Downloads folder below.
                File direct = new File(Environment.getExternalStorageDirectory() + "/Copify");
                if (!direct.exists()) {
                    direct.mkdirs();
                }
                DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri downloadUri = Uri.parse(uRl);
                String nameValue;
                // A URL ending ".gif" or ".GIF" gets a fixed file name; any other URL is saved as
                // idValue plus ".mp4", which is the name checked after the delay.
                if (uRl.endsWith(".GIF") || uRl.endsWith(".gif")) {
                    nameValue = "YoYo_" + ".gif";
                } else {
                    nameValue = idValue + ".mp4";
                }
                DownloadManager.Request request = new DownloadManager.Request(
                        downloadUri);

                // The download runs with no visible notification, over Wi-Fi or mobile data but
                // not while roaming, and is hidden from the Downloads app.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                        .setAllowedNetworkTypes(
                                DownloadManager.Request.NETWORK_WIFI
                                        | DownloadManager.Request.NETWORK_MOBILE)
                        .setAllowedOverRoaming(false).setTitle("Demo")
                        .setDescription("Something useful. No, really.")
                        .setVisibleInDownloadsUi(false)
                        .setDestinationInExternalPublicDir(
                                Environment.DIRECTORY_DOWNLOADS,
                                "/Copify" + "/" + nameValue);


                // The download id is passed as a string to onPostExecute, where it is parsed back
                // to a long.
                return String.valueOf(mgr.enqueue(request));
            }


            @Override
            protected void onPostExecute(String aVoid) {
                super.onPostExecute(aVoid);
                // Created in onPostExecute, on the main thread, so the delayed check also runs
                // there and can show a toast or start an activity.
                final Handler handler = new Handler();
                // Share after a fixed delay, giving the download time to complete
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Rebuilds the same path used by the share click, keyed by idValue.
                        File myFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/Copify/" + idValue + ".mp4");
                        boolean done = DownloadUtil.downloadStatus(context, Long.parseLong(aVoid)) == DownloadManager.STATUS_SUCCESSFUL;
                        // If the download has not reached the successful state or the file is
                        // missing, the dialog is closed and the user is asked to retry; a later
                        // tap finds the file if the download has since finished.
                        if (!done || !myFile.exists()) {
                            Constants.dismissProgressDialog();
                            Toast.makeText(context, "Video is not ready yet, please try again", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Uri excel_uri = Uri.fromFile(myFile);
                        setVideoLinkData(excel_uri, copeMediaContent, context);

                    }
                }, 10000);


            }
        }.execute();
    }

    /**
     * Creates a Branch short link for the item and shares the video file at uriPath together with
     * a text containing that link.
     */
    public void setVideoLinkData(final Uri uriPath, final CopeMediaContent item, final Context context) {
        BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setCanonicalIdentifier(item.getMediaId())
                .setTitle("Trueanswers")
                .setContentDescription(item.getMediaId())
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setContentMetadata(new ContentMetadata().addCustomMetadata("link", item.getSource()).addCustomMetadata("type", "link"));

        linkProperties = new LinkProperties()
                .setFeature("cope_media")
                .setCampaign("content_sharing")
                .setStage("new user");

        branchUniversalObject.generateShortUrl(context, linkProperties,
                new Branch.BranchLinkCreateListener() {
                    @Override
                    public void onLinkCreate(String url, BranchError error) {
                        // The progress dialog is closed as soon as the link callback arrives,
                        // before checking for an error.
                        Constants.dismissProgressDialog();
                        // Only a successful link opens the chooser; on error nothing is shared
                        // after the dialog closes.
                        if (error == null) {
                            Log.e("vsvffffffffff===", url);

                            Intent share = new Intent();
                            share.setAction(Intent.ACTION_SEND);
                            share.putExtra(Intent.EXTRA_TEXT, "Check out what I  found on Copify: " + url);
                            // The video is sent as a stream with a video MIME type and a read
                            // grant, next to the link text.
                            share.putExtra(Intent.EXTRA_STREAM, uriPath);
                            share.setType("video/*");
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            CopeMediaFullScreenAdapter.this.context.startActivity(Intent.createChooser(share, "send"));

                        }
                    }
                });
    }

}
