/*
 * Plays one looping video named in the launching intent, with a caption, a close button and a
 * share button; when the intent does not mark the link as a video, only the two buttons do
 * anything. onCreate copies the intent extras into string fields, and then setUpViews and
 * setUpEvents read those fields. setUpViews builds an ExoPlayer that reads through a download
 * cache and stores it in previous_player, which the tap handlers, onPause and onDestroy use.
 * Sharing asks for a short deep link in the background and, on success, opens the system share
 * chooser with a text prefix followed by that link.
 */
package com.evmetor.fentarex.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.evmetor.fentarex.R
import com.evmetor.fentarex.model.PopAudioMediaContent
import com.evmetor.fentarex.util.DownloadUtil

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties

import java.util.ArrayList

class WebviewRedirectSearch : AppCompatActivity() {
    /**
     * Static constants.
     */
    companion object {
        /**
         * Intent extra keys, each equal to its own name; onCreate reads all of them except AUDIO.
         */
        const val AUDIO = "AUDIO"
        const val LINK_ACTUAL_TYPE = "LINK_ACTUAL_TYPE"
        const val TAG = "TAG"
        const val URL_TO_OPEN = "URL_TO_OPEN"
        const val DESCRIPTION = "DESCRIPTION"
        const val VIDEO_OR_NOT = "VIDEO_OR_NOT"
    }

    /**
     * Set to true when a single tap pauses playback and to false when a tap resumes it.
     */
    var is_user_stop_video = false
    /**
     * Holds the player built in setUpViews, or null when the link is not a video and after
     * onDestroy. The tap handlers assert it is non-null, which holds because they are attached
     * only after it is set.
     */
    var previous_player: SimpleExoPlayer? = null

    private var stopped = false


    var linkToOpen: String = ""
    var linkType: String = ""
    var linkActualType: String = ""
    var tag: String = ""
    var desciption: String = ""


    private var sampleDataArrayList: ArrayList<PopAudioMediaContent>? = null

    var isPlayerPlaying: Boolean = true

