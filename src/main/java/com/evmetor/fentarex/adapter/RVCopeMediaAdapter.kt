/*
 * Shows a list of media entries as full-size RecyclerView rows and lets the user view or share
 * each one. Binding sets the row's two texts and loads the entry's source into the row image with
 * Glide. The share area picks an image address by entry type and passes it to
 * performSavePrintClick, which fetches a bitmap, writes it to a fixed cache file and opens a share
 * chooser through a FileProvider URI. Tapping the row image opens a dialog that shows a photo,
 * video or GIF panel, with video going through playVideo.
 */
package com.evmetor.fentarex.adapter

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.devbrackets.android.exomedia.ui.widget.VideoView
import com.evmetor.fentarex.R
import com.evmetor.fentarex.model.CopeMediaContent

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import pl.droidsonroids.gif.GifImageView

/**
 * Keeps the context used for inflation, Glide, dialogs and intents; getItemCount reads listData's
 * size on each call.
 */
class RVCopeMediaAdapter(
    var context: Context,
    var listData: MutableList<CopeMediaContent>
) : RecyclerView.Adapter<RVCopeMediaAdapter.MyViewHolder>() {

    /**
     * Looks up the row's child views once per inflated row, so binding does not search the view
     * tree again.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(R.id.imageView)
        var rel_share: RelativeLayout = itemView.findViewById(R.id.rel_share)
        var titleTV_first: TextView = itemView.findViewById(R.id.titleTV_first)
        var titleTV_second: TextView = itemView.findViewById(R.id.titleTV_second)
        var iv_bottom_arr: ImageView = itemView.findViewById(R.id.iv_bottom_arr)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.cope_media_content, parent, false)
        // Replaces the inflated params so that each row is as wide and as tall as the
        // RecyclerView.
        itemView.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)


        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(item: MyViewHolder, position: Int) {

        val mediaCope = listData[position]
        item.titleTV_first.text = mediaCope.tag
        item.titleTV_second.text = mediaCope.message
        // Stops this holder from being reused, so the listeners and Glide loads set below stay
        // with this position; each position then gets its own inflated row.
        item.setIsRecyclable(false)
        Glide.with(context!!).load(mediaCope.source).into(item.imageView)


        item.rel_share.setOnClickListener {
            // Video entries share their thumbnail and every other type shares its source; the !!
            // throws if the chosen field is null.
            var thumbnail = ""
            when (mediaCope.type) {
                "video" -> thumbnail = mediaCope.thumbnail!!
                "photo" -> thumbnail = mediaCope.source!!
                else -> thumbnail = mediaCope.source!!
            }

            performSavePrintClick("Look what I have found on copemedia", thumbnail)
        }


            when (mediaCope.type) {
                "video" -> {}
                "photo" -> {}

            }



        item.imageView.setOnClickListener {
            // Blocks further taps so that quick repeats cannot stack several dialogs; the delayed
            // post at the end turns taps back on.
            item.imageView.isEnabled = false // make button not clikable for 3 sec


            val dialog = Dialog(context,android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor)
            // Window settings are applied before setContentView and show so the animation,
            // transparent background and blur take effect when the dialog appears.
            dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation_2;
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)

            dialog.setContentView(R.layout.cope_media_player)
            dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.show()
            val rv_normal_photo = dialog.findViewById<View>(R.id.rv_normal_photo) as RelativeLayout
            val rel_video = dialog.findViewById<View>(R.id.rel_video) as RelativeLayout
            val rv_gif = dialog.findViewById<View>(R.id.rv_gif) as RelativeLayout

            val iv_cross_share = dialog.findViewById<View>(R.id.iv_cross_share) as ImageView
            // Uses the same type-to-path choice as the row's share area, so sharing from the
            // dialog sends the same image.
            iv_cross_share.setOnClickListener {
                var thumbnail = ""
                when (mediaCope.type) {
                    "video" -> thumbnail = mediaCope.thumbnail!!
                    "photo" -> thumbnail = mediaCope.source!!
                    else -> thumbnail = mediaCope.source!!
                }

                performSavePrintClick("Look what I have found on copemedia", thumbnail)
            }
            val iv_cross_filter = dialog.findViewById<View>(R.id.iv_cross_filter) as ImageView
            iv_cross_filter.setOnClickListener {
                dialog.dismiss()
            }


            // Hides all three panels first, so only the one matched below is visible.
            rv_normal_photo.visibility = View.GONE
            rel_video.visibility = View.GONE
            rv_gif.visibility = View.GONE

            // The type picks the panel: "photo" shows the still image, "video" shows the thumbnail
            // and starts playback, and any other value, such as "gif", loads the source into the
            // GIF view.
            when (mediaCope.type) {
                "photo" -> {
                    rv_normal_photo.visibility = View.VISIBLE
                    context?.let {
                        Glide.with(it)
                            .load(mediaCope.source)
                            .into(dialog.findViewById<ImageView>(com.fentarex.app.R.id.iv_normal_photo))
                    }
                }
                "video" -> {
                    rel_video.visibility = View.VISIBLE
                    mediaCope?.let {
                        Glide
                            .with(context)
                            .load(it.thumbnail)
                            .into(dialog.findViewById<ImageView>(com.fentarex.app.R.id.iv_video_thumbnail))
                    }

                    playVideo( mediaCope.thumbnail!!, mediaCope.source!!, dialog.findViewById(com.fentarex.app.R.id.iv_video_thumbnail), dialog.findViewById(com.fentarex.app.R.id.video_view))

                }
                else -> {
                    rv_gif.visibility = View.VISIBLE
                    context?.let {
                        Glide.with(it)
                            .load(mediaCope.source)
                            .into(dialog.findViewById<GifImageView>(com.fentarex.app.R.id.ivMy))
                    }
                }
            }

            // Handler() binds to the looper of the calling thread, which is the main thread inside
            // a click listener, so the row image is enabled again on the UI thread after 3000 ms.
            Handler().postDelayed({
                item.imageView.isEnabled = true // re-enable after 3 seconds
            }, 3000)
        }


    }

    /**
     * Shows the thumbnail until the player is ready, then hides the thumbnail and starts playback.
     * The URI is set last so that the prepared listener is in place before preparation begins.
     */
    private fun playVideo(thumbnail: String, video: String, ivThumbnail: ImageView, videoView: VideoView) {

        videoView.visibility = View.VISIBLE

        if (context != null) {
            Glide.with(context)
                .load(thumbnail)
                .into(ivThumbnail)
        }

        videoView.setOnPreparedListener {
            ivThumbnail.visibility = View.GONE
            videoView.start()
        }
        videoView.setOnErrorListener { e -> false }
        videoView.setOnCompletionListener { }
        videoView.setVideoURI(Uri.parse(video))

    }
    /**
     * Loads the path as a bitmap and shares it once it arrives; nothing happens if Glide never
     * delivers a resource.
     */
    private fun performSavePrintClick(textValue: String?, path: String?) {
        Glide.with(context)
            .asBitmap()
            .load(path)
            .into(object : SimpleTarget<Bitmap?>() {
                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap?>?) {
                    try {
                        // Every share writes to the same images/image.png in the app cache, so
                        // each new share replaces the file from the previous one.
                        val cachePath = File(context.cacheDir, "images")
                        cachePath.mkdirs()
                        val fOut = FileOutputStream("$cachePath/image.png")
                        // PNG is lossless, so the quality value 60 has no effect on the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 60, fOut)
                        fOut.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                        Toast.makeText(context, "Unable to share this image", Toast.LENGTH_SHORT).show()
                        return
                    }
                    val cachePath = File(context.cacheDir, "images")
                    val newFile = File(cachePath, "image.png")
                    val contentUri : Uri?
                    contentUri =  FileProvider.getUriForFile(context, "com.fentarex.app.fileprovider", newFile)
                    if (contentUri != null) {
                        val shareIntent = Intent()
                        shareIntent.action = Intent.ACTION_SEND
                        // Grants the receiving app read access to the content URI, since the cache
                        // file is private to this app.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        shareIntent.setDataAndType(
                            contentUri,
                            context.getContentResolver().getType(contentUri)
                        )
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                        // setType replaces the type and clears the data set just above, so
                        // receivers get the image through EXTRA_STREAM, declared as image/png,
                        // along with the text.
                        shareIntent.setType("image/png")
                        shareIntent.putExtra(Intent.EXTRA_TEXT, textValue)
                        context.startActivity(
                            Intent.createChooser(
                                shareIntent,
                                "Choose an app"
                            )
                        )
                    }
                    else {
                        // Sends only the text, with the app name as the subject and as the chooser
                        // title.
                        val sendIntent = Intent()
                        sendIntent.setAction(Intent.ACTION_SEND)
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
                        sendIntent.putExtra(Intent.EXTRA_TEXT, textValue)
                        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.app_name)));
                    }
                }

                // Nothing needs releasing here because the bitmap is written out at once in
                // onResourceReady and is not kept.
                override fun onLoadCleared(placeholder: Drawable?) {}
            })
    }
}