    private var stopPosition: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview_redirect_search)
        try {
            val callback = object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    Log.e("Check", "hello")
                    finish()
                }
            }
            this.onBackPressedDispatcher.addCallback(this, callback)
        } catch (ex : Exception){

        }

        // getString with a default gives an empty string when a key is absent. If the intent has
        // no extras at all, the null result's toString gives the text "null".
        linkToOpen = intent?.extras?.getString(URL_TO_OPEN, "").toString()
        linkType = intent?.extras?.getString(VIDEO_OR_NOT, "").toString()
        linkActualType = intent?.extras?.getString(LINK_ACTUAL_TYPE, "").toString()
        tag = intent?.extras?.getString(TAG, "").toString()
        desciption = intent?.extras?.getString(DESCRIPTION, "").toString()

        // These calls must come after the fields are filled, because setUpViews reads linkType,
        // tag, desciption and linkToOpen, and the share button reads linkToOpen and
        // linkActualType.
        setUpViews()
        setUpEvents()
    }

    private fun setUpViews() {
        // Only the exact value "Video" builds a player. For any other value the player view is
        // left as it is, and previous_player stays null.
        if (linkType == "Video") {

            // The tag is shown with a leading '#', so a tag of "calm" appears as "#calm".
            findViewById<TextView>(com.fentarex.app.R.id.titleTV_first).text = "#${tag}"
            findViewById<TextView>(com.fentarex.app.R.id.titleTV_second).text = desciption
            // The spinner stays visible until the listener below sees the player reach
            // STATE_READY.
            findViewById<ProgressBar>(com.fentarex.app.R.id.progressBar1).visibility = View.VISIBLE
            val mPlayerView = findViewById<View>(R.id.playerviezwk) as PlayerView
            findViewById<PlayerView>(com.fentarex.app.R.id.playerviezwk).visibility = View.VISIBLE
            val trackSelector = DefaultTrackSelector()
            val player = ExoPlayerFactory.newSimpleInstance(applicationContext!!, trackSelector)

            val userAgent = Util.getUserAgent(applicationContext!!, "MentalFlow")
            val defaultDataSourceFactory = DefaultDataSourceFactory(
                applicationContext, userAgent
            )
            // Reads are served from the cache returned by DownloadUtil where possible, and
            // otherwise fall through to the default data source built above.
            val cache = DownloadUtil.getCache(applicationContext)
            val dataSourceFactory = CacheDataSourceFactory(
                cache,
                defaultDataSourceFactory /* upstreamFactory */
            )
            // An extractor-based source plays progressive files such as MP4, not adaptive streams.
            val videoSource =
                ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(linkToOpen))
            player.prepare(videoSource)
            // With a single item, REPEAT_MODE_ALL loops the video without end. RESIZE_MODE_FILL
            // stretches the video to the view's size regardless of its aspect ratio.
            player.repeatMode = Player.REPEAT_MODE_ALL
            mPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
            mPlayerView.player = player
            player.playWhenReady = true
            previous_player = player

        // Only the state callback acts. It hides the spinner whenever the state becomes READY, and
        // no code here shows the spinner again, so later rebuffering shows no spinner.
        player.addListener(object : Player.EventListener {
            override fun onLoadingChanged(isLoading: Boolean) {
            }

            override fun onPlayerError(error: ExoPlaybackException) {
            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            }

            override fun onSeekProcessed() {
            }

            override fun onTracksChanged(
                trackGroups: TrackGroupArray,
                trackSelections: TrackSelectionArray
            ) {
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_READY) {
                    findViewById<ProgressBar>(com.fentarex.app.R.id.progressBar1).visibility = View.GONE

                }
            }

            override fun onRepeatModeChanged(repeatMode: Int) {

            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

            }

            override fun onTimelineChanged(
                timeline: Timeline,
                manifest: Any?,
                reason: Int
            ) {

            }

        })



            // Taps on the player view toggle playback; a double tap resumes it.
            val gestureListener = object : View.OnTouchListener {
                private val gestureDetector = GestureDetector(applicationContext, object : GestureDetector.SimpleOnGestureListener() {
                    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {

                        super.onFling(e1, e2, velocityX, velocityY)

                        var x = Math.abs(e1.x - e2.x)
                        if (x > 100) {
                            if (x < 1000) {

                            }
                            else if (x == 1000f){

                            }
                            else{

                            }
                        }
                        return true
                    }

                    override fun onSingleTapUp(e: MotionEvent): Boolean {
                        super.onSingleTapUp(e)
                        // A single tap toggles playback. player and previous_player are the same
                        // object here, so reading one and writing the other acts on the same
                        // player.
                        if (!player.playWhenReady) {

                            is_user_stop_video = false
                            previous_player!!.playWhenReady = true
                        }
                        else{

                            is_user_stop_video = true
                            previous_player!!.playWhenReady = false
                        }
                        return true
                    }

                    override fun onLongPress(e: MotionEvent) {
                        super.onLongPress(e)
                    }

                    // GestureDetector also reports the first tap of a double tap through
                    // onSingleTapUp. On a playing video, that first tap pauses it and this handler
                    // resumes it, so the video keeps playing. On a paused video, the first tap
                    // resumes it and this handler then does nothing.
                    override fun onDoubleTap(e: MotionEvent): Boolean {
                        if (!player.playWhenReady) {
                            is_user_stop_video = false
                            previous_player!!.playWhenReady = true
                        }
                        return super.onDoubleTap(e)
                    }
                })

                // Every event goes to the detector and is reported as consumed, so the view's own
                // touch handling does not run.
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    gestureDetector.onTouchEvent(event)
                    return true

                }
            }

            mPlayerView.setOnTouchListener(gestureListener)


        }
    }

    private fun setUpEvents() {

        // The close button only finishes the activity. onDestroy then releases the player.
        findViewById<ImageView>(com.fentarex.app.R.id.iv_cross_pop_talk_adapter).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(com.fentarex.app.R.id.iv_cross_share_pop_search).setOnClickListener {

            // The current URL becomes the link metadata. The LINK_ACTUAL_TYPE extra becomes the
            // identifier, title and feature name, and "result" is used only in the text prefix for
            // video links.
            shareDeepLinkData("link", linkToOpen, linkActualType, "result")
        }
    }

    /**
     * Pausing keeps the player and its position. Playback resumes only when the user taps the view
     * again.
     */
    override fun onPause() {
        super.onPause()
        try{
            previous_player?.playWhenReady = false
        }catch (ex : Exception){

        }
    }

    /**
     * The player's resources are released first, and then the field is cleared so the released
     * player is not used again through it.
     */
    override fun onDestroy() {
        previous_player?.release()
        previous_player = null
        super.onDestroy()
    }

    /**
     * type and content are stored as the custom metadata "type" and "link". notification is used
     * as the canonical identifier, the title and the link feature. sharetype appears only in the
     * video prefix.
     */
    private fun shareDeepLinkData(
        type: String,
        content: String,
        notification: String, sharetype: String
    ) {

        var SS = ""
        if (linkToOpen.contains(".mp4")) {
            SS =
                "Check out\u00A0the latest #inclusion ${sharetype} from MentalFlow:"

        } else {
            SS =
                "Check out\u00A0what I found on MentalFlow:"

        }


        val buo: BranchUniversalObject = BranchUniversalObject()
            .setCanonicalIdentifier(notification) //identifier
            .setTitle(notification)
            .setContentDescription(SS)
            .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
            .setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
            .setContentMetadata(
                ContentMetadata().addCustomMetadata("link", content)
                    .addCustomMetadata("type", type)
            )
        val lp: LinkProperties = LinkProperties()
            .setFeature(notification)
            .setCampaign("content_sharing")
            .setStage("new user")
        // The short URL arrives later in this callback. If an error comes back, nothing is shared
        // and no message is shown.
        buo.generateShortUrl(applicationContext, lp) { url, error ->
            if (error == null) {
                shareData(url, SS)
            }
        }
    }


    /**
     * The prefix and the URL are joined with no separator, so a prefix ending in ':' is followed
     * directly by the link. A null title leaves the chooser to use its own default.
     */
    fun shareData(url: String, sharetype: String) {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, sharetype + url)
            type = "text/plain"
        }
        startActivity(Intent.createChooser(sendIntent, null))
    }

}
